package welmefen.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import welmefen.constants.InfoConstants;

/**
 * Static holder of the running product's paths, version and preference file name. All state is
 * class-wide, so the last setVersionInfo call decides what ApplicationInfo and HelpInfo hold.
 */
public class DSIProductInfo implements InfoConstants {

    private static int product = -1; // product code passed to setVersionInfo

    public static String epicCustomPath = "";

    public static String charMapFile = "";

    private static float epicVersion;

    public static String xmetalCustomPath = "";

    private static float xmetalVersion = 4.5F;

    public static String xppInstallPath = "";

    // MathFlow constants
    public static final String MATHFLOW_EPIC_PREFFILE = ".mfeditorrc";

    public static final String MATHFLOW_XMETAL_PREFFILE = ".mfxmetalrc";

    public static final String MATHFLOW_XPP_PREFFILE = ".mfxpprc";

    public static final String DORMEVEL_EDITOR_PREFFILE = ".editorrc";

    public static final String DORMEVEL_PUBLISHER_PREFFILE = ".wizardrc";

    private static String licenseSource;

    /**
     * Main method to set version-specific info. This method calls the
     * appropriate more-specific "set" methods. If the product param is not a
     * known product code, the method exits without setting anything.
     *
     * @param aProduct
     *            The product code: 1 = DormeVel Editor, 2 = DormeVel Publisher,
     *            3 = MathFlow EPIC, 4 = MathFlow XMetaL, 5 = MathFlow xPP.
     * @param aVersion
     *            The constant (from VersionInfo) specifying the product's
     *            version.
     */
    public static void setVersionInfo(int aProduct, int aVersion) {
        // Stored before the switch, so an unknown code still replaces the previous product and
        // getProduct returns it unchanged.
        product = aProduct;
        switch (product) {
        case 1:
            VersionInfo.setDormeVelVersionInfo(aVersion);
            HelpInfo.setHelpType(1);
            setDormeVelHelpInfo(aVersion);
            ApplicationInfo.setPrefFileName(DORMEVEL_EDITOR_PREFFILE);
            break;
        case 2:
            VersionInfo.setDormeVelVersionInfo(aVersion);
            HelpInfo.setHelpType(1);
            setDormeVelHelpInfo(aVersion);
            ApplicationInfo.setPrefFileName(DORMEVEL_PUBLISHER_PREFFILE);
            break;
        case 3:
            VersionInfo.setMFEpicVersionInfo(aVersion);
            setMFEpicApplicationInfo(aVersion);
            setMFEpicHelpInfo(aVersion);
            break;
        case 4:
            VersionInfo.setMFXMetaLVersionInfo(aVersion);
            setMFXMetaLApplicationInfo(aVersion);
            setMFXMetaLHelpInfo(aVersion);
            break;
        case 5:
            VersionInfo.setMFXppVersionInfo(aVersion);
            setMFXppApplicationInfo(aVersion);
            setMFXppHelpInfo(aVersion);
            break;
        default:
            System.out.println("Error: No product name specified");
            // Only the local copy changes; nothing below reads it, so no setter runs for an
            // unknown product.
            aVersion = -1;
            break;
        }
    }

    /**
     * Sets MathFlow EPIC app info such as the preferences dir.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the MathFlow
     *            version.
     */
    private static void setMFEpicApplicationInfo(int aVersion) {
        // A null user home falls back to "", which File resolves against the working directory for
        // the existence check.
        String preferencesDir = ApplicationInfo.USER_HOME != null ? ApplicationInfo.USER_HOME
                : "";
        try {
            File prefs = new File(preferencesDir);
            // A missing directory is only reported; the pref dir is still set to it afterwards.
            if (!prefs.exists()) {

                ErrorHandler eh = new ErrorHandler(Color.lightGray);
                eh.print("Can't write to directory: "
                        + prefs.getAbsolutePath());
                eh.show();
            }
            ApplicationInfo.setPrefDir(preferencesDir);
        } catch (Exception exc) {
            ApplicationInfo.setPrefDir("");
        }

        // char map file, required for EPIC only
        setCharMapFile(getEpicCustomDir()
                + "/lib/mathflow/auxiliary/charmap.txt");

    }

