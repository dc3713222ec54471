package welmefen.array;

import java.awt.Graphics;
import java.io.PrintStream;
import java.util.Vector;

import welmefen.constants.ArrayConstants;
import welmefen.schema.MTd;

/**
 * Takes the row, column and separator info of an mtable and
 * computes the corresponding cell positions.
 */

public class ArrayDims implements ArrayConstants
{
    PrintStream out = System.out;

    int xwidth = 0;
    int xheight = 0;
    int height = 0;
    int width = 0;
    int ascent = 0;
    int descent = 0;
    int num_rows = 0;
    int num_cols = 0;
    Vector col_info = new Vector();
    Vector row_info = new Vector();
    Vector row_list = new Vector();
    Vector cSep_info = new Vector();
    Vector rSep_info = new Vector();
    int matrix_align = 0;
    int align_row = 0;
    int frame = 0;
    int frame_x_spacing = 0;
    int frame_y_spacing = 0;
    boolean equal_rows = true;
    boolean equal_cols = true;
    int frame_sepSize = 1;
    int table_width = 0;
    int label_side = 3;
    int min_label_spacing = 0;
    public Vector RowAlignValues = new Vector();
    public Vector ColAlignValues = new Vector();
    public Vector RowSpacingValues = new Vector();
    public Vector ColSpacingValues = new Vector();
    public Vector RowLinesValues = new Vector();
    public Vector ColLinesValues = new Vector();
    public Vector MTrColAlignValues = new Vector();

    public void setCellAlign(int r, int c, int cellRA, int cellCA) {
	CellInfo ci = getCell(r, c);

	// 0 means unset, and the cell then falls back to its row's align or its column's layout.
	ci.ra = (cellRA != 0? cellRA :
		(((RowInfo)row_info.elementAt(r)).align));
	ci.ca = (cellCA != 0? cellCA :
		(((ColumnInfo)col_info.elementAt(c)).layout));
    }
    public int getCellAlign(int r, int c) {
	return getCell(r, c).ra;
    }
    /**
     * Appends when the index is at or past the end, so callers must pass indices in increasing
     * order with no gaps. An existing column keeps a nonzero layout.
     */
    public void setColLayout(int col_num, int aln)
    {
	ColumnInfo ci;

	if (col_num >= col_info.size()) {
	    ci = new ColumnInfo();
	    ci.layout = aln;
	    col_info.addElement(ci);
	}
	else {
	    ci = (ColumnInfo) col_info.elementAt(col_num);

	    // if column already allocated, give it only user alignment,
	    // if one has not been set
	    if (ci.layout == 0)
		ci.layout = aln;
	}
    }

    public int getAscent() {
	return ascent;
    }
    public int getDescent() {
	return descent;
    }
    public void setColWidth(int col, int width) {
	((ColumnInfo)col_info.elementAt(col)).width = width;
    }
    public int getCellTop(int r, int c) {
	return getCell(r, c).top;
    }
    public void setMatrixAlign(int ma, int ar) {
	matrix_align = ma;
	align_row = ar;
    }
    public int getRowSepHeight(int r) {
	// Separators past the list count as 0, so the last row, which has no separator below it, needs
	// no special case.
	if (r >= rSep_info.size())
	    return 0;
	else return ((SepInfo)rSep_info.elementAt(r)).sep_size +
		((SepInfo)rSep_info.elementAt(r)).size;
    }
    /**
     * Unknown values map to 7, the same as "none". drawSeps only draws styles 5 and 6.
     */
    public int sepValueToType(String sep_value) {
	int sep_type = 7;

	if (sep_value.equals("none"))
	    sep_type = 7;
	if (sep_value.equals("solid"))
	    sep_type = 5;
	if (sep_value.equals("dashed"))
	    sep_type = 6;
	return sep_type;
    }
    public int getCellLayout(int r, int c) {
        return getCell(r, c).ca;
    }
    public void setEqualRows(boolean equal) {
	equal_rows = equal;
    }
    /**
     * Adds up the pieces that setCellDims spread over the span, which gives back the content
     * height of the spanning cell.
     */
    public int getSpanCellHeight(int r, int c, CellInfo ci) {
	int count, this_height = 0;

	for (count = r; count < r + ci.rspan; count++) {
	    this_height += getCell(count, c).height;
	}
	return this_height;
    }

