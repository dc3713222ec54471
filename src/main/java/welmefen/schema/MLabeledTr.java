package welmefen.schema;

import java.util.StringTokenizer;

import welmefen.app.Equation;

public class MLabeledTr extends MTr {

  private String labelColAlign;
  private String labelRowAlign;
  private int labelRowSpan = 1;
  private int labelPadding = 5; // 5 pixels

  // The Label child
  private Box label;

  /**
   * Creates an MLabeledTr box.
   */
  public MLabeledTr() {

    // Only the no-argument constructor sets type and kind.
    type = 68;
    kind = KIND_MTR;

  }

  /**
   * Creates an MLabeledTr box.
   */
  public MLabeledTr(Box parent) {
    super(parent);
  }

  /**
   * Creates an MLabeledTr box.
   */
  public MLabeledTr(Equation root) {
    super(root);
  }


  /**
   * Lays out the label and the entry cells of this row and stores
   * their dimensions and alignments in the table.
   */
  public void size() {

    // calculate the color values first
    bgcolor = resolveColor( (short) 17 );
    fgcolor = resolveColor( (short) 4 );
    useLinearForm = false;

    int condensedCol = 0;

    // This must run first: it clears the shared row align values and sets the default
    // labelColAlign.
    storeColAlign();

    // Layout the label child
    label = getChild( 0 );
    label.depth = depth;
    label.layout();

    // if there are no children, then fit entry as usual
    if (children.size() == 0) {
      // This branch needs zero children, but the label was just taken as child 0.
      dims.setCellSpan( row, fitCol( row , 0, 1 ), 1, 1 );
    }
    else {

      // COL is indexed from the entry cells, which start at child 1, so COL[i-1] holds the column
      // of child i.
      COL = new int[children.size()-1];

      for( int i = 1; i < children.size(); i++ ) {
	MTd entry = (MTd) getChild(i);
	COL[i-1] = fitCol( row, condensedCol, entry.getCellCspan() );
        // The next search starts after the columns this cell spans.
        condensedCol = COL[i-1]+entry.getCellCspan();

	entry.setIndex( row, COL[i-1] );
	entry.depth = depth;
	entry.layout();
	// When laying out the TD, set the index and dimensions of the TD in
	// Table.dims. There is no height or width attribute for MTrs and MLabeledTrs,
	// so TD is not checked for these attributes.
	dims.setCellDims( row, COL[i-1], entry );

	// Mark down the entry's align values
	updateColAlign( row, COL[i-1], entry );

      }
    }



    // Mark down the row's align value values
    updateRowAlign(fetchRowAlign());

    // Everything is stored, so tell each MTd its alignment values

    for( int i = 1; i < children.size(); i++ ) {
      MTd entry = (MTd) getChild( i );
      // set the cell's alignment values
      entry.setCellAlign();

    }

    // set the internal row alignment
    labelRowAlign = label.getExplicitAttribute( (short) 30 );
    if( labelRowAlign == null ) labelRowAlign = getAttributeByKey( (short) 30 );

    // An explicit columnalign on the label overrides the row's first token.
    if( label.getExplicitAttribute( (short) 31 ) != null ) labelColAlign =
    label.getExplicitAttribute( (short) 31 );


  }

  /**
   * Positioning entry cells in this row according to
   * the column spacing values in the Table.
   */
  public void position(){

    int shift = 0;

    // Sides 1 and 15 put the label to the left, so entries are moved right by the label column's
    // width.
    if( dims.getLabelSide() == 1 || dims.getLabelSide() == 15 ) {
      setLeft( 0 );
      shift = ( (MTable) getParent() ).getBorderWidth();
    }

    // position the label
    setLabelPosition();

    // now instruct each child to position itself
    for (int i = 1; i < children.size(); i++) {
      MTd entry = (MTd) getChild(i);
      entry.setTop(dims.getCellTop(row, COL[i-1]));
      entry.setLeft(shift+dims.getCellLeft(row, COL[i-1]));
    }

  }

