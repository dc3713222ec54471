package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;
import welmefen.constants.AttributeConstants;
import welmefen.util.BoxUtilities;

/**
 * Lays out its MTr children as a grid through ArrayDims. When the view allows line breaking and
 * the grid is too wide, it switches to a bracketed linear rewrite instead.
 */
public class MTable extends LineBreakRewriter implements ArrayConstants, AttributeConstants
{
    private ArrayDims dims = null;
    private int align = 2;
    private int xwidth = 0;
    private int em = 0;

    public int savedCursorLeft = -1;
    public int savedCursorTop = -1;

    private int totalWidth;
    private int leftBorder;
    private boolean withLabel = false;

    public MTable(Box parent)
    {
	super(parent);

	type = 80;
    }

    public MTable()
    {
	type = 80;
    }

    public MTable(Equation view)
    {
	super(view);

	type = 80;
    }

    /**
     * Computes the size in two ways. It uses the grid from ArrayDims, or the line-break rewrite
     * when the grid exceeds 85% of the display width. withLabel is only ever set to true here and
     * never reset.
     */
    public void size()
    {
	dims = new ArrayDims();

	useLinearForm = false;

	MTr row = null;
	MTd cell = null;
        
	// All rows and cells start in grid form. A labeled row's first child is its label, so it is
	// skipped.
	for (int i=0; i<children.size(); i++) {
	    row = (MTr) getChild(i);
	    row.useLinearForm = false;
	    int start = 0;
	    if (row instanceof MLabeledTr) {
		withLabel = true;
		start = 1;
	    }
	    for (int j=start; j< row.children.size(); j++) {
		cell = (MTd) row.getChild(j);
		cell.useLinearForm = false;
	    }
	}

	bgcolor = resolveColor((short) 17);
	fgcolor = resolveColor((short) 4);

	setFontDepth(depth);

	xwidth = fm.charWidth('x');
	em = fm.charWidth('M');

	dims.setXDims(xwidth, xheight);

	setUnparsedAttributes();
	storeParsedAttributes();
      
	for (int i = 0; i < children.size(); i++) {
	    MTr mtr = (MTr) getChild(i);
	    mtr.depth = depth;
	    mtr.setDims(dims, i);
	    mtr.layout();
	}

	dims.process();

	int showWidth = my_view.getDisplayWidth();

	// Check whether we need to do line breaking.
        totalWidth = showWidth - 2*my_view.leftMargin;

	// Line breaking starts once the grid is wider than 85% of the display width. With a 1000-pixel
	// display, a 900-pixel table is rewritten as a linear list and an 800-pixel one keeps the
	// grid.
	if (my_view.linebreak && dims.getWidth() > showWidth*0.85) {
	    // Need line breaking. Rewrite it,
	    // and then let the MRow does the size()
	    // and position()
	    useLinearForm = true;
          
	    MTr mtr = null;
	    MTd mtd = null;

	    for (int i=0; i<children.size(); i++) {
		mtr = (MTr) getChild(i);
		mtr.useLinearForm = true;
		for (int j=0; j<mtr.children.size(); j++){
		    mtd = (MTd) mtr.getChild(j);
		    mtd.useLinearForm = true;
		}
	    }

	    // The rewrite is built only once and then reused. It re-parents the rows to this table, so
	    // building it again would add the same rows to a second row.
	    if (lb_rewrite == null) lb_rewrite = rewriteTable();

	    lb_rewrite.layout();
	    width = lb_rewrite.getWidth();
	    ascent = lb_rewrite.getAscent();
	    descent = lb_rewrite.getDescent();
	    height = ascent + descent;
	}
	else {
	    boolean does_any_stretching = false;

	    for (int i=0; i<children.size(); i++) {
		MTr mtr = (MTr) getChild(i);
		int start = 0;
		if (mtr instanceof MLabeledTr)
		    start = 1;
		for (int j = start;  j < mtr.getNumChildren();  ++j) {
		    MTd mtd = (MTd) mtr.getChild(j);
		    // Column widths are indexed without the label, which is why j-start is used for
		    // labeled rows.
		    does_any_stretching |= mtd.stretchTo(dims.getRowAscent(i),
							 dims.getRowDescent(i));
		    does_any_stretching |= mtd.widthTo(dims.getColWidth(j-start));
		}
	    }
	    // Stretching can change cell heights and widths, and the old dims were computed before
	    // that happened. A fresh ArrayDims is filled again in the same order as the first pass: x
	    // dims, then attributes, then row layout, then process().
	    if (does_any_stretching) {
		// Cell sizes changed by stretching.
		// Force a redoing of dims calculation
		dims = new ArrayDims();

		dims.setXDims(xwidth, xheight);

		setUnparsedAttributes();
		storeParsedAttributes();
      
		for (int i = 0; i < children.size(); ++i) {
		    MTr mtr = (MTr) getChild(i);
		    mtr.setDims(dims, i);
		    mtr.layout();
		}

		dims.process();
	    }

	    for (int i = 0; i < children.size(); ++i) {
		MTr mtr = (MTr) getChild(i);
		if (mtr instanceof MLabeledTr)
		    mtr.width = totalWidth - (totalWidth - dims.getWidth())/2;
		else
		    mtr.width = dims.getWidth();
		mtr.ascent = dims.getRowAscent(i);
		mtr.descent = dims.getRowDescent(i);
		mtr.height = dims.getRowHeight(i);
	    }

	    width = dims.getWidth();
	    ascent = dims.getAscent();
	    descent = dims.getDescent();
	    height = ascent + descent;
	}

	// Tables that have any labeled row always claim the full line width, so that labels can sit at
	// the margin.
	if (withLabel) {
	    width = totalWidth;
	}
    }