    public void setFrameSpacing(int xspace, int yspace) {
	frame_x_spacing = xspace;
	frame_y_spacing = yspace;
    }

    public int getWidth() {
	return width;
    }

    public void setXDims(int xwidth, int eheight) {
	this.xwidth = xwidth;
	this.xheight = eheight;
    }

    /**
     * Appends when the index is at or past the end, so indices must arrive in order.
     */
    public void setColSepStyle(int col, int style)
    {
	SepInfo si = null;

	if (col >= cSep_info.size()) {
	    si = new SepInfo();
	    cSep_info.addElement(si);
	}
	else
	    si = (SepInfo) cSep_info.elementAt(col);

	si.sep_style = style;
    }

    public void setRowSepStyle(int r, int style)
    {
	SepInfo si = null;

	if (r >= rSep_info.size()) {
	    si = new SepInfo();
	    rSep_info.addElement(si);
	}
	else
	    si = (SepInfo) rSep_info.elementAt(r);

	si.sep_style = style;
    }

    /* Perform all calcuations for the array. */
    public void process()
    {
	SepInfo si, prev_si;			// separator descriptor
	ColumnInfo ci;				// column descriptor
	RowInfo ri;				// row descriptor
	CellInfo celli;				// cell descriptor
	int r, c;                               // row, column indices
	int max_ascent;
	int max_descent;
	int max_width;
	int celli_height, celli_ascent, celli_descent;   // height, ascent
						// descent of current cell
	int ra;
	int col_width, this_p;
	int this_width = 0, this_r;

	width = 0;
	height = 0;
	ascent = 0;
	descent = 0;
	// Offset of the math axis from the baseline. For example, xheight 10 gives 6.
	int math_mid = (int)(0.6 * xheight);

	max_width = 0;
	si = new SepInfo();
	prev_si = new SepInfo();

	try {
	    /* find max width of columns; calculate total width */
	    for (c = 0;  c < num_cols; c++)
	    {
		col_width = 0;
		for (r = 0;  r < num_rows; r++)
		{
			CellInfo ci1 = getCell(r,c);
		    this_width = ci1.width;
		    col_width = (this_width > col_width) ? this_width : col_width;
		}
		ci = (ColumnInfo) col_info.elementAt(c);
		// A width preset with setColWidth survives if it is wider than every cell.
		if (col_width > ci.width)
		    ci.width = col_width;
		if (ci.width > max_width)
		    max_width = ci.width;
		width += ci.width;
		/* account for the separator before this column */
		if (c > 0)
		{
		    prev_si = (SepInfo) cSep_info.elementAt(c - 1);
		    // Separator line thickness is max(1, 20% of xwidth). xwidth 12 gives 2, and xwidth 4
		    // gives 0.8, which truncates to 0 and is raised to 1.
		    prev_si.sep_size = (1 > (int)(0.2 * xwidth)) ? 1 :
			(int)(0.2 * xwidth);
		    width += prev_si.size + prev_si.sep_size;
		}
	    }

	    // Columns of width 0 stay at 0, so empty columns are not widened to max_width.
	    if (equal_cols)
		for (c = 0; c < num_cols; c++)
		{
		    ci = (ColumnInfo) col_info.elementAt(c);
		    if (ci.width != 0) {
			width += max_width - ci.width;
			ci.width = max_width;
		    }
		}

	    // Frame spacing and frame line on both the left and the right.
	    width += 2 * (frame_x_spacing + frame_sepSize);

	    max_ascent = max_descent = 0;

	    /* must loop through rows first so that max ascent and descent
	     * and RowInfo.height are calculated before the rows are
	     * made equal and the cells are positioned
	     */
	    for (r = 0; r < num_rows; r++) {
		int iMax_ascent = 0;
		int iMax_descent = 0;
		int max_height = 0;
		ri = (RowInfo) row_info.elementAt(r);
		if (r > 0) {
		   si = (SepInfo) rSep_info.elementAt(r-1);
		   si.sep_size = (1 > (int)(0.2 * xwidth)) ? 1 :
			(int)(0.2 * xwidth);
		}
		/* maximum height needed to allow proper alignment of cells
		 * in this row ; i.e., this takes into account top, bottom,
		 * and center alignment
		 */
		for (c = 0; c < num_cols; c++) {
		    celli = getCell(r ,c);
		    celli_ascent = celli.ascent;
		    celli_descent = celli.descent;
		    celli_height = celli_ascent + celli_descent;
		    ra = ri.align;
		    if (celli.ra != 0)
			ra = celli.ra;

		    switch (ra) {
			case 2:  // align center
			case 10: // top
			case 11: // bottom
			    if (celli_height > max_height)
				max_height = celli_height;
			    break;
			case 12: // baseline
			    if (celli_ascent > iMax_ascent)
				iMax_ascent = celli_ascent;
			    if (celli_descent > iMax_descent)
				iMax_descent = celli_descent;
			    break;
			case 13: // axis
			    this_p = celli_ascent - math_mid;
			    this_r = celli_descent + math_mid;
			    iMax_descent = iMax_ascent =
						(this_p > this_r ? this_p : this_r);
			    break;
		    }

		    // if this cell is baseline aligned, adjust the row's
		    // ascent, descent and height accordingly
		    if (ra == 12) {
			if (iMax_ascent > ri.ascent)
			    ri.ascent = iMax_ascent;
			else
			    ri.ascent = ri.ascent;
			if (iMax_descent > ri.descent)
			    ri.descent = iMax_descent;
			else
			    ri.descent = ri.descent;
			ri.height = ri.ascent + ri.descent;
		    }
		    // axis alignment: ascent and descent are made equal
		    else if (ra == 13) {
			ri.ascent = ri.descent = (iMax_descent > ri.descent ?
							iMax_descent : ri.descent);
			ri.height = ri.ascent + ri.descent;
		    }
		    // following deals with top, bottom, and center alignment
		    else
			if (max_height > ri.height) {
			    ri.height = max_height;
			    ri.ascent = celli_ascent;
			    ri.descent = celli_descent;
			}
		}

		// find the maximum ascent and max descent of any
		// row occupied by a cell
		if (ri.ascent > max_ascent)
		    max_ascent = ri.ascent;
		if (ri.descent > max_descent)
		    max_descent = ri.descent;
		// recalculate height of whole thing now that row
		// height has been determined
		height += ri.height;
		// account for any additional spacing between rows
		if (r > 0) {
		    height += si.size + si.sep_size;
		}
	    }

	    // if rows are to be equal height, make heights equal to
	    // tallest cell's height and recalculate height of entire array
	    if (equal_rows)
		/* make all rows same height */
	    for (r = 0; r < num_rows; r++)
	    {
		ri = (RowInfo) row_info.elementAt(r);
		if (r>0) {
		    prev_si = (SepInfo) rSep_info.elementAt(r-1);
		}

		ri.ascent = max_ascent;
		ri.descent = max_descent;

		height += max_ascent + max_descent - ri.height;
		ri.height = max_ascent + max_descent;
	    }
	    // Frame spacing and frame line at both the top and the bottom.
	    height += 2 * (frame_y_spacing + frame_sepSize);

	    // now that heights and widths are calculated, we know the 'ideal' top and
	    // left values for each cell, but must recalculate using top and left + some
	    // buffer to take more spatial separation or alignment into account
	    for (r = 0; r < num_rows; r++)
	    {
		int curr_half_col_height;
		// Running horizontal offset for this row, starting inside the frame.
		int curr_top = (frame_x_spacing) + frame_sepSize;
		int add_val;

		for (c = 0; c < num_cols; c++)
		{
		    celli = getCell(r, c);

		    // if rows are unequal height, account for different alignment
		    // in here, padding cell.top appropriately
		    curr_half_col_height = 0;

		    switch(celli.ra)
		    {
		    case 2: // align center
			for (this_r = 0; this_r < celli.rspan; this_r++) {
			    // determine current half col height
			    ri = (RowInfo) row_info.elementAt(r+this_r);
			    curr_half_col_height += ri.height;
			    // account for separator sizes if this cell occupies > 1 row
			    if (this_r > 0) {
			    curr_half_col_height += getRowSepHeight(r+this_r-1);
			    }
		        }
			add_val = curr_half_col_height - getSpanCellHeight(r, c, celli);
			// add_val represents the padding space
			// to be evenly distributed above and below cell for center alignment
			// be sure divide by 2 since need only 1/2 of add_val to pad above
		        celli.top += add_val/2;
		        break;
		    case 10:         // top
			// top aligned cells need no padding
			celli.top += 0;
		        break;
		    case 11:        // bottom
			// pad above the cell so that its bottom meets the bottom of its rows
			for (this_r = 0; this_r < celli.rspan; this_r++) {
			    // determine current half col height
			    ri = (RowInfo) row_info.elementAt(r+this_r);
			    curr_half_col_height += ri.height;
			    // account for separator sizes if this cell occupies > 1 row
			    if (this_r > 0) {
			    curr_half_col_height += getRowSepHeight(r+this_r-1);
			    }
			}
			celli.top += curr_half_col_height - getSpanCellHeight(r, c, celli);
			break;
		    case 12:        // baseline
			// if cell occupies only one row, align its baseline with the
			// row's baseline; otherwise, vertically center it
			if (celli.rspan == 1) {
			    ri = (RowInfo) row_info.elementAt(r);
			    celli.top += ri.ascent - celli.ascent;
			}
			// for multispan row cells adjust the top value (similar to avg ht alignment)
			else {
			    // vertically center cells occupying > 1 row
			    for (this_r = 0; this_r < celli.rspan; this_r++) {
				// determine current half col height
				ri = (RowInfo) row_info.elementAt(r+this_r);
				curr_half_col_height += ri.height;
				// account for separator sizes if this cell occupies > 1 row
				if (this_r > 0) {
				   curr_half_col_height += getRowSepHeight(r+this_r-1);
				}
			    }
			    add_val = curr_half_col_height - getSpanCellHeight(r, c, celli);
			    // add_val represents the padding space
			    // to be evenly distributed above and below cell for center alignment
			    // be sure divide by 2 since need only 1/2 of add_val to pad above
			    celli.top += add_val/2;
			}
		        break;
		    case 13:        // axis
			if (celli.rspan == 1) {
			    ri = (RowInfo) row_info.elementAt(r);
			    // Places the cell's axis, which is ascent minus math_mid, at the row ascent.
			    celli.top += ri.ascent - (celli.ascent - math_mid);
			}
			// for multispan row cells adjust the top value (similar to avg ht alignment)
			else {
			    for (this_r = 0; this_r < celli.rspan; this_r++) {
				// determine current half col height
				ri = (RowInfo) row_info.elementAt(r+this_r);
				curr_half_col_height += ri.height;
				// account for separator sizes if this cell occupies > 1 row
				if (this_r > 0) {
				   curr_half_col_height += getRowSepHeight(r+this_r-1);
				}
			    }
			    add_val = curr_half_col_height - getSpanCellHeight(r, c, celli);
			    // add_val represents the padding space
			    // to be evenly distributed above and below cell for center alignment
			    // be sure divide by 2 since need only 1/2 of add_val to pad above
			    celli.top += add_val/2;
			}
			break;
		    }
		    // The separator before column c must be added before left is set, and the column width
		    // only after.
		    if (c > 0) curr_top += ((SepInfo) cSep_info.elementAt(c-1)).sep_size +
			((SepInfo) cSep_info.elementAt(c-1)).size;

		    this_width = 0;
		    // A spanning cell's box includes the separators between its columns.
		    for (this_p = 0; this_p < celli.cspan; this_p++) {
			this_width += ((ColumnInfo) col_info.elementAt(c+this_p)).width;
			if (this_p > 0) this_width += ((SepInfo) cSep_info.elementAt(c+this_p-1)).sep_size +
				((SepInfo) cSep_info.elementAt(c+this_p-1)).size;
		    }
		    switch (celli.ca)
		    {
		    case 1:
				celli.left = curr_top;
		        break;
		    case 2:
				// Centers the content in the box. Box 60 and content 50 gives left at curr_top +
				// 5.
				celli.left = curr_top +
				(this_width - getSpanCellWidth(r, c, celli))/2;
		        break;
		    case 3:
				celli.left = curr_top + this_width - getSpanCellWidth(r, c, celli);
		        break;
		    }
		    curr_top += ((ColumnInfo) col_info.elementAt(c)).width;
		}
	    }

	    // Negative values count from the bottom. With 4 rows, -1 gives 4 and -4 gives 1.
	    if (align_row < 0)
		align_row = num_rows + align_row + 1;
	    // 0 means no row was chosen, and the whole table is aligned instead.
	    if (align_row < 1 || align_row > num_rows + 1)
		align_row = 0;

	    if (align_row != 0)
	    {
		ascent = frame_y_spacing + frame_sepSize;
		// Sums the heights and separators of all rows above the alignment row, starting below the
		// frame.
		for (r = 1; r < align_row; r++)
		{
		    ri = (RowInfo) row_info.elementAt(r-1);
		    ascent += ri.height;
		    if (r < num_rows) ascent += getRowSepHeight(r-1);
		}
		ri = (RowInfo) row_info.elementAt(align_row-1);
		switch (matrix_align)
		{
		case 2:
		    ascent += ri.height / 2;
		    break;
		case 11:
		    ascent += ri.height;
		    break;
		case 12:
		    ascent += ri.ascent;
		    break;
		case 13:
		    ascent += ri.height / 2 + math_mid;
		    break;
		}
	    }
	    else
	    {
		// With no alignment row, ascent is measured against the full height. A matrix_align value
		// outside these cases leaves ascent at 0, so descent becomes the whole height.
		switch (matrix_align)
		{
		case 2:
		case 12:
		    ascent = height/2;
		    break;
		case 10:
		    ascent = frame_y_spacing + frame_sepSize;
		    break;
		case 11:
		    ascent = height - frame_y_spacing - frame_sepSize;
		    break;
		case 13:
		    ascent = height / 2 + math_mid;
		    break;
		}
	    }

	    descent = height - ascent;
	} catch (Exception e) {System.out.println("Error processing array; check for indices out of range"); e.printStackTrace();}
    }

