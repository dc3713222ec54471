/*
 * Stand-in for the web browser that hosts the applets (viewer, editor, grapher, evaluation
 * services). The JDK no longer has an applet viewer; this host does the browser's part only:
 * the page's <param> values, code and document base, the status line and showDocument.
 *
 * Usage: java browser.AppletHost CLASS WIDTH HEIGHT [name=value ...]
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {
    private final Applet applet;
    private final Map<String, String> params = new HashMap<>();
    private final Label status = new Label();
    private final URL base;

    private AppletHost(Applet applet, String[] nameValues) {
        this.applet = applet;
        for (String nv : nameValues) {
            int eq = nv.indexOf('=');
            if (eq > 0)
                params.put(nv.substring(0, eq).toLowerCase(), nv.substring(eq + 1));
        }
        try {
            base = new File(".").getCanonicalFile().toURI().toURL();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the named applet in a window of the given size with the given name=value parameters
     * and returns it running, so that a script can call its public methods as a page script does.
     */
    public static Applet start(String className, int width, int height, String... nameValues) throws Exception {
        Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        AppletHost host = new AppletHost(applet, nameValues);
        applet.setStub(host);
        Frame frame = new Frame(className);
        frame.setLayout(new BorderLayout());
        applet.setPreferredSize(new Dimension(width, height));
        frame.add(applet, BorderLayout.CENTER);
        frame.add(host.status, BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
        applet.validate();
        // A paint that came while init ran found nothing to draw; the browser shows the started applet.
        applet.repaint();
        return applet;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: AppletHost CLASS WIDTH HEIGHT [name=value ...]");
            System.exit(2);
        }
        String[] nameValues = new String[args.length - 3];
        System.arraycopy(args, 3, nameValues, 0, nameValues.length);
        start(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), nameValues);
    }

    // AppletStub

    public boolean isActive() {
        return applet.isShowing();
    }

    /**
     * Both the document base and the code base are the working directory, whereas a browser takes
     * them from the page and the applet's code location.
     */
    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    /** HTML parameter names are case-insensitive. */
    public String getParameter(String name) {
        return name == null ? null : params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        // There is no audio here: this gives null where a browser returns a clip.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name != null && name.equals(getParameter("name")) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    /**
     * The URL is printed instead of being shown in a browser window.
     */
    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " (" + target + ")");
    }

    public void showStatus(String text) {
        status.setText(text);
        System.out.println("status: " + text);
    }

    /**
     * Streams are not kept: setStream ignores its arguments and getStream always gives null.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