    public void position()
    {
	if (useLinearForm) {
	    lb_rewrite.setTop(0);
	    lb_rewrite.setLeft(0);

	    lb_rewrite.position();
	}
	else {
	    // Rows start below the top frame spacing. Each following row is placed down by the
	    // previous row's height plus that row's separator.
	    int offsetY = dims.getFrameHeight();
	    int offsetX = 0;

	    // Center it within totalWidth, leaving space for labels
	    if (withLabel)
	        offsetX = (totalWidth-dims.getWidth())/2;

	    for (int i = 0; i < children.size(); ++i) {
		Box mtr = getChild(i);
		mtr.setLeft(offsetX);
		mtr.setTop(offsetY);
		mtr.position();
            
		offsetY = offsetY + dims.getRowHeight(i) + dims.getRowSepHeight(i);
	    }

	    // The horizontal offset is remembered so that paint draws the separators in line with the
	    // shifted grid.
	    leftBorder = offsetX;
	}
    }

    public void paint(Graphics g, int x, int y)
    {
	if (useLinearForm) {
	    lb_rewrite.paint(g, x+left, y+top);
	}
	else{
	    super.paint(g, x, y);
	    if (reverse_video)
		g.setColor(bgcolor);
	    else
		g.setColor(fgcolor);

	    // Separators use the view offsets as well as this box's left and top, plus the
	    // label-centering offset.
	    dims.drawSeps(g, x+left+my_view.offsetx+leftBorder, y+top+my_view.offsety);
	}

	absleft = x + left;
	abstop = y + top;
    }

    /**
     * Reads the table-wide attributes into dims. It must run after dims.setXDims and after em and
     * xwidth are measured, because the spacings are scaled by them.
     */
    private void setUnparsedAttributes()
    {
	// Now set row align for whole matrix
	String rowAlign = getAttributeByKey((short) 29);
	int rindex = 0;
	int rowNum = 0;
                                
	// get rid of optional rownum
	rindex = rowAlign.indexOf(" ");
	if (rindex > 0) {
	    try{
		rowNum = Integer.parseInt(rowAlign.substring(rindex+1).trim());
		rowAlign = rowAlign.substring(0, rindex);
	    }
	    catch(NumberFormatException e){
		rowAlign = rowAlign.substring(rindex);
	    }
	}

	if (rowAlign.equals("top"))
	    dims.setMatrixAlign(10, rowNum);
	else if (rowAlign.equals("bottom"))
	    dims.setMatrixAlign(11, rowNum);
	else if (rowAlign.equals("center"))
	    dims.setMatrixAlign(2, rowNum);
	else if (rowAlign.equals("baseline"))
	    dims.setMatrixAlign(12, rowNum);
	else
	    dims.setMatrixAlign(13, rowNum);

        
	// Now set frame line type,
	String frameType = getAttributeByKey((short) 36);

	if (frameType.equals("solid"))
	    dims.setFrame(5);
	else if (frameType.equals("dashed"))
	    dims.setFrame(6);
	else
	    dims.setFrame(7);

        
	// framespacing is something like ".2ex .3ex"
	if (!frameType.equals("none")) {
	    String s = getAttributeByKey((short) 37);
	    StringTokenizer st = new StringTokenizer(s.toLowerCase());

	    try{
		float vertSpacing, horzSpacing;

		if (st.hasMoreTokens()) {
		    vertSpacing = Float.valueOf(processUnits(st.nextToken(), (short) 0, (short) 37)).floatValue();
		    if (st.hasMoreTokens()) {
			horzSpacing = Float.valueOf(processUnits(st.nextToken(), (short) 1, (short) 37)).floatValue();
		    }
		    else
			horzSpacing = (float) 0.5;
		}
		else {
		    vertSpacing = (float) 0.4;
		    horzSpacing = (float) 0.5;
		}

		// The vertical spacing is scaled by the width of 'M' and the horizontal spacing by the
		// width of 'x'. With em 10 and the default 0.4, vertical spacing is 4 pixels.
		dims.setFrameSpacing((int) (vertSpacing*em), (int) (horzSpacing*xwidth));
	    }
	    catch(NumberFormatException e){
	    }
	}

	if (getAttributeByKey((short) 38).equals("false")) {
	    dims.setEqualRows(false);
	}

	if (getAttributeByKey((short) 39).equals("false")) {
	    dims.setEqualCols(false);
	}

	// Get table width
	String twidth = null;
	String unparsedTwidth = getExplicitAttribute((short) 14);
	if (unparsedTwidth != null && unparsedTwidth.length() > 0)
	    twidth = processUnits(unparsedTwidth.trim(), (short) 0, (short) 14);
	if (twidth != null && !twidth.equals("auto")) {
	    try {
		float w1 = Float.valueOf(twidth).floatValue();
		dims.setTableWidth((int) (w1*em));
	    } catch(NumberFormatException e) {
	    }
	}

	// Now set label side for whole matrix
	String colalign = getAttributeByKey((short) 77);
	if (colalign.equals("left"))
	    dims.setLabelSide(1);
	else if (colalign.equals("leftoverlap"))
	    dims.setLabelSide(15);
	else if (colalign.equals("rightoverlap"))
	    dims.setLabelSide(16);
	else
	    dims.setLabelSide(3);

	// Now set minimum label spacing for whole matrix, in em
	String spacing = getAttributeByKey((short) 78);
	// A value that is not numeric throws NumberFormatException out of size(), because there is no
	// catch here.
	int sp = (int) (Float.valueOf(spacing).floatValue()*em);
	dims.setMinLabelSpacing(sp);
    }