    /**
     * Sets MathFlow xMetaL app info such as the preferences dir.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the MathFlow
     *            version.
     */
    private static void setMFXMetaLApplicationInfo(int aVersion) {
        String preferencesDir = ApplicationInfo.USER_HOME != null ? ApplicationInfo.USER_HOME
                : "";
        try {
            File prefs = new File(preferencesDir);
            if (!prefs.exists()) {

                ErrorHandler eh = new ErrorHandler(Color.lightGray);
                eh.print("Can't write to directory: "
                        + prefs.getAbsolutePath());
                eh.show();
            }
            ApplicationInfo.setPrefDir(preferencesDir);
            // The file name carries the version as a float, e.g. 4.5F gives ".mfxmetalrc4.5".
            ApplicationInfo.setPrefFileName(MATHFLOW_XMETAL_PREFFILE
                    + xmetalVersion);
        } catch (Exception exc) {
            ApplicationInfo.setPrefDir("");
        }
    }

    /**
     * Sets MathFlow xPP app info such as the preferences dir.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the MathFlow
     *            version.
     */
    private static void setMFXppApplicationInfo(int aVersion) {
        String preferencesDir = ApplicationInfo.USER_HOME != null ? ApplicationInfo.USER_HOME
                : "";
        try {
            File prefs = new File(preferencesDir);
            if (!prefs.exists()) {
                ErrorHandler eh = new ErrorHandler(Color.lightGray);
                eh.print("Can't write to directory: "
                        + prefs.getAbsolutePath());
                eh.show();
            }
            ApplicationInfo.setPrefDir(preferencesDir);
            ApplicationInfo.setPrefFileName(MATHFLOW_XPP_PREFFILE);
        } catch (Exception exc) {
            ApplicationInfo.setPrefDir("");
        }
    }

    /**
     * Sets the custom dir for MathFlow EPIC and reapplies the EPIC
     * version info.
     */
    public static void setEpicCustomDir(String aPath) {
        epicCustomPath = aPath;
        // Re-runs the whole EPIC setup with version 0, so the char map path and help dir pick up
        // the new custom path. The custom path must therefore be assigned first.
        setVersionInfo(3, 0);
    }

    /**
     * Returns the custom dir for MathFlow EPIC.
     */
    public static String getEpicCustomDir() {
        return epicCustomPath;
    }

    public static String getEpicTempDir() {
        String tmpdir = "";
        if ((ApplicationInfo.getPrefDir() != null)
                && (ApplicationInfo.getPrefDir().length() > 0)) {

            // Pref dir and file name are joined with no separator, so the pref dir must already
            // end in one for this to name a file inside it.
            String savedFile = ApplicationInfo.getPrefDir()
                    + ApplicationInfo.getPrefFileName();
            try {
                BufferedReader in = new BufferedReader(
                        new FileReader(savedFile));

                while (true) {
                    String line = in.readLine();

                    if (line != null) {
                        final int idx = line.indexOf("=");
                        // Skips lines with no '=' and lines whose '=' is the last character, so an
                        // empty value never becomes tmpdir.
                        if (idx < 0 || idx >= line.length() - 1) {
                            // the line has no assignment character so we do
                            // nothing
                        } else {
                            final String name = line.substring(0, idx);
                            final String value = line.substring(idx + 1);

                            // Only the key is lower-cased; "TmpDir=X" matches and the value keeps
                            // its case and any spaces.
                            final String key = name.toLowerCase();

                            if (key.equals("tmpdir")) {
                                // OK it is tmpdir
                                tmpdir = value;
                            }
                        }

                    }
                    // Stops at end of file or at the first non-empty tmpdir, so a later tmpdir
                    // line never overrides an earlier one.
                    if (line == null || !tmpdir.equals("")) {
                        break;
                    }
                }
            } catch (FileNotFoundException fe) {
                System.out.println("Got exception looking for " + savedFile
                        + ": " + fe);
                // A missing preference file falls back to the system temp directory; other read
                // failures return "".
                return SystemInfo.getTempDirectory();
            } catch (Exception exc) {
                System.out.println("Got exception looking for " + savedFile
                        + ": " + exc);
                return "";
            }
        }
        String result = null;
        if (!tmpdir.equals("")) {
            // The separator is appended here, so callers can add a file name directly.
            result = tmpdir + File.separator;

            // check that the configured directory is usable for temp files
            final File f = new File(result);
            try {
                // Probing with a real temp file shows the directory exists and is writable; on
                // failure the system default is used.
                File gh = File.createTempFile("test", "tmp", f);
                gh.delete();
            } catch (IOException ioe) {
                System.out.print("The value "
                        + result
                        + " in .mfeditorrc cannot be"
                        + " used for temporary files.\nWill revert to the default ");
                result = SystemInfo.getTempDirectory();
                System.out.println(result);
            }

        } else {
            result = SystemInfo.getTempDirectory();
        }
        return result;
    }

    /**
     * Sets the custom dir for MathFlow XMetaL.
     */
    public static void setXMetaLCustomDir(String aPath) {
        xmetalCustomPath = aPath;
    }

