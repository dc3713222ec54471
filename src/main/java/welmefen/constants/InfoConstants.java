package welmefen.constants;

/**
 * <p>The <code>InfoConstants</code> defines the version information for DormeVel.
 */
public interface InfoConstants
{
  /**
   * Integer constant representing the latest version.
   */
  public static final int LATEST = 0;

  /**
   * Integer constant representing DormeVel.
   */
  public static final int DORMEVEL = 1;

  /**
   * Integer constant representing MathFlow.
   */
  public static final int MATHFLOW = 2;
   
  /**
   * <code>String</code> for the DormeVel version number.
   */
  public static final String DORMEVEL_VERSION = "3.5";  
  

  /**
   * <code>String</code> for the DormeVel release letters.
   */
  public static final String DORMEVEL_RELEASE = "";

  /**
   * <code>String</code> for the MathFlow version number.
   */
  public static final String MATHFLOW_VERSION = "1.0";  

  /**
   * <code>String</code> for the MathFlow release letters. 
   */
  public static final String MATHFLOW_RELEASE = "b8"; 
  
  /**
   * <code>boolean</code> flag for whether this is an evaluation version or not. 
   */
  public static final boolean EVALUATION_FLAG = false; 
}
