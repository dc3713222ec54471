/*
 * Lays out and paints a horizontal row of child boxes that share one attribute environment, an
 * optional script-depth change, and the row's foreground and background colours. layout() resets
 * the geometry and then calls size() and position() in that order. size() lays out each child at
 * the resolved depth and sums their metrics. paint() either draws the children in place or, when
 * line breaking applies, walks the children while keeping a break weight for each one. When a
 * child crosses the display edge or a weight exceeds 7, it picks a break point, paints the
 * finished line and moves the shared view offsets (offsetx, offsety, breaks) down to the next
 * line.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;

public class MStyle extends Box {

    /**
     * Shared by every instance; with it false and the view's linebreak flag off, paint() draws
     * children in place with no break handling.
     */
    public static boolean allowForcedBreaks = true;

    public MStyle(Box b) {
        super(b);
        type = 68;
        kind = KIND_MSTYLE;
    }

    public MStyle(Equation v) {
        super(v);
        type = 68;
    }

    public MStyle() {
        type = 68;
    }

    /**
     * Does any initialization that requires siblings in the parent
     * to be fully initialized and their values available.
     */
    public void layout() {
        // Clears all geometry so that width can be summed and ascent taken as a maximum from zero
        // in size().
        left = top = width = ascent = descent = 0;
        is_spacelike = false;
        // If I'm just a box, then i'll have to create my own attribute environment
        if (getClass().getName().equals("welmefen.schema.MStyle")) {
            // Only an exact MStyle builds a fresh environment over its own attribute list;
            // subclasses skip this step.
            attributeEnvironment = new AttributeLinkList(attributeList);
        }
        // position() relies on the width, ascent and descent that size() has just computed.
        size();
        position();
    }

    /** 
     * Layout children and do any sizing computations
     */
    public void size()  {
        // Colours are resolved before the children are laid out, and the font depth is set from
        // this box's depth.
        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);
        setFontDepth(depth);
        // For a top-level row the view's background is changed to match, and only when it differs.
        if (getParent() == my_view.root) {
            if (!bgcolor.equals(my_view.getBackground())) {
                my_view.setBackground(bgcolor);
            }
        }
        int i;
        int size = children.size();
        // Starts descent far below any real value, so the first child's descent always replaces it
        // while ascent still starts at 0.
        if (size > 0) descent = -1000;
        // scriptlevel attribute
        String dval = this.attributeList.getAttribute((short) 20);
        int new_depth = this.depth;
        FontMapper.get('\u2212');
        int temp;
        // A leading sign makes the level relative: with depth 1, "-1" gives 1 + 1*(-1) = 0 and
        // "+2" gives 3, while an unsigned "3" sets the depth to 3 outright.
        if (dval != null && dval.length() > 0) {
            char c = dval.trim().charAt(0);
            try {
                if (c == '+' || c == '-') {
                    temp = Integer.parseInt(dval.substring(dval.indexOf(c)+1).trim());
                    new_depth = (c == '-')?-1:+1;
                    new_depth = this.depth + temp*new_depth;
                }
                else {
                    new_depth = Integer.parseInt(dval.substring(dval.indexOf(c)).trim());
                }
            } catch (Exception e) {
                System.out.println("MStyle Error: SCRIPTLEVEL attribute not specified correctly.");
            } 
        }
        // Each child receives the resolved depth before its own layout, so scriptlevel applies to
        // every child while this box keeps its own depth.
        for (i=0;i < size;i++) {
            Box cb = getChild(i);
            cb.depth = new_depth;
            cb.layout();
            if (ascent < cb.getAscent()) ascent = cb.getAscent();
            if (descent < cb.getDescent()) descent = cb.getDescent();
            width += cb.getWidth();
        }
        height = ascent+descent;

        // Entry 0 of the resolved row properties decides whether the whole row counts as
        // space-like.
        boolean [] row_properties = BoxUtilities.resolveRowProperties(this);
        is_spacelike = row_properties[0];

        // An empty row is atomic; a single child passes its italic and atomic flags up; two or
        // more children make the row breakable.
        switch(size) {
        case 0:
            atomic = true;
            break;
        case 1:
            Box cb = getChild(0);
            italic = cb.isItalic();
            atomic = cb.isAtomic();
            break;
        default:
            atomic = false;
            break;
        }
    }

    /**
     * Does any painting in a box (child-dependent)
     */

    public void paint(Graphics g, int x, int y) {
        
        // Paint the children in place unless line breaking applies
        if ((!allowForcedBreaks && !my_view.linebreak) || getParent() == null) {
        
            // Simple case, also taken for a box with no parent: the background is painted, then
            // each child is painted relative to this box's origin.
            paintBackground(g, x, y);
            for (int i=0;i<children.size();i++) {
                Box b = getChild(i);
                b.paint(g, x+left, y+top);
            }
        } else {
            // coalesce runs of non-breaking children
            Box child = null;
            // Line-breaking state: centered_x is this box's screen x after the horizontal shift,
            // child_shown_index is the first child not yet painted on the current line, and
            // largest_index is the chosen break point.
            Box last_rendered_child = null;
            int centered_x = x+left+my_view.offsetx;
            int max_width = my_view.getDisplayWidth();
            int offset = 0;
            int child_shown_index = 0;
            int largest_index = 0;
            // One weight per child; a higher weight at index k makes a break before child k more
            // likely.
            int[] line_break_points = new int[children.size()];
            boolean breaks_seen = false;

            // Weight the break points of each child and break lines where needed.
            for (int i=0;i< children.size();i++) {
                
                // Remembers the previous child so adjacent MO and MI pairs can be weighted.
                last_rendered_child = child;
                child = getChild(i);

                if (my_view.linebreak) {

                    // Adjust break-points
                    if (child instanceof MO) {
                        // An MO with empty udata keeps c as 0 and ends in the final else branch
                        // with +2.
                        char c = 0;
                        if (child.udata.length() > 0) c = child.udata.charAt(0);

                        // After a closing bracket or punctuation, the next slot gains 1, or 3
                        // after a comma or semicolon; the closer's own slot loses 2 when the child
                        // before it is atomic.
                        if ( c==','||c==']'||c==')'||c=='}'||c==';'
                             ||c=='!'||c=='\u232A'||c=='\u2309'||c=='\u230B') {
                            if (i<children.size()-1) {
                                line_break_points[i+1] += 1;
                                if (c==','||c==';') line_break_points[i+1] += 2;
                            }
                            if (i>0  && getChild(i-1).isAtomic()) line_break_points[i] -= 2;
                        }
                        else if (c=='['||c=='('||c=='{'||c=='\u2329'||c=='\u2308'||c=='\u230A') {
                            // An opening bracket favours a break before it, but the slot after it
                            // loses 2 when that child is atomic.
                            line_break_points[i] += 1;
                            if (i+1<children.size() && getChild(i+1).isAtomic()) line_break_points[i+1] -= 2;
                        }
                        else if (last_rendered_child instanceof MO) {
                            // A second operator in a row is discouraged from starting a line.
                            line_break_points[i] -= 1;
                        }
                        else if (((MO)child).isBinary()) {
                            // A binary operator lowers the weight on both sides of itself.
                            line_break_points[i] -= 1;
                            if (i+1<children.size()) line_break_points[i+1] -= 1;
                        }
                        else if (c=='\u2061') {
                            // A U+2061 operator raises the weight of the slot before the preceding
                            // child by 3.
                            if (i > 0)
                                line_break_points[i-1] += 3;
                        }
                        else {
                            // Any other operator favours a break before itself.
                            line_break_points[i] += 2;
                        }
                    }

                    // A non-atomic child always keeps a positive weight, so it can be chosen as a
                    // place to break inside.
                    if (!child.isAtomic() && line_break_points[i] <=0 ) {
                        line_break_points[i] += 1;
                    }

                    if (child instanceof MI) {
                        // Consecutive MI children gain 1 at the second one.
                        if (last_rendered_child instanceof MI) {
                            line_break_points[i] += 1;
                        }
                    }
                }

                // Forced line-break characters in MI, MText and MSpace
                // shift the break weights.
                if (   child instanceof MI || child instanceof MText 
                       || child instanceof MSpace) { 
                    // Forced-break characters change the weights even when the view's linebreak
                    // flag is off.
                    char bp = BoxUtilities.getLinebreakChar(child);
                    int check = 0;
                    // These two characters give 10, which exceeds the threshold of 7 below and so
                    // forces a break; the same pair marks a new paragraph further on.
                    if (bp==(char)0xF385||bp==(char)0xF386) check = 10;
                    if (my_view.linebreak) {
                        if (bp==(char)0xFEFF) check = -10;
                        if (    bp==(char)0xF388) check = 3;
                        if (    bp==(char)0xF389) check = -2;
                    }
                    // A non-negative weight goes to the following slot, unless the next child is
                    // itself a forced break or this is the last child, in which case it stays on
                    // this slot.
                    if (check >= 0) {
                        if (i<children.size()-1) {
                            if (BoxUtilities.isForcedLinebreak(getChild(i+1))) {
                                line_break_points[i] += check;
                            } else {
                                line_break_points[i+1] += check;
                            }
                        } else {
                            line_break_points[i] += check;
                        }
                    } else {
                        // A negative weight is applied to both this slot and the next,
                        // discouraging a break on either side of the child.
                        if (i<children.size()-1) line_break_points[i+1] += check;
                        line_break_points[i] += check;
                    }

                }
                int shiftit = 0;
                // Weights above 7 force a break even without overflow.
                if (line_break_points[i] > 7) shiftit = 1;
                if (my_view.linebreak) {
                    // Example: with max_width 400 and centered_x 50, a child at left 300 with
                    // width 60 ends at 410 and forces a break; a positive breakLookAhead can
                    // trigger the same test earlier.
                    if (breakLookAhead>0 && child.getLeft()+child.getWidth()+breakLookAhead > width)
                        if (centered_x+child.getLeft()+child.getWidth()+breakLookAhead > max_width)
                            shiftit = 1;
                    if (centered_x+child.getLeft()+child.getWidth() > max_width) shiftit = 1;
                }
                int shiftpt = 0;
                
                if (shiftit != 0) {
                    breaks_seen = true;
                    shiftpt = 0;
                    // Ties resolve to the later index because of >=; if no weight on the line is
                    // at least 0, largest_index keeps its value from the previous break.
                    for (int k=child_shown_index;k<=i;k++) {
                        if (line_break_points[k] >= shiftpt) {
                            shiftpt = line_break_points[k];
                            largest_index = k;
                        }
                    }
                    // With only weak candidates, the current non-atomic child is chosen so that
                    // the break happens inside it.
                    if (shiftpt < 3 && !child.isAtomic()) {
                        largest_index = i;
                    }
                    // Clears the used weight so the same slot is not picked again.
                    line_break_points[largest_index] = 0; // reset
                    // A break at the start of the current line would leave that line empty.
                    if (largest_index > child_shown_index && largest_index < i) {
                        // Only a candidate strictly after the line start and before the current
                        // child is used; otherwise the break moves to the current child, because
                        // breaking at the line start would leave that line empty.
                        child = getChild(largest_index);
                    } else {
                        largest_index = i;
                    }

                    boolean is_new_paragraph = false;
                    boolean  need_indent = false;
                    int new_indent = my_view.indent;
                    if (largest_index > 0) {
                        Box next_child = getChild(largest_index);
                        Box prev_child = getChild(largest_index-1);
                        // Placeholder meaning that neither neighbour of the break is a forced
                        // break.
                        char bpp = (char)0xEFFE;
                        if (BoxUtilities.isForcedLinebreak(next_child)) {
                            bpp = BoxUtilities.getLinebreakChar(next_child);
                        } else if (BoxUtilities.isForcedLinebreak(prev_child)) {
                            bpp = BoxUtilities.getLinebreakChar(prev_child);
                        }
                        // One of the two paragraph characters resets the indent to 0; the other
                        // keeps the view indent and asks for the indent strip to be filled.
                        if (bpp == (char)0xF385 || bpp == (char)0xF386) {
                            is_new_paragraph = true;
                            if (bpp == (char)0xF385) {
                                new_indent = 0;
                            } else {
                                need_indent = true;
                            }
                        } else if (x+left+getChild(largest_index).getLeft() > my_view.indent) {
                            // A break landing to the right of the view indent also needs the
                            // indent strip filled.
                            need_indent = true;
                        }
                    }

                    // Compute the new offset
                    if (child.isAtomic()) {
                        // Clears the root look-ahead once less than 80% of the display width
                        // remains from the break to the end of the row.
                        if (breakLookAhead > 0 && 
                            width - getChild(largest_index).getLeft() <  0.8 * max_width) {
                            my_view.root.setLookAhead(0);
                        }
                        Box c = getChild(child_shown_index);
                        if (c instanceof MO) {
                            // A line that starts with an operator already shifted by a previous
                            // break is offset by that operator's left space.
                            if ((((MO)c).marginTweak) && child_shown_index < largest_index) {
                                offset = ((MO)c).op.lspace;
                            } else {
                                offset = 0;
                            }
                        }
                        int centered_child_x = c.getLeft()+x+left+my_view.offsetx+offset;
                        // Paints the background for the rest of the current line, from the first
                        // child on it to the display edge.
                        rvPaint(g, centered_child_x, y+top+my_view.offsety, max_width - centered_child_x, height);
                        int old_offsety = my_view.offsety;
                        // Paints the children before the break; if they break internally they move
                        // offsety, which is checked below.
                        paintBreakingChildren(g, x, y, child_shown_index, largest_index, y+top+my_view.offsety);
                        child = getChild(largest_index);
                        offset = 0;
                        if (child instanceof MO) {
                            // The operator starting the next line is flagged so its left space is
                            // taken into account as the line start.
                            offset = ((MO)child).op.lspace;
                            ((MO)child).setMarginTweak(true);
                        }
                        if (need_indent) {
                            // Fills a strip of the next line's indent, one root height tall, with
                            // the root background colour.
                            g.setColor(my_view.root.bgcolor);
                            g.fillRect(0,my_view.offsety+5+my_view.root.getHeight(),my_view.indent,my_view.root.getHeight());
                        }

                        // When the children have already moved to a new line, no further line is
                        // added and the operator flag is cleared.
                        if (old_offsety != my_view.offsety && !is_new_paragraph) {
                            // the children already broke the line
                            if (getChild(largest_index) instanceof MO) {
                                ((MO)getChild(largest_index)).setMarginTweak(false);
                            }
                        } else {
                            child = getChild(largest_index);
                            // Shifts so the break child lands at new_indent: with x+left 10, child
                            // left 200, offset 0 and indent 20, offsetx is 20-210 = -190.
                            my_view.offsetx = new_indent - (x+left+child.getLeft()+offset);
                            my_view.offsety += 5+my_view.root.getHeight();
                            // A break is recorded as a negative position when the new line starts
                            // at indent 0, and as a positive position otherwise.
                            if (new_indent==0) {
                                my_view.breaks.addElement(new Integer(-(x+left+child.getLeft()+offset)));
                            } else {
                                my_view.breaks.addElement(new Integer(x+left+child.getLeft()+offset));
                            }
                        }
                        child_shown_index = largest_index;
                        centered_x = x+left+my_view.offsetx;
                    } else {
                        // Break inside the non-atomic child.
                        Box c = getChild(child_shown_index);
                        int centered_child_x = c.getLeft()+x+left+my_view.offsetx;
                        if (c instanceof MO ) {
                            if ((((MO)c).marginTweak)) {
                                offset = ((MO)c).op.lspace;
                            } else {
                                offset = 0;
                            }
                        }
                        // Background for the remainder of the current line, shifted by the leading
                        // operator's left space when it applies.
                        rvPaint(g, centered_child_x + offset, 
                                y+top+my_view.offsety, 
                                max_width - centered_child_x, 
                                height);

                        child = getChild(largest_index);
                        centered_child_x = child.getLeft()+x+left+my_view.offsetx;
                        // Number of extra lines the child spills onto: width 900 starting at x 300
                        // on a 400 display gives (900-100)/400+1 = 3.
                        int extra_lines = (child.getWidth() - (max_width - centered_child_x)) / max_width + 1;
                        int child_bottom_line = y+top+my_view.offsety;
                        
                        for (int k=0;k<extra_lines;k++) {
                            child_bottom_line += 5+my_view.root.getHeight();
                            rvPaint(g, 0, child_bottom_line, max_width, height);
                        }
                        // Look-ahead is set only when the child's right edge, plus 2, still falls
                        // inside the display.
                        int lookahead = max_width -
                            (x+left+my_view.offsetx+child.getLeft()+child.getWidth()) + 2;
                        if (lookahead > 0) child.setLookAhead(lookahead);

                        // At a paragraph break, the children before it are painted first, the
                        // offsets move to the new line, and then the break child is painted alone
                        // on that line.
                        if (is_new_paragraph) {
                            paintBreakingChildren(g, x, y, child_shown_index, largest_index, child_bottom_line);
                            child = getChild(largest_index);
                            my_view.offsetx = new_indent - (x+left+child.getLeft()+offset);
                            my_view.offsety += 5+my_view.root.getHeight();
                            if (new_indent==0) {
                                my_view.breaks.addElement(new Integer(-(x+left+child.getLeft()+offset)));
                            } else {
                                my_view.breaks.addElement(new Integer(x+left+child.getLeft()+offset));
                            }
                            paintBreakingChildren(g, x, y, largest_index, largest_index+1, child_bottom_line);
                        } else {
                            // Otherwise everything up to and including the break child is painted,
                            // and the child breaks internally.
                            paintBreakingChildren(g, x, y, 
                                                  child_shown_index, 
                                                  largest_index+1, 
                                                  child_bottom_line);
                        }
                        // Clears from the break child's right edge to the display edge.
                        int cleanup_start = child.getLeft()+child.getWidth()+x+left+my_view.offsetx;
                        paintCleanup(g, cleanup_start, y+top+my_view.offsety, max_width-cleanup_start, height);
                        // The child that was broken inside is finished, so the next line starts
                        // after it.
                        child_shown_index = largest_index + 1;
                        centered_x = x+left+my_view.offsetx;
                    }
                }
            }
            // Paints the children left after the last break on the final line.
            if (child_shown_index < children.size()) {
                child = getChild(child_shown_index);
                int cleanup_start = child.getLeft()+x+left+my_view.offsetx;
                // Reaches to the end of this row's own width on the current line.
                int cleanup_width = x+left+my_view.offsetx+width-cleanup_start;
                if (child instanceof MO) {
                    if ((((MO)child).marginTweak)) {
                        offset = ((MO)child).op.lspace;
                    } else {
                        offset = 0;
                    }
                }
                rvPaint(g, cleanup_start+offset, 
                        y+top+my_view.offsety, 
                        cleanup_width-offset, 
                        height);
                int centered_y = y+top+my_view.offsety;
                // Breaks found by the children are kept along with any found here.
                breaks_seen = paintBreakingChildren(g, x, y, child_shown_index, children.size(), centered_y) || breaks_seen;
                Box brick = getChild((children.size()-1));
                cleanup_start = x+left+brick.getLeft()+brick.getWidth()+my_view.offsetx;
                // Clears from the last child's right edge to the end of the row, less the operator
                // offset.
                cleanup_width = x+left+my_view.offsetx+width-cleanup_start-offset;
                paintCleanup(g, cleanup_start, y+top+my_view.offsety, cleanup_width, height);
            }
            // Once the row has wrapped, the space to the display edge is cleared as well.
            if (breaks_seen) {
                int cleanup_start = x+left+width+my_view.offsetx;
                int cleanup_width = (max_width - cleanup_start);
                paintCleanup(g, cleanup_start, y+top+my_view.offsety, cleanup_width, height);
            }
        }
        // Records the unshifted absolute position; the view offsets are not included.
        absleft = x+left;
        abstop = y+top;
    
    }


    public boolean isEmbellishedOp() {
        // Recomputed on every call from entry 1 of the row properties and cached in
        // embellished_op.
        embellished_op = BoxUtilities.resolveRowProperties(this)[1];
        return embellished_op;
    }
}
