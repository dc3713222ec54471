package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRow;
import welmefen.schema.MSpace;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.util.BoxUtilities;

/**
 * This class is a graphics cursor for viewing and editing MathML equations.
 *
 * @see welmefen.schema.Box
 */
public class Cursor extends Box implements AttributeConstants {

    /**
     * The equation of which this cursor is a part.
     */
    private EEquation eq = null;

    /**
     * The location in the equation where the position is.
     */
    private Box box = null;

    /**
     * Debug flag
     */
    private boolean dbg = false;

    /**
     * If the cursor is at the beginning or end of the box
     */
    private boolean at_begin = true;

    /**
     * Used by the equation editor to check if the cursor is positioned at a partial cell.
     */
    private boolean cutLastCol = false;

    /**
     * Used by the equation editor to check if the cursor is positioned at a partial row.
     */
    private boolean cutLastRow = false;

    /**
     * If the cursor has focus or not.
     */
    private boolean focus = false;

    /**
     * The position of the cursor within the data of the box.
     */
    private int in_box = 0;

    /**
     * The rectangle that the cursor occupies.
     */
    private Rectangle cursorLoc;

    /**
     * The listeners that want to know if the cursor moved.
     */
    private Vector clListeners = new Vector();

    /**
     * The current blink state of the cursor.
     */
    private boolean blink = false;

    /**
     * Constructs a new <code>Cursor</code> object for the given <code>Box</code>.
     *
     * @param box a <code>Box</code>
     */
    public Cursor(Box box) {
        this.box = box;
    }

    /**
     * Returns <code>true</code> if the cursor is at the beginning of the box.
     *
     * @return The <code>boolean</code> value of <code>at_begin</code>.
     */
    public boolean isAtBegin() {
        return at_begin;
    }

    /**
     * Sets the start position of the cursor
     *
     * @param at_begin The at_begin to set
     */
    public void setAtBegin(boolean at_begin) {
        // in_box follows at_begin: 0 at the start, the data length at the end.
        this.at_begin = at_begin;
        if (this.at_begin) {
            in_box = 0;
        } else {
            in_box = box.getDataLength();
        }
    }

    /**
     * Sets the EEquation parent for this cursor.
     *
     * @param eq The EEquation object to set.
     */
    public void setEEquation(EEquation eq) {
        this.eq = eq;
    }

    /**
     * Returns the equation box part where the cursor is.
     *
     * @return A <code>Box</code> object.
     */
    public Box getBox() {
        return this.box;
    }

    /**
     * Sets the cursor at the given <code>Box</code> and on the specified position.
     *
     * @param b A <code>Box</code> object.
     * @param pos The position where to place the cursor.
     */
    public void setBox(Box b, int pos) {
        setBox(b);
        setPositionInBox(pos);
    }

    /**
     * Sets the cursor box.
     *
     * @param b The box to set.
     * @see Box
     */
    public void setBox(Box b) {
        // A null box is ignored and leaves the cursor unchanged.
        if (b == null) {
            return;
        }
        box = b;

        // need to set the position to the end of datalength
        in_box = box.getDataLength();
        // The cursor goes to the data end, but at_begin is cleared only when there is data. An
        // empty box keeps the previous at_begin.
        if (in_box > 0) {
            at_begin = false;
        }

        checkTextMode();

        if (dbg) {
            System.out.println("setBox: " + box);
        }
    }

    /**
     * Returns the <code>Box</code> of this cursor's parent in the equation.
     *
     * @return a <code>Box</code>
     */
    public Box getParent() {
        return box.getParent();
    }

    /**
     * Returns the position of the cursor in the equation.
     *
     * @return the position of the cursor.
     */
    public int getPositionInBox() {
        return in_box;
    }

    /**
     * Sets the position of the cursor in the equation.
     *
     * @param in_box The in_box to set.
     */
    public void setPositionInBox(int in_box) {
        // An out-of-range position is ignored silently, and in_box and at_begin stay unchanged.
        if (in_box <= box.getDataLength() && in_box >= 0) {
            this.in_box = in_box;
            if (this.in_box==0) {
               at_begin=true;
            }
            else {
               at_begin=false;
            }
        }
    }

    /**
     * Adds a <code>CursorLocationListener</code> to the list of interested objects.
     *
     * @param cll The object implementing the <code>CursorLocationListener</code> interface.
     */
    public void addCursorLocationListener(CursorLocationListener cll) {
        clListeners.addElement(cll);
    }

    /**
     * Removes the object from the list of <code>CursorLocationListeners</code>.
     *
     * @param cll The object implementing the <code>CursorLocationListener</code> interface.
     */
    public void removeCursorLocationListener(CursorLocationListener cll) {
        clListeners.removeElement(cll);
    }

    /**
     * Removes all the located <code>CursorLocationListeners</code>.
     */
    public void removeCursorLocationListener() {
        clListeners.removeAllElements();
    }

    /**
     * Moves the cursor to where the user clicked in the equation.
     *
     * @param   x the x coordinate of the position of the mouse where the cursor should be
     * @param   y the y coordinate of the position of the mouse where cursor should be
     * @param   b the current box of the cursor. Initially this is the root box. In
     *      this method, this function always calls itself recursively with the smaller
     *      box. Eventually, b will represent the "smallest" sub-box that contains the
     *      point.
     * @return Indicates if the move was successful or not.
     */
   
    public boolean move(int x, int y, Box b) {

        if (dbg) System.out.println("\nentering move with x=" + x + " y=" + y + " b=" + b + " and current_template=" + eq.getCurrentTemplateIndex());

        // x should not be allowed to fall past the stuff in the equation
        if (x > eq.root.absleft + eq.root.getWidth()) {
            if (dbg) System.out.println("move to the end of the current line");
            // A click right of the whole equation acts as End, whatever its y.
            moveEnd();
            return true;
        }

        // moveRecursive returns the deepest box whose extent holds the point, or null when the
        // point is outside b.
        Box newbox = moveRecursive(x, y, b);
        if (newbox != null) {
            setBox(newbox);
            if (dbg) {
                System.out.println("found closest: "
                + "box=" + box
                + " w=" + box.getWidth()
                + " x=" + x
                + " l=" + box.absleft
                + " id=" + box.getBoxID()
                + " pc=" + (box.getParent().getNumChildren() - 1)
                + " and current_template=" + eq.getCurrentTemplateIndex());
            }

            // try to figure out which position it is in
            if (box.getNumChildren() == 0) {

                // 100000 is a starting distance larger than any click offset, so the first
                // position always replaces it.
                int idx = 0, min_idx = in_box, min_x = 100000;

                for (idx = 0;idx <= box.getDataLength();idx++) {
                    // Picks the position whose data width lies closest to the click. With absleft
                    // 40 and data widths 0, 8 and 16, a click at x 53 gives distances 13, 5 and 3,
                    // so in_box becomes 2. On a tie the lower position stays, because the test is
                    // strict.
                    int this_x = Math.abs(x - (box.absleft + box.getDataWidth(idx)));
                    // find the minimum distance of how far off the click is
                    if (this_x < min_x) {
                        if (dbg) System.out.println("setting min idx to " + idx + " (dist=" + this_x + ")");
                        min_x = this_x;
                        min_idx = idx;
                    }
                }

                //now move in_box to new position

                in_box = min_idx;

                if (dbg) System.out.println("closest in_box pos = " + in_box);

                if (in_box == 0) {
                    // a click at the first position becomes at_begin or moves left

                    if (box instanceof Template) {
                        at_begin = true;
                        return true;
                    }

                    // A first child takes a position before its content. Elsewhere, position 0 of
                    // a box is the same place as the end of the previous sibling, so the cursor
                    // moves there with moveLeft.
                    if (box.getBoxID() ==0) { // not always a valid insertion point
                        at_begin = true;
                        return true;
                    }

                    // at_begin is cleared so moveLeft takes the leaf path instead of leaving the
                    // parent.
                    at_begin=false;
                    return moveLeft();
                } else {
                    if (box instanceof MText) {
                        ((MText)box).setTextMode(true);
                    }
                    // we are inside 
                     at_begin = false;
                    return true;
                }
            } else {
                // if we are not an insertion point, move to the closest one
                if (!isValidInsertionPoint(box)) {
                    // True when the click is nearer the right edge than the left. With absleft 10,
                    // width 40 and x 35, 25 >= 15 gives true, so the cursor enters from the right
                    // end.
                    boolean tempBool = x - box.absleft >= box.absleft + box.getWidth() - x;

                    boolean enter = enter(tempBool);


                    // Keeps descending in the same direction until the cursor box is a child of an
                    // MRow or MTd. It stops when enter fails at a leaf.
                    while (enter && !isValidInsertionPoint(box)) {
                        enter = enter & enter(tempBool);
                    }

                    return enter;
                }
                return true;
            }
        } else {
            if (dbg) System.out.println("found no box");

            return false;
        }
    }

    
    /**
     * Depth-first hit test in absolute coordinates. It returns null when the point is outside b,
     * otherwise the deepest descendant that holds it, or b itself.
     */
    private Box moveRecursive(int x, int y, Box b) {
        // An MAction that is not in edit mode is hit-tested only through its active child. Its
        // hidden children are never returned.
        if (b instanceof MAction) {      
            if (!((MAction)b).getEditMode()){
                return moveRecursive(x, y, ((MAction)b).getActiveChild());  
            }            
        }

        int abstopy = b.abstop;
        int absbottomy = b.abstop + b.getHeight();
       
        // MI, MO and MN directly inside a plain MRow, or directly under root, take the row's
        // vertical extent. A click above or below a short token still lands on it. The class-name
        // test matches MRow exactly, not its subclasses.
        if (
            (b instanceof MI || b instanceof MO || b instanceof MN) 
             && (b.getParent().getClass().getName().equals("welmefen.schema.MRow")|| 
             b.getParent() == eq.root)) {
             
             // the mrow child does not expand it's children depending its parent's datawidth
             // but by itself, so we have to take in consideration of the Box's height.
            absbottomy = b.getParent().abstop + b.getParent().height ;
            abstopy = b.getParent().abstop ;            
        }        
        
        // The bounds are inclusive on both sides, so a point on a shared edge can match two
        // siblings. The sibling tested first wins.
        if (x < b.absleft || y < abstopy || x > b.absleft + b.getWidth() || y > absbottomy) // main test
        {
            return null;
        }

        // always descend into MTds
        if (b instanceof MTr) {
            // moving from top to bottom of all rows except for rspan case
            // for every row and column, search each for them
            MTable parent = (MTable) b.getParent(); //need to find the mtable
            int j;

            // loop through every column of the row
            // and test click on each mtd -- merged or not
            for (j = 0; j <  parent.getNumColumns(); j++) {

                // The table is scanned by column through getCellAt, so a cell that spans rows is
                // found from any row it covers.
                Box returnBox = moveRecursive(x, y, parent.getCellAt(b.getBoxID(), j));
                if (returnBox != null) {
                    return returnBox;
                }
            }
        } else {
            // start at the end of the object and decide if the x,y belong to it
            // else keep going forward. This will assure if it hits the next element,
            // it would have come from the first one to check for it
            for (int i = b.children.size() - 1; i >= 0; i--) {

                // Children are tested from last to first, so where siblings overlap or share an
                // edge the later sibling takes the click.
                Box returnBox = moveRecursive(x, y, b.getChild(i));
                if (returnBox != null) {
                    return returnBox;
                }
            }
        }
         
        // No child holds the point, so b itself is the closest box.
        return b;
    }

