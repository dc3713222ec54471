/*
 * Lays out a phantom group that takes up space without drawing its children. Its size starts from
 * the children's natural size, and keys 14, 15 and 16 may replace the width (em units) and the
 * ascent and descent (x-height units) outright. A one-character value under key 48 makes the box
 * visible and zeroes chosen dimensions instead, recording in currentx and currenty where
 * position() puts the children. While the box stays invisible and the view breaks lines, paint()
 * still advances the view's offsets and break list across the box's width.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

public class MPhantom extends Box {

    /**
     * Child origin chosen by size(): currentx is where the first child starts and currenty is the
     * children's baseline.
     */
    int currentx = 0, currenty = 0;
    int em = 0;
    /**
     * When true, the children are not painted; size() clears it when key 48 holds a single
     * character.
     */
    boolean phantom = true;

    public MPhantom(Box p) {
        super(p);
        type = 68;
    }

    public MPhantom() {
        super();
        type = 68;
    }

    public MPhantom(Equation eq) {
        super(eq);
        type = 68;
    }

    public void size() {

        String offset;
        double value;

        width = 0;
        ascent = 0;
        descent = 0;
        setFontDepth(depth);

        em = fm.charWidth('M');

        atomic = false;
        super.size();

        boolean[] tmp = BoxUtilities.resolveRowProperties(this);
        is_spacelike = tmp[0];

        // Unlike the padded box, these values always replace the dimension, with no relative form;
        // unparsable text keeps the natural size.
        value = 0;
        offset = getAttributeByKey((short) 14);
        if (!("".equals(offset))) {
            try {
                value = Double.valueOf(offset).doubleValue();
                width = (int) (value * em);
            } catch (NumberFormatException e) {
            }
        }

        value = 0;
        offset = getAttributeByKey((short) 15);
        if (!("".equals(offset))) {
            try {
                value = Double.valueOf(offset).doubleValue();
                ascent = (int) (value * xheight);
            } catch (NumberFormatException e) {
            }
        }

        value = 0;
        offset = getAttributeByKey((short) 16);
        if (!("".equals(offset))) {
            try {
                value = Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
                descent = (int) (value * xheight);
            } catch (NumberFormatException e) {
            }
        }

        height = ascent + descent;

        offset = getAttributeByKey((short) 48);
        // Only a value of exactly one character counts. Any single character makes the box visible
        // with its baseline at the full ascent, even one not matched below.
        if (offset != null && offset.length() == 1) {

            phantom = false;
            currenty = ascent;

            switch (offset.charAt(0)) {
            // The vertical extent collapses while currenty keeps the old ascent, so the children
            // still hang from the same baseline.
            case 'd':
                ascent = 0;
                descent = 0;
                height = 0;
                break;
            // Width collapses and the children start one full width to the left; e.g. width 40
            // puts them at x = -40, ending at this box's origin.
            case 'l':
                currentx = -width;
                width = 0;
                break;
            case 'r':
                width = 0;
                break;
            // The children's baseline moves up to -descent, and all vertical extent becomes zero.
            case 'u':
                currenty = -descent;
                ascent = 0;
                descent = 0;
                height = 0;
                break;
            }

        }
    }

    public void position() {

        Box child;
        int offsetx = currentx;
        int size = children.size();

        for (int i = 0; i < size; i++) {
            child = getChild(i);
            child.setLeft(offsetx);
            child.setTop(currenty - child.getAscent());
            offsetx += child.getWidth();
        }
    }

    public void paint(java.awt.Graphics g, int x, int y) {
        if (!phantom) {
            super.paint(g, x, y);
        } else {
            // An invisible phantom still takes part in line breaking, so later boxes continue at
            // the right place.
            if (my_view.linebreak) {
                paintBackground(g, x, y);
                int rx = x + left + my_view.offsetx;
                int wrap = my_view.getDisplayWidth() - breakLookAhead;
                // Example: wrap 400, rx 350 and width 500 give 850 / 400 = 2 lines, with last =
                // 850 - 800 = 50 pixels on the final line.
                if (rx + width > wrap) {
                    int lines = (rx + width) / wrap;
                    int last = (rx + width - (lines * wrap));

                    // The first break is recorded relative to offsetx; each further break adds one
                    // full line (display width minus look-ahead minus indent).
                    Integer line = new Integer(my_view.getDisplayWidth() - breakLookAhead - my_view.offsetx);
                    my_view.breaks.addElement(line);
                    for (int z = 1; z < lines; z++) {
                        line = new Integer(my_view.getDisplayWidth() - breakLookAhead - my_view.offsetx + z * (my_view.getDisplayWidth() - breakLookAhead - my_view.indent));
                        my_view.breaks.addElement(line);
                        rvPaint(g, my_view.indent, y + top + my_view.offsety + (z * (5 + my_view.root.getHeight())), width - (my_view.getDisplayWidth() - breakLookAhead - rx) - ((z - 1) * (my_view.getDisplayWidth() - breakLookAhead - my_view.indent)), height);
                    }

                    // Following boxes continue after the last piece, moved down by one root height
                    // plus 5 pixels for each wrapped line.
                    my_view.offsetx = my_view.indent - rx - (width - last);
                    my_view.offsety += (lines) * (5 + my_view.root.getHeight());
                    rvPaint(g, my_view.indent, y + top + my_view.offsety, last, height);
                }
            }
        }
        absleft = x + left;
        abstop = y + top;
    }

    public boolean isEmbellishedOp() {
        boolean[] tmp = BoxUtilities.resolveRowProperties(this);
        embellished_op = tmp[1];
        return (embellished_op);
    }
}
