package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/**
 * The graphics calls that differ between a windowed and a headless environment; see
 * GraphicsUtilities.
 */
public interface GraphicsEnvAdaptor {

    public boolean isHeadless();

    public boolean canDisplay(Font f, char c);

    /**
     * May return null; AWTEnvAdaptor passes on whatever the component returns.
     */
    public Image createImage(int width, int height, Component component);

}
