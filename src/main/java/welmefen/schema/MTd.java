/*
 * A table cell that sizes, positions and paints either through a linear MRow built by rewrite() or
 * through its LineBreakRewriter parent, choosing by useLinearForm. In grid form it takes the
 * ArrayDims shared by its MTr, registers its row and column span there and then sizes itself; the
 * first child of an MLabeledTr is the row label and skips this. setIndex must run before size() so
 * that the span and alignment land in the right slot, and rewrite() must run before any size(),
 * position() or paint() with useLinearForm set.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;

public class MTd extends LineBreakRewriter implements ArrayConstants
{
    int row = 0;
    int col = 0;
    int rowspan = 1;
    int colspan = 1;

    /**
     * Copied from the parent row in size(); setCellAlign reads it, so it fails until size() has
     * run in an MTr.
     */
    ArrayDims dims = null;

    public MTd(Box parent)
    {
	super(parent);
	type = 68;
    }

    public MTd()
    {
	type = 68;
    }

    public MTd(Equation e)
    {
        super(e);
	type = 68;
    }

    public void size()
    {
	bgcolor = resolveColor((short) 17);
	fgcolor = resolveColor((short) 4);

        // Used when size() is called for the second time
	if (useLinearForm){
	    // Clears the layout values left from the earlier pass so the re-size starts from zero
	    // instead of building on old numbers.
	    lb_rewrite.left = 0;
	    lb_rewrite.top = 0;
	    lb_rewrite.width = 0;
	    lb_rewrite.ascent = 0;
	    lb_rewrite.descent = 0;
	    lb_rewrite.embellished_op = false;
	    lb_rewrite.is_spacelike = false;

	    lb_rewrite.size();
	    width = lb_rewrite.getWidth();
	    ascent = lb_rewrite.getAscent();
	    descent = lb_rewrite.getDescent();
	    height = ascent + descent;
	}
	else if (parent instanceof MLabeledTr && this == parent.getChild(0))
	  super.size();
	else if (parent instanceof MTr) {
	    // Cells in ordinary rows share the row's ArrayDims, so their spans are recorded before
	    // sizing.
	    dims = ((MTr)parent).dims;

	    setSpanInfo();
	    super.size();
	}
	else {
	    System.out.println("Wrong syntax: MTd element should be included in a MTr element");
	}
    }

    public void position()
    {
        if( useLinearForm ){
	    lb_rewrite.setTop(0);
            lb_rewrite.setLeft(0);

            lb_rewrite.position();
        }
        else
	  super.position();
    }

    public void setIndex(int r, int c)
    {
        row = r;
        col = c;
    }

    public int getCellRspan()
    {
        int rspan = 1;
        int span = 0;
        String tSpan = getAttributeByKey((short) 40);
        try {
            span = Integer.parseInt(tSpan);
        }
        catch(NumberFormatException e){
        }

        // A missing, unparsable or "0" value leaves span at 0 and gives 1; for example "3" gives 3
        // and "abc" gives 1.
        if (span != 0)
            return span;
        else
            return rspan;
    }

    public int getCellCspan()
    {
        int cspan = 1;
	int span = 0;

        String tSpan = getAttributeByKey((short) 41);

        try {
            span = Integer.parseInt(tSpan);
        }
        catch(NumberFormatException e){
        }

        if (span != 0)
            return span;
        else
            return cspan;
    }

    private void setSpanInfo()
    {
        // Get cell span info
        int rspan = 1;
        int cspan = 1;

        rspan = getCellRspan();
        cspan = getCellCspan();

        // Records the span for this cell's grid slot, as given by setIndex.
        dims.setCellSpan(row, col, rspan, cspan);
    }

    public void setCellAlign()
    {
        int rowalign=0, colalign=0;
        String val="";

        // Get row alignment info    
        String temp = attributeList.getAttribute((short) 30);

	// A null attribute becomes "" so that it falls through to the table default for this row.
	if (temp==null)
	    val = "";
	else 
	    val = temp.trim();

	if (val.equals("top"))
	    rowalign = 10;
	else if (val.equals("bottom"))
	    rowalign = 11;
	else if (val.equals("center"))
	    rowalign = 2;
	else if (val.equals("baseline"))
	    rowalign = 12;
	else if (val.equals("axis"))
	    rowalign = 13;
	else
	    rowalign = dims.getRowAlign(row);


        // Get column alignment info
        temp = attributeList.getAttribute((short) 31);

	if (temp==null)
	    val = "";
	else 
	    val = temp.trim();

	if (val.equals("left"))
            colalign = 1;
	else if (val.equals("right"))
            colalign = 3;
	else if (val.equals("center"))
            colalign = 2;
	else if (dims.MTrColAlignValues.size() == 0) {
            // With no row-level list, the table's column alignment is used; otherwise the row list
            // is indexed by column and its last value repeats, so for "left right" column 3 gets
            // right.
            colalign = dims.getColAlign(col);
        }
	else
            colalign = col < dims.MTrColAlignValues.size()
		? dims.colValueToType((String) dims.MTrColAlignValues.elementAt(col))
		: dims.colValueToType((String) dims.MTrColAlignValues.lastElement());

        // Now set it in calling dims
        dims.setCellAlign(row, col, rowalign, colalign);
    }

    protected void rewrite()
    {
        lb_rewrite = new MRow(getParent());

	for ( int i=0; i<children.size(); i++){
	  lb_rewrite.addChild(getChild(i));
	  // The children join the new MRow but are parented back to this cell.
	  getChild(i).setParent(this);
	}
    }

    public void paint(Graphics g, int x, int y)
    {
        if( useLinearForm )
            lb_rewrite.paint(g, x+left, y+top);
        else
	  super.paint(g, x, y);

	// Absolute coordinates are kept for MTable.highlightRegion, which compares cells by absleft.
	absleft = x + left;
	abstop = y + top;
    }

    public int getRowIndex()
    {
    	// MTable.getCellAt uses this and getColumnIndex to check span coverage.
    	return row;
    }

    public int getColumnIndex()
    {
    	return col;
    }
}