    /**
     * Appends the per-row and per-column lists to the vectors of a fresh dims. Calling it twice on
     * the same dims would duplicate the entries.
     */
    private void storeParsedAttributes()
    {
        String rowAlignVals = null, colAlignVals = null, collines = null;
	String str, s;
	StringTokenizer st;

	rowAlignVals = getAttributeByKey((short) 30);

	st = new StringTokenizer(rowAlignVals.toLowerCase());

	while (st.hasMoreTokens()) {
	    s = st.nextToken();
	    dims.RowAlignValues.addElement(s);
	}

	// Now get column alignment

	colAlignVals = getAttributeByKey((short) 31);

	st = new StringTokenizer(colAlignVals.toLowerCase());

	while (st.hasMoreTokens()) {
	    s = st.nextToken();
	    dims.ColAlignValues.addElement(s);
	}

	// Now get space between rows
	str = getAttributeByKey((short) 32);

	st = new StringTokenizer(str.toLowerCase());

	while (st.hasMoreTokens()) {
	    s = st.nextToken();

	    // Row spacing is in x-widths and column spacing in em. A bad token propagates
	    // NumberFormatException.
	    Float val = new Float(Float.valueOf(s).floatValue()*xwidth);

	    dims.RowSpacingValues.addElement(val);
	}

	// Now get space between columns
	str = getAttributeByKey((short) 33);

	st = new StringTokenizer(str.toLowerCase());

	while (st.hasMoreTokens()) {
	    s = st.nextToken();

	    Float val = new Float(Float.valueOf(s).floatValue()*em);

	    dims.ColSpacingValues.addElement(val);
	}

	// Now get lines between rows
	str = getAttributeByKey((short) 34);
	st = new StringTokenizer(str.toLowerCase());

	while (st.hasMoreTokens()) {
	    s = st.nextToken();
	    dims.RowLinesValues.addElement(s);
	}

	// Now get lines between columns
	collines = getAttributeByKey((short) 35);
	st = new StringTokenizer(collines.toLowerCase());

	while (st.hasMoreTokens()) {
	    s = st.nextToken();
	    dims.ColLinesValues.addElement(s);
	}
    }    

    /**
     * Builds "[row, row, ..., row]". The last row is handled outside the loop so that it gets no
     * trailing comma. An empty table throws on getChild(-1).
     */
    private MRow rewriteTable()
    {
        MRow res = new MRow(getParent());
	Box op = new MO(res);
	op.addData("[");
	res.addChild(op);

	MTr mtr = null;

        for (int i=0; i<children.size()-1; i++) {
	    mtr = (MTr) getChild(i);
	    res.addChild(mtr);
	    mtr.setParent(this);
	    mtr.rewrite();

	    Box op2 = new MO(res);
	    op2.addData(",");
	    res.addChild(op2);
        }

	mtr = (MTr) getChild(children.size()-1);
        
	res.addChild(mtr);
	mtr.setParent(this);
	mtr.rewrite();

	Box op3 = new MO(res);
	op3.addData("]");
	res.addChild(op3);

	return res;
    }

