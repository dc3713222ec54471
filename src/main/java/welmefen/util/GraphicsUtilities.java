package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;

/**
 * GraphicsUtilities
 *
 * Utilities for wrapping methods and functions calls in different graphical
 * execution environments.
 *
 */

public class GraphicsUtilities {
    static GraphicsEnvAdaptor gea; //graphics environment adaptor

    /** load appropriate graphics environment */
    static {
        //attempt to get headless environment adaptor; if that fails,
        //the regular AWT environment adaptor is used
        gea = null;
        try {
            if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4) {
            	gea = (GraphicsEnvAdaptor)Class.forName(
                "welmefen.util.HeadlessEnvAdaptor").newInstance();
            }
        } catch (InstantiationException e) {
            // Any failure to create the headless adaptor leaves gea null so the AWT adaptor below
            // is used.
            ;
        } catch (IllegalAccessException e) {
            ;
        } catch (ClassNotFoundException e) {
            ;
        }

        if (gea == null) {
            gea = new AWTEnvAdaptor();
        }
    }

    /**
         * @return true for a Headless graphical environment, some methods and
         *         functions are not supported when using a headless graphical
         *         environment.
         */
    public static boolean isHeadless() {
        return gea.isHeadless();
    }

    public static boolean canDisplay(Font f, char c) {
        return gea.canDisplay(f, c);
    }

    public static FontMetrics getFontMetrics(Font f) {
        // Goes straight to the default Toolkit and skips the adaptor, so this call is the same in
        // both environments.
        return Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    public static Image createImage(int width, int height, Component component) {
        return gea.createImage(width, height, component);
    }

}
