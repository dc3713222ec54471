package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
 * MMultiscripts implements the multiscripts element of eqn,
 * handling widths, heights
 * and layout for elements that have subscripts and/or superscripts.
 *
 */
public class MMultiscripts extends Box {
    double itc = 0.0;
    boolean stretchy = false;
    Box base = null;
    Box script = null;

    // number of elements in the postscripts section
    int num_postscripts = 0;

    // The box's width when laid out as base alone
    int truebasewidth = 0;

    // left and right spacing of the base's core operator
    int lspace = 0;
    int rspace = 0;

    // sub_asc, sub_desc, and sup_asc, sup_desc, are the
    // largest values of ascent and descent taken over all subscripts
    // and superscripts (resp.) separately.
    int sub_asc = 0;
    int sub_desc = 0;
    int sup_asc = 0;
    int sup_desc = 0;

    // total heights of the subscript and superscript rows
    int sub_height = 0;
    int sup_height = 0;

    // sub_bottom and sup_top are computed from the base's
    // ascent and descent, sub_height and sup_height
    int sub_bottom = 0;
    int sup_top = 0;

    // the total width of the prescript and postscript
    // columns, respectively.
    int pre_width = 0;
    int post_width = 0;

    // an array containing the widths of the columns. A column consists
    // of a pair of scripts, the bottom one is a subscript, the top one
    // superscript.
    int[] col_widths = null;

    public MMultiscripts(Box parent) {
	super(parent);
	type = 8;
    }

    public MMultiscripts() {
	super();
	type = 8;
    }

    public MMultiscripts(Equation view)  {
	super(view);
	type = 8;
    }

    /**
     * Records the current number of children as the number of postscripts.
     */
    public void postscripts_done() {
	num_postscripts = children.size();
    }

    /**
     * @exclude Get the number of postscripts.
     */
    public int getNumPostscripts() {
	return num_postscripts;
    }

/**
 * reset all values first
 * then resize the bounding box
 */
public void size() {
    sub_asc = 0;
    sub_desc = 0;
    sup_asc = 0;
    sup_desc = 0;
    sub_height = 0;
    sup_height = 0;
    sub_bottom = 0;
    sup_top = 0;
    pre_width = 0;
    post_width = 0;
    truebasewidth = 0;
    lspace = 0;
    rspace = 0;
    // first compute the maximum values for each column
    col_widths = new int[(children.size() - 1)/2 + 1];
    // without a prescripts marker, all children count as postscripts
    if (num_postscripts == 0) num_postscripts = children.size();
    // the base is laid out at the surrounding depth, its scripts
    // at the depth + 1.
	setFontDepth(depth);
    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    // Compute the size for the base.
    base = getChild(0);
    base.depth = depth;
    base.layout();
    truebasewidth = base.getWidth();
    // an upright base gets extra width, an italic one an italic correction
    if (!MScripts.isBaseItalic(base)) {
		truebasewidth += (int) (0.2 * xheight);
		itc = 0.0;
    } else
	itc = .12;
    if (base.isEmbellishedOp()) {
		// get the embedded core and find its stretchy attribute
		MO core = (MO) BoxUtilities.getCoreOperator(base);
		lspace = core.op.lspace;
		rspace = core.op.rspace;
		// The operator's own spacing is taken out of the base width and added back at the outer
		// edges of the whole box instead.
		truebasewidth = truebasewidth - lspace - rspace;
		if (core.op.stretchy)
			stretchy = true;
    }
    // lay out the scripts one depth deeper than the base and collect
    // column widths and the largest ascents and descents
    for (int i = 1; i < children.size(); i++){
		script = getChild(i);
		script.depth = depth + 1;
		script.layout();
		// Odd child indices are subscripts and even ones superscripts; a column's width is the
		// wider of its pair.
		if (i % 2 != 0) {
	    	col_widths[(i - 1)/2] = script.getWidth();
	    	if (sub_asc < script.getAscent())
				sub_asc = script.getAscent();
	    	if (sub_desc < script.getDescent())
				sub_desc = script.getDescent();
		}
		else {
	    	// Child i (even) shares column (i-2)/2 with the subscript at i-1, so child 4 falls in
	    	// column 1 next to child 3.
	    	if (col_widths[(i - 2)/2] < script.getWidth())
				col_widths[(i - 2)/2] = script.getWidth();
	    	if (sup_asc < script.getAscent())
				sup_asc = script.getAscent();
	    	if (sup_desc < script.getDescent())
				sup_desc = script.getDescent();
		}
    }
    sup_height = sup_asc + sup_desc;
    sub_height = sub_asc + sub_desc;
    // sum the column widths of the postscripts and the prescripts
    for (int i = 0; i < (num_postscripts - 1)/2; i++)
	post_width += col_widths[i];
    for (int i = (num_postscripts - 1)/2; i < ((children.size() - 1)/2); i++)
	pre_width += col_widths[i];
    // Now compute the overall width and height of mmultiscripts.
    width = lspace + pre_width + truebasewidth +
	        (int)(itc * base.getHeight()) + post_width + rspace;
    // Now, check if breaking is left on and whether the base itself
    // is longer than 8 characters.
    if ((my_view.linebreak && truebasewidth > (8 * fm.charWidth('M'))) ||
		(width > my_view.getDisplayWidth() - 1.5*my_view.indent))
        atomic = false;
    // vertical placement of the subscripts and superscripts
    if (sub_height != 0) {
	// Subscripts start 0.3 x-height below the baseline, pushed lower if the base descends further
	// than that.
	sub_bottom = (int) (0.3 * xheight) + sub_desc;
	if (sub_bottom < base.getDescent() - (int)(0.2 * xheight))
	    sub_bottom = base.getDescent() + (int)(0.1 * xheight);
	// limit how far the subscripts may rise above the baseline
	if (sup_height != 0) {
	    if (sub_height - sub_bottom > (int)(0.65 * xheight))
		sub_bottom =  sub_height - (int)(0.65 * xheight);
	}
	else if (sub_height - sub_bottom > (int)(0.80 * xheight))
	    sub_bottom =  sub_height - (int)(0.80 * xheight);
	}
      
	if (sup_height != 0) {
	    // deeper nested bases raise their superscripts less
	    sup_top = (int)((base.depth >= 2 ? 0.55 : 0.80)*
			xheight) + sup_asc;
	    // The superscript baseline must sit no lower than 0.8 x-height under the base's top.
	    if (sup_top < base.getAscent() + sup_asc - (int)(0.80*xheight)) {
		sup_top = base.getAscent() + sup_asc - (int)(0.80*xheight);
	    }
	    if (sub_height != 0) {
		// With both script rows present, a gap of at least 0.8 x-height is kept between the
		// superscript bottom and the baseline so the two rows don't collide.
		if (sup_top - sup_height < (int)(0.8*xheight))
		    sup_top = sup_height + (int)(0.8*xheight);
	    }          
	    else if (sup_top - sup_height < (int)(0.25*xheight))
		sup_top = sup_height + (int)(0.25*xheight);
	}
      
	// The box extends to whichever is taller or deeper, the base or its scripts.
	ascent = (base.getAscent() < sup_top)? sup_top : base.getAscent();
	descent = (base.getDescent() < sub_bottom)?
    	sub_bottom : base.getDescent();
	height = ascent + descent;
    }
  
