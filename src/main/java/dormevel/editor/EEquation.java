/*
 * Adds editing to the equation display: a cursor, a list of Template boxes reached with Tab,
 * insertion of boxes next to the cursor, rubber-band highlighting, and one level of undo.
 * InsertBox picks a parent from the cursor and atTop, wraps the new box in MTr/MTd when the parent
 * is a table or row, and places it according to text_mode. redraw lays out the root, paints it and
 * then the cursor into the offscreen image my_face, and paint copies that image to the screen.
 * storeUndoInfo snapshots a copy of the tree with the cursor and templates mapped into it. undo
 * swaps that snapshot back in, but only after storeUndoInfo has run at least once.
 */
package dormevel.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

import dormevel.action.ActionHandler;
import dormevel.app.Equation;
import dormevel.app.Handler;
import dormevel.schema.Box;
import dormevel.schema.MTd;
import dormevel.schema.MTr;
import dormevel.util.OutputHandler;

/****************************************************************************
 * <br>Purpose:    Editable version of dormevel.app.Equation
 * <br>
 ****************************************************************************/
public class EEquation extends Equation {

    /**
     * Offscreen image that the redraw methods paint into and paint copies to the screen; it is
     * replaced on every redraw.
     */
    Image my_face = null;
    /**
     * Graphics of my_face, used only during a redraw and disposed at the end of it.
     */
    Graphics my_graphics = null;
    public ActionHandler ah = new ActionHandler(this);
    public Vector hilighted_boxes = new Vector();
    /**
     * When true, mouse down records the drag start, drags highlight the boxes inside the
     * rectangle, and a ctrl-click prints the selection to oh.
     */
    public boolean allow_cut = false;
    public boolean cutstart = false;
    public boolean cutend = false;
    /**
     * Set by hilight whenever a box's reverse video flips, so handleEvent redraws after a drag
     * only if the highlight actually changed.
     */
    public boolean hilight_change = false;
    public boolean drag_check = true;
    /**
     * Drag start point, recorded on mouse down only when cutting is allowed.
     */
    public int cutstartx = 0;
    public int cutstarty = 0;
    /**
     * Latest drag point, updated on every drag event.
     */
    public int cutendx = 0;
    public int cutendy = 0;
    /**
     * Normalized drag rectangle that hilight tests boxes against, with left <= right and top <=
     * bottom; a drag from (50,40) to (10,70) gives left 10, right 50, top 40, bottom 70.
     */
    public int rectleft = 0;
    public int rectright = 0;
    public int recttop = 0;
    public int rectbottom = 0;
    public OutputHandler oh = null;
    /**
     * Box painted after the root so it lies on top of everything; setCursor points it at the
     * cursor.
     */
    private Box post_paint_box;

    /**
     * Per-type bounds on child counts, keyed by the fully qualified class name, so a key must
     * match getClass().getName() exactly.
     */
    static public Hashtable minChildren = new Hashtable();
    static public Hashtable maxChildren = new Hashtable();

    /**
     * The two values of text_mode that InsertBox distinguishes; any other value makes InsertBox
     * place nothing.
     */
    public final static int INSERT_MODE = 1;
    public final static int OVERWRITE_MODE = 2;

    /**
     * X position that both redraw methods give the root through setLeft.
     */
    public int leftMargin = 2;
    /**
     * When true, getMinimumSize and therefore getPreferredSize report min_width by min_height
     * instead of the root's laid-out size.
     */
    public boolean fixed_size = false;

    /**
     * Lower bounds that redraw applies to the parent's size when this component has no size yet.
     */
    public int min_width = 300;
    public int min_height = 100;

    public Cursor cursor;