    public int getBorderWidth() {
	return leftBorder;
    }

    public boolean hasLabel() {
	return withLabel;
    }

    /**
     * Gets the cell covering the given position,
     * or null if no cell covers it.
     */
    public MTd getCellAt(int row, int col) {
	// This is a MTD or null.
	MTd retCell = (MTd) getChild(row).getChild(col);
	// If is null, let's search back until we find one.
	if (retCell==null) {
	    for (int i = col-1; i>=0; i--) {
		if(getChild(row).getChild(i) != null) {
		    retCell = (MTd) getChild(row).getChild(i);
		    break;
		}
	    }
	}
	// Let's validate this is the right one,
	// considering column span.
	if (retCell != null && retCell.getColumnIndex() <= col &&
	    retCell.getColumnIndex() + retCell.getCellCspan() - 1 >= col) {
	    if (retCell.getRowIndex()!=row)
		System.out.println("row index doesn't match");
	    return retCell;
	}
	// If not the right one, we have a span, let's go back
	// looking for it.
	for (int j = row; j>=0; j--) {
	    for (int i = col; i>=0; i--) {
		MTd test = (MTd) getChild(j).getChild(i);
		if (test != null 
		    && test.getColumnIndex() <= col
		    && test.getColumnIndex() + test.getCellCspan() - 1 >= col) {
		    return test;
		}
	    }
	}
	
	// This should really never happen.
	return null;
    }

    /**
     * Highlights this table's region defined by the given
     * coordinates.
     */
    public void highlightRegion(int fromColumn,
    				int untilColumn,
				int fromRow,
				int untilRow) {
	// The upper bounds are exclusive. Cells that are already reversed are skipped, so a spanning
	// cell is handled once.
	for (int row = fromRow; row < untilRow; row++)
	    for (int col = fromColumn; col < untilColumn; col++) {
		// Highlight this one and its children.
		MTd m = getCellAt(row, col);
		if (m != null && !m.isReverseVideo()) {
		    m.setReverseVideo(true);
		    BoxUtilities.highlightChildren(m);
		    
		    // See if this cell is leftmost or rightmost.
		    int left = m.absleft;
		    int end = left+m.getWidth();
		    if (my_view.leftmostSelection == null ||
			left <= my_view.leftmostSelection.absleft)
			    my_view.leftmostSelection = m;
		    if (my_view.rightmostSelection == null ||
			end >= (my_view.rightmostSelection.absleft
			+ my_view.rightmostSelection.getWidth()))
			    my_view.rightmostSelection = m;
		}
	    }
    }

    /**
     * Removes the columns between the given numbers.
     */
    public MTable deleteColumns(int fromColumn, int untilColumn) {
    	MTable result = new MTable(this);
	for (int row = 0; row < getNumChildren(); row++) {
	    MTr mtr = new MTr(result);
	    result.addChild(mtr);
	    for (int col = untilColumn-1; col>=0; col--) {
		MTd child = (MTd) getChild(row).getChild(col);
		//The "child!=null" check is to deal with situations where
		//there have been MTDs deleted and 
		//result in null references to child.
		if (child != null && child.getColumnIndex() <= untilColumn-1) {
		    if (child.getColumnIndex() < fromColumn) {
			// Get out!
			break;
		    }
		    mtr.insertChildAt(getChild(row).removeChildAt(col), 0);
		}
	    }
	}
	return result;
    }
    
    /**
     * Copies the columns between the given numbers.
     */
    public MTable copyColumns(int fromColumn, int untilColumn) {
    	MTable result = new MTable(this);
	for (int row = 0; row < getNumChildren(); row++) {
	    MTr mtr = new MTr(result);
	    result.addChild(mtr);
	    for (int col = untilColumn-1; col>=0; col--) {
		MTd child = (MTd) getChild(row).getChild(col);
		//The "child!=null" check is to deal with situations where
		//there have been MTDs deleted and 
		//result in null references to child.
		if (child != null && child.getColumnIndex() <= untilColumn-1) {
		    if (child.getColumnIndex() < fromColumn) {
			// Get out!
			break;
		    }
		    mtr.insertChildAt(child.getCopy(), 0);
		}
	    }
	}
	return result;
    }

    /**
     * Returns the number of columns this MTable has.
     */
    public int getNumColumns() {
    	// This is only valid after size() has created dims.
    	return dims.getCurNumCols();
    }

}
