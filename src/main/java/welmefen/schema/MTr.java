package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;
import welmefen.constants.AttributeConstants;

/**
This defines the behavior of table row (mtr) element in DormeVel schema.
For line breaking the row can be rewritten into a linear form, a row of its
cells separated by commas and enclosed in brackets, held in lb_rewrite.
*/

public class MTr extends LineBreakRewriter implements ArrayConstants, AttributeConstants {

 /** Array dimensions for the mtr row */
 ArrayDims dims = null;
 /** Index of this row in the table */
 int row = 0;
 /** Column index of each child cell */
 int COL[];

 /** Constructor for MTr.
  @param p The parental Box */
 public MTr(Box p) {
  super(p);
  type = 68;
  kind = KIND_MTR;
 }

 public MTr() {
  super();
  type = 68;
  kind = KIND_MTR;
 }

 public MTr(Equation eqn) {
  super(eqn);
  type = 68;
  kind = KIND_MTR;
 }

 /** Redefines method in box for an mtr element.  Resets the dimensions, sizes the element and
  positions it when the linear form is used. */
 public void layout() {
  left = 0;
  top = 0;
  width = 0;
  ascent = 0;
  descent = 0;
  embellished_op = false;
  is_spacelike = false;
  size();

  // In table mode position() is not called here.
  if (useLinearForm) {
   position();
  } // if
 } // layout

 /** Defines the size of the mtr element.  Sizes the linear form, or fits and lays out each cell
 and updates the table alignments. */
 public void size() {
  bgcolor = resolveColor((short) 17);
  fgcolor = resolveColor((short) 4);

  if (useLinearForm) {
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
  } else {
   int col = 0;

   storeColAlign();
   int ra = fetchRowAlign();

   if (children.size() == 0) {
    // empty mtr
    dims.setCellSpan(row, fitCol(row, col, 1), 1, 1);
   } else {
    // COL records the column each cell landed in. position() reads it in table mode, so size()
    // must run first.
    COL = new int[children.size()];
    for (int i = 0; i < children.size(); i++) {
     // for each MTd
     MTd mtd = (MTd) getChild(i);
     // fit and position column for each MTd element
     COL[i] = fitCol(row, col, mtd.getCellCspan());
     // The next cell is searched for after this cell's column span.
     col = COL[i] + mtd.getCellCspan();
     mtd.setIndex(row, COL[i]);
     mtd.depth = depth;
     mtd.layout();
     dims.setCellDims(row, COL[i], mtd);
     updateColAlign(row, COL[i], mtd);
    }
   }
   updateRowAlign(ra);

   // Set this info to MTd inself
   for (int i = 0; i < children.size(); i++) {
    MTd mtd = (MTd) getChild(i);
    // Runs after updateRowAlign so each cell sees the row's final alignment.
    mtd.setCellAlign();
   }
  }
 }

 /** Redefines the position method in Box.  Determines new position for mtr element based on whether
  the linear layout is being used ot not. */
 public void position() {
  if (useLinearForm) {
   lb_rewrite.setTop(0); lb_rewrite.setLeft(0);
   lb_rewrite.position();
  } else {
   for (int i = 0; i < children.size(); i++) {
    MTd mtd = (MTd)getChild(i);
     mtd.setTop(dims.getCellTop(row, COL[i]));
     mtd.setLeft(dims.getCellLeft(row, COL[i]));
   }
  }
 }

 /** Set's the array dimensions for the mtr element */
 public void setDims(ArrayDims newDims, int newRow) {
  dims = newDims;
  row = newRow;
 }