    public int getColWidth(int c) {
	return ((ColumnInfo) col_info.elementAt(c)).width;
    }

    public void setTableWidth(int w) {
	table_width = w;
    }

    public void setLabelSide(int side) {
	label_side = side;
    }

    public int getLabelSide() {
	return label_side;
    }

    public void setMinLabelSpacing(int spacing) {
	min_label_spacing = spacing;
    }

    public int getMinLabelSpacing() {
	return min_label_spacing;
    }

    public int getRowHeight(int r){
	return ((RowInfo) row_info.elementAt(r)).height;
    }
    public void setColSpacing(int col, int spacing)
    {
	((SepInfo) cSep_info.elementAt(col)).size = spacing;
    }

    public void setRowSpacing(int r, int spacing)
    {
	((SepInfo) rSep_info.elementAt(r)).size = spacing;
    }

    public int getRowAscent(int r) {
	return ((RowInfo) row_info.elementAt(r)).ascent;
    }

    public int getRowDescent(int r) {
	return ((RowInfo) row_info.elementAt(r)).descent;
    }

    public int getCurNumCols() {
	return num_cols;
    }
    public int getCellLeft(int r, int c) {
	return getCell(r, c).left;
    }

    /**
     * Unknown values fall back to 12, which is baseline.
     */
    public int rowValueToType(String row_algn_value) {
	int row_algn_type = 12;

	if (row_algn_value.equals("top"))
	    row_algn_type = 10;
	if (row_algn_value.equals("bottom"))
	    row_algn_type = 11;
	if (row_algn_value.equals("center"))
	    row_algn_type = 2;
	if (row_algn_value.equals("baseline"))
	    row_algn_type = 12;
	if (row_algn_value.equals("axis"))
	    row_algn_type = 13;

	return row_algn_type;
    }