    /**
     * Moves the position of where the cursor is to the left if its not already to
     * the left.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean moveLeft() {

        // There is nothing to move through when the root or its first child has no children.
        // moveRight, moveUp, moveDown and select use the same guard.
        if (eq.root.getNumChildren() == 0 || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        if (dbg) {
            System.out.println("\nmoveLeft cursor starts on box " + box + " at_begin=" + at_begin + " in_box=" + in_box);
        }

        // If there is a highlighted box, the cursor will move to the leftmost
        // of it and clear the highlights
        if(eq.haveSelection) {
            if (dbg) System.out.println("moveLeft exiting selection");

            Box m = eq.leftmostSelection;

            if (m == eq.root || m == eq.root.getChild(0)) {
                m = (Box)eq.root.getChild(0).getFirstChild();
            }

            Box ps = null;

            // For a table cell, the left neighbour is the cell one column to the left in the same
            // row through getCellAt, not the previous sibling, so spanned cells are respected.
            if (m instanceof MTd && m.getBoxID() > 0) {
                ps = ((MTable)m.getParent().getParent()).getCellAt(((MTd)m).getRowIndex(),((MTd)m).getColumnIndex()-1);
            }

            if (ps == null) ps = (Box)m.getPreviousSibling();

            // With no left neighbour the cursor is put at the start of the leftmost selected box.
            // Otherwise it goes to the end of the neighbour.
            if (ps == null) {
                setBox(m, 0);
            } else {
                setBox(ps);
            }
            eq.root.clearSelection();

            // sanity check
            if (!isValidInsertionPoint(box)) {
                // If the landing box is not an insertion point, moveLeft runs again. With the
                // selection now cleared, it takes the normal path.
                return moveLeft();
            }

            return true;
        }

        // first test if MText and box at in_box == box.getDataLength, and not a spacing char
        if (box instanceof MText &&
            !((MText)box).isSpacingChar() &&
            in_box == box.getDataLength() &&
            !((MText)box).isTextMode()) {
            // Inside a non-spacing MText at its end, the first left press only turns on text mode.
            // The position does not change.
            if (dbg) System.out.println("moveLeft turn on the text mode for MText");
            ((MText)box).setTextMode(true);
            return true;
        }

        if (at_begin) {
            if (dbg) System.out.println("moveLeft at_begin case");

            // ok, go up parent tree if possible
            Box parent = box.getParent(); 
            Box gparent = parent.getParent();

            // special check for radix/base in mroot
            if (gparent.getClass().getName().equals("welmefen.schema.MRoot")
                && parent.getBoxID() ==0) {
                if (dbg) System.out.println("move left from base to radix in MRoot");

                // From the first child of an MRoot, left goes into child 1, entering from its
                // right end.
                setBox(gparent.getChild(1));

                boolean enter = enter(true);

                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(true);
                }
                return enter;
            }

            // In a bevelled MFrac, left from the start of child 1 goes to the end of child 0,
            // because the parts sit side by side.
            if (gparent instanceof MFrac &&
                ((MFrac)gparent).isBevelled() &&
                parent.getBoxID() ==1) {
                if (dbg) System.out.println("move left in bevelled MFrac");

                setBox(gparent.getChild(0));
                boolean enter = enter(true);
                
                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(true);
                }
                
                return enter;
            }

            // Between table cells the target row is rowIndex + rspan/2, the middle row of a
            // spanned cell. For rowIndex 2 and rspan 3 that is row 3, in the column to the left.
            if (parent instanceof MTd &&
                ((MTd)parent).getColumnIndex() >0) {
                if (dbg) System.out.println("move left between table cells");

                // we are in between table cells:

                MTd el = ((MTable)gparent.getParent()).getCellAt(((MTd)parent).getRowIndex() + ((MTd)parent).getCellRspan()/2,((MTd)parent).getColumnIndex()-1);
                if (el != null)  {
                    setBox(el);
                    boolean enter = enter(true);
                    while (enter && !isValidInsertionPoint(box)) {
                        enter = enter & enter(true);
                    }
                    return enter;
                }
            }

            // MMultiscripts items:
            if (gparent instanceof MMultiscripts) {

                int idx;

                MMultiscripts ms = (MMultiscripts)gparent;

                int nps = ms.getNumPostscripts();
                // bid is the index of the cursor's parent among the MMultiscripts children. Child
                // 0 is the base, children below nps are the post arguments, and the rest come
                // after them. Only bid values nps and nps+1 count as the gap between the two
                // groups.
                int bid = box.getParent().getBoxID();

                //check for being in between spaces

                if (bid == nps || bid == nps +1) {
                    //go in mmultiscripts
                    setBox(gparent, 0);
                    // go into when leaving sub area
                    leave(true);
                    
                } else { // check and move, if possible

                    if (bid < nps && (bid == 1 || bid == 2)) {
                        setBox(ms.getChild(0)); //move to the base
                    } else if (bid >= nps) { //move to arg left of current , if possible
                        // Searches leftward in steps of two, so the index keeps its parity. It
                        // skips children whose class is exactly Box, which mark absent arguments.
                        for (idx = bid-2;idx >=nps && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx-=2) {}
                        if (idx >=nps) setBox(ms.getChild(idx));
                        else {
                            setBox(ms, 0);
                            leave(true);
                        }
                    }
                    else if (bid >0) {
                        // move to arg left of current
                        for (idx = bid-2;idx >=0 && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx-=2) {}
                        if (idx >=0) setBox(ms.getChild(idx));
                        else setBox(ms.getChild(0));
                    }
                    else if ( bid==0) { //move to last arg of items
                        // From the base, left goes first to the last argument at or after nps,
                        // then to the one before it. Failing both, it leaves the MMultiscripts.
                        for (idx=ms.getNumChildren()-1;idx >=nps && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx-=2) {}
                        if (idx>=nps) setBox(ms.getChild(idx));
                        else {
                            for (idx=ms.getNumChildren()-2;idx >=nps && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx -=2) {}
                            if (idx >=nps) setBox(ms.getChild(idx));
                            else {
                                //move into mmultiscripts
                                setBox(ms,0);
                                leave(true);
                                
                            }
                        }
                    }
                }

                // No enter call is made here, so the loop runs only if the box chosen above is not
                // already an insertion point.
                boolean enter = true;

                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(true);
                }

                checkTextMode();

                return enter;
            }

            // Leaves upward while the cursor is still at a start and not at an insertion point.
            // Then it enters from the right until it reaches one.
            boolean leave = leave(true);

            while ( at_begin && leave && (!isValidInsertionPoint(box) )) {
                    leave = leave & leave(true);
            }

            while (leave && !isValidInsertionPoint(box)) {
                leave = leave & enter(true);
            }

            return leave;                                                                         
        }

        if (box.getNumChildren() > 0) {
            if (dbg) System.out.println("moveLeft into container");

            // go into the box we are on
            boolean enter = enter(true);

            // move in if not an insertion point;
            while (enter && !isValidInsertionPoint(box)) {
               enter = enter & enter(true);
            }

            return enter;
        } else {
            // In an operator that is not a first child, one left press skips the whole operator to
            // the previous box, instead of one character.
            if (in_box > 1) {
                if (box instanceof MO) {
                    if (box.getBoxID() !=0) {
                        return moveLeftBetweenBox();
                    }
                    else at_begin = true;

                }
                if (dbg) System.out.println("moveLeft doing in_box > 1 case");

                return moveLeftInBox();
            } else if (in_box <= 1 && box.getBoxID() == 0 && box.getNumChildren() == 0) {
                // In a first-child leaf, left goes down to position 0 inside the box, because
                // there is no previous sibling to move to.
                if (dbg) System.out.println("moveLeft doing in_box=1 to in_box=0 case");

                at_begin = true;
                return moveLeftInBox();
            } else {
                if (dbg) System.out.println("moveLeft doing in_box=1 case");

                return moveLeftBetweenBox();
            }
        }
    }


    /**
     * Moves the cursor box to the left of the content of this box if at a left end.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean moveLeftInBox() {
        // in_box is never decremented below 0. It returns false at position 0.
        if (in_box < 1) {
            return false;
        } else {
            in_box--;

            if (box instanceof MText) {
               checkTextMode();
            }

            return true;
        }
    }

    /**
     * Moves the cursor from a box to the left of it if possible.
     * This method has to find children of a <code>Box</code> object
     * that should not be inserted into.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean moveLeftBetweenBox() {

        if (dbg) System.out.println("doing moveLeftBetweenBox");        
        
        eq.root.clearSelection();                
        
        // Steps to the end of the previous sibling. The caller must ensure box is not its parent's
        // first child.
        setBox(box.getParent().getChild(box.getBoxID() -1));        
        
        // need to check for template condition
        if (box instanceof Template) setAtBegin(true);
        
        // correct location if it is a PlaceHolder
        boolean ph = checkPlaceHolder(true);

        // When checkPlaceHolder has already moved the cursor out with leave, the insertion-point
        // loop is skipped.
        boolean enter = true;

        // make sure we move to an insertion point
        while (enter && !ph && !isValidInsertionPoint(box)) {
            enter = enter & enter(true);
        }

        // set text mode emphasis
        checkTextMode();

        return enter;
    }

    /**
     * Moves the cursor to the right if its not already to the right.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean moveRight() {

        if (eq.root.getNumChildren() == 0 || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        if (dbg) System.out.println("\nentering moveRight cursor on " + box + " at_begin=" + at_begin + " in_box=" + in_box + " children=" + box.getNumChildren() + " box.dl=" + box.getDataLength());

        // if we have a selection, then we need to exit into the parent when moved
        if (eq.haveSelection) {
            if (dbg) System.out.println("moveRight exiting selection");

            Box m = eq.rightmostSelection;

            // A selection covering root, or its only top child, exits to the end of that child's
            // last child.
            if (m == eq.root || m == eq.root.getChild(0)) {
                m = (Box)eq.root.getChild(0).getLastChild();
            }

            setBox(m);
            eq.root.clearSelection();
            // sanity check
            if (!isValidInsertionPoint(box)) {
                return moveRight();
            }

            return true;
        }

        if (at_begin) {
            // From the start of a container, right enters it at its leftmost child.
            if (box.getNumChildren() > 0) { // not a leaf node
                if (dbg) System.out.println("moveRight from at_begin case");

                // go into next
                boolean enter = enter(false);

                // sanity check
                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(false);
                }

                return enter;
            } else {
                at_begin = false;
                // Right from the start of an operator jumps to its end. Any other leaf goes to
                // position 1.
                if (box instanceof MO) 
                    in_box = box.getDataLength();
                else  in_box = 1;

                checkTextMode();

                return true;
            }
        } else {

            // first test if MText and box at in_box == box.getDataLength
            if (box instanceof MText &&
                in_box == box.getDataLength() &&
                ((MText)box).isTextMode()) {

                // At the end of an MText in text mode, the first right press only turns text mode
                // off.
                if (dbg) System.out.println("moveRight turn off the text mode");
                ((MText)box).setTextMode(false);
                return true;
            }

            // Unless the cursor sits at the end of the last child of its parent, right stays
            // inside the token or moves to the next sibling. The code below handles leaving the
            // parent.
            if (at_begin || in_box < box.getDataLength() || box.getBoxID() != (box.getParent().getNumChildren() - 1)) {
                if (in_box < box.getDataLength()) {
                    if (dbg) System.out.println("moveRight within token case");

                    return moveRightInBox();
                } else {
                    if (dbg) System.out.println("moveRight between boxes case");

                    return moveRightBetweenBox();
                }
            }

            // at the end of everything -- need to go up
            // need to figure out if the next box is just horizontally next
            // or if we need to check some more to go "up"      
            Box parent = box.getParent();
            Box gparent = parent.getParent();      

            // special check for radix/base in MRoot
            if (gparent.getClass().getName().equals("welmefen.schema.MRoot") 
                && parent.getBoxID() ==1) {
                if (dbg) System.out.println("move right from radix to base in MRoot");

                // From the last child of an MRoot's child 1, right goes into child 0, entering
                // from the left.
                setBox(gparent.getChild(0));
                boolean enter = enter(false);

                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(false);
                } 

                return enter;
            }

            if (gparent instanceof MFrac &&
                ((MFrac)gparent).isBevelled() &&
                parent.getBoxID() ==0) {
                if (dbg) System.out.println("move right in bevelled MFrac");

                setBox(gparent.getChild(1));
                boolean enter = enter(false);

                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(false);
                }

                return enter;
            }

            if (gparent instanceof MTr) {
                MTd box_table = (MTd)box.getParent();
                MTable parenttr = (MTable)gparent.getParent();

                // every row before except for the last one will work
                int curRow = box_table.getRowIndex() + (box_table.getCellRspan()/2);
                // The next cell is in the middle row of the current cell, rowIndex + rspan/2, and
                // past the current cell's column span. A cell at column 1 with cspan 2 moves to
                // column 3.
                int curCol = box_table.getColumnIndex();

                // 1st check one more if the element after the current one is a spanning type
                if (curCol + box_table.getCellCspan() < parenttr.getNumColumns()) {
                    MTd el = parenttr.getCellAt(curRow,curCol + box_table.getCellCspan());

                    if (el != null) {
                        if (dbg) System.out.println("move right to spanning cell from previous mtr");

                        // if found, set the box to it and do a sanity check before returning

                        setBox(el);

                        boolean enter = enter(false);

                        while (enter && !isValidInsertionPoint(box)) {
                            enter = enter & enter(false);
                        }

                        return enter;
                    }
                }
            }

            // From the last MMultiscripts child at or after nps, right goes to the base, child 0.
            if (gparent instanceof MMultiscripts &&
                 box.getParent().getBoxID() == gparent.getNumChildren()-1 &&
                 box.getParent().getBoxID()>=((MMultiscripts)gparent).getNumPostscripts()
                 ) {
                // move to the base
                setBox(gparent.getChild(0));

                boolean enter = true;

                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(false);
                }

                checkTextMode();

                return enter;

            }

            if (dbg) System.out.println("moveRight at end of parent case");

            // not super/sub/root/table type case, so do recursive move up

            boolean leave = leave(false);

            // Leaves upward while the cursor stays at the end of a last child that is not an
            // insertion point.
            while (!at_begin && box.getBoxID() == (box.getParent().getNumChildren() - 1) && !isValidInsertionPoint(box)) {
                if (dbg) System.out.println("looping: at_begin=" + at_begin + " box.getBoxID()=" + box.getBoxID() + " nc=" + (box.getParent().getNumChildren() - 1) + " vip=" + isValidInsertionPoint(box));
                leave = leave & leave(false);
            }

            // If leaving ends outside an insertion point, moveRight is applied again from there.
            if (!isValidInsertionPoint(box)) {
                return moveRight();
            }

            return leave;
        }
    }

    /**
     * Moves the cursor box to the right of the content of this box if on a right end.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean moveRightInBox() {
        if (in_box >= box.getDataLength()) {
            return false;
        } else {
            in_box++;
            // Moving right inside a token always clears at_begin, even from position 0.
            at_begin = false;
            return true;
        }
    }

    /**
     * Moves the cursor from a box to the right of it if possible.
     * This method has to find children of a <code>Box</code> object
     * that should not be inserted into.
     *
     * @return Indicates if the move was successful or not.
     */
    public boolean moveRightBetweenBox() {

        if (dbg) System.out.println("moveRightBetweenBox not rightmost child case");

        Box nextBox = null;

        // we need to check for "special" box types like mtd cells and mmultiscripts

        if (box instanceof MTd) {
                    // A cell's right neighbour is found by table position. Null falls through to
                    // the next sibling.
                    nextBox = ((MTable)box.getParent().getParent()).getCellAt(((MTd)box).getRowIndex(),((MTd)box).getColumnIndex()+1);
        } else if (box.getParent() instanceof MMultiscripts) {

            MMultiscripts ms = (MMultiscripts)box.getParent();                

            int nps = ms.getNumPostscripts();

            // there is no moving between postscript super/sub
            if (
              (box.getBoxID() == nps-1 || box.getBoxID() == nps -2)
              ) {
                // At child nps-1 or nps-2 the cursor leaves the MMultiscripts to the right,
                // because it is at the last post argument pair.
                leave(false);
                boolean enter = true;

                while (enter && !isValidInsertionPoint(box)) {
                    enter = enter & enter(false);
                }

                checkTextMode();

                return enter;
            }
            // if the current box is the last prescript arg, then go to the base
            else if (
                (box.getBoxID() >= nps &&
                 (box.getBoxID() == ms.getNumChildren()-1 || box.getBoxID() == ms.getNumChildren()-2)
            )
            ) {
                // From the last pair after nps, right goes to the base, child 0.
                nextBox = ms.getChild(0);
                //move to next arg after current if possible
            } else if (box.getBoxID() >= nps){
                int idx;
                // Steps right by two to the next argument of the same parity, skipping children
                // whose class is exactly Box. When there is none it falls back to the base.
                for (idx = box.getBoxID()+2; idx < ms.getNumChildren() && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx+=2) {}
                if (idx < ms.getNumChildren()) nextBox = ms.getChild(idx);
                else nextBox = ms.getChild(0);
            } else if (box.getBoxID() > 0) {
                int idx;
                for (idx = box.getBoxID()+2; idx < nps && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx+=2) {}
                if (idx >=nps) {
                    leave(false);
                    boolean enter = true;

                    while (enter && !isValidInsertionPoint(box)) {
                        enter = enter & enter(false);
                    }

                    checkTextMode();

                    return enter;
                } else {
                    nextBox = ms.getChild(idx);
                }
                //move to next of post script args
            }
            else if (box.getBoxID() ==0) {
                int idx;
                // From the base the search tries even indexes from 2, then odd indexes from 1. It
                // leaves the MMultiscripts when every post argument is absent.
                for (idx = 2; idx < nps && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx+=2) {}
                if (idx < nps) {
                    nextBox = ms.getChild(idx);
                } else {
                    for (idx = 1; idx < nps && ms.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx+=2) {}
                    if (idx >=nps) {
                        leave(false);
                        boolean enter = true;

                        while (enter && !isValidInsertionPoint(box)) {
                            enter = enter & enter(false);
                        }

                        checkTextMode();

                        return enter;
                    } else {
                        nextBox = ms.getChild(idx);
                    }
                }
                //move to first of post script args
            }
        }



        if (nextBox == null) {
            // With no special target, the next box is the following sibling. The caller must
            // ensure one exists.
            nextBox = box.getParent().getChild(box.getBoxID() + 1);
        }

        setBox(nextBox);

        // check for PlaceHolder
        boolean ph = checkPlaceHolder(false);

        boolean enter = true;

        // checkPlaceHolder returns true only when it has already left the parent, so the enter is
        // skipped then.
        if (!ph) {
            enter = enter(false);
        }

        // sanity check for insertion point
        while (enter && !isValidInsertionPoint(box)) {
            enter = enter & enter(false);
        }

        checkTextMode();

        return enter;
    }

