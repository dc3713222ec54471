/*
 * Lays out a root whose child 0 is the radicand and child 1 the index, with the index laid out two
 * depth levels deeper. size() fits the radical glyph, the index over the glyph's left shoulder and
 * the radicand after it, storing offsets that position() and paint() rely on. When the view breaks
 * lines and the root would exceed 85% of the display width, it is rewritten as a superscript: the
 * bracketed radicand raised to 1 over the index. That rewrite is then sized, placed and painted in
 * place of the root.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

public class MRoot extends LineBreakRewriter {

    /**
     * Gap of half an x-height between the radical glyph and the radicand.
     */
    int pad = 0;
    /**
     * The ascent before room is made for the index; it sets the overbar's height above the
     * baseline and the glyph's height.
     */
    int rad_ascent = 0;
    /**
     * Index's x offset, positive only when the index is narrower than the glyph's shoulder.
     */
    int rad_left = 0;
    /**
     * Glyph's x offset, grown beyond 2 when a wide index overhangs the shoulder.
     */
    int sqr_left = 2;
    ExtendedChar sqr = new ExtendedChar('\u221a', -1);

    public MRoot(Box p) {
        super(p);
        type = 4;
    }

    public MRoot() {
        super();
    }

    public MRoot(Equation eq) {
        super(eq);
        type = 4;
    }

    public void size() {
        Box base = getChild(0);
        Box exp = getChild(1);

        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);

        base.depth = depth;
        base.layout();
        exp.depth = depth + 2;
        exp.layout();

        setFontDepth(depth);
        sqr.setFont(fn, my_view.getHandler().getComponent());
        pad = (int) (0.5 * xheight);

        // using square root box for width calculation
        width = sqr.getWidth() + pad + base.getWidth();

        // The index may cover 70% of the glyph width. With a glyph 20 wide (limit 14), an index 10
        // wide gets rad_left 4 so it ends at the limit. An index 30 wide pushes the glyph right by
        // 16 and widens the box by 16.
        if (exp.getWidth() > (int) (0.7 * sqr.getWidth())) {
            sqr_left = (exp.getWidth() - (int) (0.7 * sqr.getWidth()));
            width += sqr_left;
            rad_left = 0;
        } else {
            sqr_left = 2;
            rad_left = (int) (0.7 * sqr.getWidth()) - exp.getWidth();
        }

        useLinearForm = false;

        if (my_view.linebreak && width > 0.85 * my_view.getDisplayWidth()) {
            useLinearForm = true;

            // The rewrite is built only once and kept in lb_rewrite; later calls just lay it out
            // again.
            if (lb_rewrite == null) {
                lb_rewrite = new MSup(parent);
                Box tmp_row, tmp_o, tmp_fraction, tmp_one, tmp_two;
                tmp_row = new MRow(lb_rewrite);
                lb_rewrite.addChild(tmp_row);
                tmp_o = new MO(tmp_row);
                ((MO) tmp_o).addData("(");
                tmp_row.addChild(tmp_o);
                tmp_row.addChild(base);
                tmp_o = new MO(tmp_row);
                ((MO) tmp_o).addData(")");
                tmp_row.addChild(tmp_o);
                tmp_fraction = new MFrac(lb_rewrite);
                lb_rewrite.addChild(tmp_fraction);
                tmp_one = new MN(tmp_fraction);
                ((MN) tmp_one).addData("1");
                tmp_fraction.addChild(tmp_one);
                // An index whose runtime class is exactly Box, not a subclass, is replaced by the
                // number 2, giving an exponent of 1/2; any other index becomes the denominator
                // itself.
                if (exp.getClass().getName().equals("welmefen.schema.Box")) {
                    tmp_two = new MN(tmp_fraction);
                    ((MN) tmp_two).addData("2");
                } else {
                    tmp_two = exp;
                }
                tmp_fraction.addChild(tmp_two);
            }
            lb_rewrite.layout();
            width = lb_rewrite.width;
            ascent = lb_rewrite.ascent;
            descent = lb_rewrite.descent;
            height = ascent + descent;

        } else {
            // The ascent is the radicand's ascent plus 0.15 x-height, but at least the glyph's
            // ascent.
            ascent = (int) (base.getAscent() + 0.15 * xheight);
            if (ascent < sqr.getAscent()) ascent = sqr.getAscent();
            rad_ascent = ascent;

            // If the index, raised one x-height above the baseline, reaches higher, the ascent
            // becomes the index height plus one x-height.
            if (exp.getHeight() + (int) (1.0 * xheight) > ascent) {
                ascent += exp.getHeight() + (int) (1.0 * xheight) - ascent;
            }

            // The descent is 0.2 x-height below the radicand and never less than 0.6 x-height.
            descent = (int) (base.getDescent() + 0.2 * xheight);
            if (descent < (0.6 * xheight)) descent = (int) (0.6 * xheight);
            height = ascent + descent;
        }
    }

    public void position() {

        Box base, exp;

        if (useLinearForm) {

            lb_rewrite.setTop(0);
            lb_rewrite.setLeft(0);

        } else {
            base = getChild(0);
            exp = getChild(1);
            // The index's bottom edge sits one x-height above the baseline, matching the check in
            // size().
            exp.setTop(ascent - exp.getHeight() - (int) (1.0 * xheight));
            exp.setLeft(rad_left);
            // A radicand reaching within one pixel of the top is pushed 2 pixels lower, clear of
            // the overbar.
            if ((ascent - (base.getAscent() - 0)) <= 1) {
                base.setTop((ascent - (base.getAscent() - 0)) + 2);
            } else {

                base.setTop((ascent - base.getAscent() - 0));
            }

            // The radicand is right-aligned, with pad/5 left at the right edge.
            base.setLeft(width - base.getWidth() - (pad / 5));
        }
    }

    public void paint(java.awt.Graphics g, int x, int y) {

        if (useLinearForm) {

            lb_rewrite.paint(g, x + left, y + top);

        } else {

            int rx = left + x + my_view.offsetx;
            int ry = top + y + my_view.offsety;

            super.paint(g, x, y);

            // The glyph spans from the overbar level down to the bottom of the box.
            sqr.setHeight(descent + rad_ascent);

            if (reverse_video) CharRender.paint(g, sqr, rx + sqr_left, ry + height, bgcolor, fgcolor, my_view.getHandler().getComponent());
            else
                CharRender.paint(g, sqr, rx + sqr_left, ry + height, fgcolor, bgcolor, my_view.getHandler().getComponent());

            if (reverse_video) g.setColor(bgcolor);
            else
                g.setColor(fgcolor);

            // The overbar runs from the glyph's right edge to the box's right edge, rad_ascent
            // above the baseline; glyph sizes above 18 get a second line below it for thickness.
            g.drawLine(rx + sqr_left + sqr.getWidth(), ry + (ascent - rad_ascent), rx + width, ry + (ascent - rad_ascent));
            if (sqr.getSize() > 18) g.drawLine(rx + sqr_left + sqr.getWidth(), ry + (ascent - rad_ascent) + 1, rx + width, ry + (ascent - rad_ascent) + 1);

        }

        absleft = x + left;
        abstop = y + top;
    }
}
