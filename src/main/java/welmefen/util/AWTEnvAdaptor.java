package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/**
 * GraphicsEnvAdaptor for an ordinary AWT environment with a display: images come from the
 * component.
 */
public class AWTEnvAdaptor implements GraphicsEnvAdaptor {

    /**
     * Always false, since this adaptor is meant for environments with a display.
     */
    public boolean isHeadless() {
        return false;
    }

    public boolean canDisplay(Font f, char c) {
        return f.canDisplay(c);
    }

    /**
     * AWT returns null here when the component is not displayable.
     */
    public Image createImage(int width, int height, Component component) {
        return component.createImage(width, height);
    }

}