    /**
     * Highlights an expression of the equation. 
     * If the cursor is at the right edge of a selection, 
     * the cursor will move in the same direction as the key pressed when select(true) was called.
     * 
     * @param b the cursor should highlight backwards if true, default is the oposite of it.
     */
    public synchronized void select(boolean b) {

        if (eq.root.getNumChildren() == 0 || eq.root.getChild(0).getNumChildren() == 0) {
            return;
        }

        // true extends or shrinks the selection leftward, false rightward. Whether it extends or
        // shrinks depends on which edge of the selection the cursor is on, at_begin or end.
        if (b) { // taking the left arrow

            // 1. moving left within an existing selection
            // 2. selection touches the left edge of the current cursor box
            // 3. selection touches the right edge of the current cursor box
            if(eq.haveSelection) {

                // moving left at the left side of the selection
                if( at_begin) {
                    if (dbg) System.out.println("cursor at the left edge of selection, moving left extends the current selection");

                    Box leftmost = eq.leftmostSelection;

                    // A selection that already covers root or its top child cannot grow further
                    // left.
                    if (leftmost == eq.root || leftmost == eq.root.getChild(0)) return;

                    int id = leftmost.getBoxID();
                    Box parent = leftmost.getParent();

                    // Zero-width siblings are skipped, so every press adds something visible.
                    while (id > 0 && parent.getChild(id-1).width == 0) { id--; }

                    Rectangle r;

                    if (id > 0) {
                        if (dbg) {
                            System.out.println("at begin case, box_id > 0:");
                            System.out.println("moving left adds the previous sibling to current selection");
                        }
                        // Grows the highlight to the union of the previous visible sibling and the
                        // current right end.
                        r = findRect(parent.getChild(id-1), eq.rightmostSelection);
                        eq.highlightRect(r.x, r.x+r.width, r.y, r.y+r.height);
                    } else {
                        if (dbg) {
                            System.out.println("at begin case, box_id = 0:");
                            System.out.println("moving left highlight the parent");
                        }
                        // With no visible sibling to the left, the whole parent becomes the
                        // selection.
                        eq.highlightRect(parent.absleft, parent.absleft+parent.width, parent.abstop, parent.abstop+parent.height);
                    }

                    if (eq.leftmostSelection == eq.root || eq.leftmostSelection == eq.root.getChild(0)) 
                        setBox((Box)eq.root.getChild(0).getFirstChild(), 0);
                    else if (eq.leftmostSelection != null) 
                        setBox(eq.leftmostSelection, 0);

                } else { //at the end case

                    if (dbg) System.out.println("cursor at the right edge of selection, moving left shrinks the current selection");

                    // A whole-root selection is first narrowed to the top child, so the shrink
                    // steps below have a real box to work on.
                    if (eq.rightmostSelection == eq.root) {

                        eq.leftmostSelection = eq.root.getChild(0);  // set leftmost to the <math>
                        eq.rightmostSelection = eq.root.getChild(0);

                    }

                    // when selection has only one child
                    if (eq.leftmostSelection == eq.rightmostSelection) { // similar to no selection case

                        if (dbg) System.out.println("leftmost selection = rightmost selection case");

                        Box b2 = eq.rightmostSelection;

                        // if the selection is a MRow node, move cursor inside the node
                        if (b2.getClass().getName().equals("welmefen.schema.MRow") && b2.getNumChildren() > 0) {

                            if (dbg) System.out.println("tunnel into the wrapper MRow");

                            Box b3 = (Box)b2.getLastChild();
                            // A selected non-empty MRow shrinks to everything before its last
                            // child, instead of clearing.
                            eq.highlightRect(b2.absleft, b3.absleft, b2.abstop, b2.abstop + b2.height);

                        } else { // clear highlight

                            if (dbg) System.out.println("clear the current selection");

                            // A zero-width rectangle clears the single selected box.
                            eq.highlightRect(b2.absleft, b2.absleft, b2.abstop, b2.abstop + b2.height);
                            }
                        } else {

                        // Shrinks to the span from the leftmost box to the left edge of the
                        // rightmost box, dropping the rightmost.
                        eq.highlightRect(eq.leftmostSelection.absleft, eq.rightmostSelection.absleft, eq.leftmostSelection.abstop, eq.leftmostSelection.abstop + eq.leftmostSelection.height);

                    }

                    if (eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0)) setBox((Box)eq.root.getChild(0).getLastChild());
                    else if (eq.rightmostSelection != null)  setBox(eq.rightmostSelection);
                    else {
                        Box b3 = (Box)box.getPreviousSibling();
                        if (b3 == null)  setBox(box,0);
                        else setBox(b3);
                    }

                }
            }

            else {

                if( at_begin) { // no selection case, move left on the beginning of the box
                    if (dbg) System.out.println("no selection, at begin case:");

                    // set cursor box itself when there is no more siblings on the left
                    Box b2 = (Box)box.getPreviousSibling();
                    // Zero-width previous siblings are skipped, so the highlight lands on
                    // something visible.
                    while (b2 != null && b2.width ==0) {
                        b2 = (Box)b2.getPreviousSibling();
                    }

                    if (b2 != null) {
                        if (dbg) System.out.println("moving left highlight the previous sibling");
                        highlight(b2); 
                        setBox(b2, 0);
                    } else {
                        if (dbg) System.out.println("moving left highlight the parent");
                        highlight(box.getParent()); 
                        setBox(box.getParent(), 0);
                    }

                } else { // at the end of the box
                    if (dbg) System.out.println("no selection, at end case:");
                    if (dbg) System.out.println("moving left highlight the current cursor box");
                    // A zero-width box is not highlighted. The cursor moves to its start and
                    // select runs again, which takes the at_begin path.
                    if (box.width==0) {
                        setBox(box,0);
                        select(b);
                    } else {
                        highlight(box); 
                        setBox(box,0);
                    }

                }
            }// close no selection case
        }

        else { // taking the right arrow

            if(eq.haveSelection) {

                // 1. moving right within an existing selection
                // 2. selection touches the left edge of the current cursor box
                // 3. selection touches the right edge of the current cursor box

                // moving right at the left edge of a selection
                if( at_begin) {
                    if (dbg) System.out.println("cursor at the left edge of selection, moving right shrinks the current selection");

                    // Mirror of the leftward shrink: a whole-root selection is narrowed to the top
                    // child first.
                    if (eq.leftmostSelection == eq.root) {

                        eq.leftmostSelection = eq.root.getChild(0);
                        eq.rightmostSelection = eq.root.getChild(0);

                    }

                    // only one child selected
                    if (eq.leftmostSelection == eq.rightmostSelection) { // similar to no selection case

                        if (dbg) System.out.println("leftmost selection = rightmost selection case");

                        Box b2 = eq.leftmostSelection;

                        // if it is a MRow node, move cursor inside the node

                        if (b2.getClass().getName().equals("welmefen.schema.MRow") && b2.getNumChildren() > 0) {

                            if (dbg) System.out.println("tunnel into the wrapper MRow");

                            // A selected non-empty MRow shrinks to everything after its first
                            // child.
                            eq.highlightRect(b2.getChild(0).absleft + b2.getChild(0).width, b2.absleft + b2.width, b2.abstop, b2.abstop + b2.height);

                        } else {
                            if (dbg) System.out.println("clear the current selection");
                            eq.highlightRect(b2.absleft, b2.absleft, b2.abstop, b2.abstop + b2.height);
                        }
                    } else {
                        
                        // Shrinks by dropping the leftmost box: the new highlight runs from its
                        // next sibling to the rightmost box.
                        Box aftercur = eq.leftmostSelection.getParent().getChild(eq.leftmostSelection.getBoxID()+1 );

                        if (aftercur!=null) {    
                            Rectangle r = findRect(aftercur, eq.rightmostSelection);
                            eq.highlightRect(r.x, r.x+r.width, r.y, r.y+r.height);

                        } else 
                            eq.highlightRect(eq.leftmostSelection.absleft + eq.leftmostSelection.width, eq.rightmostSelection.absleft + eq.rightmostSelection.width, eq.leftmostSelection.abstop, eq.leftmostSelection.abstop + eq.leftmostSelection.height);
                    } // end highlight between selection case

                    if (eq.leftmostSelection != eq.root && 
                            eq.leftmostSelection != eq.root.getChild(0)) {
                        if (eq.leftmostSelection!=null) setBox(eq.leftmostSelection, 0);
                        else setBox(box);
                    } else {
                        setBox((Box)eq.root.getChild(0).getFirstChild(), 0);
                    }

                } else { // moving right at the end of the selection

                    if (dbg) System.out.println("cursor at the right edge of selection, moving right extends the current selection");

                    // A selection that already covers root cannot grow further right.
                    if (eq.rightmostSelection == eq.root) return;

                    int id = eq.rightmostSelection.getBoxID();
                    Box parent = eq.rightmostSelection.getParent();

                    // Zero-width siblings to the right are skipped, the same as on the left side.
                    while (id < parent.getNumChildren()-1 && 
                            parent.getChild(id + 1).width == 0) { id++; }

                    // if current box still have sibling on the right
                    if (id < parent.getNumChildren()-1) {
                        if (dbg) System.out.println("rightmost selection not the last child case");
                        Rectangle r = findRect(eq.leftmostSelection, parent.getChild(id+1));
                        eq.highlightRect(r.x, r.x+r.width, r.y, r.y+r.height);
                    } else {

                        // With no visible sibling to the right, the whole parent becomes the
                        // selection.
                        eq.highlightRect(parent.absleft, parent.absleft+parent.width, parent.abstop, parent.abstop+parent.height);

                    }

                    // set cursorbox to the last child node

                    if (eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0)) setBox((Box)eq.root.getChild(0).getLastChild());
                    else {
                        if (eq.rightmostSelection != null) setBox(eq.rightmostSelection);
                    }
                }
            } else { // no selection exists

                if (at_begin) {
                    if (dbg) System.out.println("no selection, at begin case:");
                    if (dbg) System.out.println("moving right highlight the current cursor box");
                    // A zero-width box at the cursor is skipped: the cursor moves to its end and
                    // select runs again.
                    if (box.width==0) {
                        setBox(box);
                        select(b);
                    }
                    else {
                        highlight(box); 
                        setBox(box);
                    }
                } else { // at the end of the box
                    if (dbg) System.out.println("no selection, at end case:");
                    // From the end of a box the next visible sibling is highlighted, or the parent
                    // when there is none.
                    Box b2 = (Box)box.getNextSibling();
                    // find the next sibling that has positive width
                    while (b2 != null && b2.width ==0) {
                        b2 = (Box)b2.getNextSibling();
                    }

                    if (b2 == null) {
                        if (dbg) System.out.println("moving right highlight the parent");
                        highlight(box.getParent()); 
                        setBox((Box)box.getParent().getLastChild());
                    } else {
                        if (dbg) System.out.println("moving right highlight the next sibling");
                        highlight(b2); 
                        setBox(b2);
                    }
                }
            }
        } 
    }

