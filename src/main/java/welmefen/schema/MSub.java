package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MSub extends MSubsup {
  public MSub(Box b) {
    super(b);
    type = 8;
  }

    /**
     * Does only initialization that is self-contained (taken care of
     * by the super class). The box will have no siblings at this
     * point and only basic model initialization can be performed.
     */
    public MSub() {
        type = 8;
    }

  public MSub(Equation v) {
    super(v);
    type = 8;
  }
  
  /** 
   * Layout children and do any sizing computations
   */
  public void size()  {
//    pad the missing script with an empty box
    if (children.size() < 3) {
        addChild(new Box(this));
    }
    super.size();
  }
  /**
   * Actually does the printing for the children
  */
  public void printSelected(String indent, OutputHandler o, boolean selected, boolean show_gui, String pref, boolean selval, int range) {
    // Unselected or reverse-video output writes the element with base and script only. Selected
    // output writes the children without the wrapper.
    if (!selected || reverse_video) {
    if (selval && cpeer != null) {
      cpeer.printSelected(indent, o, selected, show_gui, pref, selval, range);
    }
    else {
      o.println(indent+makeHead(false,pref));
      getChild(0).printSelected(indent+"  ", o, selected, show_gui, pref, selval, range);
      getChild(1).printSelected(indent+"  ", o, selected, show_gui, pref, selval, range);
      o.println(indent+"</"+makeTag(pref)+">");
    }
    } else {
      for (int i=0;i< children.size();i++) {
        getChild(i).printSelected(indent, o, selected, show_gui, pref, selval, range);
      }
    }
  }
}