    public void setFrame(int f)
    {
	frame = f;
    }


    public void drawVdash(Graphics g, int x, int y, int h)
    {
	int i;
	// Dash count is forced odd so that the pattern starts and ends with a drawn dash. For example,
	// h 20 and xheight 8 give 5 marks of 4 px, drawn at 0-4, 8-12 and 16-20. xheight must be
	// positive.
	int marks = (int)(h/(0.5*xheight));

	if (marks % 2 == 0)
	    marks++;
	double resp = (double)h/(double)marks;
	for (i=0; i<marks; i++)
	    if (i % 2 == 0)
		g.drawLine(x, (int)(y+i*resp), x, (int)(y+(i+1)*resp));
    }


    /**
     * Appends when the index is at or past the end, like setColLayout, but it always overwrites
     * align.
     */
    public void setRowAlign(int row_num, int aln)
    {
	RowInfo ri = null;

	if (row_num >= row_info.size()) {
	    ri = new RowInfo();
	    row_info.addElement(ri);
	}
	else
	    ri = (RowInfo) row_info.elementAt(row_num);

	ri.align = aln;
    }

    public int getRowAlign(int r) {
	return  ((RowInfo) row_info.elementAt(r)).align;
    }
    public int getColAlign(int c) {
	return ((ColumnInfo) col_info.elementAt(c)).layout;
    }

