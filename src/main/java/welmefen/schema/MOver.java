/*
 * Reuses MUnderover for a base with only an over part. size() pads the child list to three before
 * the shared sizing runs, and printSelected writes children 0 and 2, skipping the filler at index
 * 1.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MOver extends MUnderover {

  double itc = 0.0;

  public MOver( Box copy ) {
    super( copy );
    this.type = 8;
  }

  public MOver() {
    super();
    this.type = 8;
  }

  public MOver( Equation my_view ) {
    super( my_view );
    this.type = 8;
  }

  public void size() {
    // The removed child is appended again after a new empty Box, so the filler sits before it.
    if ( children.size() < 3 ) {
            Box b = removeChild();
      addChild( new Box( this ) );
      addChild( b );
    }
    super.size();
  }

  public void printSelected( String indent, OutputHandler out, boolean select, boolean printId,
			     String url_string, boolean forceSTD, int xmlOutputStyle ) {
    // want to preserve selection, but not generate highlighting tags
    // in XML or copy output 
    if ( (select) && (!reverse_video)) {
      // A selected, non-reversed box prints its children without its own tags.
      for ( int i = 0; i < children.size(); i++ ) {
	getChild( i ).printSelected( indent, out, select, printId, url_string,
				  forceSTD, xmlOutputStyle );
      }
    } else {
      if (forceSTD && (cpeer != null))
	cpeer.printSelected (indent, out, select, printId, url_string,
			     forceSTD, xmlOutputStyle);
      else {
	// The element wraps only children 0 and 2, each indented two more spaces.
	out.println( indent + makeHead( false, url_string ) );
	getChild(0).printSelected( indent + "  ", out, select, printId, url_string,
				      forceSTD, xmlOutputStyle );
	getChild(2).printSelected( indent + "  ", out, select, printId, url_string,
				      forceSTD, xmlOutputStyle );
	out.println( indent + "</" + makeTag( url_string ) + ">" );
      }
    }
  }

}
