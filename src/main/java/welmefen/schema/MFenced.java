/*
 * Expands a fenced element into a row: on the first size call the original children are saved and
 * replaced by a list holding an opening fence, the children with separators between them and a
 * closing fence, each fence and separator an MO box, before MRow lays it out. printSelected swaps
 * the saved children back in so output shows the source form, and getCopy remaps the saved list
 * into the copy's tree.
 */
package welmefen.schema;

import java.util.Vector;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

public class MFenced extends MRow {

    /**
     * Children as given before expansion; once non-null, the visible list counts as built and size
     * does not rebuild it.
     */
    public Vector origChildren = null;

    public MFenced(Box p) {
        super(p);
        type = 68;
    }

    public MFenced() {
        type = 68;
    }

    public MFenced(Equation p) {
        super(p);
        type = 68;
    }

    public void size() {
      fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);
        atomic = false;

        //Construct the new object
        if (origChildren == null) {
            origChildren = children;
            children = new Vector();

            // add open fence
            String openPar = getAttributeAsString((short) 42);
            if (openPar.length() > 0) {
                Box temp = new MO(this);
                temp.addData(openPar);
                addChild(temp);
            }

            // add separator
            String sep = getAttributeAsString((short) 52);
            int numSep = sep.length();
            String symbol = null;
            // Separator i uses character i of the separators string and extra gaps reuse the last
            // character: ",;" with children a, b, c, d gives a , b ; c ; d. An empty string adds
            // no separators.
            for (int i = 0; i < origChildren.size() - 1; i++) { //don't include the last element
                Box temp = (Box) origChildren.elementAt(i);
                temp.setParent(this);
                addChild(temp);
                if (numSep > 0) // create matching separator
                {
                    Box temp2 = new MO(this);
                    if (i < numSep)
                        symbol = sep.substring(i, i + 1);
                    else  // retrieve the last symbol if the number of sep is less than the number of children
                    {
                        symbol = sep.substring(numSep - 1);
                    }
                    temp2.addData(symbol);
                    addChild(temp2);
                }
            }
            // pack back the last element
            if (origChildren.size() > 0) {
                Box temp = (Box) origChildren.elementAt(origChildren.size() - 1);
                temp.setParent(this);
                addChild(temp);
            }

            // add close fence
            String closePar = getAttributeAsString((short) 43);
            if (closePar.length() > 0) {
                Box temp = new MO(this);
                temp.addData(closePar);
                addChild(temp);
            }
        }
        super.size();
    }

    public void position() {
        super.position();
    }

    public Box getCopy() {
        MFenced copy = (MFenced) super.getCopy();

        // Deal with origChildren
        if (origChildren != null) {
            copy.origChildren = new Vector();
            for (int i = 0; i < origChildren.size(); i++) {
                Box org = (Box) origChildren.elementAt(i);
                // Copies of the original children already sit among the copy's visible children,
                // so each is looked up as a peer instead of being copied again.
                Box cp = BoxUtilities.findPeerInTree(this, copy, org);
                copy.origChildren.addElement(cp);
            }
        }

        return copy;
    }

    public void printSelected(String prefix, OutputHandler out, boolean keepAll, boolean linkNS, String reqdPrefix, boolean printEntityForm, int charEntityForm) {
        if (!keepAll || reverse_video) {
            if (printEntityForm && cpeer != null)
                cpeer.printSelected(prefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
            else {
                // Children are swapped only for this call and then restored, so layout keeps
                // working on the expanded list.
                Vector visibleChildren = children;
                children = origChildren;
                super.printSelected(prefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
                children = visibleChildren;
            }
        } else {
            for (int i = 0; i < children.size(); i++)
                getChild(i).printSelected(prefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
        }
    }
}
