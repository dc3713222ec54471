/*
 * Lays out a base with a subscript (child 1) and a superscript (child 2), which is why MSub pads a
 * missing third child and MSup inserts an empty box at index 1. When line breaking is on and the
 * scripted form is too wide to fit, size() switches to a linear form. That form is an MSup whose
 * base is an MSub of base and subscript; position(), stretchTo() and paint() then delegate to it.
 * Otherwise the MScripts helpers (sizeSubSup, positionSubSup) are used. In line-breaking paint,
 * the base's look-ahead is adjusted so a script straddling the display edge moves to the next
 * line, and it is cleared again after painting.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;

public class MSubsup extends MScripts {

    public MSubsup(Box b) {
        super(b);
        type = 8;
    }

    /**
     * Does only initialization that is self-contained (taken care of
     * by the super class). The box will have no siblings at this
     * point and only basic model initialization can be performed.
     */
    public MSubsup() {
        type = 8;
    }

    public MSubsup(Equation v) {
        super(v);
        type = 8;
    }

    /**
     * Hook for setting scripts depths...
     */
    public void setChildDepths() {

        // The depth of the base is maintained
        base.depth = depth;
          
        // but the scripts are set to a smaller size.
        low.depth = depth+1;
        // Both scripts are set one level deeper than the base.
        high.depth = depth+1;
    }
    
    /**
     * Layout children and do any sizing computations
     */
    public void size() {

        // Reset on every size() so the linear form is chosen afresh each time.
        useLinearForm = false;
        super.size();

        if (my_view.linebreak) {
            // Only boxes wider than three widths of 'M' in the current font are considered for
            // breaking.
            if (width > 3*fm.charWidth('M')) {
                Box b = getChild(0);
                Box sup = getChild(1);
                Box supsup = getChild(2);
                // If all three parts are atomic, the atomic flag set by the superclass is kept.
                if (!b.isAtomic() || !sup.isAtomic() || !supsup.isAtomic()) {
                    atomic = false;
                    int m_width = fm.charWidth('M');
                    if (sup.getWidth() > m_width && supsup.getWidth() > m_width) {
                        // Example: with 'M' 10 wide, a 500 display and indent 20, a box narrower
                        // than 0.9*480 = 432 stays atomic and scripted.
                        if (width < .9*(my_view.getDisplayWidth()-my_view.indent)) {
                            atomic = true;
                        } else {
                            useLinearForm = true;
                            // The rewrite is built only on the first linear layout and is reused
                            // afterwards; MSup.size() pads its two children with an empty middle
                            // box.
                            if (lb_rewrite == null) {
                                lb_rewrite = new MSup(parent);
                                Box sub = new MSub(lb_rewrite);
                                lb_rewrite.addChild(sub);
                                sub.addChild(b);
                                sub.addChild(sup);
                                lb_rewrite.addChild(supsup);
                            }
                            lb_rewrite.layout();

                            // restore the parents taken over by the rewrite
                            b.setParent(this);
                            sup.setParent(this);
                            supsup.setParent(this);

                            // This box takes on the rewrite's metrics so the parent sizes it as
                            // the linear form.
                            width = lb_rewrite.getWidth();
                            ascent = lb_rewrite.getAscent();
                            descent = lb_rewrite.getDescent();
                            height = ascent + descent;
                        }
                    }
                }
            }
        }
    }
    
    public void sizeScripts() {
        sizeSubSup();
    }
    
    public void position() {
        // The rewrite sits at this box's origin, so painting it at x+left, y+top covers the same
        // area.
        if (useLinearForm) {

            // This MSupsub is acting like an MSup
            lb_rewrite.setTop(0);
            lb_rewrite.setLeft(0);
        } else {
            positionSubSup();
        }
    }

    public boolean stretchTo(int w, int h) {

        if (useLinearForm) {
            // A base that is an embellished operator is stretched, and the scripts are then
            // re-sized and re-positioned around the new base.
            return lb_rewrite.stretchTo(w,h);
        }

        // Stretch base if it's an embellished operator

        Box b = getChild(0);
        boolean change_occurred = false;

        if (b.isEmbellishedOp()) {
            change_occurred = b.stretchTo(w,h);
            sizeSubSup();
            positionSubSup();
        }

        return change_occurred;
    }
    
    /**
     * Does any painting in a box (child-dependent)
     */
    
    public void paint(Graphics g, int x, int y) {
        paintBackground(g, x, y);

        if (useLinearForm) {

            // This MSupsub is acting like an MSup
            lb_rewrite.paint(g, x+left, y+top);
        } else {
            if (my_view.linebreak) {
                int centered_x = x+left+my_view.offsetx;
                int max_width = my_view.getDisplayWidth();
                boolean breaks_seen = false;
                
                
                int centered_y = y + top + my_view.offsety;
                // width running past the display edge
                int extra = centered_x+width-max_width;
                // Each wrapped line is painted from the indent and takes max_width minus indent:
                // overflow 600 on a 400 display with indent 20 needs two lines (600, 220, then
                // -160).
                while (extra > 0) {
                    centered_y += 5+my_view.root.getHeight();
                    rvPaint(g, my_view.indent, centered_y, max_width, height);
                    extra -= max_width - my_view.indent;
                    breaks_seen = true;
                }
                Box b = getChild(0);
                Box sub = getChild(1);
                Box supsub = getChild(2);
                boolean need_look_ahead = false;
                int m_width = fm.charWidth('M');

                // Acts when the base ends within one 'M' of the edge, or an atomic script
                // straddles the edge, and the whole box overflows.
                if ((Math.abs(max_width-(centered_x+b.getLeft()+b.getWidth()+breakLookAhead)) < m_width
                     || (   0 < max_width-(centered_x+supsub.getLeft()+breakLookAhead)
                            && max_width-(centered_x+supsub.getLeft()+breakLookAhead) < supsub.getWidth()
                            && supsub.isAtomic() )
                     || (   0 < max_width-(centered_x+sub.getLeft()+breakLookAhead)
                            && max_width-(centered_x+sub.getLeft()+breakLookAhead) < sub.getWidth()
                            && sub.isAtomic())
                     )
                    && centered_x+width+breakLookAhead > max_width) {
                    
                    // An atomic base moves to a new line at the indent, and a positive break
                    // position is recorded.
                    if (b.isAtomic()) {
                        my_view.offsetx = my_view.indent-(x+left+b.getLeft());
                        my_view.offsety += 5+my_view.root.getHeight();
                        Integer I = new Integer(x+left+b.getLeft());
                        my_view.breaks.addElement(I);
                    } else if (max_width-(centered_x+b.getLeft()+b.getWidth()+breakLookAhead)+2 > 0
                               && ((   max_width-(centered_x+supsub.getLeft()+breakLookAhead) < supsub.getWidth()
                                      && supsub.isAtomic())
                               || (  (max_width-(centered_x+sub.getLeft()+breakLookAhead)) < sub.getWidth()
                                      && sub.isAtomic()))  ) {
                        // The base's look-ahead becomes the room left after it plus 2, so the base
                        // breaks before the straddling script.
                        extra = max_width-(centered_x+b.getLeft()+b.getWidth())-breakLookAhead+2;
                        b.setLookAhead(breakLookAhead+extra);
                        need_look_ahead = true;
                    } else {
                        // Same as above, with one extra 'M' width of room.
                        extra = max_width-(centered_x+b.getLeft()+b.getWidth())-breakLookAhead+m_width+2;
                        b.setLookAhead(breakLookAhead+extra);
                        need_look_ahead = true;
                    }
                }
                // centered_y already includes any wrapped lines counted above.
                breaks_seen |= paintBreakingChildren(g, x, y, 0, children.size(), centered_y);
                if (breaks_seen) {
                    paintCleanup(g, x+left+my_view.offsetx+width, y+top+my_view.offsety, my_view.getSize().width, height);
                }
                // The look-ahead is temporary and is cleared after the children are painted.
                if (need_look_ahead) b.setLookAhead(0);
            } else {
                // Without line breaking, every child is painted relative to this box's origin.
                for (int i=0;i<children.size();i++) {
                    Box child = getChild(i);
                    child.paint(g, x+left, y+top);
                }
            }
      
        }
        absleft = x+left;
        abstop = y+top;
    }
    
    
}