    static {
        minChildren.put("dormevel.schema.MI", new Integer(1));
        minChildren.put("dormevel.schema.MN", new Integer(1));
        minChildren.put("dormevel.schema.MO", new Integer(1));
        minChildren.put("dormevel.schema.MText", new Integer(1));
        minChildren.put("dormevel.schema.MS", new Integer(1));
        minChildren.put("dormevel.schema.MFrac", new Integer(2));
        minChildren.put("dormevel.schema.MSqrt", new Integer(1));
        minChildren.put("dormevel.schema.MRoot", new Integer(2));
        minChildren.put("dormevel.schema.MRow", new Integer(1));
        minChildren.put("dormevel.schema.MStyle", new Integer(1));
        minChildren.put("dormevel.schema.MError", new Integer(1));
        minChildren.put("dormevel.schema.MPhantom", new Integer(1));
        minChildren.put("dormevel.schema.MFenced", new Integer(1));
        minChildren.put("dormevel.schema.MSub", new Integer(3));
        minChildren.put("dormevel.schema.MSup", new Integer(3));
        minChildren.put("dormevel.schema.MSubsup", new Integer(3));
        minChildren.put("dormevel.schema.MUnder", new Integer(3));
        minChildren.put("dormevel.schema.MOver", new Integer(3));
        minChildren.put("dormevel.schema.MUnderover", new Integer(3));
        minChildren.put("dormevel.schema.MMultiscripts", new Integer(1));
        minChildren.put("dormevel.schema.Box", new Integer(1)); //box and mtable are a special case...
        minChildren.put("dormevel.schema.MTable", new Integer(0));
        minChildren.put("dormevel.schema.MTr", new Integer(1));
        minChildren.put("dormevel.schema.MTd", new Integer(1));
        minChildren.put("dormevel.schema.MAction", new Integer(1));

        maxChildren.put("dormevel.schema.MI", new Integer(1));
        maxChildren.put("dormevel.schema.MN", new Integer(1));
        maxChildren.put("dormevel.schema.MO", new Integer(1));
        maxChildren.put("dormevel.schema.MText", new Integer(1));
        maxChildren.put("dormevel.schema.MS", new Integer(1));
        maxChildren.put("dormevel.schema.MFrac", new Integer(2));
        maxChildren.put("dormevel.schema.MSqrt", new Integer(1));
        maxChildren.put("dormevel.schema.MRoot", new Integer(2));
        // 256 serves as the upper bound for the types that take an open-ended list of children.
        maxChildren.put("dormevel.schema.MRow", new Integer(256));
        maxChildren.put("dormevel.schema.MStyle", new Integer(256));
        maxChildren.put("dormevel.schema.MError", new Integer(256));
        maxChildren.put("dormevel.schema.MPhantom", new Integer(256));
        maxChildren.put("dormevel.schema.MFenced", new Integer(256));
        maxChildren.put("dormevel.schema.MSub", new Integer(2));
        maxChildren.put("dormevel.schema.MSup", new Integer(2));
        maxChildren.put("dormevel.schema.MSubsup", new Integer(3));
        maxChildren.put("dormevel.schema.MUnder", new Integer(2));
        maxChildren.put("dormevel.schema.MOver", new Integer(2));
        maxChildren.put("dormevel.schema.MUnderover", new Integer(3));
        maxChildren.put("dormevel.schema.MMultiscripts", new Integer(256));
        maxChildren.put("dormevel.schema.Box", new Integer(256));
        maxChildren.put("dormevel.schema.MTable", new Integer(256));
        maxChildren.put("dormevel.schema.MTr", new Integer(256));

        maxChildren.put("dormevel.schema.MTd", new Integer(256));
        maxChildren.put("dormevel.schema.MAction", new Integer(256));
    }

    /**
     * Making t current first leaves current_template on t's old index, which after removal names
     * the following template, or one past the end if t was last; gotoCurrentTemplate clamps that
     * case. Example: [A,B,C], removing B gives index 1 in [A,C], so C is next.
     */
    public void removeTemplate(Template t) {
        setCurrentTemplate(t);
        templates.removeElement(t);
    }
    /**
     * Set by InsertBox after each insertion and read through isTainted.
     */
    public boolean tainted = false;
    public int text_mode = INSERT_MODE;
    public InputHandler ih = null;
    /**
     * Template boxes that Tab cycles through; current_template indexes this list, with -1 meaning
     * none is chosen yet.
     */
    public Vector templates = new Vector();

