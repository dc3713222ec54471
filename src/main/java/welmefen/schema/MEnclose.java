/*
 * Draws an enclosure around a single base box, with the notation attribute choosing a
 * long-division arc on the left, a radical sign on the left or an actuarial bar on the right, each
 * under or beside a top line over the base. size wraps several children into one MRow so the base
 * is child 0, then sets the notation and symbol widths that position and paint reuse.
 * printSelected writes the element around that base alone.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public final class MEnclose extends Box {

    /**
     * Notation codes; any notation string other than "actuarial" or "radical" gives LONGDIV.
     */
    private static final int LONGDIV = 1;
    private static final int ACTUARIAL = 2;
    private static final int RADICAL = 3;
    /**
     * leftWidth is WIDTH / FONTMEASURE, that is half, of the font's width for 'M'.
     */
    private static final int FONTMEASURE = 60;
    private static final int WIDTH = 30;
    private static final int LEFTSPACE = 2;
    private static final int RIGHTSPACE = 4;

    private int notation;
    private int pad;
    private int fontSize;
    private int leftWidth = 0;
    private int rightWidth = 0;
    private Box base = null;

    public MEnclose(Box p) {
        super(p);
        type = 4;
    }

    public MEnclose() {
        type = 4;
    }

    public MEnclose(Equation p) {
        super(p);
        type = 4;
    }

    public void size() {
        // With zero or several children, all are moved into a new MRow that becomes the only
        // child, so later calls find exactly one child.
        if (children.size() == 1)
            base = getChild(0);
        else {
            base = new MRow(this);
            while (children.size() > 0) {
                base.addChild(removeChildAt(0));
            }
            addChild(base);
        }
      fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);
        base.depth = depth;
        base.layout();


        setFontDepth(depth);
        // The font size taken from the depth-resolved font picks the stroke thickness in paint.
        fontSize = fn.getSize();

        resolveNotation();
        resolveSymbolWidth();
        // Example: xheight 10 gives pad 5; a base 40 wide with leftWidth 6 makes the long-division
        // width 6 + 5 + 40 + 0 + 4 = 55, and ascent adds 1 while descent adds 2.
        pad = (int) (.5 * xheight);
        width = leftWidth + pad + base.getWidth() + rightWidth + RIGHTSPACE;
        ascent = (int) (base.getAscent() + 0.15 * xheight);
        descent = (int) (base.getDescent() + 0.2 * xheight);
        height = ascent + descent;
    }

    public void position() {
        base = getChild(0);
        // A base within one pixel of the top is pushed down by LEFTSPACE; horizontally its right
        // edge stops pad / 5 short of the box width.
        if (ascent - base.getAscent() <= LEFTSPACE - 1)
            base.setTop(ascent - base.getAscent() + LEFTSPACE);
        else base.setTop(ascent - base.getAscent());
        base.setLeft(width - base.getWidth() - pad / 5);
    }

    public void paint(Graphics g, int xoff, int yoff) {
        // x and y are the top-left corner of the box in drawing coordinates, including the view's
        // offsetx and offsety.
        int x = left + xoff + my_view.offsetx;
        int y = top + yoff + my_view.offsety;
        super.paint(g, xoff, yoff);
        if (reverse_video) {
            g.setColor(bgcolor);
        } else {
            g.setColor(fgcolor);
        }
        switch (notation) {
            case LONGDIV:
                // The arc's ellipse is centered on (x + LEFTSPACE, y), so the arc starts at the
                // left end of the top line and turns 80 degrees clockwise down through the box
                // height.
                drawLongDiv(g, x + LEFTSPACE - leftWidth, y - height, fontSize);
                break;
            case ACTUARIAL:
                drawActuarial(g, x + width - rightWidth + 1, y, fontSize);
                break;
            case RADICAL:
                drawRadical(g, x + LEFTSPACE, y, fontSize);
                break;
        }
        // The top line runs from after the left symbol to before the right one; above font size 18
        // a second line one pixel lower thickens it.
        g.drawLine(x + LEFTSPACE + leftWidth, y, x + width - rightWidth, y);
        if (fontSize > 18)
            g.drawLine(x + LEFTSPACE + leftWidth, y + 1, x + width, y + 1);

        absleft = xoff + left;
        abstop = yoff + top;
    }

    public void printSelected(String prefix, OutputHandler out, boolean keepAll, boolean linkNS, String reqdPrefix, boolean printEntityForm, int charEntityForm) {
        // Outside keepAll or when reverse-video, writes the entity form through cpeer or the
        // element, without a namespace declaration, around its base; otherwise only the children
        // are written, without this element's tag.
        if (!keepAll || reverse_video) {
            if (printEntityForm && cpeer != null)
                cpeer.printSelected(prefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
            else {
                if (children.size() == 0)
                    out.println(prefix + makeHead(false, reqdPrefix) + "</" + makeTag(reqdPrefix) + ">");
                else {
                    out.println(prefix + makeHead(false, reqdPrefix));
                    String childPrefix = prefix + "  ";
                    getChild(0).printSelected(childPrefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
                    out.println(prefix + "</" + makeTag(reqdPrefix) + ">");
                }
            }
        } else {
            for (int i = 0; i < children.size(); i++)
                getChild(i).printSelected(prefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
        }
    }

    /*****   private methods for menclose  *****/

    private void resolveNotation() {
        String nt = getAttributeByKey((short) 76);
        if (nt.equals("actuarial"))
            notation = ACTUARIAL;
        else if (nt.equals("radical"))
            notation = RADICAL;
        else
            notation = LONGDIV;
    }

    private void resolveSymbolWidth() {
        // Example: an 'M' 12 pixels wide gives 12 / 60 * 30 = 6 for leftWidth.
        double charWidth = (double) fm.charWidth('M') / FONTMEASURE;
        switch (notation) {
            case LONGDIV:
            case RADICAL:
                leftWidth = (int) Math.round(charWidth * WIDTH);
                break;
            case ACTUARIAL:
                // The actuarial symbol reserves only LEFTSPACE, 2 pixels, on the right.
                rightWidth = LEFTSPACE;
                break;
        }
    }

    private void drawRadical(Graphics g, int xoff, int yoff, int fontSize) {
        // The sign's foot lies between 0.1 and 0.4 of leftWidth; a filled wedge from mid height to
        // the bottom widens by one or two pixels above font sizes 12 and 24, and the slanted
        // stroke climbs to the top line at leftWidth.
        int bottomLeft = xoff + (int) (0.1 * leftWidth);
        int top = xoff + (int) (0.4 * leftWidth);
        int leftShift = (fontSize > 24) ? 2 : (fontSize > 12) ? 1 : 0;
        int[] xpoints = {top, bottomLeft + leftShift, bottomLeft, top - leftShift, top};
        int[] ypoints = {yoff + height, (int) (yoff + height / 2.0), (int) (yoff + height / 2.0), yoff + height, yoff + height};

        g.drawLine(xoff + leftWidth, yoff, top, yoff + height);
        g.drawPolygon(xpoints, ypoints, 5);
        g.fillPolygon(xpoints, ypoints, 5);
        g.drawLine(bottomLeft, (int) (yoff + height / 2.0), xoff, (int) (yoff + height / 2.0 + 2));
    }

    private void drawLongDiv(Graphics g, int xoff, int yoff, int fontSize) {
        // Larger fonts draw the arc twice, one pixel apart, to thicken it; above size 30 both
        // copies also move one pixel down.
        if (fontSize <= 18)
            g.drawArc(xoff, yoff, 2 * leftWidth, 2 * height, 0, -80);
        else if (fontSize <= 30) {
            g.drawArc(xoff, yoff, 2 * leftWidth, 2 * height, 0, -80);
            g.drawArc(xoff + 1, yoff, 2 * leftWidth, 2 * height, 0, -80);
        } else {
            g.drawArc(xoff - 1, yoff + 1, 2 * leftWidth, 2 * height, 0, -80);
            g.drawArc(xoff, yoff + 1, 2 * leftWidth, 2 * height, 0, -80);
        }
    }

    private void drawActuarial(Graphics g, int xoff, int yoff, int fontSize) {
        // A short stub along the top line and a bar down the full height, both doubled one pixel
        // over above font size 18.
        g.drawLine(xoff, yoff, xoff + RIGHTSPACE - 1, yoff);
        g.drawLine(xoff + RIGHTSPACE, yoff, xoff + RIGHTSPACE, yoff + height);

        if (fontSize > 18) {
            g.drawLine(xoff, yoff + 1, xoff + RIGHTSPACE - 1, yoff + 1);
            g.drawLine(xoff + RIGHTSPACE + 1, yoff, xoff + RIGHTSPACE + 1, yoff + height);
        }
    }
}