    /**
     * Returns the custom dir for MathFlow XMetaL.
     */
    public static String getXMetaLCustomDir() {
        return xmetalCustomPath;
    }

    /**
     * Sets the install dir for MathFlow xPP.
     */
    public static void setXppInstallDir(String aPath) {
        xppInstallPath = aPath;
    }

    /**
     * Returns the install dir for MathFlow xPP.
     */
    public static String getXppInstallDir() {
        return xppInstallPath;
    }

    /**
     * Sets the license source.
     */
    public static void setLicenseSource(String aPath) {
        licenseSource = aPath;
    }

    /**
     * Returns the license source.
     */
    public static String getLicenseSource() {
        return licenseSource;
    }

    /**
     * Returns the product code last passed to setVersionInfo.
     *
     * @return product
     *            The product code, or -1 if none has been set.
     */
    public static int getProduct() {
        return product;
    }

    public static void setCharMapFile(String aCharMapFile) {
        charMapFile = aCharMapFile;
    }

    public static String getCharMapFile() {
        return charMapFile;
    }

    /**
     * Sets the version number (float) of MathFlow EPIC, such as 1.7.
     *
     * The EPIC preferences filename depends on the version, e.g.,
     * .mfeditorrc1.7.
     *
     * @param aVersion
     *            The version number, e.g., 1.7.
     */
    public static void setEpicVersion(float aVersion) {
        // Changing the version also renames the EPIC preference file, e.g. 1.7F gives
        // ".mfeditorrc1.7".
        epicVersion = aVersion;
        ApplicationInfo.setPrefFileName(MATHFLOW_EPIC_PREFFILE + epicVersion);
    }

    /**
     * Returns a float corresponding to the version number of MathFlow EPIC.
     *
     * @return version
     *            The version number, such as 1.6 or 1.7.
     */
    public static float getEpicVersion() {
        return epicVersion;
    }

    /**
     * Sets DormeVel app info such as the preferences dir.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the DormeVel version.
     */
    private static void setDormeVelApplicationInfo(int aVersion) {
        String preferencesDir = "";
        String javaHome = ApplicationInfo.JAVA_HOME;
        if (javaHome != null) {
            // Matching "<version><sep>jre" in the lower-cased JAVA_HOME places prefs beside that
            // bundled runtime; otherwise the user home is used.
            int idx = (javaHome.toLowerCase())
                    .indexOf(VersionInfo.getVersion() + ApplicationInfo.FILE_SEPARATOR
                    + "jre");
            if (idx > -1) {
                preferencesDir = javaHome.substring(0, idx)
                        + VersionInfo.getVersion();
            } else {
                preferencesDir = ApplicationInfo.USER_HOME;
            }
        }
        // Guarantees a trailing separator before "preferences" is appended; when JAVA_HOME is null
        // this turns "" into a bare separator.
        if (!preferencesDir.endsWith(ApplicationInfo.FILE_SEPARATOR)) {
            preferencesDir += ApplicationInfo.FILE_SEPARATOR;
        }
        try {
            File prefs = new File(preferencesDir + "preferences"
                    + ApplicationInfo.FILE_SEPARATOR + ApplicationInfo.USER_NAME);
            if (!prefs.exists()) {
                // mkdirs failure is only reported; the pref dir is still set to the path that
                // could not be created.
                if (!prefs.mkdirs()) {

                    ErrorHandler eh = new ErrorHandler(Color.lightGray);
                    eh.print("Can't create directory: "
                            + prefs.getAbsolutePath());
                    eh.show();
                }
            }
            ApplicationInfo.setPrefDir(preferencesDir + "preferences"
                    + ApplicationInfo.FILE_SEPARATOR
                    + ApplicationInfo.USER_NAME);
        } catch (Exception exc) {
            ApplicationInfo.setPrefDir("");
        }
    }