    /**
     * must set position of base first, then offset scripts based
     * on that and their sizes
     *
     * use in-box positioning to take care of stretchy
     */
    public void position() {
	// The base is aligned to the shared baseline before the scripts are offset from it.
	base.setTop(ascent - base.getAscent());
	int start_x = (itc == 0.0 ? ((int)(0.1*xheight)) : 
			(int)(itc*base.getDescent()));
	base.setLeft(pre_width + start_x);
	// Prescripts are placed first, starting at the left edge after the operator's left spacing.
	position_scripts(num_postscripts, children.size(),
		lspace + (int)(itc*base.getDescent()));
	position_scripts(1, num_postscripts,
		    pre_width +
		    truebasewidth + lspace +
		    (int)(itc*base.getDescent()));
	}
  
	/**
	 * Translate a group of scripts horizontally. Used to 
	 * 'functionalize' positioning of a pair of scripts (e.g.
	 * a superscript and the subscript below it). Each script
	 * is placed in a 'column', which consists of two scripts
	 * (e.g. sub/superscript). Each box in a column is centered horizontally.
	 *
	 * @param start the child number to begin at.
	 * @param stop the child number to end at (not inclusive).
	 * @param x_offset the offset to the first script of a script pair.
	 */
	void position_scripts(int start, int stop, int x_offset) {
	int i = start;
	for (; i < stop; i++) {
	  	script = getChild(i);
	  	if (i % 2 != 0) {
	  	    // Subscripts share a baseline at sub_bottom - sub_desc below the box baseline.
	  	    script.setTop(ascent + sub_bottom - sub_desc -
			  script.getAscent());
	    	// An italic base shifts subscripts left and superscripts right, following its slant.
	    	script.setLeft(x_offset + (col_widths[(i - 1)/2] -
			script.getWidth())/2 -
                    (int)(itc*base.getDescent()));
		}
		else {
	      	script.setTop(ascent - sup_top + sup_asc -
			script.getAscent());
	      	script.setLeft(x_offset + (col_widths[(i - 1)/2] -
			script.getWidth())/2 +
			(int)(itc*base.getAscent())); 
	      	// x_offset advances only after the superscript, so each sub/sup pair shares one
	      	// column.
	      	x_offset = x_offset + col_widths[(i - 2)/2];
		}
  	}
    }
  