    public void drawHdash(Graphics g, int x, int y, int w)
    {
	int i;
	// Same odd dash count as drawVdash, but along x.
	int marks = (int)(w/(0.5*xheight));

	if (marks % 2 == 0)
	    marks++;
	double resp = (double)w/(double)marks;

	for (i=0; i<marks; i++)
	    if (i % 2 == 0)
		g.drawLine((int)(x+i*resp), y, (int)(x+(i+1)*resp), y);
    }

    public int getColSepWidth(int col)
    {
	if (col >= cSep_info.size())
	    return 0;
	else
	    return ((SepInfo)cSep_info.elementAt(col)).sep_size +
		((SepInfo)cSep_info.elementAt(col)).size;
    }

    public void setEqualCols(boolean equal) {
	equal_cols = equal;
    }


    public int getCellWidth(int r, int c) {
	return getCell(r, c).width;
    }

    /**
     * Same as getSpanCellHeight, but across the spanned columns.
     */
    public int getSpanCellWidth(int r, int c, CellInfo ci) {
	int count, this_width = 0;
	for (count = c; count < c + ci.cspan; count++) {
	    this_width += getCell(r, count).width;
	}
	return this_width;
    }
    public CellInfo getCell(int r, int c) {
	return (CellInfo) ((Vector)row_list.elementAt(r)).elementAt(c);
    }
    public int getFrameHeight() {
	return frame_y_spacing + frame_sepSize;
    }