// end of select

    /**
     * Places the cursor inside of the box the cursor is at or does nothing if
     * the cursor box has no children.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean enter() {
        return enter(false);
    }    

    /**
     * Places the cursor inside of the box the cursor is at or does nothing if
     * the cursor box has no children.
     * 
     * @param b indiates if the cursor should go left or right before entering or
     * after.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean enter(boolean b) {

        if (dbg) {
            System.out.println("enter (goingLeft=" + b + ") box=" + box);
        }

        // Entering always drops any selection.
        eq.root.clearSelection();
        
        // A leaf cannot be entered. Going right, it only fixes the position: a first child goes to
        // 0, an operator to its end, and anything else to 1. It always returns false, so callers'
        // enter loops stop.
        if (box.getNumChildren() == 0) {
            if (dbg) {
                System.out.println("enter found no children to go into");
            }
            // test if cursor at the end of the line
            if (b == false) {
                if (box.getBoxID() ==0) { // not always a valid insertion point
                    at_begin = true;
                    in_box = 0;
                }
                else {
                    at_begin = false;
                    if (box instanceof MO) 
                        in_box = box.getDataLength();
                   else  in_box = 1;
                }            
            }
            eq.redraw();
            eq.repaint();
            return false;
        }

        // All table types go to a middle row initially

        if (box instanceof MTable) {
            if (dbg) System.out.println("enter moving cursor to middle matrix row");

            //get the middle row and go there

            int el = box.getNumChildren();
            // Tables are entered at the middle row: 4 rows give index 1, 5 rows give index 2, and
            // 1 or 2 rows give index 0.
            int midCol = (el%2 ==0) ? el/2-1 : (el-1)/2;
            Box m = box.getChild(midCol);
            setBox(m);

        } else  {
            // take care of MAction place enter into toggle case:
         
            if (box instanceof MAction) {
                // For an MAction whose attribute with key 46 is "toggle", entering goes through
                // the child at active_toggle. Any other MAction goes through child 0. In both
                // cases the same direction is kept by recursion.
                String act = box.getAttributeByKey((short) 46);           
                if (dbg) System.out.println("looking at MAction in enter()");
                if ("toggle".equals(act)) {
                    if (dbg) {
                       System.out.println("enter moving cursor into active child for toggle");
                    }
                   int idx = ((MAction)box).active_toggle;
                   Box m = box.getChild(idx);
                   setBox(m);
                   return enter(b);
                }
                else {
                    if (dbg) System.out.println("enter moving cursor into only child");
                   setBox(box.getChild(0));
                   return enter(b);
                }
            }
       
            // going left or going right
            if (b) {
                if (dbg) System.out.println("enter moving cursor to rightmost child");

                // go into it's last child
                Box tobox = null;
                // Entering a row from the right goes to the cell in its last column through
                // getCellAt, so a spanned cell is found.
                if (box instanceof MTr) {
                    MTable par = (MTable)box.getParent();
                    tobox = par.getCellAt(box.getBoxID(),(par.getNumColumns()-1));
                } else if (box instanceof MMultiscripts) {
                    int idx;
                    // Entering an MMultiscripts from the right starts at the last post argument,
                    // index nps-1 and going down by two. It then tries the other parity from
                    // nps-2, and falls back to the base, skipping children whose class is exactly
                    // Box.
                    for (idx = ((MMultiscripts)box).getNumPostscripts() -1;
                        idx > 0 && box.getChild(idx).getClass().getName().equals("welmefen.schema.Box");
                        idx-=2) {}
                
                    if (idx > 0) tobox = box.getChild(idx);
                    else if (((MMultiscripts)box).getNumPostscripts() ==1) {
                        tobox=box.getChild(0);
                    } else {
                        for (idx = ((MMultiscripts)box).getNumPostscripts() -2;
                            idx > 0 && box.getChild(idx).getClass().getName().equals("welmefen.schema.Box");
                            idx-=2) {}
                         if (idx > 0) tobox = box.getChild(idx);
                         else tobox = box.getChild(0);
                    }
                              
                }


                if (tobox ==null) tobox = box.getChild(box.getNumChildren()-1);
                setBox(tobox);

                // The return value is ignored; only the possible correction of the cursor box
                // matters.
                checkPlaceHolder(b);

                at_begin = false;

                // A Template is entered at position 1. Other boxes are entered at their data end.
                if (box instanceof Template) 
                    in_box = 1;
                else in_box = box.getDataLength();
            } else {
                // going right: enter at the leftmost child
                if (dbg) System.out.println("enter moving cursor to leftmost child");

                Box tobox = null;

                if (box instanceof MTr) {
                    tobox = (Box)((MTable)box.getParent()).getCellAt(box.getBoxID(),0);
                } else if (box instanceof MMultiscripts) {
                    int idx;

                    // Entering from the left starts at the first present argument at nps+1 or
                    // later, stepping by two. With only post arguments it starts at the base.
                    // Otherwise it tries from nps.
                    for (idx = ((MMultiscripts)box).getNumPostscripts() +1;
                        idx < box.getNumChildren() &&
                        box.getChild(idx).getClass().getName().equals("welmefen.schema.Box");
                        idx+=2) {}
                
                    if (idx < box.getNumChildren()) { // has sub args

                        tobox = box.getChild(idx);
                    }
                    else if (((MMultiscripts)box).getNumPostscripts() ==
                        box.getNumChildren())
                         { //postscript
                        tobox=box.getChild(0);
                    } else { // has prescript args

                        for (idx =  ((MMultiscripts)box).getNumPostscripts();
                                idx < box.getNumChildren() &&
                                box.getChild(idx).getClass().getName().equals("welmefen.schema.Box");idx+=2) {}

                        if (idx < box.getNumChildren()) 
                            tobox = box.getChild(idx); // to first child of prescript
                        else
                               tobox = box.getChild(0);
                    }
                } else if (box.getClass().getName().equals("welmefen.schema.MRoot")) {
                    // An MRoot is entered from the left at child 1.
                    tobox = box.getChild(1);
                }

                if (tobox ==null) tobox = box.getChild(0);

                setBox(tobox);

                // Entering from the left always lands at position 0 with at_begin set.
                at_begin = true;
                in_box = 0;
            }
        }

        // set text mode emphasis
        checkTextMode();

        return true;
    }

    /**
     * Moves the cursor out of the box it is inside or does nothing if it is
     * inside the root element.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean leave() {
        return leave(false);
    }

    /**
     * Moves the cursor out of the box it is inside or does nothing if it is
     * inside the root element.
     * 
     * @param b indiates if the cursor should go left or right before leaving or
     * after.
     * 
     * @return Indicates if the move was successful or not.
     */
    public boolean leave(boolean b) {

        // Leaving always drops any selection.
        eq.root.clearSelection();

        // move into the MRow instead of parent

        Box parent = box.getParent().getParent();

        if (dbg) {
            System.out.println("leave: box=" + box.getClass().getName() + " par=" + box.getParent().getClass().getName() + " gpar=" + parent.getClass().getName() + " gp=" + parent);
        }

        // The cursor moves up to its parent's level, so it refuses when the grandparent is missing
        // or exactly a plain Box. The cursor stays put and the equation is only redrawn.
        if (parent ==null || parent.getClass().getName().equals("welmefen.schema.Box")) {
            if (dbg) System.out.println("refusing to leave");

            eq.redraw();
            eq.repaint();
            return false;
        } else {
            // keep the root mstyle as an inner-wrapper around all content:
            // do not leave the top level mstyle
            if (parent.getClass().getName().equals("welmefen.schema.MStyle")) {
               // we are in the top-level mstyle wrapper                
               Box gparent = parent.getParent();
               // Also refuses when the grandparent is a top-level MStyle, so the cursor never
               // leaves that wrapper.
               if (gparent ==null || gparent.getClass().getName().equals("welmefen.schema.Box")) {                 
                  if (dbg) {
                     System.out.println("refusing to leave top-level style wrapper");
                  }
                  eq.redraw();
                  eq.repaint();
                  return false;
               }               
            }

            // found a parent to go into
            setBox(box.getParent());

            if (dbg) System.out.println("leave setting box to " + box + " box_id=" + box.getBoxID());

            // From here box is the former parent and parent is its container. Inside an MAction
            // the cursor leaves once more, so it never rests on an MAction child.
            if (parent instanceof MAction) {
                if (dbg) System.out.println("leave() is intervening with MAction"); 
                return leave(b);                
            }
            
            if (parent.getClass().getName().equals("welmefen.schema.MStyle")) {
            }
            
            if (b) { // left arrow key
                // Going left out of a later child lands at the end of the previous sibling. The
                // underscript and overscript parts of MUnder and MUnderover, MRoot children, the
                // second MFrac child and table rows leave once more instead.
                if (box.getBoxID() > 0) {

                    if (parent instanceof MUnder && box.getBoxID() ==1)
                        return leave(b);
                    if (parent.getClass().getName().equals("welmefen.schema.MUnderover") && box.getBoxID() >=1)
                        return leave(b);

                    // coming from radix on leaving mroot
                    if (parent.getClass().getName().equals("welmefen.schema.MRoot")) {
                        return leave(b);
                    }

                    if (parent instanceof MFrac && box.getBoxID() ==1)
                        return leave(b);

                    if (box instanceof MTr) {
                        return leave(b);
                    }

                    if (dbg) System.out.println("leave moving cursor over to left sibling of parent");
                    // if have left sibling, set the cursor box to the left sibling of the parent
                    setBox(parent.getChild(box.getBoxID() -1));

                    // The return value is ignored here too; only the possible correction of the
                    // cursor box matters.
                    checkPlaceHolder(b);

                    at_begin = false;
                    in_box = box.getDataLength();
                } else {
                    if (dbg) System.out.println("leave moving cursor over to left edge of parent");
                    checkPlaceHolder(b);
                    at_begin = true;
                    in_box = 0;
                }
            } else {
                // return leave again if in mtr case
                if (box instanceof MTr) {
                    // Rows are never a resting place going right, so the cursor leaves again to
                    // the table's level.
                    return leave(b);
                }

                if (dbg) System.out.println("leave moving cursor to right edge of parent");
                // Leaving to the right always puts the cursor at the end of the former parent.
                at_begin = false;
                in_box = box.getDataLength();
            }
        }

        // set text mode emphasis
        checkTextMode();

        return true;
    }


    /** Moves the cursor up if possible. */
    public boolean moveUp() {
        if (eq.root.getNumChildren() == 0 || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        // If there is a highlighted box, the cursor will move to the leftmost
        // of it and clear the highlights
        if(eq.haveSelection) {
            if (dbg) System.out.println("moveUp exiting selection");

            Box m = eq.leftmostSelection;

            if (m == eq.root || m == eq.root.getChild(0)) {
                m = (Box)eq.root.getChild(0).getFirstChild();
            }

            // Unlike moveLeft, the table-cell neighbour is not looked up here; only the previous
            // sibling is used.
            Box ps = (Box)m.getPreviousSibling();

            if (ps == null) {
                setBox(m, 0);
            } else {
                setBox(ps);
            }
            eq.root.clearSelection();

            return true;
        }

        // get where we are and try to figure out how to move up
        Box upneighbor = getUpperNeighbor(box);
        if (upneighbor != null) {
            setBox(upneighbor);

            if (dbg) System.out.println("moveUp found upperNeighbor=" + upneighbor);

            // Enters the upper neighbour from the left, then descends until an insertion point is
            // reached.
            boolean enter = enter(false);

            // make sure we are in an insertion point
            while (enter && !isValidInsertionPoint(box)) {
                enter = enter & enter(false);
            }
            
            checkTextMode();

            return enter;
        } else {
            // Now try to adjust for equations with no special structure
            // If there is a line break, we have to figure out where we are and then calculate where to go
            if (eq.breaks.size() > 0) {

                // special handling if the cursor is on a newline.
                
                char res = BoxUtilities.getLinebreakChar(box);

                // When getLinebreakChar returns this character, vertical moves step through the
                // boxes from findNewline instead of simulating a click. From the first one the
                // cursor goes to the equation home.
                if (res == '\uf385') {
                    Vector v = findNewline();
                    
                    int idx = 0;
                    
                    for (int a = 0; a < v.size() ; a++) {
                        
                        if (((Box)v.elementAt(a)) == box) idx =a ;
                    }
                    
                    if (idx == 0) {
                        moveEquationHome();
                        return true;
                    } else {                                                
                        setNewlineIndex(idx-1);
                        return true;
                    }
                }
                
                // We should set x to be top-left corner
                
                int x = box.absleft + box.width - 1;

                // The reference x is the last pixel of the box, or its left edge when the cursor
                // is at its start or the box has no width.
                if (at_begin || box.width == 0) {
                    x = box.absleft;
                }


               // if we are on newline, then we place x to the next operator to consider it's lspace.
               int lsp = 0;

               // The lspace of an operator beside a newline box shifts the reference x, so the
               // operator is matched to the line it is drawn on.
               if (isNewline(box)) {
                  Box sib = (Box)box.getNextSibling();
                  if (sib!=null && sib instanceof MO) { // we are next to an operator
                     lsp = ((MO)sib).getLSpace();
                     x += lsp;
                  }
               }//  if the current cursor box is an operator and previous sibling was
                //newline, we should consider the operator's lspace
                else if (box instanceof MO) {
                   Box sib = (Box)box.getPreviousSibling();
                   if (isNewline(sib)) {
                      lsp = ((MO)box).getLSpace();
                      x -= lsp;
                   }
                }


               // Vertical moves simulate a click at mid root height, because all wrapped lines are
               // laid out in one row of that height.
               int y = eq.root.getHeight()/2;
                int i, breakx;

                // Breaks are searched from the last one to find the line that holds the cursor.
                // Entries are taken with Math.abs, and their sign only decides whether the indent
                // applies.
                for (i = eq.breaks.size()-1; i >= 0; i--) {
                    breakx = Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
                    int spare_length_A = 0; // where we are on the old line
                    int spare_length_B = 0; // spare length that we need to consider

                    // We need to see if we are in the current or above lines
                    if (((box.absleft + lsp) >= breakx)) {
                        // case when we have spaces on the two lines not aligned
                        // we need to calculate the length on the old line
                        if (i == 0) {
                            x -= Math.abs(((Integer)eq.breaks.elementAt(0)).intValue());
                            if (((Integer)eq.breaks.elementAt(0)).intValue() > 0) {
                                x+= eq.indent;
                            }
                        }
                        else {
                            // Maps x onto the line above by the distance between the two breaks.
                            // With breaks -100 and 250 and x 300, x becomes 150, plus the indent
                            // because the positive break follows a negative one.
                            x -= Math.abs(((Integer)eq.breaks.elementAt(i)).intValue()) - Math.abs(((Integer)eq.breaks.elementAt(i-1)).intValue());
                            if (((Integer)eq.breaks.elementAt(i)).intValue() > 0 && ((Integer)eq.breaks.elementAt(i-1)).intValue() < 0)
                                x+=eq.indent;
                            else {
                                if (((Integer)eq.breaks.elementAt(i)).intValue() < 0 && ((Integer)eq.breaks.elementAt(i-1)).intValue() > 0)
                                    x-=eq.indent;
                            }
                        }

                        spare_length_A = Math.abs(((Integer)eq.breaks.elementAt(i)).intValue()) - getLinebreakTweak(i);

                        // compute the spare length that we need to to compare with
                        if (i == 0) {// we are in the end linebreaking case
                            spare_length_B = 0;
                        }
                        else {
                            // spare_length_A and spare_length_B are the right and left bounds of
                            // the target line, each less the lspace of an operator after its
                            // newline. When the two are equal the line has no width, and the
                            // cursor is put on that newline box directly.
                            spare_length_B = Math.abs(((Integer)eq.breaks.elementAt(i-1)).intValue()) - getLinebreakTweak(i-1);
                        }


                        // handle linebreaking, check to see if we found the position
                        if (spare_length_A == spare_length_B) {
                            // set the newlineIndex to the previous one

                             setNewlineIndex(i-1);

                            return true;
                        }

                        // If the destination line index is to much to the right(left),
                        // Set the position to the end(home) of the destination line

                        if (x >= spare_length_A) {
                            // Clamps x strictly inside the target line, so the simulated click
                            // cannot fall on a neighbouring line.
                            x = spare_length_A - 1;
                        }

                        if (x <= spare_length_B) {
                            x = spare_length_B + 1;
                        }

                        //reaching here means everything is success
                        break;
                    }

                    // The cursor is left of the first break, so it is already on the top line and
                    // cannot move up.
                    if (i == 0) { // case we are not in the above/current line, return
                        return false;
                    }
                }

                if (dbg) System.out.println("In linebreaking case, moveUp goes to the previous line");

                // Now use click simulation, and not having to worry about linebreaking
                return move(x, y, eq.root);

            } else { // No special handling, no upneighbor, just get out of the equation element
                return false;
            }
        }
    }

    /**
     * Returns a Box upwards to the location where the cursor would go.
     * This is used by moveUp() for equations with structure.
     * 
     * @param cur The box that the cursor is at.
     * @return The box to be moved to.
     */
    private Box getUpperNeighbor(Box cur) {
        // A box needs at least three ancestors to have a structural neighbour. Near the top this
        // returns null and the caller falls back to line breaks.
        if (cur.getParent().getParent() == null || cur.getParent().getParent().getParent() == null) {
            return null;
        } else {

            Box parent = cur.getParent();

            // these are specific cases that need to be taken care of accordingly

            String pc = parent.getClass().getName();
            int cbid= cur.getBoxID();

            // For a child 1 below child 0 (MFrac, MUnder, MUnderover, and an MAction of type 2 in
            // edit mode), up goes to child 0.
            if (parent instanceof MFrac && cbid == 1 || parent instanceof MUnder && cbid ==1 || parent instanceof MAction && cbid == 1 && ((MAction)parent).type == 2 && ((MAction)parent).getEditMode() || pc.equals("welmefen.schema.MUnderover") && cbid ==1) {
                return parent.getChild(0);
            } else if (pc.equals("welmefen.schema.MRoot") && cbid ==0) {
                return parent.getChild(1);
            } else if (parent instanceof MOver && cbid ==0 || pc.equals("welmefen.schema.MSubsup") && cbid <= 1 || pc.equals("welmefen.schema.MUnderover")  && cbid ==0) {
                // MOver base, MSubsup base or subscript, and MUnderover base go up to child 2.
                return parent.getChild(2);
            } else if (parent instanceof MTd) {
                return moveMtdUp();
            } else if (parent instanceof MMultiscripts) {
                // In an MMultiscripts the base and even-indexed children have nothing above. An
                // odd child goes up to the next index unless that child's class is exactly Box.
                if (cbid == 0 ) return null;

                // if we are on a sub/sup case, then check to see if box to the right empty (means there is no arg)
                if ((cbid %2==0)) { // up case
                    return null;
                }
                else {
                    Box tobox = parent.getChild(cbid+1);
                    if (tobox.getClass().getName().equals("welmefen.schema.Box")) return null;
                    return tobox;
                }
            } else {
                // can't determine, just try once more
                return getUpperNeighbor(parent);
            }
        }
    }

    /**
     * Moves the cursor down if possible.
     */
    public boolean moveDown() {
        if (eq.root.getNumChildren() == 0 || eq.root.getChild(0).getNumChildren() == 0) {
            return false;
        }

        // if there is a highlighted box, the cursor will move to the rightmost
        // of it and clear the highlights
        if(eq.haveSelection) {
            if (dbg) System.out.println("moveDown exiting selection");

            Box m = eq.rightmostSelection;

            if (m == eq.root || m == eq.root.getChild(0)) {
                m = (Box)eq.root.getChild(0).getLastChild();
            }

            setBox(m);
            eq.root.clearSelection();

            return true;
        }

       // get where we are and try to figure out how to move down
        Box lowerNeighbor = getLowerNeighbor(box);

       if (dbg) System.out.println("moveDown found lowerNeighbor=" + lowerNeighbor);

        if (lowerNeighbor !=null ) {
            setBox(lowerNeighbor);

            if (dbg) System.out.println("moveDown should tunnel now");

            boolean enter = enter(false);

            // make sure we are in an insertion point
            while (enter && !isValidInsertionPoint(box)) {
                enter = enter & enter(false);
            }
            
            checkTextMode();

            return enter;
        } else {

            if (eq.breaks.size() > 0) {
                
                // special handling if the cursor is on a newline.

               char res = BoxUtilities.getLinebreakChar(box);

                if (res == '\uf385') {
                    Vector v = findNewline();
                    
                    int idx = 0;
                    
                    for (int a = 0; a < v.size() ; a++) {
                        
                        if (((Box)v.elementAt(a)) == box) idx =a ;
                    }
                    
                    if (idx == v.size()-1) { // already at last line
                                                
                        return false;
                    } else {                                                
                        setNewlineIndex(idx+1);
                        return true;
                    }                    
                }
            

                // We should set x to be top-left corner
                int x = box.absleft + box.width - 1;

                if (at_begin || box.width == 0) {
                    x = box.absleft;
                }


               //if we are on newline, then we place x to the next operator to consider it's lspace.
               int lsp = 0;

               if (isNewline(box)) {
                  Box sib = (Box)box.getNextSibling();
                  if (sib!=null && sib instanceof MO) { //we are next to the operator
                     lsp = ((MO)sib).getLSpace();
                     x += lsp;
                  }
               }//  if the current cursor box is an operator and previous sibling was
                //newline, we should consider the operator's lspace
                else if (box instanceof MO) {
                   Box sib = (Box)box.getPreviousSibling();
                   if (isNewline(sib)) {
                      lsp = ((MO)box).getLSpace();
                      x -= lsp;
                   }
                }

              int y = eq.root.getHeight()/2;
                int i, breakx;

                for (i = eq.breaks.size()-1; i >= 0; --i) {
                    breakx = Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
                    int spare_length_A = 0; // where we are on the old line
                    int spare_length_B = 0; // spare length that we need to consider

                    // We need to see if we are in the current or above lines
                    if (((box.absleft + lsp) >= breakx)) {

                        if (i == eq.breaks.size()-1) {// case the cursor is on the last line already, return false
                            return false;
                        }

                        // case when we have spaces on the two lines not aligned
                        // we need to calculate the length on the old line
                        x += Math.abs(((Integer)eq.breaks.elementAt(i+1)).intValue()) - Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());
                        if (((Integer)eq.breaks.elementAt(i+1)).intValue() > 0 && ((Integer)eq.breaks.elementAt(i)).intValue() < 0) {
                            // Maps x onto the line below. This subtracts the indent when the line
                            // below has a positive break and the current one a negative break.
                            x -= eq.indent;
                        }
                        else {
                            if (((Integer)eq.breaks.elementAt(i+1)).intValue() < 0 && ((Integer)eq.breaks.elementAt(i)).intValue() > 0)
                                x+= eq.indent;
                        }


                        // Get the length on the new line

                        spare_length_A = Math.abs(((Integer)eq.breaks.elementAt(i+1)).intValue()) - getLinebreakTweak(i+1);

                        // compute the spare length that we want to compare with

                        if (i == eq.breaks.size()-2) { // we are in the last line case of the break
                            // The line below is the last one, so its right bound is the full root
                            // width.
                            spare_length_B = eq.root.getWidth();
                        }
                        else {
                            spare_length_B = Math.abs(((Integer)eq.breaks.elementAt(i+2)).intValue()) - getLinebreakTweak(i+2);
                        }


                        // handle linebreaking, check to see if we found the position
                        if (spare_length_A == spare_length_B) {
                            setNewlineIndex(i+1);
                            return true; // done, break off the method
                        }

                       // If the destination line index is to much to the right(left),
                       // Set the position to the end(home) of the destination line

                        if (x >= spare_length_B) {
                            // Clamps x strictly inside the line below. The upper bound is tested
                            // first, so when both apply the lower bound wins.
                            x = spare_length_B - 1 ;
                        }
                        else {
                            if (x <= spare_length_A) {
                                x = spare_length_A + 1;
                            }
                        }

                        //reaching here means everything is success
                        break;
                    }

                    // No break was at or left of the cursor, so it is on the first line. The
                    // target is the line between breaks 0 and 1, or root width when there is one
                    // break.
                    if (i == 0) { // we are before the first break, go to the next line
                       x += Math.abs(((Integer)eq.breaks.elementAt(0)).intValue());
                       if (((Integer)eq.breaks.elementAt(0)).intValue() > 0)
                          x -= eq.indent;

                       spare_length_A = Math.abs(((Integer)eq.breaks.elementAt(0)).intValue()) - getLinebreakTweak(0);

                       if (eq.breaks.size() > 1)
                          spare_length_B = Math.abs(((Integer)eq.breaks.elementAt(1)).intValue()) - getLinebreakTweak(1);
                       else
                          spare_length_B = eq.root.getWidth();

                       // handle linebreaking, check to see if we found the position
                       if (spare_length_A == spare_length_B) {
                          setNewlineIndex(i);
                          return true;
                       }

                       // If the destination line index is to much to the right(left),
                       // Set the position to the end(home) of the destination line

                       if (x >= spare_length_B) {
                          x = spare_length_B - 1 ;
                       }

                       else if (x <= spare_length_A) {
                          x = spare_length_A + 1;
                       }

                       break;
                    }
                }

                if (dbg) System.out.println("In linebreaking case, moveDown goes to the next line");

                // Now use click simulation, and not having to worry about linebreaking
                return move(x, y, eq.root);

            } else { // No special handling, no lowerNeighbor, just get out of the equation
                return false;
            }
        }
    } // end of method

    /**
     * Returns a Box downwards to the location where the cursor would go.
     * This is used by moveDown() for equations with structure.
     * 
     * @param cur The box that the cursor is at.
     * @return The box to be moved to.
     */
    private Box getLowerNeighbor(Box cur) {

        if (cur.getParent().getParent() == null || cur.getParent().getParent().getParent() == null) {
            if (dbg) System.out.println("gln thinks its at the top -- returning null");
            return null;
        } else {

            Box parent = cur.getParent();

            // these are specific cases that need to be taken care of accordingly

            String pc = parent.getClass().getName();
            int cbid= cur.getBoxID();

            // The mirror of getUpperNeighbor: child 0 goes down to child 1. MSubsup child 0 and
            // child 2 both go to child 1, and MRoot child 1 goes to child 0.
            if (parent instanceof MFrac && cbid == 0 || parent instanceof MUnder && cbid ==0 || parent instanceof MAction && cbid == 0 && ((MAction)parent).type == 2 && ((MAction)parent).getEditMode() || pc.equals("welmefen.schema.MSubsup") && cbid==0 || pc.equals("welmefen.schema.MUnderover") && cbid== 0) {
                return parent.getChild(1);
            } else if (pc.equals("welmefen.schema.MRoot") && cbid ==1) {
                return parent.getChild(0);
            } else if (parent instanceof MOver && cbid ==2 || pc.equals("welmefen.schema.MUnderover") && cbid== 2) {
                return parent.getChild(0);
            } else if (pc.equals("welmefen.schema.MSubsup") && cbid ==2) {
                return parent.getChild(1); //msub sup case
            } else if (parent instanceof MTd) {
                return moveMtdDown();
            } else if (parent instanceof MMultiscripts) {
                // In an MMultiscripts the base and odd children have nothing below. An even child
                // goes down to the previous index unless that child's class is exactly Box.
                if (cbid == 0 ) return null;
                else {
                    // if we are on a sub/sup case, then check to see if box to the left empty (means there is no arg)
                    if ((cbid %2==1)) { // down case
                        return null;
                    }
                    else {
                        Box tobox = parent.getChild(cbid-1);
                        if (tobox.getClass().getName().equals("welmefen.schema.Box")) return null;
                        return tobox;
                    }
                }
            } else {
                // can't determine, just try once more
                return getLowerNeighbor(parent);
            }
        }
    }

    /**
     * Moves the cursor home ("Home" key) to the beginning of the current line if there are breakpoints
     * or to the beginning of the equation if there are not.
     */
    public void moveHome() {

        // clear the selection box if any when moving
        if (eq.haveSelection) eq.root.clearSelection();

        if (eq.breaks.size() == 0) { // no breakpoints, go to the beginning
            if (dbg) System.out.println("In non-linebreaking case, moveHome goes to the start of equation");

            moveEquationHome();
        } else {
            char res = BoxUtilities.getLinebreakChar(box);

            // On this line break character Home does nothing.
            if (res == '\uf385') {                
                return;
            }

             // if we are on newline, then we place x to the next operator to consider it's lspace.
            int lsp = 0;

            if (isNewline(box)) {
                Box sib = (Box)box.getNextSibling();
                if (sib!=null && sib instanceof MO) { // we are next to an operator
                    lsp = ((MO)sib).getLSpace();
                } 
            } 
            
            // if the current cursor box is an operator and previous sibling was
            // newline, we should consider the operator's lspace
            
            else if (box instanceof MO) {
                Box sib = (Box)box.getPreviousSibling();
                if (isNewline(sib)) {
                    lsp = ((MO)box).getLSpace();
                } 
            }

            int i, breakx, x = 0, y = eq.root.getHeight()/2;
            
            // find the most specific breakpoint we are on, and go to it.
            
            for (i = eq.breaks.size()-1; i >= 0; --i) {            
                breakx = Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());                
                
                // even if our cursorbox lies exactly on the break point of
                // the next line, we will still go to the leftmost of the current line
                
                if (((box.absleft + lsp) >= breakx)) {
                    // Home clicks at the x of the first break found from the end that is at or
                    // left of the box. When none is, x stays 0, the start of the first line.
                    x = breakx;
                    break;
                }                                    
            }

            if (dbg) System.out.println("In linebreaking case, moveHome goes to the start of current line");

            // Now use click simulation, and not having to worry about linebreaking
            move(x, y, eq.root);
        }
    }

    /**
     * Moves the cursor to the end ("End" key) of the current line if there are breakpoints
     * or to the end of the equation if there are not.
     */
    public void moveEnd() {

        // clear the selection box if any when moving
        if (eq.haveSelection) eq.root.clearSelection();

        if (eq.breaks.size() == 0) { // no breakpoints, go to the end
            if (dbg) System.out.println("In non-linebreaking case, moveEnd goes to the end of equation");

            moveEquationEnd();
        }
        else { // there are breakpoints, first find the line we are on
            char res = BoxUtilities.getLinebreakChar(box);

            if (res == '\uf385') {
                // We need to find the next line index if existing.

                Vector v = findNewline();

                int idx = 0;

                for (int a = 0; a < v.size() ; a++) {

                    if (((Box)v.elementAt(a)) == box) idx =a ;
                }

                if (idx == v.size()-1) { // already at last line
                    moveEquationEnd();
                    return;
                } else {
                    Box home_tobe = (Box)v.elementAt(idx+1);
                    // When the next newline box starts where the current one does, the line is
                    // empty and End does nothing.
                    if (box.absleft == home_tobe.absleft) return;
                    setBox(home_tobe);
                    // End lands just before the next newline box, at the end of the previous
                    // sibling.
                    moveLeftBetweenBox();
                    return;
                }
            }

            // if we are on newline, then we place x to the next operator to consider it's lspace.
            int lsp = 0;

            if (isNewline(box)) {
                Box sib = (Box)box.getNextSibling();
                if (sib!=null && sib instanceof MO) { // we are next to an operator
                    lsp = ((MO)sib).getLSpace();
                }
            } // if the current cursor box is an operator and previous sibling was
            // newline, we should consider the operator's lspace
            else if (box instanceof MO) {
                Box sib = (Box)box.getPreviousSibling();
                if (isNewline(sib)) {
                    lsp = ((MO)box).getLSpace();
                }
            }

            int i, breakx, x = 0, y = eq.root.getHeight()/2;

            for (i = eq.breaks.size()-1; i >= 0; --i) {
                breakx = Math.abs(((Integer)eq.breaks.elementAt(i)).intValue());

                // If boxabsleft + lsp is >= to breakx then we should consider 
                // this to be the right break point

                if (((box.absleft + lsp) < breakx)) {
                    if (i == 0) {
                        // Before the first break, End clicks one pixel left of that break, less
                        // any operator lspace.
                        x = Math.abs(((Integer)eq.breaks.elementAt(0)).intValue()) - getLinebreakTweak(0) - 1;
                    }
                } else {
                    if (i == eq.breaks.size()-1) {
                        // On the last line End clicks at the last pixel of the root. On other
                        // lines it clicks one pixel before the next break, less its lspace.
                        x = eq.root.getWidth()-1;
                    }
                    else {
                        x = Math.abs(((Integer)eq.breaks.elementAt(i+1)).intValue()) - getLinebreakTweak(i+1) - 1;
                    }
                    break;
                }
            }
            if (dbg) System.out.println("In linebreaking case, moveEnd goes to the end of current line");

            // Now use click simulation, and not having to worry about linebreaking
            move(x, y, eq.root);
        }
    }

    /**
     * Moves the cursor to the home of the equation.
     */
    public void moveEquationHome() {
        // descend to find the first leftmost mrow it contains
        Box tobox = eq.root.getChild(0);

        // Descends through first children until the class is exactly MRow, so MRow subclasses are
        // passed through.
        while (!(tobox.getClass().getName().equals("welmefen.schema.MRow"))) {
            tobox = tobox.getChild(0);
        }

        // The cursor goes to the start of the first child of that row, or to the row itself when
        // it is empty.
        if (tobox.getNumChildren() > 0) tobox=tobox.getChild(0);

        // set the cursor box to the leftmost mrow node
        setBox(tobox, 0);
    }
   /**
     * Moves the cursor to the end of the equation.
     */
   public void moveEquationEnd() {
     // descend to find the last rightmost mrow it contains
     Box tobox = eq.root.getChild(0);

     while (!(tobox.getClass().getName().equals("welmefen.schema.MRow"))) {
        tobox = tobox.getChild(0);
     }

     // The cursor goes to the end of the last child of the first MRow, or to the row itself when
     // it is empty.
     if (tobox.getNumChildren() > 0) tobox=tobox.getChild(tobox.getNumChildren()-1);

     // set the cursor box to the rightmost mrow node
      setBox(tobox);
  }

    /**
     * Assures the cursor is at the right visual position in an
     * equation.
     * <p>
     * Checks and resets the location of a cursor if it fails a sanity check.
     * This method is used to make sure that the location is an insertion point.
     * This location is determined by the boxes surrounding this position.
     */
    public void tunnel() {
        tunnel(false);
    }

    /**
     * Assures the cursor is at the right visual position in an
     * equation.
     * <p>
     * Checks and resets the location of a cursor if it fails a sanity check.
     * This method is used to make sure that the location is an insertion point.
     * This location is determined by the boxes surrounding this position.
     *
     * @param goingLeft Specifies whether the cursor is moving to the left or not.
     */
    public void tunnel(boolean goingLeft) {

        if (dbg) System.out.println("tunnel() into " + box);

        // descend only into non-leaf boxes that have children
        if ((box.type & 2) == 0 && (box.type & 1) == 0 && box.children.size() > 0) {

            // Descends only while neither type bit 1 nor 2 is set and the box has children, taking
            // the last child going left and the first going right.
            if (goingLeft)        
                setBox(box.getChild(box.children.size()-1));
            else 
                setBox(box.getChild(0));

            tunnel(goingLeft);
        }
        else checkTextMode();
    }

    /**
     * When called when the Cursor object is pointing at an mtable construct (mtr
     * is passed to this method) it returns a Box object of the cell above this
     * mtd cell.
     * 
     * @return The <code>Box</code> object above this cell or <code>null</code> if
     * the cursor is in the first row.
     */
    public Box moveMtdUp() {
        if (dbg) System.out.println("entering moveMtdUp");

        MTd m_mtd = (MTd)box.getParent();

        // every row except for the first one will work

        int curRow = m_mtd.getRowIndex();
        int curCol = m_mtd.getColumnIndex();

        if (curRow > 0) {

            // Up from a table cell keeps the column and goes to the previous row. Row 0 yields
            // null.
            return ((MTable)m_mtd.getParent().getParent()).getCellAt(curRow-1,curCol);
        }

        return null;
    }

    /**
     * When called when the Cursor object is pointing at an mtable construct (mtr
     * is passed to this method) it returns a Box object of the cell below this
     * mtd cell.
     * 
     * @return The <code>Box</code> object below this cell or <code>null</code> if
     * the cursor is in the last row.
     */
    public Box moveMtdDown() {
        if (dbg) System.out.println("entering moveMtdDown");

        MTd m_mtd = (MTd)box.getParent();

        MTable m_table = (MTable)m_mtd.getParent().getParent();

        // every row before except for the last one will work

        int curRow = m_mtd.getRowIndex();
        int curCol = m_mtd.getColumnIndex();

        // The row below a spanned cell is rowIndex + rspan. With row 1 and rspan 2 it is row 3,
        // which must exist.
        if (curRow + m_mtd.getCellRspan() < m_table.getNumChildren()) {
            return ((MTable)m_mtd.getParent().getParent()).getCellAt(curRow + m_mtd.getCellRspan(),curCol);
        }

        return null;
    }

    /**
     * When the Cursor object is pointing at an equation, a backspace will delete
     * an object or a character, or remove a selection, depending on what the
     * cursor box points at and what the User's choice was.
     * 
     * @return true if deleted successful
     */
    public boolean backSpace() {

        if (dbg) System.out.println("\nbackSpace cursor starts on box " + box + " at_begin=" + at_begin + " in_box=" + in_box);


        // cutSelected runs first, so any selection is removed as a whole before a character is
        // deleted.
        Box selected = eq.root.cutSelected();

        if (dbg) System.out.println("backspace got " + selected + " from cutSelected()");

        if (selected==null) {

            if (at_begin )
                return false; // can't backspace if we are at begin and no selection
            else {
                // A box holding more than one datum loses the datum left of the cursor. A box with
                // one datum or none is deleted as a whole below.
                if (box.getDataLength() > 1) { // has something inside the box

                    if (dbg) {
                        System.out.println("pre del In position " + in_box + " of " + box.getDataLength()
                         + ", in a box: " + box.getClass().getName());
                   }
                   if (in_box < 1) {
                        return false;
               	   }                
                   // Deleting at the end of an MText switches it into text mode first.
                   if (box instanceof MText 
                       && in_box==box.getDataLength()) 
                      ((MText)box).setTextMode(true);
               	
                   box.removeData(in_box-1);
	                in_box--;

	                if (dbg) {
                        System.out.println("post del In position " + in_box + " of " + box.getDataLength()
                         + ", in a box: " + box.getClass().getName());
                   }

                    // When the deletion leaves the cursor at position 0, it moves left so it sits
                    // at the end of the previous box.
                    if (in_box == 0) {
                        moveLeft();
                    }

                    return true;
                } else if (box.getNumChildren() > 0) {
                    // A container is only highlighted on the first backspace; the next backspace
                    // deletes the selection.
                    highlight(box);
                    eq.redraw();
                    eq.repaint();
                    return true;
                } else return deleteBox();
            }
        } 
        
        else { // something has been selected
            return deleteBox(selected);
           }
    } // end of backspace()

    /**
     * Deletes the contents of the cursor box of the equation under the "<Delete>"
     * key.
     * 
     * @return true if deleted successful
     */
    public boolean delete() {

        if (dbg) System.out.println("\ndelete cursor starts on box " + box + " at_begin=" + at_begin + " in_box=" + in_box);

        Box selected = eq.root.cutSelected();

        if (selected==null) { // no highlight selected

            // in the middle of a string
            if (box != null && box.removeData(in_box)) {

                if (dbg) System.out.println("deleted datum b.dl=" + box.getDataLength() + " in_box=" + in_box + " box=" + box + " b.nc=" + box.getNumChildren());

                // Once its last datum is removed, an empty leaf is removed from the tree.
                if (box.getDataLength() == 0 && in_box ==0 && box.getNumChildren() ==0) {

                    if (dbg) System.out.println("and then removing box");

                    boolean ret = deleteBox();

                    if (!ret) return ret;

                    in_box=0;
                }

                if (dbg) System.out.println("returning after datum delete");

                return true;
            } else {
                // At the end of the data, delete acts on the next sibling: it highlights a
                // container, or moves right and backspaces a leaf.
                if (box.getBoxID() < box.getParent().getNumChildren()-1) {

                    Box nextEndBox = box.getParent().getChild(box.getBoxID()+1);

                    if (dbg) System.out.println("next box delete:" + nextEndBox);

                    if (nextEndBox.getNumChildren() > 0) {
                        highlight(nextEndBox);
                        eq.redraw();
                        eq.repaint();
                        return true;
                    } else {
                        if (dbg) System.out.println("moveRight and backSpace");
                        moveRight();
                        return backSpace();
                    }
                } else { // at the end of the box
                    return false;
                }
            }
        } 

        else { // something has been selected
            return deleteBox(selected);
        }
    }

    /**
     * Deletes the cursor box of the equation.
     * 
     * @return true if deleted successful
     */
    public boolean deleteBox() {

        return deleteBox(null);
    }

    /**
     * Deletes the given box, or the cursor box if <code>null</code>, and resets the cursor.
     *
     * @param selected The box that was removed, or <code>null</code>.
     * @return true if deleted successful
     */
        public boolean deleteBox(Box selected) {

        // With no box given, the cursor box is detached from its parent and that box becomes the
        // one handled.
        if (selected == null) {
            if (box==null) {
                return false;
            } else if (box.getParent()==null) {
                return false;
            } else {
                selected = box.getParent().removeChildAt(box.getBoxID());
                }
            }

            // do delete action and reset cursor box

            eq.removeAllTemplates(selected);

            // Templates inside the removed box are dropped, then any templates the parent now
            // needs are inserted. When one is inserted, it becomes the cursor box.
            Box t1 = eq.insertNecessaryTemplates(selected);

            // A newline box left as the parent's first child after a first child is removed is
            // also removed, so no line starts empty.
            if (selected.getParent() != null && selected.getBoxID()==0
               && isNewline(selected.getParent().getChild(0))) {
              selected.getParent().removeChildAt(0);
            }

            if (t1 == null) { // could not insert a template

                if (selected.getParent() instanceof MTable) {

                    // When a removed table is restored through its saved cursor row and column,
                    // both are clamped to the parent's size. The cut flags record a clamp: a saved
                    // row 5 in a 3-row table becomes row 2, and cutLastRow is set.
                    int t = ((MTable)selected).savedCursorTop;
                    int l = ((MTable)selected).savedCursorLeft;

                    cutLastRow = false;
                    cutLastCol = false;

                    //decide which mtd to get to, taking into account rspan colspan
                    if (t > selected.getParent().getNumChildren()-1) {
                        t = selected.getParent().getNumChildren()-1;
                        cutLastRow = true;
                    }

                    if (l > selected.getParent().getChild(t).getNumChildren()-1) {
                        l = selected.getParent().getChild(t).getNumChildren()-1;
                        cutLastCol = true;
                    }
                    t1 = selected.getParent().getChild(t).getChild(l).getChild(0);

                } else {
                    // Otherwise the cursor goes to the end of the previous sibling of the removed
                    // box.
                    t1 = selected.getParent().getChild(selected.box_id - 1);
                    at_begin = false;
                }
            }

            // Falls back to the box now at the removed index, then to the parent itself.
            if (t1==null) t1 = selected.getParent().getChild(selected.box_id);
            if (t1 == null) t1 = selected.getParent();
            setBox(t1);

            // mergeBoxes runs after the cursor box is chosen, so the cursor already points at a
            // box that stays in the tree.
            eq.mergeBoxes();

            // If the first child was removed, the cursor rests at the start of its new box.
            if (selected.box_id ==0) {
                in_box =0;
                at_begin = true;
            }

            eq.root.clearSelection();

            return true;      
    }

    /**
     * This routine sets the MathML attribute, highlight/reverse video,
     * to true for the box and its children.
     * 
     * @param box The box that is being highlighted.
     **/
    public void highlight(Box box) {

        int u = box.absleft;
        int v = u + box.getWidth();

        // The selection bounds only ever widen here. A box becomes leftmost or rightmost when its
        // absolute extent passes the current bound.
        eq.haveSelection = true;
        box.setReverseVideo(true);

        // modify the leftmost and rightmost if needed
        if (eq.leftmostSelection == null || u < eq.leftmostSelection.absleft)
            eq.leftmostSelection = box;

        if (eq.rightmostSelection == null || v > eq.rightmostSelection.absleft + eq.rightmostSelection.getWidth())
            eq.rightmostSelection = box;

        // For an MAction of type 2 outside edit mode, only the active child is highlighted, not
        // every child.
        if (box instanceof MAction &&
            ((MAction)box).type == 2 &&
            !((MAction)box).getEditMode()) {
            highlight(((MAction)box).getActiveChild());
            return;
        }

        // recusively highlight children
        for (int i=0;i< box.getNumDisplayChildren();i++) {
            highlight(box.getChild(i));
        }
    }

    /**
     * Calculates the bounding rectangle of two boxes.
     * @param box first box
     * @param box2 second box
     */
    private Rectangle findRect(Box box, Box box2) {
        // The union of two boxes' extents. Boxes at x 10 width 20 and x 25 width 30 give x 10
        // width 45.
        int u1 = (box.absleft < box2.absleft) ? box.absleft : box2.absleft;
        int u2 = (box.absleft + box.width > box2.absleft + box2.width)
                ? (box.absleft + box.width) : (box2.absleft + box2.width);
        int v1 = (box.abstop < box2.abstop) ? box.abstop : box2.abstop;
        int v2 = (box.abstop + box.height > box2.abstop + box2.height)
                ? (box.abstop + box.height) : (box2.abstop + box2.height);

        return new Rectangle(u1, v1, u2-u1, v2-v1);

    }

    /**
     * Resets the highlight/reverse video of a box at the edge of the selection
     * and updates the selection bounds.
     * 
     * @param box A <code>Box</code> of the equation.
     */
    private void unHighlight(Box box) {

        if (box == eq.root) {
            box.clearSelection();
            return;
        }

        // Removing the only selected box ends the selection. Removing an edge box moves that edge
        // one sibling inward.
        if (eq.leftmostSelection == eq.rightmostSelection && box == eq.leftmostSelection) {
            clearSelection(box); // clear highlighting of this box and children
            eq.haveSelection = false;
            eq.leftmostSelection = null;
            eq.rightmostSelection = null;
        } else if (box == eq.leftmostSelection) {
            clearSelection(box); // clear highlighting of this box and children
            eq.leftmostSelection = box.getParent().getChild(box.getBoxID()+1);
        } else if (box == eq.rightmostSelection) {
           clearSelection(box); // clear highlighting of this box and children
            eq.rightmostSelection = box.getParent().getChild(box.getBoxID()-1);
        }
    }

    /**
     * Recursive method that resets he boxes' MathML attribute, highlight/reverse video,
     * back to false. 
     *
     * @param box A <code>Box</code> of the equation starting locations.
     */
    private void clearSelection(Box box) {

        box.setReverseVideo(false);
        // recusively clear children
        for (int i=0;i< box.getNumDisplayChildren();i++) {
            clearSelection(box.getChild(i));
        }
   }

    /**
     * This is used by various parts of the software to find if incomplete rows/cols
     * of a <code>MTable</code> are in selections.
     * @return Tests whether the last row was cut.
     */
    public boolean cutLastRow() {
        return cutLastRow;
    }

    /**
     * This is used by various parts of the software to find if incomplete rows/cols
     * of a <code>MTable</code> are in selections.
     * @return Tests whether the last column was cut.
     */
    public boolean cutLastCol() {
        return cutLastCol;
    }

    /**
     * Called by the <code>Blinker</code> to repaint/blink the cursor in the equation.
     * 
     * @param g A <code>Graphics</code> object of the equation.
     */
    public synchronized void paint(Graphics g) {
        // paint, select, repaint and destroy share the cursor's lock, so a Blinker paint does not
        // run in the middle of another of these calls.
        paint(g, false);
    }

    /**
     * Called by the <code>Blinker</code> or when a repaint is needed for the cursor in the equation.
     * 
     * @param g A <code>Graphics</code> object of the equation.
     * @param fromBlinker A boolean for if the paint was called from the blinker.
     */
    public synchronized void paint(Graphics g, boolean fromBlinker) {

        // dont' draw the blinking cursor if we have highlighted selections
        if (eq.haveSelection) return;

        if (dbg) {
            System.out.println("\n--------");
            System.out.println("painting cursor box=" + box + "  fromBlinker=" + fromBlinker);
            System.out.println("at_begin=" + at_begin);
            System.out.println("eq=" + eq);
        }

        if (dbg) {
            System.out.println("box=" + box
            + " previous=" + box.getPreviousSibling() + " next=" + box.getNextSibling());
            System.out.println("number of breaks: " + eq.breaks.size());

            for (int q = 0; q < eq.breaks.size(); q++) {
                System.out.println("break " + (q+1) + " :" + eq.breaks.elementAt(q));
            }
        }

        int w = box.getWidth();
        Box parent = box.getParent();
        int u = box.absleft;
        int ofx = eq.canvas_xoff + eq.padding;
        int ofy = eq.canvas_yoff + eq.padding;

        // The vertical distance between wrapped lines is the full root height plus 5 pixels,
        // because every line is laid out in one row of root height.
        int linePitch = 5 + eq.root.getHeight();

        int in_offset = 0;

        // for linebreaking, find the break that the parent should end at
        // and draw it at the correct y offset
        int parnow = -1;
        boolean renderParent = true;

        if (eq.breaks.size()>0 && isNewline(box)) {
            Vector v = findNewline();
            int lineindex = 0;
            for (int a = 0; a<v.size(); a++) {
                if (((Box)v.elementAt(a))==box) {
                    lineindex = a;
                    break;
                }
            }

            Integer integer1 = (Integer)eq.breaks.elementAt(lineindex);
            int b = Math.abs(integer1.intValue());
            int ind = 0;
            // alter the offset by the indent if it is relative and positive
            if (integer1.intValue()>0) ind = eq.indent;
            // Shifts the drawing left by the break position so the wrapped line starts at the left
            // margin, plus the indent when the break value is positive. With break 200, indent 20
            // and a box at absleft 250, the box is drawn 70 right of canvas offset plus padding.
            ofx = eq.canvas_xoff + eq.padding + ind - b;
            // Each line below the first is drawn one linePitch lower, so the box after the second
            // newline box is drawn two pitches down.
            ofy += (lineindex+1)*linePitch;

            // figure out if the parent has other children on the line
            if (lineindex == v.size() -1) {
                // 100000 is a bound beyond any break, so the outline of the parent on the last
                // line is never cut.
                parnow = 100000;
            } else {
                parnow = Math.abs(((Integer)eq.breaks.elementAt(lineindex+1)).intValue());
            }

            renderParent = false;
        } else {

            // In this loop parnow ends as the first break that is not before the box, which is
            // where the box's line ends. If every break is before the box, first stays true and
            // parnow becomes 100000, so the parent outline is not cut.
            boolean first = true;
            int linenumber, valg;
            for (linenumber=0; linenumber < eq.breaks.size() && first == true; linenumber++) {
                Integer integer2 = (Integer)eq.breaks.elementAt(linenumber);
                int a = 0, ind = 0;
                if (integer2.intValue() < 0) {
                    // negative = always absolute and less than the absleft of the equation
                    a = -integer2.intValue();
                    ind = 0;
                } else {
                    a = integer2.intValue();
                    ind = eq.indent;
                }

                // calculate where the parent wraps
                if (first) {
                    parnow = a;
                    first = false;
                }

                if (dbg) System.out.println("looking at break[" + linenumber + "]=" + a + " absleft=" + u);

   // find the operator lspace for juxtaposition consideration if we are consider linebreaking of operators
                                
                valg = 0;
                
                // If the next sibling is an operator, its lspace counts, so a box that sits just
                // left of a wrapped operator is placed on the operator's line.
                if (parent !=null && box.getBoxID() < parent.getNumChildren()-1)   {
                    
                    Box sib = parent.getChild(box.getBoxID()+1);
                    
                    if ( sib instanceof MO) {
                        valg = ((MO)sib).getLSpace();
                    }                    
                }
                
                if (box instanceof MO && valg==0) {
                    valg = ((MO)box).getLSpace();                    
                }
                
                // if we wrap before the current box, or we are the box, do this
                if (a <= u + valg || a < u+w) {
                    // For each break at or before the box, or inside it, the x offset is reset to
                    // that break and one more linePitch is added to y.
                    ofx = eq.canvas_xoff + eq.padding + ind - a;
                    ofy += linePitch;
                    first = true;
                }
            }

            if (first) parnow = 100000;

            // if one line or we hit the end, don't render parent box
            if (eq.breaks.size()==1 && first) renderParent = false;
            // or if we are at last line
            if (linenumber> 1) renderParent = false;
        }

        // identifiers and numbers use the data width at the cursor position
        if ((box instanceof MI || box instanceof MN)) {
            // For MI and MN the cursor x is the width of the first in_box characters. Other boxes
            // put the cursor at the left edge, or at the right edge unless at_begin.
            in_offset = box.getDataWidth(in_box);
        } else if (!at_begin) {
            in_offset = w;
        }

        // need to do special MFrac selection handling
        // use the height of the parent if we are not
        //  specifying a height for this element
        int ht, yc;

        // Most boxes take the cursor height from the parent, so the cursor spans the whole row.
        // Kind 4 boxes, MFrac and MTr use their own height, and so does a child of an MFrac that
        // has syntax info.
        if (box.kind != 4 &&
            !(box instanceof MFrac) &&
            !(box instanceof MTr)) {
            if (parent instanceof MFrac && box.getSyntaxInfo() != null) {
                ht = box.getHeight();
                yc = box.abstop;
            } else {
                ht = parent.getHeight();
                yc = parent.abstop;
            }
        } else {
            ht = box.getHeight();
            yc = box.abstop;
        }

        // use error bar length for empty boxes
        if (ht < 1) {
            // A box with no height gets a cursor of x-height plus 2, raised by that amount so it
            // sits above the baseline.
            ht = box.getXHeight()+2;
            yc = yc - ht;
        }

        // generate a moved event if the cursor moved.
        Rectangle r = new Rectangle(u + in_offset + ofx  -1, yc + ofy, 2, ht);

        // Listeners hear only about real moves: the event fires when the rectangle differs from
        // the one of the previous paint. cursorLoc is null on the first paint, so the first paint
        // always fires.
        if (clListeners != null && clListeners.size() > 0 && !r.equals(cursorLoc)) {
            synchronized (clListeners) {
                for (int b = 0; b < clListeners.size(); b++) {
                    CursorLocationListener cll = (CursorLocationListener) clListeners.elementAt(b);
                    cll.cursorLocationChanged(new CursorLocationEvent(this, r));
                }
            }
        }

        cursorLoc = r;

        if (dbg) System.out.println("absleft=" + u + " in_offset=" + in_offset + " ofx=" + ofx);
        if (dbg) System.out.println("drawing cursor at" + (u + in_offset + ofx) + ", " + (yc + ofy) + ", " + (u + in_offset + ofx) +", " + (yc + ht + ofy));

        // modify the cursor color based on where we are
        if (fromBlinker && blink) g.setColor(Color.lightGray);
        else g.setColor(pickGoodColor());

        // draw a cursor that is 2 pixels wide which is interpreted as
        // a line whose center is at in_offset + ofx()
        g.drawLine(u + in_offset + ofx - 1, yc + ofy, u + in_offset + ofx - 1, yc + ht + ofy);
        // The two adjacent vertical lines make a cursor 2 pixels wide, at x-1 and x.
        g.drawLine(u + in_offset + ofx, yc + ofy, u + in_offset + ofx, yc + ht + ofy);

        // In MText text mode, short horizontal bars above and below the cursor mark the text-mode
        // state.
        if (box instanceof MText && ((MText)box).isTextMode()) {
            g.drawLine(u + in_offset + ofx - 3, yc + ofy, u + in_offset + ofx + 2, yc + ofy);
            g.drawLine(u + in_offset + ofx - 3, yc + ofy-1, u + in_offset + ofx + 2, yc + ofy-1);
            g.drawLine(u + in_offset + ofx - 3, yc + ht + ofy, u + in_offset + ofx + 2, yc + ht + ofy);
            g.drawLine(u + in_offset + ofx - 3, yc + ht + ofy + 1, u + in_offset + ofx + 2, yc + ht + ofy + 1);
        } else {
            // For kind 1 and 2 boxes a double underline is drawn only while the cursor is strictly
            // inside the data, not at either end.
            if (box.kind == 1 && in_box < box.getDataLength() && in_box > 0
                || box.kind == 2 && in_box < box.getDataLength() && in_box > 0) {
                // if we are editing a number or mi, draw a line underneath it
                g.drawLine(u + ofx, yc + ht + ofy, u + w + ofx, yc + ht + ofy);
                g.drawLine(u + ofx, yc + ht + ofy+1, u + w + ofx, yc + ht + ofy+1);
            }
        }

        // The parent outline is drawn in XOR mode, and a second identical draw erases it. Blinker
        // paints skip the outline so each blink does not toggle it.
        if (parent != null && parent.getSyntaxInfo() == null && !fromBlinker) {
            g.setXORMode(Color.lightGray);
            g.setColor(Color.white);
            
            if (dbg) {
                System.out.println("\n***********************");
                System.out.println("drawing outline for " + box);
                System.out.println("Its parent is " + parent);
                System.out.println("Its EEquation is " + eq);
            }

            int pofx = parent.absleft + ofx;
            int pofy = parent.abstop + ofy;

            // Check if its parent spans two lines
            // When parent splits two lines, draw a line on the right edge and possibly adjust x by 1
            int i;
            int adjustx =  0;
            boolean hitbreak = false;

            for (int a=0; a<eq.breaks.size(); a++) {
                int b = Math.abs(((Integer)eq.breaks.elementAt(a)).intValue());
                if (parent.absleft < b && (parent.absleft + parent.getWidth()) >= b) {
                    hitbreak = true;
                    break;
                }
            }

            // If it renders parent on a single line, and spans two lines, do stuff with adjust
            if (renderParent==false && hitbreak && pofx > 0) {
                // When a parent that spans a break is drawn on a later line, the rectangle is
                // stretched so its left side starts at x = -1, off the canvas. With pofx 30 the
                // rectangle starts at -1 and is widened by 31.
                adjustx = pofx + 1;
            }

            // A parent that runs past the end of its line, parnow, is clipped at that break. The
            // extra vertical line marks the cut edge.
            if ( (parent.absleft + parent.getWidth()) > parnow) {
                i = parnow - parent.absleft;

                g.drawRect( pofx - adjustx, pofy, i + adjustx, parent.getHeight());
                g.drawLine( pofx + i, pofy, pofx + i, pofy + parent.getHeight());

            }
            else {
                i = parent.getWidth();
                g.drawRect( pofx - adjustx, pofy, i + adjustx, parent.getHeight());
            }
        }
    }

    /**
     * Helper function to pick the right color for the cursor box.
     */
    private Color pickGoodColor() {

        Color c = box.getBG();
        Color f = box.getFG();

        // An unfocused cursor is always dark gray, whatever the colors around it.
        if (!focus) return Color.darkGray;

        // With no background or foreground set, the cursor is red.
        if (c==null || f == null) return Color.red; // by defauult, use red

        int br = c.getRed();
        int fr = f.getRed();
        int bg = c.getGreen();
        int fg = f.getGreen();
        int bb = c.getBlue();
        int fb = f.getBlue();

        // A color counts as strongly red when red is over 200 and green and blue are under 100.
        // Strongly blue is defined the same way. The cursor avoids the strong color in use: blue,
        // or green when the other color is strongly blue.
        boolean bgRed = br > 200 && bg < 100 && bb < 100;
        boolean fgRed = fr > 200 && fg < 100 && fb < 100;
        boolean bgBlue = bb > 200 && br < 100 && bg < 100;
        boolean fgBlue = fb > 200 && fr < 100 && fg < 100;

        if (bgRed) {
            if (fgBlue) {
                return Color.green;
            } else {
                return Color.blue;
            }
        } else if (fgRed) {
            if (bgBlue) {
                return Color.green;
            } else {
                return Color.blue;
            }
        }

        return Color.red; // by default, use red
    }

    /**
     * This method tells the Cursor object that it has lost focus.
     */
    public void lostFocus() {
        this.focus = false;
    }

    /**
     * This method tells the Cursor object that it has gained focus.
     */
    public void gotFocus() {
        this.focus = true;
    }

    /**
     * A method to return the tag of the cursor box in string form.
     */
    public String toString() {
        return box.makeHead() + "</" + box.makeTag() + ">";
    }

    /**
     * Checks to make sure that the parent of the cursor box is an insertion point.
     */
    private boolean isValidInsertionPoint(Box b) {
        // An insertion point is any box whose parent is an MRow or MTd, including their
        // subclasses. Every movement loop runs until this holds.
        return ( b.getParent() instanceof MRow || b.getParent() instanceof MTd);
    }

    /**
     * This method checks for special text mode templates.
     */
    private void checkTextMode() {

        // Does nothing until setEEquation has been called.
        if (eq == null) return;

        if (box instanceof Template) { 
            eq.setTextMode(2);
            eq.setCurrentTemplate((Template)box);
        } else {
            eq.setTextMode(1);
        }

        if (box instanceof MText) {
            // An MText at position 0 with data leaves text mode. Inside the data, or after a
            // single datum, it enters text mode. Elsewhere the mode is left as it is.
            if (in_box == 0 && box.getDataLength() >0) {
                ((MText)box).setTextMode(false);
            } else if (in_box < box.getDataLength() || (box.getDataLength() ==1 && in_box ==1)) {
                ((MText)box).setTextMode(true);
            }
        }
    }

    /**
     * Checks to see if the current position is in a <code>Templates.PlaceHolder</code>
     * value and may change the position of the cursor to correct its position.
     * 
     * @return true if check is performed
     */
    private boolean checkPlaceHolder(boolean goingLeft) {

        // Moves the cursor off child positions that are not resting places in scripts, fractions
        // and roots. It returns true only when it has already left the parent; otherwise it may
        // switch to a sibling at newid.
        int newid = box.getBoxID();
        boolean retVal = false;
        String parclass = box.getParent().getClass().getName();

        if (parclass.equals("welmefen.schema.MSup")) {
            if (newid == 1) {
                if (dbg) System.out.println("doing msup correction ");

                if (goingLeft) {
                    newid--;
                } else {
                    newid++;
                }
            }
        } else if (parclass.equals("welmefen.schema.MOver")) { 
            if (dbg) System.out.println("doing mover correction ");
            if (newid >= 1 && !goingLeft) {
                // retVal is still false here, so this leaves to the right.
                leave(retVal);
                return true;
            }
            if (goingLeft) {
                if (newid == 1) {
                    leave(goingLeft);
                    return true;
                } else if (newid == 2) newid = 0;
            }
        } else if (parclass.equals("welmefen.schema.MSub")) {
            if (newid == 2) {
                if (dbg) System.out.println("doing msub correction");
                if (goingLeft) {
                   newid--;                 
                }
                else {
                   leave(goingLeft);
                   return true;
                }
            }
        } else if (parclass.equals("welmefen.schema.MUnder")) {   // munder insertion point
            if (dbg) System.out.println("doing munder correction newid=" + newid);
            if (newid >= 1 && !goingLeft) {
                if (dbg) System.out.println("leaving...");
                leave(retVal);
                return true;
            }
            if (goingLeft && newid == 2) {
                newid = 0;
            }
        } else if (parclass.equals("welmefen.schema.MSubsup")) {   // msubsup insertion point
            if (dbg) System.out.println("doing MSubsup superscript correction");

            if (box.getBoxID() == 1) {
                if (goingLeft) {
                    newid--;
                } else {
                    newid++;
                }
            } else if (box.getBoxID() == 2 && !goingLeft) {
                leave(goingLeft);
                return true;
            }
        } else if (parclass.equals("welmefen.schema.MUnderover")) {
            if (dbg) System.out.println("doing Underover correction ");
            if (box.getBoxID() >= 1 && goingLeft) {
                newid = 0;
            } else if (box.getBoxID() >= 1 && !goingLeft) {
                leave(goingLeft);
                return true;
            }
        } else if  (parclass.equals("welmefen.schema.MSqrt")) { // msqrt insertion point
            if (dbg) System.out.println("doing msqrt correction ");
            if (box.getBoxID() == 1) {
                if (!goingLeft) {
                    leave(goingLeft);
                    return true;
                } else {
                    newid--;
                }
            }

            // -------------------
            //  Other Insertion Points
            // -------------------
        } else if (parclass.equals("welmefen.schema.MRoot")) { // root insertion point
            if (dbg) System.out.println("doing mroot correction ");
            if (goingLeft) {
                if (box.getBoxID() == 1) newid = 0;
            } else {
                if (box.getBoxID() == 1 && !goingLeft) {
                    leave(false);
                    return true;
                }
            }
        } else if  (box.getParent() instanceof MFrac) { // mfrac insertion point
            if (dbg) System.out.println("doing mfrac correction ");

            MFrac frac = (MFrac)box.getParent();

            if (box.getBoxID() == 1 && goingLeft && !frac.isBevelled()) {
                newid--;
            } else if (box.getBoxID() == 1 && !goingLeft) {
                leave(false);
                return true;
            }
        }

        // A changed index moves the cursor to the end of that sibling.
        if (newid != box.getBoxID()) {
            setBox(box.getParent().getChild(newid));
        }
        return false;
    } // close checkPlaceholder

   /**
     * Call this method when the cursor will no longer be used and need to be garbage collected.
     */
    public synchronized void destroy() {
        // After destroy, clListeners is null, so no listener may be added or removed. paint skips
        // the null list.
        if (clListeners != null && !clListeners.isEmpty()) clListeners.removeAllElements();
        clListeners = null;
        attributeList = null;
        attributeMap = null;
        children = null;
    }

    /**
     * Determines if the cursor box is at the end.
     * 
     * @return true if the the cursor position location is at the end of the equation
     */
    public boolean isAtEnd() {
        // descend to find the last rightmost mrow it contains
        Box tobox = eq.root.getChild(0);
        
        while (!(tobox.getClass().getName().equals("welmefen.schema.MRow"))) {
            tobox = tobox.getChild(0);
        }
        
        if (tobox.getNumChildren() > 0) {
            tobox = tobox.getChild(tobox.getNumChildren()-1);
        }
        
        // At the end means at the end of the last child of the first MRow reached through first
        // children.
        if (box == tobox && !at_begin) {
            return true;
        }
        
        return false;
    }

    /**
     * Determines if the cursor box is at the beginning.
     * 
     * @return true if the the cursor position location is at the begging of the equation
     */
    public boolean isAtHome() {
        Box tobox = eq.root.getChild(0);
        
        if (tobox.getNumChildren() > 0) {
            tobox = tobox.getChild(0);
        }        
        
        // Any box directly under root also counts as home.
        if ((box == tobox && at_begin) || box.getParent() == eq.root) {
            return true;
        }
        
        return false;
    }

    /**
     * Finds all of the linebreak points as Boxes for an equation.
     * 
     * @return A vector of <code>Box</code>es.
     */
    public Vector findNewline() {
        // Returns null when there are no breaks. Callers here use it only once breaks exist.
        if (eq.breaks.size() == 0) {
            return null;
        }

        Vector v = new Vector();
        addNewlineRecursive(eq.root, v);
        return v;
    }

    /**
     * Sets the position of the equation cursor when we select a
     * linebreak position.
     * 
     * @param nl The integer value of the linebreak position.
     */
    public void setNewlineIndex(int nl) {
        Vector v = findNewline();
         
        // nl must be a valid index into the list of newline boxes.
        Box b = (Box)v.elementAt(nl);
        
        setBox(b);
    }

    /**
     * Adjusts for an equation that has a MO tag with an lspace attribute near a linebreak.
     * 
     * @param i The position where the tweak will occur.
     */
    public int getLinebreakTweak(int i) {

        // The newline boxes are collected again on every call, in document order.
        Vector v = new Vector();
        
        addNewlineRecursive(eq.root, v);
        
        Box b;
        
        if (i >=0 && i <= v.size()-1) {
            b = (Box)v.elementAt(i);
            
            Box s = (Box)b.getNextSibling();
            
            // The tweak is the lspace of an operator right after the i-th newline box. It is 0
            // when there is none or when i is out of range.
            if (s != null && s instanceof MO) {
                return ((MO)s).getLSpace();
            } else {
                return 0;
            }
        } else {
            return 0;
        }                            
    }

    /**
     * Finds the linebreak points in the equation and adds them to a vector.
     * 
     * @param b A <code>Box</code> of the equation part.
     * @param v The <code>Vector</code> of positions for returning results.
     */
    private void addNewlineRecursive(Box b, Vector v) {
        if (isNewline(b)) v.addElement(b);
        
        for (int i = 0; i < b.getNumChildren(); i++) {
            addNewlineRecursive(b.getChild(i), v);
        }
    }

    /**
     * Finds where there is a newline in the equation.
     * @return Tests if there is a newline in the equation.
     */
    private boolean isNewline(Box b) {
        if (b == null) {
            return false;
        }
        
        // A newline box is an MText whose adata is "&NewLine;", or an MSpace whose attribute with
        // key 73 is "newline" or "indentingnewline".
        if (
            (b instanceof MText 
             && b.adata.equals("&NewLine;"))
            || 
            (b instanceof MSpace 
             && b.getAttributeByKey((short) 73) != null 
             && (b.getAttributeByKey((short) 73).equals("newline") 
                 || b.getAttributeByKey((short) 73).equals("indentingnewline")))
           ) { 
            return true;
        } else {
            return false;
        }                       
    }

    /**
     * Repaints the cursor.
     * 
     * @param b2 the blink state of the cursor
     */
    public synchronized void repaint(boolean b2) {
        // Blinker repaints are ignored while the cursor has no focus.
        if (focus == true) {
            blink = b2;
            paint(eq.getGraphics(), true);
        }
    }

    /**
     * Tests to see if the cursor is in focus.
     * @return Tests if the cursor is in focus and drawn in do focus colors.
     */
    public boolean isCursorFocused() {
        return focus;
    }
}