    /**
     * if the base of the mmultiscripts is an embellished operator, stretch
     * it and then size and position this box again.
     *
     * @param desiredWidth the parent requested width for mmultiscript
     * @param desiredHeight the parent requested height for mmultiscript
     * @return true if the base was stretched
     */
    public boolean stretchTo(int desiredWidth, int desiredHeight) {
			Box base = getChild(0);
			boolean expanded = false;
			if (base.isEmbellishedOp()) {
				// Each call lays the whole box out again with size() and position(), since a
				// stretched base changes every derived measure; size() skips the stretched core
				// operator's own layout once, so the stretch is kept.
				expanded = expanded|base.stretchTo(desiredWidth, desiredHeight);
				Box core = BoxUtilities.getCoreOperator(base);
				if (core instanceof MO)
					((MO) core).noLayout = true;
				size();
				position();
			}
			return (expanded);
    }

/**
 * printSelected is different for mmultiscripts: the prescripts marker
 * and empty scripts are written explicitly.
 *
 * @param indent specifies amount identation to use
 * @param selectionAndParent0 if set and this box is not selected, only the children are printed
 */
public void printSelected(String indent,OutputHandler writer,boolean selectionAndParent0,boolean partialSelect,String prefix,boolean optionalOpeningTags, int unicodeFormat) {
	if (selectionAndParent0&&!reverse_video) {
			for (int i=0;i<children.size();i++) {
				Box child=getChild(i);
				child.printSelected(indent,writer,selectionAndParent0,partialSelect,prefix,optionalOpeningTags,unicodeFormat);
			}
			return;
	}
	if (optionalOpeningTags&&cpeer!=null){
		cpeer.printSelected(indent,writer,selectionAndParent0,partialSelect,prefix,optionalOpeningTags,unicodeFormat);
	}
	else if (children.size()==0) {
		writer.println(indent+makeHead(false,prefix)+"</"+makeTag(prefix)+">");
	}
	else {
		writer.println(indent+makeHead(false,prefix));
		for (int j=0; j<children.size(); j++) {
			Box child=getChild(j);
			if (prefix!=null && !prefix.equals("") && !prefix.endsWith(":")){
				prefix=prefix+":";
			}
			String tagPrefix = (prefix == null) ? "" : prefix;
			//write prescripts marker
			if (j==num_postscripts){
				writer.println(indent+"  "+ "<" + tagPrefix + "mprescripts/>");
			}
			// plain boxes stand for empty scripts
			if (child.getClass().getName().equals("welmefen.schema.Box")){
				writer.println(indent+"  "+ "<" + tagPrefix + "none/>");
			} else{
				child.printSelected(indent+"  ",writer,selectionAndParent0,partialSelect,prefix,optionalOpeningTags,unicodeFormat);
			}
		}
		writer.println(indent+"</"+makeTag(prefix)+">");
	}
    }

    /**
     * With line breaking on, the prescripts are painted first, then the
     * base, then the postscripts.
    */
    public void paint(Graphics g, int offset_x, int offset_y) {
	paintBackground(g,offset_x,offset_y);
	// if no linebreak just paint everything
	if (!my_view.linebreak){
		for (int i=0;i<children.size();i++){
	      	Box child = getChild(i);
	      	child.paint(g,offset_x+left,offset_y+top);
	    }
		absleft = offset_x + left;
		abstop = offset_y + top;
		return;
	}
	int x = offset_x+left+my_view.offsetx;
	int displayWidth = my_view.getDisplayWidth();
	Box base = getChild(0);
	// A break is taken before the base if the base plus one 'M' width and the look-ahead would
	// overrun the display.
	if (displayWidth-(x+base.getLeft()+(fm.charWidth('M'))+breakLookAhead)<0){
		my_view.offsetx = my_view.indent - (offset_x+left);
		my_view.offsety += 5 + my_view.root.getHeight();
		my_view.breaks.addElement(new Integer(offset_x+left));
	}
	// Prescripts are painted before the base so that the painting order follows the left-to-right
	// order on screen.
	for (int i=num_postscripts;i<children.size();i++){
	      	Box child = getChild(i);
	      	child.paint(g,offset_x+left,offset_y+top);
	}
	// compute first the width of the text after the base
	int totalTextWidth = width - (base.getLeft() + base.getWidth());
	// The base is told how much content follows it so that it can decide on breaks itself; the old
	// look-ahead is restored afterwards.
	base.setLookAhead(breakLookAhead+totalTextWidth);
	base.paint(g,offset_x+left,offset_y+top);
	base.setLookAhead(breakLookAhead);
	for (int i=1;i<num_postscripts;i++){
	      	Box child = getChild(i);
	      	child.paint(g,offset_x+left,offset_y+top);
	}
	absleft = offset_x + left;
	abstop = offset_y + top;
    }

    /**
     * @exclude isEmbellishedOp
     *
     * When asked whether it is embellished operator, compute and
     * set its value equal to the same thing returned by the 0th child.
     *
     * @return true if embellished operator, otherwise false
     */

    public boolean isEmbellishedOp() {
	Box child = getChild(0);
	// With no first child, the previously stored value is returned unchanged.
	if (child != null)
	    embellished_op = child.isEmbellishedOp();
	return embellished_op;
    }
}
