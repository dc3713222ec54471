/*
 * Defines three separate sets of int codes for MathML elements: TYPE_ categories, KIND_ element
 * kinds and S_TYPE_ semantic roles.
 */
package welmefen.constants;

/**
 * <p>The <code>SemanticConstants</code> interface defines constants that represent
 * the types and kinds of MathML tags. 
 * 
 */
public interface SemanticConstants
{

    /**
     * Each TYPE_ value is a distinct single bit from 0x0001 to 0x0040, so several can be OR-ed
     * into one mask, e.g. TYPE_LAYOUT | TYPE_SCRIPT = 0x000C, and tested with &.
     */
    public static final int TYPE_UNKNOWN = 0x0001;
    public static final int TYPE_TOKEN = 0x0002;

    public static final int TYPE_LAYOUT = 0x0004;
    public static final int TYPE_SCRIPT = 0x0008;
    public static final int TYPE_TABLE = 0x0010;
    public static final int TYPE_ACTION = 0x0020;
    public static final int TYPE_CONTAINER = 0x40;

    /**
     * KIND_ and S_TYPE_ values are plain counters that both reuse 1 to 7, so compare them with ==
     * and never mix the two sets.
     */
    public static final int KIND_MI = 1;
    public static final int KIND_MN = 2;
    public static final int KIND_MROW = 3;
    public static final int KIND_TEMPLATE = 4;
    public static final int KIND_MTR = 5;
    public static final int KIND_MSTYLE = 6;
    public static final int KIND_MTEXT = 7;
    public static final int KIND_MSPACE = 8;
    public static final int KIND_OTHER = 0;

    public static final int S_TYPE_OPERATOR = 1;
    public static final int S_TYPE_L_FENCE = 2;
    public static final int S_TYPE_R_FENCE = 3;
    public static final int S_TYPE_SPACE = 4;
    public static final int S_TYPE_OPERAND = 5;
    public static final int S_TYPE_A_FENCE = 6;
    public static final int S_TYPE_BVAR = 7;
}
