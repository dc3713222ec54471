package welmefen.util;

import java.io.File;

/**
 * The operating system and Java runtime the program runs on, read once from the system
 * properties. Names are lower case; the numerical versions keep the leading major.minor part.
 */
public class SystemInfo {

    public static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    private static final String OS_VERSION = System.getProperty("os.version");

    public static final String JAVA_VENDOR = System.getProperty("java.vendor").toLowerCase();

    public static final String JAVA_VERSION = System.getProperty("java.version");

    /** major.minor of the Java version, e.g. "1.3" for "1.3.1_02". */
    public static final String JAVA_USUAL_VERSION = majorMinor(JAVA_VERSION);

    /**
     * The cast drops the fraction, so "10.4" gives 10. A version with no leading digits gives 0.
     */
    public static final int OS_MAJOR_NUMERICAL_VERSION = (int) toNumber(majorMinor(OS_VERSION));

    public static final double OS_NUMERICAL_VERSION = toNumber(majorMinor(OS_VERSION));

    public static final double JAVA_NUMERICAL_VERSION = toNumber(JAVA_USUAL_VERSION);

    /**
     * The leading digits and at most one dot of a version string: "10.4.11" gives "10.4".
     */
    private static String majorMinor(String version) {
        // Stops at the first character that is not a digit, or at a second dot. For example,
        // "1.8.0_292" gives "1.8" and "17" gives "17".
        int i = 0;
        boolean dot = false;
        while (i < version.length()) {
            char c = version.charAt(i);
            if (c == '.' && !dot) {
                dot = true;
            } else if (!Character.isDigit(c)) {
                break;
            }
            i++;
        }
        String result = version.substring(0, i);
        // A dot followed by no digits is dropped, so "5.beta" gives "5" rather than "5.".
        if (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static double toNumber(String version) {
        try {
            return Double.valueOf(version).doubleValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The system's directory for temporary files, ending in a file separator.
     */
    public static String getTempDirectory() {
        String dir = System.getProperty("java.io.tmpdir");
        // Callers can append a file name directly.
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        return dir;
    }

}
