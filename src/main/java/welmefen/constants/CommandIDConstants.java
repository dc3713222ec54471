/*
 * Declares integer command ids as interface constants, which are implicitly public, static and
 * final, so implementing classes can refer to them unqualified. The values fall into separate
 * ranges: -1, 0-89, 90-99, 100, 120-140, 202-215 and 666, and no two constants share a value.
 * Within 0-89, each name ending in PALETTE is followed by ids with related names, e.g. TRIGPALETTE
 * 32, then SIN 33 through ARCTAN 41.
 */
package welmefen.constants;

// interface to define command id constants
public interface CommandIDConstants {

    /**
     * ICONIDS takes 100, the value right after SHOWEDITORHELP (99), so it lies between the 90-99
     * group and the group starting at 120.
     */
    final static int ICONIDS = 100;
    /**
     * MAKEZILCH is the only negative id, below every other range.
     */
    final static int MAKEZILCH = -1;

    //special template palette commands
    final static int LAYOUTPALETTE = 0, MAKEMSUB = 1, MAKEMSUP = 2, MAKEMSUBSUP = 3,
            MAKEMUNDER = 4, MAKEMOVER = 5, MAKEMUNDEROVER = 6, MAKEMFRACT = 7,
            MAKEMSQRT = 8, MAKEMROOT = 9, MAKEMROW = 10, MAKEMSTYLE = 11,
            MAKEMTEXT = 12, FENCEPALETTE = 13, PARENS = 14, BRACKETS = 15,
            BRACES = 16, ANGLES = 17, ABSBARS = 18, CEILS = 19, FLOORS = 20,
            NORMBARS = 21, ACCENTPALETTE = 22, BAR = 23, RAY = 24, VEC = 25,
            PRIME = 26, DOT = 27, DDOT = 28, TILDE = 29, HAT = 30, LINE = 31,
            TRIGPALETTE = 32, SIN = 33, COS = 34, TAN = 35, SEC = 36, CSC = 37, COT = 38,
            ARCCOS = 39, ARCSIN = 40, ARCTAN = 41, MATRIXPALETTE = 42,
            MATRIX1X2 = 43, MATRIX2X1 = 44, MATRIX2X2 = 45, MATRIX3X3 = 46,
            MATRIXNXM = 47, CALCPALETTE = 48, DDX = 49, DELDELX = 50,
            INDEFINT = 51, DEFINT = 52, SUM = 53, LOWSUM = 54, PROD = 55, LOWPROD = 56,
            LIMIT = 57, DIV = 58, GRAD = 59, CURL = 60, LOGICPALETTE = 61,
            RELATIONPALETTE = 62, OPERATORPALETTE = 63, SYMBOLPALETTE = 64,
            LCGREEKPALETTE = 65, UCGREEKPALETTE = 66, ARROWPALETTE = 67,
            SETTHEORYPALETTE = 68, INTEGRALPALETTE = 69, DERIVATIVEPALETTE = 70,
            VECTORCALCPALETTE = 71, CUB = 72, DOTPALETTE = 73,
            VARIANTPALETTE = 74, EXARRPALETTE = 75, EQUIVPALETTE = 76,
            EXRELPALETTE = 77, EXOPPALETTE = 78, TRIANGLEPALETTE = 79,
            BOXPALETTE = 80, DASHPALETTE = 81, INVISIBLECHARSPALETTE = 82,
            THINSPACE = 83, THINNEGSPACE = 84, INVISIBLETIMES = 85, APPLYFUNCTION = 86,
            MAKEPRESUP = 87, MAKEPRESUB = 88, MAKEPRESUBSUP = 89;

    /**
     * Numbering continues directly from MAKEPRESUBSUP (89), so 90-99 follow the palette block
     * without a gap. A new constant must not reuse a value from another group.
     */
    final static int LOGBASE = 90, TOOLBOX = 91, CUT = 92, COPY = 93, PASTE = 94,
            UNDO = 95, BIGGER = 96, SMALLER = 97, CHECKSYNTAX = 98, SHOWEDITORHELP = 99;

    /**
     * This group starts at 120, so 101-119 hold no constant; SHOWINSERTMMULTI (140) is its highest
     * value.
     */
    final static int SHOWABOUT = 120, SHOWAPPLETOPTIONS = 121, SHOWADVANCEDPROPS = 122,
            SHOWIMAGEOPTIONS = 123, SHOWMATHMLOPTIONS = 124, COPYAPPLETTAG = 125,
            COPYASMATHML = 126, COPYIMAGETAG = 127, SHOWCLIPBOARD = 128,
            SAVEASAPPLET = 129, SAVEASIMAGE = 130, SAVEASMATHML = 131,
            SHOWFONTPROPS = 132, SHOWOPPROPS = 133, SHOWMATRIXPROPS = 134,
            SHOWLAYOUTPROPS = 135, SHOWACTIONPROPS = 136, SHOWGENERALPREFS = 137,
            SHOWINSERTSYMBOL = 138, SHOWIMAGETAGOPTIONS = 139, SHOWINSERTMMULTI = 140;

    /**
     * This group starts at 202, so no constant takes 141-201.
     */
    final static int MAKETOGGLE = 202, MAKELINK = 203, MAKEMOUSEOVER = 204, MAKEMI = 205, MAKEMN = 206, MAKEMO = 207,
            SHORTSUM = 208, COPYMATHPLAYER = 209, COPYSTYLESHEET = 210, COPYMOZILLA = 211, SELECTALL = 212, MAKESTATUSLINE = 213,
            MAKEHIGHLIGHT = 214, MAKENESTEDACTION = 215;

    /**
     * The explicit public changes nothing, because every interface field is public static final
     * anyway; 666 lies far above all the other ids.
     */
    public final static int SHOWSYMBOLPALETTE = 666;
}
