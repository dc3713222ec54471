package welmefen.editor;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;

/**
 * Selection Attributes are summary information about the current selection. They
 * determine what kind of selection is present and are presceded by a call to the 
 * scan function. They also collect the operators, text and other element kinds
 * found in the selection.
 */
public class SelectionAttributes implements Cloneable {

    private Vector textElements = new Vector();
    private Vector opElements = new Vector();
    private Vector rowElements = new Vector();
    private Vector fracElements = new Vector();
    private Vector underElements = new Vector();
    private Vector overElements = new Vector();
    private Vector matrixElements = new Vector();
    private Vector mtrElements = new Vector();
    private Vector actionElements = new Vector();
    public boolean hasSelection = false; // is there a selection?
    public boolean hasRow = false; // are there any mstyles in the selection?
    public boolean hasOp = false; // are there operators in the selection?
    public boolean hasText = false; // are there any mi's or mn's in the
                                    // selection?
    public boolean hasFrac = false; // are there fractions in the selection?
    public boolean hasUnder = false; // are there underscripts in the selection?
    public boolean hasOver = false; // are there overscripts in the selection?
    public boolean hasMatrix = false; // are there mtables in the selection?
    public boolean hasMTr = false; // are there mtable rows or cells in the selection?
    public boolean hasAction = false; // are there actions in the selection?

    private boolean isAlone;
    private boolean singleTop;
    public Box top; // null if there is no selection
    public Box actionContainer = null;

    /**
     * The flag reset clears hasMTr as well, as setBox does.
     */
    public void scan(Box mathml) {
        hasSelection = false;
        hasRow = false;
        hasOp = false;
        hasText = false;
        hasFrac = false;
        hasUnder = false;
        hasOver = false;
        hasMatrix = false;
        hasMTr = false;
        hasAction = false;
        reset();
        top = null;
        isAlone = true;
        recursive_scan(mathml);
        if (isAlone == false) {
            top = null;
        } else if (top != null) {
            // Only an exact Box counts as a plain wrapper, since subclasses have other class
            // names. With one child it is replaced by that child; any other child count clears
            // top.
            if (top.getClass().getName().equals("welmefen.schema.Box")) {
                if (top.getNumChildren() == 1) {
                    top = top.getChild(0);
                } else {
                    top = null;
                }
            }
        }
    }

    /**
     * Takes the given box as the selection without unwrapping it and without visiting its
     * children. The actionContainer cleared by reset is looked up again here.
     */
    public void setBox(Box box) {
        hasSelection = false;
        hasRow = false;
        hasOp = false;
        hasText = false;
        hasFrac = false;
        hasUnder = false;
        hasOver = false;
        hasMatrix = false;
        hasMTr = false;
        hasAction = false;
        reset();
        top = box;
        determineTypes(box);
        findActionContainer(box);
    }

    /**
     * Depth-first, parent before children, so the first marked box found is the outermost and
     * leftmost one. A marked sibling under the same parent clears singleTop. Children of marked
     * boxes are still visited, so nested marked boxes are classified too.
     */
    private void recursive_scan(Box mathml) {
        // Record every box that is marked for reverse video;
        // the first one found becomes the top.
        if ((mathml.isReverseVideo()) == true) {
            hasSelection = true;
            if (top == null) {
                top = mathml;
                singleTop = true;
                findActionContainer(mathml);
            } else if (mathml.getParent() == top.getParent()) {
                singleTop = false;
            }
            determineTypes(mathml);
        }
        // Check the rest of the children; they may be further down.
        int i = 0;
        for (i = 0; i < mathml.children.size(); i++) {
            recursive_scan(mathml.getChild(i));
        } // end for
    }