    /**
     * Sets MathFlow EPIC app Help info such as the help file name.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the MathFlow
     *            version.
     */
    private static void setMFEpicHelpInfo(int aVersion) {
        Hashtable topicMap = new Hashtable(20);
        topicMap.put("Welcome", "welcome.html");
        topicMap.put("EditorMain", "programs/Editor/main.html");
        topicMap.put("CommonProp",
                "programs/Editor/properties.html#PropertiesCommon");
        topicMap.put("ActionProp",
                "programs/Editor/properties.html#PropertiesAction");
        topicMap.put("FontProp",
                "programs/Editor/properties.html#PropertiesFont");
        topicMap.put("OpProp", "programs/Editor/properties.html#PropertiesOp");
        topicMap.put("LayoutProp",
                "programs/Editor/properties.html#PropertiesLayout");
        topicMap.put("MatrixProp",
                "programs/Editor/properties.html#PropertiesTable");
        topicMap.put("MSpaceProp",
                "programs/Editor/properties.html#PropertiesMspace");
        topicMap.put("GeneralPreference", "programs/Editor/preferences.html");
        topicMap.put("InsertSymbol", "programs/Editor/insert.html#InsertSymbol");
        topicMap.put("InsertMatrix", "programs/Editor/insert.html#InsertTable");
        topicMap.put("InsertMMultiscripts",
                "programs/Editor/insert.html#InsertMultiscripts");
        topicMap.put("InsertMSpace", "programs/Editor/insert.html#InsertMspace");
        topicMap.put("InsertMPhantom",
                "programs/Editor/insert.html#InsertMphantom");
        topicMap.put("CustomizeToolbar",
                "programs/Editor/toolbar.html#CustomizeToolbar");
        topicMap.put("ManageFontStyles", "programs/Editor/fontstyles.html");

        HelpInfo.setTopicMap(topicMap);
        HelpInfo.setInstallDirOffset("");
        HelpInfo.setInstallDirPrompt("docs");
        // look for the docs relative to the Java home's "bin" dir
        if (ApplicationInfo.JAVA_HOME != "") {
            String javaHome = ApplicationInfo.JAVA_HOME;
            // Uses the first "bin" anywhere in the lower-cased path, not only a final path
            // element.
            int idx = (javaHome.toLowerCase()).indexOf("bin");
            if (idx > -1) {
                String pathtoDOc = javaHome.substring(0, idx)
                        + "custom/lib/mathflow/docs";
                File tempFile = new File(pathtoDOc);
                if (tempFile != null && tempFile.exists()) {
                    HelpInfo.setHelpURL(pathtoDOc);
                }
            }

        }
    }

    /**
     * Sets MathFlow xMetaL-specific app Help info such as the help file name.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the MathFlow
     *            version.
     */
    private static void setMFXMetaLHelpInfo(int aVersion) {
        Hashtable topicMap = new Hashtable(20);
        topicMap.put("Welcome", "welcome.html");
        topicMap.put("EditorMain", "programs/Editor/main.html");
        topicMap.put("CommonProp",
                "programs/Editor/properties.html#PropertiesCommon");
        topicMap.put("ActionProp",
                "programs/Editor/properties.html#PropertiesAction");
        topicMap.put("FontProp",
                "programs/Editor/properties.html#PropertiesFont");
        topicMap.put("OpProp", "programs/Editor/properties.html#PropertiesOp");
        topicMap.put("LayoutProp",
                "programs/Editor/properties.html#PropertiesLayout");
        topicMap.put("MatrixProp",
                "programs/Editor/properties.html#PropertiesTable");
        topicMap.put("MSpaceProp",
                "programs/Editor/properties.html#PropertiesMspace");
        topicMap.put("GeneralPreference", "programs/Editor/preferences.html");
        topicMap.put("InsertSymbol", "programs/Editor/insert.html#InsertSymbol");
        topicMap.put("InsertMatrix", "programs/Editor/insert.html#InsertTable");
        topicMap.put("InsertMMultiscripts",
                "programs/Editor/insert.html#InsertMultiscripts");
        topicMap.put("InsertMSpace", "programs/Editor/insert.html#InsertMspace");
        topicMap.put("InsertMPhantom",
                "programs/Editor/insert.html#InsertMphantom");
        topicMap.put("CustomizeToolbar",
                "programs/Editor/toolbar.html#CustomizeToolbar");
        HelpInfo.setTopicMap(topicMap);

        // only set the help dir if it hasn't been set already
        if ((HelpInfo.getHelpURL() == null) || HelpInfo.getHelpURL().equals("")) {
            String xmetalHelpPath = getXMetaLCustomDir()
                    + "/MathFlow/docs";
            File tempFile = new File(xmetalHelpPath);
            if (tempFile != null && tempFile.exists()) {
                HelpInfo.setHelpURL(xmetalHelpPath);
            }
        }
    }