    /**
     * Grows the grid so it covers rows rw..rw+p-1 and columns col..col+q-1. Rows or columns past
     * the end of a value list reuse its last entry, so each list must be non-empty before it is
     * needed, or lastElement throws.
     */
    public void setCellSpan(int rw, int col, int p, int q)
    {
	if (rw+p-1 >= row_list.size()){
	    for (int tmp = row_list.size(); tmp < rw+p; tmp++){
		row_list.addElement(new Vector());
		setRowAlign(tmp, getRAfromMtable(tmp));
		if (tmp > 0) {
		    if (tmp <= RowLinesValues.size())
			setRowSepStyle(tmp-1, sepValueToType((String) RowLinesValues.elementAt(tmp-1)));
		    else setRowSepStyle(tmp-1, sepValueToType((String)RowLinesValues.lastElement()));
		    if (tmp <= RowSpacingValues.size())
			setRowSpacing(tmp-1, (int)((Float)RowSpacingValues.elementAt(tmp-1)).floatValue());
		    else setRowSpacing(tmp-1, (int)((Float) RowSpacingValues.lastElement()).floatValue());
		}
		// New rows get one cell per existing column, so the grid stays rectangular.
		for (int tmp2 = 0; tmp2 < num_cols; tmp2++){
		    ((Vector)row_list.elementAt(tmp)).addElement(new CellInfo());
		}
	    }
	    num_rows = rw+p;
	}

	if (col+q-1 >= num_cols){
	    for (int tmp = num_cols; tmp < col+q; tmp++){
		if (tmp < ColAlignValues.size())
		    setColLayout(tmp,colValueToType((String)ColAlignValues.elementAt(tmp)));
		else setColLayout(tmp, colValueToType((String)ColAlignValues.lastElement()));
		if (tmp > 0) {
		    if (tmp <= ColLinesValues.size())
			setColSepStyle(tmp-1, sepValueToType( (String) ColLinesValues.elementAt(tmp-1)));
		    else setColSepStyle(tmp-1, sepValueToType((String)ColLinesValues.lastElement()));
		    if (tmp <= ColSpacingValues.size())
			setColSpacing(tmp-1,(int)((Float) ColSpacingValues.elementAt(tmp-1)).floatValue());
		    else setColSpacing(tmp-1, (int)((Float) ColSpacingValues.lastElement()).floatValue());
		}
		// A new column adds one cell to every row, including rows that were just created.
		for (int tmp2 = 0; tmp2 < row_list.size(); tmp2++){
		    ((Vector)row_list.elementAt(tmp2)).addElement(new CellInfo());
		}
	    }
	    num_cols = col+q;
	}
	getCell(rw,col).rspan = p;
	getCell(rw,col).cspan = q;

	for (int tmp = rw; tmp < rw+p; tmp++){
	    for ( int tmp2 = col; tmp2 < col+q; tmp2++) {
		if (tmp < RowAlignValues.size()) getCell(tmp,tmp2).ra = rowValueToType((String) RowAlignValues.elementAt(tmp));
		else getCell(tmp,tmp2).ra = rowValueToType((String) RowAlignValues.lastElement());
		if (tmp2 < ColAlignValues.size()) getCell(tmp,tmp2).ca = colValueToType((String) ColAlignValues.elementAt(tmp2));
		else getCell(tmp,tmp2).ca = colValueToType((String) ColAlignValues.lastElement());
		// Only the top row and left column of a span draw separators, and row 0 and column 0 never
		// do. This keeps lines from crossing the inside of a spanning cell.
		getCell(tmp,tmp2).occupied = true;
		if (tmp == 0) getCell(tmp,tmp2).draw_rSep = false;
		if (tmp2 == 0) getCell(tmp,tmp2).draw_cSep = false;
		if (tmp > rw) getCell(tmp,tmp2).draw_rSep = false;
		if (tmp2 > col) getCell(tmp,tmp2).draw_cSep = false;
	    }
	}
    }
    public int getCellAscent(int r, int c) {
	return getCell(r, c).ascent;
    }
    public int getCellDescent(int r, int c) {
	return getCell(r, c).descent;
    }