    /**
     * A box can go into several lists. The lists only grow, so callers reset first, as scan and
     * setBox do.
     */
    public void determineTypes(Box b) {

        if (b instanceof MStyle) {
            hasRow = true;
            rowElements.addElement(b);
        }
        if (b instanceof MI || b instanceof MN) {
            textElements.addElement(b);
            hasText = true;
        }
        // MUnderover is matched by class name and goes into both the under and the over lists.
        if (b instanceof MUnder || b.getClass().getName().equals("welmefen.schema.MUnderover")) {
            hasUnder = true;
            underElements.addElement(b);
        }
        if (b instanceof MOver || b.getClass().getName().equals("welmefen.schema.MUnderover")) {
            hasOver = true;
            overElements.addElement(b);
        }
        if (b instanceof MO) {
            hasOp = true;
            opElements.addElement(b);
        }
        if (b instanceof MFrac) {
            hasFrac = true;
            fracElements.addElement(b);
        }
        if (b instanceof MTable) {
            hasMatrix = true;
            matrixElements.addElement(b);
        }
        if (b instanceof MTr || b instanceof MTd) {
            hasMTr = true;
            mtrElements.addElement(b);
        }
        if (b instanceof MAction) {
            hasAction = true;
            actionElements.addElement(b);
        }

    }

    public String toString() {
        return (" hasSelection =" + hasSelection + " hasRow=" + hasRow + " hasOp="
                + hasOp + " hasText=" + hasText + " hasFrac=" + hasFrac + " hasUnder="
                + hasUnder + " hasOver=" + hasOver + " hasMatrix=" + hasMatrix + " hasAction="
                + hasAction + " top=" + top + "\n");
    }

    public Enumeration getText() {
        return textElements.elements();
    }

    public Enumeration getOp() {
        return opElements.elements();
    }

    public Enumeration getRow() {
        return rowElements.elements();
    }

    public Enumeration getFrac() {
        return fracElements.elements();
    }

    public Enumeration getUnder() {
        return underElements.elements();
    }

    public Enumeration getOver() {
        return overElements.elements();
    }

    public Enumeration getMatrix() {
        return matrixElements.elements();
    }

    public Enumeration getMTr() {
        return mtrElements.elements();
    }

    public Enumeration getAction() {
        return actionElements.elements();
    }

    public void addRow(Box b) {
        rowElements.addElement(b);
    }

    public void reset() {
        textElements.removeAllElements();
        opElements.removeAllElements();
        rowElements.removeAllElements();
        fracElements.removeAllElements();
        underElements.removeAllElements();
        overElements.removeAllElements();
        matrixElements.removeAllElements();
        mtrElements.removeAllElements();
        actionElements.removeAllElements();
        actionContainer = null;
    }

    public boolean hasTableAncestor(Box b) {
        Box temp = b;
        // find closest ancestor to image that is a mtable
        while (!(temp instanceof MTable) && temp != null) {
            temp = temp.getParent();
        }
        if (temp == null) {
            return false;
        }

        // Compares by identity, so only a table recorded by an earlier determineTypes call counts.
        Enumeration enumr = getMatrix();
        while (enumr.hasMoreElements()) {
            if (temp == (Box) enumr.nextElement()) {
                return true;
            }
        }
        return false;

    }

    /**
     * b itself is never considered, only its ancestors, and b must not be null.
     */
    public void findActionContainer(Box b) {
        Box temp = b;
        // keep the nearest enclosing maction
        boolean first = true;
        while (temp.getParent() != null) {
            temp = temp.getParent();
            if (temp instanceof MAction) {
                // Later matches are farther up the tree, so only the first one is kept.
                if (first) {
                    this.actionContainer = temp;
                }
                first = false;
            }
        }
    }

    public int getNumTokens() {
        return (textElements.size() + opElements.size());
    }

    public boolean hasSingleTop() {
        return singleTop;
    }

    /**
     * True when the selection makes up the whole of the top box's parent,
     * that is every child of the parent is selected.
     */
    public boolean isWholeSelected() {
        if (top == null || top.getParent() == null) {
            return false;
        }
        Box parent = top.getParent();
        for (int i = 0; i < parent.getNumChildren(); i++) {
            if (!parent.getChild(i).isReverseVideo()) {
                return false;
            }
        }
        return true;
    }

    public SelectionAttributes getCopy() {
        Object copy = null;
        // Object.clone copies fields shallowly, so the copy shares these Vectors; resetting one
        // clears the other's lists. The class is Cloneable, so the catch is only a fallback that
        // returns this object itself.
        try {
            copy = this.clone();
        } catch (CloneNotSupportedException e) {
            copy = this;
        }
        return (SelectionAttributes) copy;
    }

}