 /** Recursively finds the first column at or after col whose next range cells are free. */
 protected int fitCol(int row, int col, int range) {
  // If any of the range cells starting at col is occupied, the search restarts just after it. For
  // example, with range 2 at col 0 and col 1 occupied, the search retries at col 2. Columns past
  // getCurNumCols() count as free.
  for (int i = 0; i < range; i++) {
   if (col + i <= dims.getCurNumCols() - 1) {
    try {
     dims.getCell(row, col + i);
     if (dims.getCell(row, col + i).occupied) {
      col = col + i + 1;
      return fitCol(row, col, range);
     }
    } catch (ArrayIndexOutOfBoundsException e) {
    }
   }
   // Past the last existing column every remaining cell is new, so col is accepted.
   if (i > dims.getCurNumCols() - 1) {
    return col;
   }
  }
  return col;
 }

 /** Loads the row align value from the table element-table attributes */
 protected int fetchRowAlign() {
  String src = attributeList.getAttribute((short) 30);
  if (src == null)
   src = "";
  src = src.trim();

  // An empty or unrecognised rowalign falls back to the mtable value for this row.
  if (src.equals("top"))
   return 10;
  else if (src.equals("bottom"))
   return 11;
  else if (src.equals("center"))
   return 2;
  else if (src.equals("baseline"))
   return 12;
  else if (src.equals("axis"))
   return 13;
  else
   return dims.getRAfromMtable(row);
 }

 /** Updates the row align value in the mtr element */
 protected void updateRowAlign(int ra) {
  dims.setRowAlign(row, ra);
  for (int i = 0; i < dims.getCurNumCols(); i++) {
   dims.getCell(row, i).ra = ra;
  }
 }

 /** Saves the column align value in the mtr element */
 protected void storeColAlign() {
  String colalign_str = null;
  // Cleared first so values from an earlier call do not remain.
  dims.MTrColAlignValues.removeAllElements();
  String src = attributeList.getAttribute((short) 31);
  if (src == null)
   src = "";
  src = src.trim();
  StringTokenizer st = new StringTokenizer(src.toLowerCase());

  while (st.hasMoreTokens()) {
   colalign_str = st.nextToken();
   dims.MTrColAlignValues.addElement(colalign_str);
  }
 }

 /** Updates the column align value in the mtr element */
 protected void updateColAlign(int row, int col, MTd mtd) {
  // Without a row columnalign, cell alignment is left unchanged.
  if (dims.MTrColAlignValues.size() == 0)
   return;

  // Columns past the list take its last value: "left right" gives right for column 3.
  dims.getCell(row, col).ca = (
   col < dims.MTrColAlignValues.size()) ? dims.colValueToType((
    String) dims.
   MTrColAlignValues.
   elementAt(col))
   : dims.colValueToType((String) dims.MTrColAlignValues.
   lastElement());
 }

 /** Defines the linear representation of the mtr element: an MRow of the cells separated by
  comma operators and enclosed in bracket operators */
 protected void rewrite() {
  // Produces [c1,c2,...,cn] and needs at least one cell. The cells are shared with the table form,
  // and their parent stays this mtr.
  lb_rewrite = new MRow(getParent());

  Box ba = new MO(lb_rewrite);
  ba.addData("[");
  lb_rewrite.addChild(ba);

  for (int i = 0; i < children.size() - 1; i++) {
   MTd child = (MTd) getChild(i);
   lb_rewrite.addChild(child);
   child.setParent(this);
   child.rewrite();
   ba = new MO(lb_rewrite);
   ba.addData(",");
   lb_rewrite.addChild(ba);
  }
  MTd child = (MTd) getChild(children.size() - 1);
  lb_rewrite.addChild(child);
  child.setParent(this);
  child.rewrite();

  ba = new MO(lb_rewrite);
  ba.addData("]");
  lb_rewrite.addChild(ba);
 } // rewrite

 /** Paints the mtr element, using the linear form when it is in use */
 public void paint(Graphics g, int aleft, int atop) {
  if (useLinearForm) {
   lb_rewrite.paint(g, aleft + left, atop + top);
  } else {
   super.paint(g, aleft, atop);
  }
  absleft = aleft + left;
  abstop = atop + top;
 }
}
