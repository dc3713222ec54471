package welmefen.util;

/**
 * The user's and runtime's directories, and where the running product keeps its preference
 * and styles files. The pref dir and file names are joined as they are.
 */
public class ApplicationInfo {

    /**
     * Read once when the class loads; later changes to the system properties are not seen.
     */
    public static final String USER_HOME = System.getProperty("user.home");

    public static final String JAVA_HOME = System.getProperty("java.home");

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    public static final String USER_NAME = System.getProperty("user.name");

    private static final String STYLES_FILE_NAME = "styles.xml";

    /**
     * Null until setPrefDir is called.
     */
    private static String prefDir = null;

    private static String prefFileName = "";

    public static String getPrefDir() {
        return prefDir;
    }

    /**
     * Kept exactly as given; since dir and file name are joined as they are, a separator must be
     * part of one of them.
     */
    public static void setPrefDir(String dir) {
        prefDir = dir;
    }

    public static String getPrefFileName() {
        return prefFileName;
    }

    public static void setPrefFileName(String fileName) {
        prefFileName = fileName;
    }

    public static String getStylesFileName() {
        return STYLES_FILE_NAME;
    }

}
