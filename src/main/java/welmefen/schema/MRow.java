/*
 * Lays out a horizontal row of boxes. size() lays out each child at the row's depth, keeps the
 * largest ascent and descent and sums the widths. It then passes the largest extents of the
 * children's core operators to stretchTo. position() must follow size(), placing the children left
 * to right on the baseline at ascent. When syntax_info is set, paint() outlines the row in grey
 * unless it is a bare parenthesized group or crosses a recorded line break.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

public class MRow extends MStyle {

    private int stretch_ascent = 0;
    private int stretch_descent = 0;

    public MRow() {
        super();
        type = 68;
        kind = KIND_MROW;
    }

    public MRow(Box p) {
        super(p);
        type = 68;
        kind = KIND_MROW;
    }

    public MRow(Equation eq) {
        super(eq);
        type = 68;
        kind = KIND_MROW;
    }

    public void paint(java.awt.Graphics g, int x, int y) {
        super.paint(g, x, y);

        // The view's current line offsets are added to the stored absolute position when the
        // outline is drawn.
        int left = my_view.offsetx;
        int top = my_view.offsety;
        if (syntax_info != null && getNumChildren() > 1) {
            // no outline around a row that is just a parenthesized expression
            if (getNumChildren() == 3 && (getChild(0) instanceof MO) && "(".equals(((MO) getChild(0)).udata) && (getChild(2) instanceof MO) && ")".equals(((MO) getChild(2)).udata)) return;
            // no outline around a row that spans a line break
            if (my_view.breaks.size() > 0) {
                boolean temp = false;
                for (int z = 0; z < my_view.breaks.size(); z++) {

                    // A break lies inside the row when it is after absleft and no further than
                    // absleft + width; entries are compared by absolute value.
                    int br = Math.abs(((Integer) my_view.breaks.elementAt(z)).intValue());
                    if ((absleft < br) && ((absleft + width) >= br)) {
                        temp = true;
                        break;
                    }
                }
                if (temp) return;
            }

            g.setColor(java.awt.Color.lightGray.darker());
            // The rectangle is one pixel smaller than the box so it fits inside; size() adds that
            // pixel when syntax_info is set.
            g.drawRect(absleft + left, abstop + top, width - 1, height - 1);
        }
    }

    public void position() {

        int offsetx = 0, offsety = 0;
        int size = children.size();
        Box child;

        setFontDepth(depth);
        int linespacing = 2 * fm.charWidth('x');

        for (int i = 0; i < size; i++) {

            child = getChild(i);
            // Each child's top is chosen so its baseline lands on the row's ascent; e.g. row
            // ascent 12 and child ascent 8 give top 4.
            child.setLeft(offsetx);
            child.setTop(ascent - child.getAscent() + offsety);
            offsetx += child.getWidth();
        }

    }

    public void size() {

        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);

        Box child;
        int size = children.size();

        stretch_ascent = 0;
        // With children present, both descents start far below zero so the first child's values
        // win, even negative ones.
        stretch_descent = (size > 0) ? -10000 : 0;
        descent = (size > 0) ? -10000 : descent;

        Box op_child;
        for (int i = 0; i < size; i++) {

            child = getChild(i);
            child.depth = depth;
            child.layout();

            op_child = child;

            // For an embellished operator only its core operator counts toward the stretch size.
            if (child.isEmbellishedOp()) {
                op_child = BoxUtilities.getCoreOperator(child);
            }

            if (stretch_ascent < op_child.getAscent()) stretch_ascent = op_child.getAscent();
            if (stretch_descent < op_child.getDescent()) stretch_descent = op_child.getDescent();

            ascent = (ascent < child.getAscent()) ? child.getAscent() : ascent;
            descent = (descent < child.getDescent()) ? child.getDescent() : descent;
            width += child.getWidth();
        }

        if (syntax_info != null) {
            // One extra pixel of descent and width makes room for the outline that paint() draws.
            descent++;
            width++;
        }

        height = ascent + descent;

        boolean[] tmp = BoxUtilities.resolveRowProperties(this);
        is_spacelike = tmp[0];

        stretchTo(stretch_ascent, stretch_descent);

        // An empty row is atomic, a single child passes on its italic and atomic flags, and a
        // longer row is not atomic.
        switch (size) {
        case 0:
            atomic = true;
            break;
        case 1:
            Box a_child = getChild(0);
            italic = a_child.isItalic();
            atomic = a_child.isAtomic();
            break;
        default:
            atomic = false;
        }

    }

    public boolean isEmbellishedOp() {

        // Index 1 of the row properties decides embellished-operator status, which is cached in
        // embellished_op.
        boolean[] tmp = BoxUtilities.resolveRowProperties(this);
        embellished_op = tmp[1];
        return (embellished_op);

    }
}
