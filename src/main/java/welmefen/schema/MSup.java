package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MSup extends MSubsup {
  public MSup(Box b) {
    super(b);
    type = 8;
  }
  
  /**
   * Does only initialization that is self-contained (taken care of
   * by the super class). The box will have no siblings at this
   * point and only basic model initialization can be performed.
   */
  public MSup() {
      type = 8;
  }
  
  public MSup(Equation v) {
    super(v);
    type = 8;
  }
  
  /** 
   * Layout children and do any sizing computations
   */
  public void size()  {
//    put an empty box in the subscript position
    if (children.size() < 3) {
        // Assumes the script is the last child. Moving it lets the empty box take slot 1, so slot
        // 2 matches MSubsup's layout.
        Box t = removeChild();
        addChild(new Box(this));
        addChild(t);
    }
    super.size();
  }
  /**
   * Actually does the printing for the children
   */
  public void printSelected(String indent, OutputHandler o, boolean selected, boolean show_gui, String pref, boolean selval, int range) {
      // Only base and slot 2 are printed, so the padding box in slot 1 never appears in output.
      if (!selected || reverse_video) {
      if (selval && cpeer != null) {
        cpeer.printSelected(indent, o, selected, show_gui, pref, selval, range);
      }
      else {
        o.println(indent+makeHead(false,pref));
        getChild(0).printSelected(indent+"  ", o, selected, show_gui, pref, selval, range);
        getChild(2).printSelected(indent+"  ", o, selected, show_gui, pref, selval, range);
        o.println(indent+"</"+makeTag(pref)+">");
      }
      } else {
        for (int i=0;i< children.size();i++) {
          getChild(i).printSelected(indent, o, selected, show_gui, pref, selval, range);
        }
      }
  }
}