    public int current_template = -1;
    /**
     * While true, InsertBox inserts into the cursor's own box rather than its parent; the first
     * insertion clears it.
     */
    public boolean atTop = false;

    /**
     * Snapshot taken by storeUndoInfo: lastRoot is a copy of the tree, and lastCursor and
     * lastTemplates refer to boxes inside that copy, not the live tree.
     */
    Box lastRoot;
    Box lastCursor;
    boolean lastTainted;
    int lastTextMode;
    Vector lastTemplates;
    boolean lastAtTop;
    int lastCurrentTemplate;
    boolean lastCursorAtEnd;
    boolean lastCursorAddTemplate;
    /**
     * False until the first storeUndoInfo, so an early undo does nothing.
     */
    boolean safeToRestore;

    public void undo() {

        if (!safeToRestore) {
            return;
        }
        root = lastRoot;
        // The restored cursor is built from a box of the snapshot tree and reattached to this
        // equation; setCursor also makes it the post-paint box.
        cursor = new Cursor(lastCursor);
        cursor.setEEquation(this);
        setCursor(cursor);
        cursor.setAtEnd(lastCursorAtEnd);
        cursor.setAddTemplate(lastCursorAddTemplate);
        tainted = lastTainted;
        text_mode = lastTextMode;
        templates = lastTemplates;
        current_template = lastCurrentTemplate;
        atTop = lastAtTop;

        // The input handler restores what it stored in saveState; ih must be non-null here.
        ih.restoreState();

    }
    /**
     * Clamps n into 0..255, then emits two lowercase hex digits, high one first: 200 gives 200/16
     * = 12, "c", and 200 - 192 = 8, "8", so "c8".
     */
    static private String toHexString(int n) {
        String[] c = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f"};
        if (n > 255) {
            n = 255;                                      // map out of range values
        }
        if (n < 0) {
            n = 0;                                      // to acceptable values
        }
        return c[n / 16] + c[n - ((n / 16) * 16)];
    }

    /**
     * Builds a "#rrggbb" string from the handler's background colour, e.g. (255,0,16) gives
     * "#ff0010", and pushes it onto slot 17 of the root's attribute stack.
     */
    public void initBG() {
        Color c = handler.getBackground();
        String s = "#" + toHexString(c.getRed()) + toHexString(c.getGreen()) + toHexString(c.getBlue());
        root.attribute_stack[17].push(s);
    }

    /**
     * Same as initBG() but takes the colour from the argument instead of the handler.
     */
    public void initBG(Color d) {
        Color c = d;
        String s = "#" + toHexString(c.getRed()) + toHexString(c.getGreen()) + toHexString(c.getBlue());
        root.attribute_stack[17].push(s);
    }

