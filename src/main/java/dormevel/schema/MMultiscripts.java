/*
 * Lays out a base box with pairs of sub- and superscripts after it and more pairs before it, and
 * writes the element back out as markup. Child 0 is the base, odd children are subscripts and even
 * children are superscripts. Children from num_postscripts onward form the leading pairs;
 * postscripts_done fixes that split from the current child count. size() measures everything and
 * fills shared fields such as column widths, script offsets and ascent, and position() reads those
 * fields, so size() must run first. stretchTo() stretches an operator base and then reruns both.
 */
package dormevel.schema;

import dormevel.util.OutputHandler;

public class MMultiscripts extends Box {

    /**
     * Italic correction factor, set to .14 when the innermost base glyph is italic. It is scaled
     * by the base's height, ascent or descent to widen the box and slant the scripts.
     */
    double itc = 0;
    boolean stretchy = false;
    Box base = null, script = null;
    /**
     * Child index where the leading scripts begin; zero means unset, and size() then treats every
     * script as trailing.
     */
    int num_postscripts = 0;
    /**
     * Base width used for placement: widened for upright bases and, for an operator base, with
     * that operator's own side spaces taken out.
     */
    int truebasewidth = 0;
    int lspace = 0, rspace = 0;
    int sub_asc = 0, sub_desc = 0;
    int sup_asc = 0, sup_desc = 0;
    int sub_height = 0, sup_height =0;
    /**
     * How far the subscript row's bottom sits below the baseline, and how far the superscript
     * row's top sits above it.
     */
    int sub_bottom = 0, sup_top =0;
    int pre_width = 0, post_width=0;
    /**
     * One width per sub/sup pair, the wider of the two; for example, children 3 and 4 share column
     * 1.
     */
    int col_widths[] = null;

public MMultiscripts(Box parent) {
    super(parent);
    type = 8;
}

public MMultiscripts() {
    super();
    type = 8;
}

public void size() {
    sub_asc = 0;    sub_desc = 0;
    sup_asc = 0;    sup_desc = 0;
    sub_height = 0; sup_height = 0;
    sub_bottom = 0; sup_top = 0;
    pre_width = 0;  post_width = 0;

/* set the default/current pont size */
    my_view.standardPointsize(depth);

// initialize column widths
    col_widths = new int[((children.size()-1)/2)+1];
    // When postscripts_done was never called, every script counts as trailing and no leading pairs
    // exist.
    if(num_postscripts == 0) num_postscripts = children.size();

/* get base width */
    setfont(depth);
    base = getChild(0);
    base.depth = depth;
    base.layout();
    truebasewidth = base.getWidth();
// grab the base embellished op property in case of parent stretching
    embellished_op = base.embellished_op;

/* look for i.t.c.s */
    Box test = base;
    // Descends through child 0 of single-child rows and script wrappers to reach the glyph whose
    // slant decides the italic correction.
    while(base_check(test)) {
        test = test.getChild(0);
        }
    if(test.isItalic()) itc = .14;

/* is base mo then make these adjustments to base width */
    truebasewidth = base.getWidth();
    // An upright base gets a fifth of the x-height of extra room.
    if(!base.isItalic()) truebasewidth += (int)(.2*xheight);

    // For an operator base, its side spaces are kept apart so that leading scripts can start
    // inside the left space and the width can be rebuilt as lspace + truebasewidth + rspace.
    if(base.getClass().getName().equals("dormevel.schema.MO")) {
        lspace = ((MO)base).op.lspace;
        rspace = ((MO)base).op.rspace;
        truebasewidth = truebasewidth - lspace - rspace;
        if(((MO)base).op.stretchy) stretchy = true;
    }

/* get subscript and superscript widths */
    for(int i = 1; i < children.size(); i++) {
        script = getChild(i);
        script.depth = depth+1;
        script.layout();
/* odd elements are subscripts, even are superscripts */
        if(i%2 != 0) {
            // The subscript at child i opens column (i-1)/2; the superscript at i+1 may widen it.
            col_widths[(i-1)/2] = script.getWidth();
// get max sub ascent and max sub descent
            if(sub_asc < script.getAscent()) sub_asc = script.getAscent();
            if(sub_desc < script.getDescent()) sub_desc = script.getDescent();
        } else {
            if(col_widths[(i-2)/2] < script.getWidth()) col_widths[(i-2)/2] = script.getWidth();
// get max sup ascent and max sup descent
            if(sup_asc < script.getAscent()) sup_asc = script.getAscent();
            if(sup_desc < script.getDescent()) sup_desc = script.getDescent();
        }
    }

    sup_height = sup_asc + sup_desc;
    sub_height = sub_asc + sub_desc;

// collect up sub/sup pair into column widths
    for(int i = 0; i < (num_postscripts-1)/2; i++) post_width += col_widths[i];
    for(int i = ((num_postscripts-1)/2); i < ((children.size()-1)/2); i++) pre_width += col_widths[i];
    width = pre_width + post_width + (int)(itc*base.getHeight());

/* set bounding box width */
    width += lspace + truebasewidth + rspace;

/* determine subscript on baseline alignment */
    if(sub_height != 0) {
        // Example with x-height 10, sub_desc 2, sub_asc 6 and base descent 3: sub_bottom = 2 + 3 =
        // 5, which is not below 3 - 2, and the top at 8 - 5 = 3 stays under the 6 or 8 cap.
        sub_bottom = sub_desc + (int)(.3*xheight);
        if(sub_bottom < base.getDescent()-(int)(.2*xheight))
            sub_bottom = base.getDescent() + (int)(.1*xheight);
        if(sup_height != 0) {
            if((sub_height - sub_bottom) > (int)(.65 * xheight))
	        sub_bottom = sub_height - (int)(.65 * xheight);
            } else {
                if((sub_height - sub_bottom) > (int)(.8 * xheight))
	            sub_bottom = sub_height - (int)(.8 * xheight);
            }
    }

/* determine superscript offset */
    if(sup_height != 0) {
        // The superscript row's top starts at its ascent plus 0.55 x-height for nested bases
        // (depth 2 or more), or 0.8 otherwise. It is raised to follow a tall base, then raised
        // again so its bottom clears 0.8 x-height (with subscripts) or 0.25 x-height (without).
        sup_top = sup_asc + (int)((base.depth >= 2 ? .55 : .8) * xheight);
        if(sup_top < base.getAscent() + sup_asc - (int)(.8*xheight))
            sup_top = base.getAscent() + sup_asc - (int)(.8*xheight);
        if(sub_height != 0) {
            if(sup_top - sup_height < (int)(.8 * xheight))
	        sup_top = sup_height + (int)(.8*xheight);
            } else {
                if(sup_top - sup_height < (int)(.25 * xheight))
	            sup_top = sup_height + (int)(.25 * xheight);
            }
    }

/* resolve ascent */
    ascent = base.getAscent()<sup_top?sup_top:base.getAscent();
    descent = base.getDescent()<sub_bottom?sub_bottom:base.getDescent();;

/* set bounding box height */
    height = ascent + descent;
}

private boolean base_check(Box check_base) {
    String name = check_base.getClass().getName();
    // A row with exactly one child counts as a wrapper to look through.
    if("dormevel.schema.MRow".equals(name)) {
        if(check_base.getNumChildren() == 1) return true;
    }
    // The non-short-circuit | evaluates every comparison; any match returns true.
    if("dormevel.schema.MUnder".equals(name) |
       "dormevel.schema.MOver".equals(name) |
       "dormevel.schema.MUnderover".equals(name) |
       "dormevel.schema.MSubsup".equals(name) |
       "dormevel.schema.MSub".equals(name) | "dormevel.schema.MSup".equals(name) ) return true;
    return false;
}

public void stretchTo(int total, int part) {
    Box base;
    base = getChild(0);
    // Only an embellished operator base is stretched; any other base leaves the box as already
    // laid out.
    if(base.embellished_op) {
        base.stretchTo(total,part);
// keep size() from laying the stretched operator out again
        if(base instanceof MO) ((MO)base).noLayout = true;
        size();
        position();
        }
}

public void postscripts_done() {
    // Records the child count so far as the split index used by size(), position() and
    // printSelected().
    num_postscripts = children.size();
}

public void printSelected(String cs, OutputHandler o, boolean rev) {
    // When printing only the selection and this box is not selected, recurse so that selected
    // descendants still print.
    if(rev&&(!reverse_video)) {
// descend tree inorder
        for(int i=0;i<children.size();i++) {
            Box b = getChild(i);
            b.printSelected(cs, o, rev);
            }
	return;
	}
    if(my_peer != null) my_peer.printSelected(cs, o, rev);
    else {
	if(children.size()!=0) {
	    o.println(cs+make_head());
	    for(int i=0;i<children.size();i++) {
		Box b = getChild(i);
                // The marker goes just before the first leading script, and plain Box children
                // stand for empty script slots.
                if(i == num_postscripts) o.println(cs+"  "+"<mprescripts/>");
                if(b.getClass().getName().equals("dormevel.schema.Box")) o.println(cs+"  "+"<none/>");
                else b.printSelected(cs+"  ", o, rev);
		}
        o.println(cs+"</"+make_tag()+">");
	} else {
            o.println(cs+make_head()+"</"+make_tag()+">");
            }
	}
    }


public void position() {

    // The base's baseline is placed at y = ascent, and its left edge moves back by the italic
    // correction times its descent.
    base.setTop(ascent - base.getAscent());
    base.setLeft(pre_width - (int)(itc*base.getDescent()));

/* get subscripts and superscripts and position them vertically */
    position_scripts(num_postscripts, children.size(), lspace);
    position_scripts(1, num_postscripts, pre_width+truebasewidth+(int)(itc*base.getAscent()));
}

/**
 * Places children start through stop-1 in columns from x = width; start must be odd so that each
 * subscript comes before its superscript.
 */
void position_scripts(int start, int stop, int width) {

    int shift_width = width;

    for(int i = start; i < stop; i++) {
        script = getChild(i);
/* position subscripts and superscripts */
// odd elements are subscripts, even are superscripts
        if(i%2 != 0) {
            // Each subscript's bottom sits sub_bottom below the baseline.
            script.setTop(ascent + sub_bottom - script.getHeight());
            // Centers the script in its column, pulled left by the italic correction times the
            // base descent.
            script.setLeft(shift_width + (col_widths[(i-1)/2]-script.getWidth())/2 - (int)(itc * base.getDescent()));
            } else {
                // Aligns every superscript's baseline so the tallest one's top lands sup_top above
                // the box baseline.
                script.setTop(ascent - sup_top + sup_asc - script.getAscent());
                script.setLeft(shift_width + (col_widths[(i-1)/2]-script.getWidth())/2 + (int)(itc * base.getAscent()));
                // Advancing only after the superscript keeps both members of a pair in one column.
                shift_width += col_widths[(i-2)/2];
            }
        }

    }
}