  /**
   * Stores the column align values of this row away in Table.
   */
  protected void storeColAlign(){

    // This must remove all values in the table so that other rows'
    // settings are removed.

    dims.MTrColAlignValues.removeAllElements();

    // See if there is a columnalign for this row
    String columnalignVal =
      attributeList.getAttribute( (short) 31 );

    if( columnalignVal == null ||  columnalignVal.length() == 0) {
      labelColAlign = null;
      return;
    }

    // Otherwise, use this value
    StringTokenizer st = null;

    columnalignVal =
      columnalignVal.toLowerCase();

    st = new StringTokenizer( columnalignVal );

    // The first token is always taken for the label. Only the remaining tokens go to the entry
    // columns.
    labelColAlign = st.nextToken();

    // If there's only one value, use this for all pairwise
    // combinations of this row and each column.
    if( st.countTokens() == 0 ) {
      dims.MTrColAlignValues.addElement( labelColAlign );
      return;
    }


    // If there is more than one, they do not have to
    // be all the same, so save each one.

    while ( st.hasMoreTokens() ) {
      columnalignVal = st.nextToken();

      dims.MTrColAlignValues.addElement( columnalignVal );

    }

  }


  /**
   * Positions the row label.
   */
  private void setLabelPosition(){

    // width here is the label column width, named the parent's border width.
    int width = ( (MTable) getParent() ).getBorderWidth();
    int side = dims.getLabelSide();
    int spacing = dims.getMinLabelSpacing();
    int labelLeft = 0;

    switch ( side ) {

      case 1:
      case 15:

        if( labelColAlign == null || labelColAlign.equals( "left" ) )
          labelLeft = labelPadding;
        else if( labelColAlign.equals( "right" ) )
          labelLeft = width - label.getWidth() - spacing;
        else if( labelColAlign.equals( "center" ) )
          labelLeft = ( width - label.getWidth() ) / 2;

        // The label is clamped so it never enters the spacing next to the table body.
        if( labelLeft > (width-label.getWidth() - spacing))
          labelLeft = width - label.getWidth() - spacing;

        break;

      case 3:
      case 16:

        if( labelColAlign == null || labelColAlign.equals( "right" ) )
          labelLeft = width + dims.getWidth() - label.getWidth() - labelPadding;
        else if( labelColAlign.equals( "left" ) )
          labelLeft = dims.getWidth() + spacing;
        else if( labelColAlign.equals( "center" ) )
          labelLeft = dims.getWidth() + ( width - label.getWidth() ) / 2;

        // On the right side, the label never starts inside the spacing gap after the table.
        if( labelLeft < dims.getWidth() + spacing)
          labelLeft = dims.getWidth() + spacing;
        break;

    }


    label.setLeft( labelLeft );

    int labelTop = 0;
    int axisExtra = (int) (0.6 * xheight);
    // check the handling of row align values
    int spanHeight = 0;

    // A null labelRowAlign is not handled here, so size must have set it first.
    if( labelRowAlign.equals( "top" ) )
      labelTop += 0;
    else if( labelRowAlign.equals( "center" ) ) {

      // The span height adds the row separators only between spanned rows. With a span of 2 that
      // is row0 + sep0 + row1.
      for (int i = 0; i < labelRowSpan; i ++) {
        spanHeight += dims.getRowHeight(row+i);
        if (i > 0)
          spanHeight += dims.getRowSepHeight(row+i-1);
      }
      labelTop += (spanHeight - label.getHeight())/2;
    }
    else if( labelRowAlign.equals( "bottom" ) ){

      for (int i = 0; i < labelRowSpan; i ++) {
        spanHeight += dims.getRowHeight(row+i);
        if (i > 0)
          spanHeight += dims.getRowSepHeight(row+i-1);
      }
      labelTop += spanHeight - label.getHeight();
    }
    else if( labelRowAlign.equals( "axis" ) ) {
      if (labelRowSpan == 1) {
        // "axis" raises the label by 0.6 of an x-height from the baseline alignment.
        labelTop += dims.getRowAscent(row) - label.getAscent() - axisExtra;
      }
        else {

          for (int i = 0; i < labelRowSpan; i ++) {
            spanHeight += dims.getRowHeight(row+i);

            if (i > 0)
              spanHeight += dims.getRowSepHeight(row+i-1);
          }
          labelTop += (spanHeight - label.getHeight())/2;

        }
    }
    else if( labelRowAlign.equals( "baseline" ) ) {

      if (labelRowSpan == 1) {
        labelTop += dims.getRowAscent(row) - label.getAscent();
      }
        else {

          for (int i = 0; i < labelRowSpan; i ++) {
            spanHeight += dims.getRowHeight(row+i);

            if (i > 0)
              spanHeight += dims.getRowSepHeight(row+i-1);
          }
          labelTop += (spanHeight - label.getHeight())/2;

        }
    }

      label.setTop( labelTop );

    }

  }