    public void InsertBox(Box new_box) {
        int k = 0;
        Box parent;

        // At top the new box goes into the cursor's box itself; otherwise into the cursor's
        // parent, or the cursor's box when there is no parent.
        if (atTop) {
            parent = cursor.getBox();
        } // insert in root if possible
        else if (cursor.getParent() == null) {
            parent = cursor.getBox(); // no parent, insert in the cursor's box
        } else {
            parent = (Box) cursor.getParent(); // insert in parent
        }

        // if we have a "naked" table or are in a <table>, insert a row
        if (parent.getClass().getName().equals("dormevel.schema.MTable") && !new_box.getClass().getName().equals("dormevel.schema.MTr")) {

            // Inside a table every child becomes a row: a cell is wrapped in a new row, and any
            // other box in a new cell and then a new row.
            Box temp_row = new MTr(parent);

            if (!new_box.getClass().getName().equals("dormevel.schema.MTd")) {

                Box temp_cell = new MTd(parent);
                temp_cell.insertChildAt(new_box, 0);
                temp_row.insertChildAt(temp_cell, 0);
                new_box = temp_row;

            } else {
                temp_row.insertChildAt(new_box, 0);
                new_box = temp_row;
            }
        } // if inserting into a row and we don't have a cell in hand,make one
        else if (parent.getClass().getName().equals("dormevel.schema.MTr") && !new_box.getClass().getName().equals("dormevel.schema.MTd")) {
            // Inside a row a box that is not a cell is wrapped in a new cell.
            Box temp_cell = new MTd(parent);
            temp_cell.insertChildAt(new_box, 0);
            new_box = temp_cell;
        }

        // box_id is used as the child index: at the end the new box goes after the cursor's box at
        // box_id + 1 and the cursor steps past it; otherwise it goes at box_id, in front of the
        // cursor's box.
        if (text_mode == INSERT_MODE) {

            if (cursor.isAtEnd() == true) {
                // We're inserting a new box in front, so move the pointer
                // over the new box, and then move it one beyond
                parent.insertChildAt(new_box, cursor.getBox().box_id + 1);
                cursor.moveRight();

            } else {
                parent.insertChildAt(new_box, ((Box) cursor.getBox()).box_id);
            }
        } else if (text_mode == OVERWRITE_MODE) {

            //**************************************************************
            //    replace the front box if the cursor is not at the end    *
            //**************************************************************
            Box old_box;
            // With the cursor at the end nothing can be overwritten, so the box is appended after
            // the cursor's box as in insert mode.
            if (cursor.isAtEnd() == true) {
                // add the new box like in INSERT mode
                parent.insertChildAt(new_box, cursor.getBox().box_id + 1);
            } else {
                old_box = null;
                // The box at the cursor is removed and the new box takes its index, so sibling
                // positions stay the same.
                k = ((Box) cursor.getBox()).box_id;
                old_box = parent.removeChildAt(k);
                parent.insertChildAt(new_box, k);
                // set the cursor's box to the new box
                cursor.setBox(new_box);
                // A replaced Template leaves the list; if it sat before the current one,
                // current_template drops by one to keep naming the same template. Example: [A,B,C]
                // with current 2, overwriting A gives current 1 in [B,C], still C.
                if (old_box != null && old_box.getClass().getName().equals("dormevel.editor.Template")) {
                    if (templates.indexOf(old_box) < current_template) {
                        current_template--;
                    }
                    templates.removeElement(old_box);
                }
            }
            // Both overwrite branches move the cursor right past the box just placed.
            cursor.moveRight();
        }

        // After the first insertion into the top box the cursor moves onto that box's first child
        // and steps right, and atTop is cleared so later inserts use the parent.
        if (atTop) {
            cursor.setBox(cursor.getBox().getChild(0));
            cursor.moveRight();
            atTop = false;
        }
        tainted = true;
        redraw();
        repaint();
    }

    /**
     * Depth-first walk that drops every Template below b, not b itself, from templates;
     * current_template is left unchanged.
     */
    public void recursiveRmTemplate(Box b) {
        int i;
        Box c;

        for (i = 0; i < b.getNumChildren(); i++) {
            c = b.getChild(i);
            if (c instanceof Template) {
                templates.removeElement(c);
            }
            recursiveRmTemplate(c);
        }
    }

    /**
     * Becomes -1 when t is not in the list.
     */
    public void setCurrentTemplate(Template t) {
        current_template = templates.indexOf(t);
    }

    public boolean isTainted() {
        return tainted;
    }

