/*
 * Lays out and writes an underscript element using the shared under/over code. Sizing pads the
 * children to three so the parent class can read an overscript slot. Printing writes only the base
 * and the underscript inside this element's own tags.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/** &lt;munder&gt; Element */
public class MUnder extends MUnderover {

 public MUnder(Box p) {
  super(p);
  type = 8;
 }

 public MUnder() {
  super();
  type = 8;
 }

 public MUnder(Equation eqn) {
  super(eqn);
  type = 8;
 }

 /**
  * A missing third child is replaced by an empty Box, because MUnderover.size reads getChild(2)
  * when line breaking. Only one Box is added per call.
  */
 public void size() {
  // check for missing children (group of 3)
  if (children.size() < 3) addChild(new Box(this));
  super.size();
 }

 // only the first 2 of the 3 children are written
 public void printSelected(String prefix, OutputHandler p, boolean selected, boolean auto_id, String addr, boolean paired_script,
                           int selID) {
  // A selected, non-reversed element writes every child, including any padding box, with no tags
  // of its own.
  if ((selected == true) && (reverse_video == false)) {
   for (int i = 0; i < children.size(); i++) {
    Box child = getChild(i);
    child.printSelected(prefix, p, selected, auto_id, addr, paired_script, selID);
   }
  } else if ((paired_script == true) && (cpeer != null)) {
   cpeer.printSelected(prefix, p, selected, auto_id, addr, paired_script, selID);
  } else {
   // Otherwise the element writes its own open and close tags around children 0 and 1 only, two
   // spaces deeper.
   p.println(prefix + makeHead(false, addr));
   Box kid = getChild(0);
   kid.printSelected(prefix + "  ", p, selected, auto_id, addr, paired_script, selID);
   kid = getChild(1);
   kid.printSelected(prefix + "  ", p, selected, auto_id, addr, paired_script, selID);
   p.println(prefix + "</" + makeTag(addr) + ">");
  }
 }
}