    public void setCellDims(int rw, int col, MTd mcolumn)
    {
	int rp, cp;
	CellInfo ci;

	CellInfo celli = getCell(rw, col);
	// get width/height div/mod for spanning cell
	int height_mod  = mcolumn.getHeight() % celli.rspan;
	int width_mod = mcolumn.getWidth() % celli.cspan;
	// Content size is split evenly across the spanned rows and columns, with the remainder going
	// one unit each to the first ones. For example, height 10 over rspan 3 gives div 3 and mod 1,
	// so the rows get 4, 3 and 3, which sum back to 10. rspan and cspan must be nonzero here, or
	// the integer division throws.
	int height_div  = mcolumn.getHeight() / celli.rspan;
	int width_div = mcolumn.getWidth()  / celli.cspan;


	for (rp = rw; rp < rw + celli.rspan; ++rp) {
	    for (cp = col; cp < col + celli.cspan; ++cp) {
		ci = getCell(rp, cp);
		
                // Rows before height_mod get one extra unit, so the pieces always add up to the
                // content height.
                if ((rp - rw) < height_mod) ci.height = height_div + 1;
                else ci.height = height_div;

                if ((cp - col) < width_mod) ci.width = width_div + 1;
                else ci.width = width_div;

		// only set ascent/descent if cell spans single row
		// since matrix_align is not relevant when alignment
		// is dictated from baseline of mrow value anyway
		if (celli.rspan == 1) {
		    ci.ascent = mcolumn.getAscent();
		    ci.descent = mcolumn.getDescent();
		}
	    }
	}
    }