    /**
     * Sets MathFlow xPP-specific app Help info such as the help file name.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the MathFlow
     *            version.
     */
    private static void setMFXppHelpInfo(int aVersion) {
        Hashtable topicMap = new Hashtable(20);
        topicMap.put("Welcome", "welcome.html");
        topicMap.put("EditorMain", "programs/Editor/main.html");
        topicMap.put("CommonProp",
                "programs/Editor/properties.html#PropertiesCommon");
        topicMap.put("ActionProp",
                "programs/Editor/properties.html#PropertiesAction");
        topicMap.put("FontProp",
                "programs/Editor/properties.html#PropertiesFont");
        topicMap.put("OpProp", "programs/Editor/properties.html#PropertiesOp");
        topicMap.put("LayoutProp",
                "programs/Editor/properties.html#PropertiesLayout");
        topicMap.put("MatrixProp",
                "programs/Editor/properties.html#PropertiesTable");
        topicMap.put("MSpaceProp",
                "programs/Editor/properties.html#PropertiesMspace");
        topicMap.put("GeneralPreference", "programs/Editor/preferences.html");
        topicMap.put("InsertSymbol", "programs/Editor/insert.html#InsertSymbol");
        topicMap.put("InsertMatrix", "programs/Editor/insert.html#InsertTable");
        topicMap.put("InsertMMultiscripts",
                "programs/Editor/insert.html#InsertMultiscripts");
        topicMap.put("InsertMSpace", "programs/Editor/insert.html#InsertMspace");
        topicMap.put("InsertMPhantom",
                "programs/Editor/insert.html#InsertMphantom");
        topicMap.put("CustomizeToolbar",
                "programs/Editor/toolbar.html#CustomizeToolbar");
        HelpInfo.setTopicMap(topicMap);

        // only set the help dir if it hasn't been set already
        if ((HelpInfo.getHelpURL() == null) || HelpInfo.getHelpURL().equals("")) {
            String xppHelpPath = getXppInstallDir()
                    + "/docs";
            File tempFile = new File(xppHelpPath);
            if (tempFile != null && tempFile.exists()) {
                HelpInfo.setHelpURL(xppHelpPath);
            }
        }
    }

    /**
     * Sets DormeVel app Help info such as the help file name.
     *
     * @param aVersion
     *            The constant (from VersionInfo) specifying the DormeVel version.
     */
    private static void setDormeVelHelpInfo(int aVersion) {
        Hashtable topicMap = new Hashtable(20);
        topicMap.put("EditorMain", "Editor/index.htm");
        topicMap.put("CommonProp", "Editor/index-cp.htm");
        topicMap.put("ActionProp", "Editor/index-ap.htm");
        topicMap.put("FontProp", "Editor/index-fp.htm");
        topicMap.put("OpProp", "Editor/index-op.htm");
        topicMap.put("LayoutProp", "Editor/index-lp.htm");
        topicMap.put("MatrixProp", "Editor/index-mp.htm");
        topicMap.put("AppletOption", "Editor/index-aep.htm");
        topicMap.put("GeneralPreference", "Editor/index-tp.htm");
        topicMap.put("ImageOption", "Editor/index-iep.htm");
        topicMap.put("ImageTagOption", "Editor/index-itep.htm");
        topicMap.put("InsertSymbol", "Editor/index-insertS.htm");
        topicMap.put("InsertMatrix", "Editor/index-insertT.htm");
        topicMap.put("InsertMMultiscripts", "Editor/index-insertMulti.htm");
        topicMap.put("InsertMSpace", "Editor/index-insertMSpace.htm");
        topicMap.put("MSpaceProp", "Editor/index-msprops.htm");
        topicMap.put("MathMLExportOption", "Editor/index-mep.htm");

        topicMap.put("PublisherMain", "Publisher/index.htm");
        topicMap.put("PublisherAppletOptions", "Publisher/index-mvo.htm");
        topicMap.put("PublisherGeneralOptions", "Publisher/index-ao.htm");
        topicMap.put("PublisherImageOptions", "Publisher/index-io.htm");
        topicMap.put("PublisherTranslationOptions", "Publisher/index-to.htm");

        topicMap.put("CustomizeToolbar",
                "programs/Editor/toolbar.html#CustomizeToolbar");
        HelpInfo.setTopicMap(topicMap);
        HelpInfo.setInstallDirOffset(VersionInfo.getVersion()
                + ApplicationInfo.FILE_SEPARATOR + "classes"
                + ApplicationInfo.FILE_SEPARATOR + "welmefen"
                + ApplicationInfo.FILE_SEPARATOR + "html");
        HelpInfo.setInstallDirPrompt("installation");

        String docDirOffset = "welmefen" + ApplicationInfo.FILE_SEPARATOR + "html";
        // find help resource either inside an archive or in the file system
        URL url = DSIProductInfo.class.getClassLoader().getResource(docDirOffset);
        if (url != null) {
            // getPath leaves a URL path, which for a resource inside an archive includes the
            // archive prefix and "!".
            String thePath = url.getPath();
            HelpInfo.setHelpURL(thePath);
        }

    }
}
