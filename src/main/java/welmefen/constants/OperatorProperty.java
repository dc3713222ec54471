package welmefen.constants;

/**
 * <p>The <code>OperatorProperty</code> holds the properties of one form of an operator,
 * as the <code>OperatorDictionary</code> gives them. A new one has the values of an
 * operator that is not in the dictionary.
 */
public class OperatorProperty
{
    /**
     * Space to the left and to the right, in tenths of an em.
     */
    public int lspace = 3;
    /**
     * Same unit as lspace: the default 3 gives 0.3 em on each side.
     */
    public int rspace = 3;

    public boolean stretchy = false;
    public boolean large = false;
    public boolean accent = false;
    /**
     * The scripts move under and over in display style (movablelimits).
     */
    public boolean movescripts = false;
    public boolean symmetric = true;
    /**
     * A binary operation, such as + or the times sign, as opposed to a relation.
     */
    public boolean binaryop = false;

    /**
     * Limits of a stretched operator, as multiples of its normal height.
     */
    public double minsize = 1.0;
    /**
     * A stretched operator may grow to 10000 times its normal height.
     */
    public double maxsize = 10000.0;

    /**
     * The higher the precedence, the tighter the operator binds its operands.
     */
    public int precedence = 0;
    /**
     * The kind of fence: a left and a right fence match if they have the same fencetype.
     */
    public int fencetype = 0;

    /**
     * Package-private, so only classes in this package can set the fence flags; other code reads
     * them through isLFence and isRFence.
     */
    boolean lfence = false;
    boolean rfence = false;

    /**
     * Every field must be listed here. A field left out takes its default in the copy rather than
     * the original's value.
     */
    public OperatorProperty copy() {
        // A separate object, so changing the copy leaves the original untouched.
        OperatorProperty op = new OperatorProperty();
        op.lspace = lspace;
        op.rspace = rspace;
        op.stretchy = stretchy;
        op.large = large;
        op.accent = accent;
        op.movescripts = movescripts;
        op.symmetric = symmetric;
        op.binaryop = binaryop;
        op.minsize = minsize;
        op.maxsize = maxsize;
        op.precedence = precedence;
        op.fencetype = fencetype;
        op.lfence = lfence;
        op.rfence = rfence;
        return op;
    }

    /**
     * True if the operator opens a fenced group.
     */
    public boolean isLFence() {
        return lfence;
    }

    /**
     * True if the operator closes a fenced group. The absolute value bars both open and close.
     */
    public boolean isRFence() {
        return rfence;
    }
}
