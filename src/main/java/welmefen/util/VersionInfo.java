package welmefen.util;

import welmefen.constants.InfoConstants;

/**
 * The name and version of the running product, set by DSIProductInfo from the values in
 * InfoConstants. Until a product is set it reports DormeVel at its current version.
 */
public class VersionInfo implements InfoConstants {

    private static String product = "DormeVel";

    /**
     * These starting values match setDormeVelVersionInfo, so calling it restores the state at
     * start.
     */
    private static String version = DORMEVEL_VERSION + DORMEVEL_RELEASE;

    /**
     * Whether this is an evaluation build.
     */
    public static boolean getEvaluationFlag() {
        // The flag comes from InfoConstants and does not change at run time.
        return EVALUATION_FLAG;
    }

    public static String getProduct() {
        return product;
    }

    public static String getVersion() {
        return version;
    }

    public static String getProductAndVersion() {
        return product + " " + version;
    }

    /**
     * @param aVersion LATEST (0) for the current DormeVel version.
     */
    public static void setDormeVelVersionInfo(int aVersion) {
        product = "DormeVel";
        version = DORMEVEL_VERSION + DORMEVEL_RELEASE;
    }

    /**
     * The three other products of DSIProductInfo share one version number; the product name is
     * left as it is.
     */
    public static void setMFEpicVersionInfo(int aVersion) {
        // Only the version changes. getProductAndVersion keeps whatever product name was set last.
        version = MATHFLOW_VERSION + MATHFLOW_RELEASE;
    }

    public static void setMFXMetaLVersionInfo(int aVersion) {
        // Same version as MFEpic. aVersion is passed on unchanged.
        setMFEpicVersionInfo(aVersion);
    }

    public static void setMFXppVersionInfo(int aVersion) {
        setMFEpicVersionInfo(aVersion);
    }

}