    /**
     * Unlike redraw, this keeps the component's size and does not centre the root vertically.
     */
    public void directRedraw() {
// like redraw(), but keeps the current size and paints the root at the top


        try {
            // Layout failures are printed and painting still goes ahead with whatever layout the
            // boxes hold.
            root.layout();
        } catch (Exception x) {
            System.out.println("layout errors -- rendering failed\n" + x);
            x.printStackTrace();
        }

        root.setLeft(leftMargin);

        // Zero sizes become 1 so a component that has not been sized yet still gets an image.
        int w = size().width == 0 ? 1 : size().width;
        int h = size().height == 0 ? 1 : size().height;

        my_face = handler.getComponent().createImage(w, h);
        my_graphics = my_face.getGraphics();
        my_graphics.setColor(handler.getBackground());
        my_graphics.fillRect(0, 0, size().width, size().height);
        my_graphics.setColor(Color.black);
        try {
            root.offsetx = 0;
            root.offsety = 0;
            root.paint(my_graphics, 0, 0);

            // The cursor is painted last so it appears over the equation.
            if (post_paint_box != null) {
                post_paint_box.paint(my_graphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        my_graphics.dispose();
    }

    public Cursor getECursor() {
        return cursor;
    }

    public Image getImage() {
        return my_face;
    }

    public Dimension getSize() {
        return size();
    }

    public void setInputHandler(InputHandler ih) {
        this.ih = ih;
    }

    /**
     * Advances to the next template and wraps from the last to the first: with 3 templates and
     * current 2, the index resets to -1 and the pre-increment gives 0. An empty list does nothing.
     */
    private void tab_template_boxes() {
        if (templates.size() == 0) {
            return;
        }

        if (current_template >= templates.size() - 1) {
            current_template = -1;
        }

        cursor.setBox((Box) templates.elementAt(++current_template));
        cursor.tunnel();
        redraw();
        repaint();
    }

    public void setCursor(Cursor c) {
        cursor = c;
        post_paint_box = c;  //so we can paint cursor over everything else!
    }

    /**
     * Recursive highlight for the drag rectangle. A box that overlaps the rectangle, unless it is
     * a parent strictly containing it, is lit with all its descendants. Any other box is unlit,
     * its children are visited, and it is lit again from their count. abstop and absleft come from
     * the last paint.
     */
    private void hilight(Box b) {
        int width = b.getWidth();
        int height = b.getHeight();
        int boxtop = b.abstop;
        int boxbottom = boxtop + height;
        int boxleft = b.absleft;
        int boxright = boxleft + width;
        int k = 0;
        int j = 0;

        // Overlap test against the normalized rectangle; the inner test treats a childless box, or
        // one not strictly containing the rectangle, as a leaf.
        if (boxright >= rectleft && boxleft <= rectright && boxtop <= rectbottom && boxbottom >= recttop) {
            //Are we at a leaf?
            if (!(rectleft > boxleft && rectright < boxright && recttop > boxtop && rectbottom < boxbottom &&
                    b.getNumChildren() != 0)) {
                // we are leaf
                if (b.getReverseVideo() != true) {
                    b.setReverseVideo(true);
                    hilight_change = true;
                    highLightChildren(b);
                }
                return;
            }
        }

        // Reached when the box lies outside the rectangle or strictly contains it; it is cleared
        // before its children are judged.
        if (b.getReverseVideo() != false) {
            b.setReverseVideo(false);
            hilight_change = true;
        }

        for (j = 0; j < b.children.size(); j++) {
            hilight((Box) b.getChild(j));
        }
        j = 0;
        // Counts the lit children after the recursive pass.
        for (k = 0; k < b.children.size(); k++) {
            if (((Box) b.getChild(k)).getReverseVideo() == true) {
                j++;
            }
        }

        // A parent becomes highlighted once all its children are. For MSub, MSup, MUnder, MOver
        // and MSqrt, all but one child is enough, provided at least one child is highlighted.
        if (j == b.children.size() && (j > 0)) {
            b.setReverseVideo(true);
            hilight_change = true;
        } else {
            String classname;

            classname = b.getClass().getName();
            // Example: an MSub with two children, one of them lit, gives j = 1 = size - 1, so the
            // MSub is lit.
            if (j == b.children.size() - 1 && j > 0 &&
                    (classname.equals("dormevel.schema.MSub") ||
                    classname.equals("dormevel.schema.MSup") ||
                    classname.equals("dormevel.schema.MUnder") ||
                    classname.equals("dormevel.schema.MOver") ||
                    classname.equals("dormevel.schema.MSqrt"))) {
                b.setReverseVideo(true);
                hilight_change = true;
            }

        }
    }

    public void setAllowCut(boolean flag) {
        this.allow_cut = flag;
    }

    /**
     * Lays out and paints the whole tree into a fresh image. A component with zero size takes its
     * parent's size, raised to at least min_width and min_height; otherwise it keeps its current
     * size. getParent() must be non-null, since it is read before that check.
     */
    public void redraw() {

        try {
            root.layout();
        } catch (Exception x) {
            System.out.println("layout errors -- rendering failed\n" + x);
            x.printStackTrace();
        }

        root.setLeft(leftMargin);

        int w = getParent().getSize().width > min_width ? getParent().getSize().width : min_width;
        int h = getParent().getSize().height > min_height ? getParent().getSize().height : min_height;
        int tw = size().width == 0 ? w : size().width;
        int th = size().height == 0 ? h : size().height;

        this.setSize(tw, th);
        my_face = handler.getComponent().createImage(tw, th);
        my_graphics = my_face.getGraphics();
        my_graphics.setColor(handler.getBackground());
        my_graphics.fillRect(0, 0, size().width, size().height);
        my_graphics.setColor(Color.black);
        int adjust = 0;

        try {
            root.offsetx = 0;
            // Centres the root vertically: a height of 100 with ascent 12 gives offsety 50 - 12 =
            // 38.
            root.offsety = (int) (size().height * 0.5f) - root.getAscent();
            // extra vertical offset for the Microsoft 1.0.2 VM
            int vm_adjust = 5;
            // The shift applies only when the vendor contains that name and the version is exactly
            // "1.0.2".
            if (System.getProperty("java.vendor").toLowerCase().indexOf("microsoft") != -1 &&
                    System.getProperty("java.version").toLowerCase().equals("1.0.2")) {
                root.offsety += vm_adjust;
            }
            root.paint(my_graphics, 0, 0);

            if (post_paint_box != null) {
                post_paint_box.paint(my_graphics);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        my_graphics.dispose();
    }

    /**
     * Constructor.
     */
    public EEquation() {


    }

    /**
     * A new editor starts with an empty root and atTop true, so the first insertion goes into the
     * root box.
     */
    public EEquation(dormevel.app.Handler h) {
        handler = h;
        root = new Box(this);
        tainted = false;
        atTop = true;

    }

    /**
     * Same as the one-argument constructor, but the caller chooses whether the first insertion
     * goes into the root box itself.
     */
    public EEquation(Handler h, boolean atTop) {
        handler = h;
        root = new Box(this);
        tainted = false;
        this.atTop = atTop;

    }
    //Simulate repainting when redraw is activated elsewhere... for DORMEVEL editor

    public void paint(Graphics g) {
        // Shows the image from the last redraw, so a redraw must have run before the first paint.
        g.drawImage(my_face, 0, 0, handler.getImageObserver());
    }

    /**
     * The added template becomes the current one.
     */
    public void addTemplate(Template t) {
        templates.addElement(t);
        setCurrentTemplate(t);
    }

    /**
     * Moves the cursor to the current template without advancing, unlike Tab; current_template
     * must be a valid index or one past the end after a removal.
     */
    public void gotoCurrentTemplate() {
        if (templates.size() == 0) {
            return;
        }

        // After the last template was removed, current_template is one past the end; the
        // template now last is taken.
        if (current_template >= templates.size()) {
            current_template = templates.size() - 1;
        }
        cursor.setBox((Box) templates.elementAt(current_template));
        cursor.tunnel();
        redraw();
        repaint();
    }

    public void setTainted(boolean flag) {
        tainted = flag;
    }

    public void setRoot(Box b) {
        root = b;
    }

    /**
     * Walks the original tree o and the copy c in step by child index and returns the node of c
     * that has the same path as refBox, or null if refBox is not in o. Identity (==) is compared,
     * and where the copy has no subtree the match comes back null.
     */
    public Box findMatching(Box o, Box c, Box refBox) {
        Box this_orig = null;
        Box this_copy = null;
        Box ret = null;
        int i;

        if (refBox == o) {
            return c;
        }

        for (i = 0; i < o.getNumChildren(); i++) {
            this_orig = o.getChild(i);

            try {
                this_copy = c.getChild(i);
            } catch (NullPointerException npe) {
                this_copy = null;
            }

            if ((ret = findMatching(this_orig, this_copy, refBox)) != null) {
                return ret;
            }
        }

        return null;
    }

    public int getTextMode() {
        return text_mode;
    }

    public void setTextMode(int i) {
        text_mode = i;
    }

    // This stores away everything from the EEquation that we set
    // back if we undo.
    public void storeUndoInfo() {
        // root.getCopy() supplies the snapshot tree; the cursor and every template are mapped into
        // it by position through findMatching, so they refer to the snapshot rather than the live
        // tree. cursor and ih must be set before this is called.
        lastRoot = (Box) root.getCopy();
        lastCursor = findMatching(root, lastRoot, cursor.getBox());
        lastTainted = tainted;
        lastTextMode = text_mode;
        lastAtTop = atTop;
        lastCursorAtEnd = cursor.isAtEnd();
        lastCursorAddTemplate = cursor.isAddTemplate();
        lastTemplates = new Vector();
        for (int i = 0; i < templates.size(); i++) {
            Box f = findMatching(root, lastRoot, (Box) templates.elementAt(i));
            lastTemplates.addElement(f);
        }
        lastCurrentTemplate = current_template;

        // Special hook to deal with InputHandler
        ih.saveState(root, lastRoot);

        // From now on undo is allowed to swap the snapshot in.
        safeToRestore = true;
    }

    public Dimension getPreferredSize() {
        return this.getMinimumSize();
    }

    public Dimension getMinimumSize() {
        if (fixed_size) {
            return new Dimension(min_width, min_height);
        } else {
            return new Dimension(root.getWidth(), root.getHeight());
        }
    }

    /**
     * A ctrl-click while cutting prints the selection and then falls through to the action
     * handler. A plain mouse down clears the selection, records the drag start, moves the cursor
     * and resets the input state to 0. A drag updates the rectangle and the highlight, and Tab
     * cycles templates; these three are consumed. Every other event goes to ah, and false is
     * returned either way.
     */
    public boolean handleEvent(Event evt) {

        if (allow_cut && evt.id == Event.MOUSE_DOWN && (evt.modifiers & Event.CTRL_MASK) != 0) {
            root.printSelected("", oh);
        } else if (evt.id == Event.MOUSE_DOWN) {
            requestFocus();
            root.clearSelection();
            if (allow_cut) {
                cutstartx = evt.x;
                cutstarty = evt.y;
            }
            // Redraws only when cursor.move returns true.
            if (cursor.move(evt.x, evt.y, root)) {
                if (ih != null) {
                    ih.setState(0);
                }
                redraw();
                repaint();
            }

            return true;
        } else if (allow_cut && evt.id == Event.MOUSE_DRAG) {
            cutendx = evt.x;
            cutendy = evt.y;

            // Orders the two points so the rectangle is correct for a drag in any direction.
            if (cutstartx < cutendx) {
                rectleft = cutstartx;
                rectright = cutendx;
            } else {
                rectleft = cutendx;
                rectright = cutstartx;
            }
            if (cutstarty < cutendy) {
                recttop = cutstarty;
                rectbottom = cutendy;
            } else {
                recttop = cutendy;
                rectbottom = cutstarty;
            }
            hilight_change = false;
            hilight(root);
            if (hilight_change) {
                redraw();
                repaint();
                handler.getComponent().repaint();
            }
            return true;
        }

        else if (evt.key == '\t' && evt.id == Event.KEY_PRESS) {
            tab_template_boxes();
            if (ih != null) {
                ih.setState(0);
            }
            return true;
        }

        // Whether ah handled the event only decides if the default status is shown; the method
        // returns false in both cases.
        if (ah.handleAction(evt)) {
            return false;
        }
        handler.showDefaultStatus();
        return false;
    }

    /**
     * Lights every descendant without setting hilight_change, since the caller already set it for
     * the parent.
     */
    private void highLightChildren(Box current) {

        Box child = null;
        for (int i = 0; i < current.children.size(); i++) {
            child = (Box) current.getChild(i);
            child.setReverseVideo(true);
            highLightChildren(child);
        }
    }
}
