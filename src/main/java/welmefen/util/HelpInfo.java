package welmefen.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Where the editors find their help. Help type 0 shows JavaHelp, 1 opens the topic pages under
 * the help URL in a browser (through HelpFrame). A topic key is mapped to a page by the topic
 * map; the help URL is a URL or a directory path.
 */
public class HelpInfo {

    /**
     * Starts at 1, the browser pages, until setHelpType is called.
     */
    private static int helpType = 1;

    private static int editor_Type = 0;

    private static String helpSetName = null;

    private static JavaHelp javaHelpObject = null;

    private static String helpURL = null;

    private static String installDirOffset = "";

    private static String installDirPrompt = "";

    /**
     * Raw table; getAbsoluteTopicURL casts each value to String, so values other than Strings
     * throw ClassCastException there.
     */
    private static Hashtable topicMap = new Hashtable();

    public static int getHelpType() {
        return helpType;
    }

    public static void setHelpType(int type) {
        helpType = type;
    }

    /**
     * With type 0, param names the JavaHelp help set; with type 1 it is the help URL.
     */
    public static void setHelpType(int type, String param) {
        helpType = type;
        // Types other than 0 and 1 are stored, but param is ignored and the help set name and URL
        // keep their values.
        if (type == 0) {
            helpSetName = param;
            // Cleared so that getJavaHelpObject builds a new object from the new help set name
            // instead of reusing the old one.
            javaHelpObject = null;
        } else if (type == 1) {
            helpURL = param;
        }
    }

    /**
     * The JavaHelp object, made on first use from the help set given to setHelpType (or
     * JavaHelp's default one). If the help set can't be loaded the help type falls back to 1.
     */
    public static JavaHelp getJavaHelpObject() {
        // Built once and cached; later calls return the same object until setHelpType(0, ...)
        // clears it.
        if (javaHelpObject == null) {
            if (helpSetName == null) {
                javaHelpObject = new JavaHelp(null);
            } else {
                javaHelpObject = new JavaHelp(null, helpSetName);
            }
        }
        return javaHelpObject;
    }

    /**
     * @param type 0 for the input editor, 1 for the author editor.
     */
    public static void setEditor_Type(int type) {
        editor_Type = type;
    }

    public static String getHelpURL() {
        return helpURL;
    }

    public static void setHelpURL(String url) {
        helpURL = url;
    }

    /**
     * Sets the help URL to the install dir plus the install dir offset, if that directory
     * exists; otherwise the help URL is left as it was.
     */
    public static void setHelpURLFromInstallDir(String installDir) {
        // installDir must not be null. The separator keeps the offset from being glued onto the
        // last name: "/opt/app" and "help" give "/opt/app/help".
        if (!installDir.endsWith(File.separator)) {
            installDir += File.separator;
        }
        String dir = installDir + installDirOffset;
        if (new File(dir).exists()) {
            helpURL = dir;
        }
    }

    /**
     * The path below the install dir where the help pages live.
     */
    public static void setInstallDirOffset(String offset) {
        installDirOffset = offset;
    }

    /**
     * The name of the directory the user is asked for when no help is found.
     */
    public static String getInstallDirPrompt() {
        return installDirPrompt;
    }

    public static void setInstallDirPrompt(String prompt) {
        installDirPrompt = prompt;
    }

    /**
     * The map is kept, not copied, so later changes to it show up in lookups.
     */
    public static void setTopicMap(Hashtable map) {
        topicMap = map;
    }

    /**
     * The absolute URL of the page for the topic key, or of the help URL itself when the key has
     * no page; null when no help URL is set.
     */
    public static String getAbsoluteTopicURL(String key) {
        // Null and empty both mean no help URL.
        if (helpURL == null || helpURL.equals("")) {
            return null;
        }
        String base;
        try {
            // Text that parses as a URL is used as it is; anything else is taken as a file path
            // and turned into an absolute file: URI.
            base = new URL(helpURL).toString();
        } catch (MalformedURLException e) {
            base = new File(helpURL).toURI().toString();
        }
        // key must not be null, since Hashtable.get throws NullPointerException on it.
        String topic = (String) topicMap.get(key);
        if (topic == null) {
            return base;
        }
        // Adds a slash only when missing: "file:/h" and "a.html" give "file:/h/a.html", and
        // "file:/h/" gets no double slash.
        if (!base.endsWith("/")) {
            base += "/";
        }
        return base + topic;
    }

}