    /* draw the separator lines */
    public void drawSeps(Graphics g, int x, int y)
    {
	int r, c;
	ColumnInfo ci;			// column descriptor
	RowInfo ri;			// row descriptor
	int top, bottom = 0;
	// left[c] is the x of the line before column c. left[0] is the inner frame edge.
	int[] left = new int[num_cols+1];

	ri = new RowInfo();
	ci = new ColumnInfo();
	top = y + frame_y_spacing + frame_sepSize;

	left[0] = x + frame_x_spacing + frame_sepSize;
	for (c=1; c < num_cols+1; c++)
	{
	    ci = (ColumnInfo) col_info.elementAt(c-1);
	    if (c == 1) {
	       // Dividing lines sit in the middle of each separator gap. Column width 50 and gap 6
	       // give left[1] = left[0] + 53.
	       if (1 < num_cols)
	         left[1] = left[0] + ci.width + getColSepWidth(c-1)/2;
	       else left[1] = left[0] + ci.width;
	    }
	    if (c > 1 && c < num_cols) {
		 // Adds the rest of the previous gap plus half of the next one. With an odd gap of 5, the
		 // first half is 2 and the rest is 3.
		 left[c] = left[c-1] + ci.width + getColSepWidth(c-2) -
		    getColSepWidth(c-2)/2 + getColSepWidth(c-1)/2;
	    }
	    else if (c > 1 && c == num_cols) {
		 left[c] = left[c-1] + ci.width + getColSepWidth(c-2) -
		    getColSepWidth(c-2)/2;
	    }
	}

	for (r=0; r < num_rows; r++)
	{
	    ri = (RowInfo) row_info.elementAt(r);
	    if (r == 0) {
		// Row bottoms use the same mid-gap rule as the columns.
		if (1 < num_rows)
		  bottom = top + ri.height + getRowSepHeight(r)/2;
		else bottom = top + ri.height;
	    }
	    if (r > 0 && r < num_rows-1) {
		  bottom = top + ri.height + getRowSepHeight(r-1) - getRowSepHeight(r-1)/2 +
		   getRowSepHeight(r)/2;
	    }
	    else if (r > 0 && r == num_rows-1) {
	 	 bottom = top + ri.height + getRowSepHeight(r-1) - getRowSepHeight(r-1)/2;
	    }
	    for (c=0; c < num_cols; c++)
	    {
		if (c > 0 && getCell(r, c).draw_cSep)
		    switch (((SepInfo) cSep_info.elementAt(c-1)).sep_style)
		    {
		    case 5:
		        g.drawLine(left[c], top, left[c], bottom);
		        break;
		    case 6:
		        drawVdash(g, left[c], top, bottom - top);
		        break;
		    }
		if (r > 0 && getCell(r, c).draw_rSep)
		    switch (((SepInfo) rSep_info.elementAt(r-1)).sep_style)
		    {
		    case 5:
		        g.drawLine(left[c], top, left[c+1], top);
		        break;
		    case 6:
		        drawHdash(g, left[c], top, left[c+1]-left[c]);
		        break;
		    }
	    }
	    // The next row's separator is drawn at this row's bottom.
	    top = bottom;
	}
	switch (frame)
	{
	case 5:
	    // The frame line sits halfway into the frame spacing on each side.
	    g.drawRect(x+frame_x_spacing/2, y+frame_y_spacing/2,
		       width-frame_x_spacing, height-frame_y_spacing);
	    break;
	case 6:
	    drawHdash(g, x+frame_x_spacing/2, y+frame_y_spacing/2,
		      width-frame_x_spacing);
	    drawHdash(g, x+frame_x_spacing/2, y+height-frame_y_spacing/2,
		      width-frame_x_spacing);
	    drawVdash(g, x+frame_x_spacing/2, y+frame_y_spacing/2,
			height-frame_y_spacing);
	    drawVdash(g, x+width-frame_x_spacing/2, y+frame_y_spacing/2,
			height-frame_y_spacing);
	    break;
	}
    }
    public int getRAfromMtable(int r){
	if (r < RowAlignValues.size()) return rowValueToType((String) RowAlignValues.elementAt(r));
	else return rowValueToType((String)RowAlignValues.lastElement());
    }
    /**
     * Unknown values fall back to 2, which is center.
     */
    public int colValueToType(String col_algn_value){
	int col_algn_type = 2;
	if (col_algn_value.equals("left"))  col_algn_type = 1;
	if (col_algn_value.equals("center"))  col_algn_type = 2;
	if (col_algn_value.equals("right"))  col_algn_type = 3;
        return col_algn_type;
    }
}
