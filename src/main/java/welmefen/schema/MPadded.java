/*
 * Lays out a padded group. The children are first measured at their natural size, then attributes
 * under keys 14, 15 and 16 change the width (in em units) and the ascent and descent (in x-height
 * units). Key 5 adds left space, measured in em. A value starting with '+' or '-' is added to the
 * natural dimension, any other number replaces it, and text that does not parse leaves the
 * dimension unchanged. size() must run before position(), which reads lspace_width and ascent to
 * place the children.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

public class MPadded extends Box {

    int currentx = 0, currenty = 0;
    /**
     * Width of 'M' in the current font, cached by size() as the unit for horizontal values.
     */
    int em = 0;
    boolean phantom = false;
    int lspace_width = 0;

    public MPadded(Box p) {
        super(p);
        type = 68;
    }

    public MPadded() {
        super();
        type = 68;
    }

    public MPadded(Equation eq) {
        super(eq);
        type = 68;
    }

    public void size() {

        char sign;
        String offset;
        String tmp;
        double value;
        int tmp_w, tmp_a, tmp_d;

        width = 0;
        ascent = 0;
        descent = 0;
        setFontDepth(depth);

        em = fm.charWidth('M');
        super.size();

        is_spacelike = BoxUtilities.resolveRowProperties(this)[0];

        // The tmp_ values start at the natural size, so a dimension whose attribute is empty or
        // unparsable keeps that size.
        tmp_w = width;
        tmp_a = ascent;
        tmp_d = descent;

        value = 0;
        offset = getAttributeByKey((short) 14);
        sign = 0;
        // Only the first character is checked for the sign, because Double.valueOf accepts a
        // leading '+' or '-' and keeps the number's sign.
        if ((tmp = getAttributeAsString((short) 14)) != null && tmp.length() > 0) {
            sign = tmp.charAt(0);
        }

        if (!("".equals(offset))) {
            try {
                value = Double.valueOf(offset).doubleValue();
                // Example with em 10 and natural width 30: "+2" gives 30 + 20 = 50, "-2" gives 30
                // - 20 = 10, and "2" gives 20.
                switch (sign) {
                case '+':
                case '-':
                    tmp_w = width + ((int) (value * em));
                    break;
                default:
                    tmp_w = (int) (value * em);
                }
            } catch (NumberFormatException e) {
            }
        }

        value = 0;
        offset = getAttributeByKey((short) 15);
        sign = 0;
        if ((tmp = getAttributeAsString((short) 15)) != null && tmp.length() > 0) {
            sign = tmp.charAt(0);
        }
        if (!("".equals(offset))) {
            try {
                value = Double.valueOf(offset).doubleValue();
                switch (sign) {
                case '+':
                case '-':
                    tmp_a = ascent + ((int) (value * xheight));
                    break;
                default:
                    tmp_a = (int) (value * xheight);
                }
            } catch (NumberFormatException e) {
            }
        }

        value = 0;
        offset = getAttributeByKey((short) 16);
        sign = 0;
        if ((tmp = getAttributeAsString((short) 16)) != null && tmp.length() > 0) {
            sign = tmp.charAt(0);
        }
        if (!("".equals(offset))) {
            try {
                value = Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
                switch (sign) {
                case '+':
                case '-':
                    tmp_d = descent + ((int) (value * xheight));
                    break;
                default:
                    tmp_d = (int) (value * xheight);
                }
            } catch (NumberFormatException e) {
            }
        }

        // lspace
        if (!("".equals(getAttributeByKey((short) 5)))) {
            try {
                lspace_width = (int) (em * (Double.valueOf(getAttributeByKey((short) 5)).doubleValue()));
                // The left space widens the box on top of whatever the width attribute produced.
                tmp_w += lspace_width;
            } catch (NumberFormatException e) {
            }
        }

        // can't have negative size
        if (width > 0 && tmp_w < 0) tmp_w = 0;
        // A dimension is clamped only if its natural value was positive; e.g. width 30, em 10 and
        // "-4" gives -10, which becomes 0.
        if (ascent > 0 && tmp_a < 0) tmp_a = 0;
        if (descent > 0 && tmp_d < 0) tmp_d = 0;

        // assign new size
        width = tmp_w;
        ascent = tmp_a;
        descent = tmp_d;

        height = ascent + descent;

    }

    public void position() {

        Box child;
        // Children sit side by side after the left space, each with its baseline on this box's
        // ascent.
        int offsetx = lspace_width;
        int size = children.size();

        for (int i = 0; i < size; i++) {
            child = getChild(i);
            child.setLeft(offsetx);
            child.setTop(ascent - child.getAscent());
            offsetx += child.getWidth();
        }
    }

    public void paint(java.awt.Graphics g, int x, int y) {
        super.paint(g, x, y);

        // The view root's absolute position is updated from the view's current line offsets, as
        // well as this box's own position.
        my_view.root.absleft = x + left + my_view.offsetx;
        my_view.root.abstop = y + top + my_view.offsety;

        absleft = x + left;
        abstop = y + top;
    }

    public boolean isEmbellishedOp() {
        // Index 1 of the row properties decides embellished-operator status, which is also cached
        // in embellished_op.
        boolean[] tmp = BoxUtilities.resolveRowProperties(this);
        embellished_op = tmp[1];
        return (embellished_op);
    }
}
