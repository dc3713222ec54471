/*
 * Opens a URL in the desktop's default browser and reports every failure to the caller as an
 * IOException.
 */
package welmefen.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the desktop's web browser.
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        // Desktop.getDesktop throws when no desktop is supported, so both checks come before any
        // browse call.
        if (!Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No browser can be launched on this desktop");
        }
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (URISyntaxException e) {
            // A string that is not a valid URI, such as one with a bare space, is rethrown as an
            // IOException carrying the URL and the parser's reason.
            throw new IOException("Bad URL " + url + ": " + e.getMessage());
        }
    }

}
