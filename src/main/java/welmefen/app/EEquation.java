/*
 * Edits an equation on screen by keeping a cursor inside a box tree, turning key and mouse input
 * into cursor moves, selections and tree changes. Keys go to the editor panel's processKeyPress,
 * while mouse presses and drags map component coordinates through normalVirtualCoords to place the
 * cursor or highlight a region. insertBox, splitBox and mergeBoxes rewrite the tree around the
 * cursor, and the templates vector records placeholder boxes that tabbing walks through and that
 * undo snapshots copy. A handler must be passed to the constructor, and setECursor and
 * setInputHandler must run before editing or undo, since these methods use the cursor and the
 * input handler without null checks.
 */
package welmefen.app;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.PopupMenu;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import welmefen.editor.Cursor;
import welmefen.editor.EditorPopupMenuInterface;
import welmefen.editor.InputHandler;
import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;

/**
 * EEquation provides visual feedback on equations being created/edited.
 */

public class EEquation extends Equation
{
    /**
     * Same object as cursor once setECursor has run; focus changes notify it and postPaint draws
     * it.
     */
    private Cursor post_paint_box;

      /**
       * Keyed by fully qualified class name; insertNecessaryTemplates reads the minimum to decide
       * how many placeholders a new parent needs, and 256 stands as the upper bound for open-ended
       * containers.
       */
      static public Hashtable minChildren = new Hashtable ();
      static public Hashtable maxChildren = new Hashtable ();

      /**
       * Values for text_mode: insertBox adds beside the cursor box in INSERT_MODE and replaces it
       * in OVERWRITE_MODE.
       */
      public final static int INSERT_MODE = 1;
      public final static int OVERWRITE_MODE = 2;

      private Cursor cursor;
      private int text_mode = INSERT_MODE;
      /**
       * When true, insertBox inserts into the cursor's own box rather than its parent; the first
       * insertion clears it.
       */
      private boolean atTop = false;
      /**
       * When false, insertBox sets attribute key 83 of each MI it inserts to "normal".
       */
      private boolean autoItalics = true;
      private boolean autoFunctions = false;
      // zoom percent, kept for InputEditorPanel.getAppletHeight to read and restore
      private int zoomFactor = 100;

      /**
       * Set by the focus listener; mouseMoved forwards to the action handler only while this is
       * true.
       */
      private boolean hasFocus = false;

      //
      // Methods for handling templates
      //

      private InputHandler ih = null;

      /**
       * Template boxes in tab order; findAllTemplates rebuilds it from the tree in depth-first
       * order.
       */
      private Vector templates = new Vector ();
      /**
       * -1 means no current template; backward tabbing also uses templates.size() as a position
       * just past the end.
       */
      private int currentTemplateIndex = -1;
      /**
       * First Template found by findAllTemplates, where addAllTemplates moves the cursor.
       */
      private Template leftmostTemplate;
      /**
       * addTemplate resets this to false, which makes the next tabTemplateBoxes rebuild the list
       * from the tree before stepping.
       */
      private boolean templateReordered = false;

      //
      // Undo
      //

      private Box [] lastRoot = new Box[3];
      /**
       * With lastRoot these parallel arrays hold up to three snapshots, slot 0 newest; every box
       * reference in a slot points into that slot's copied tree.
       */
      private Box [] lastCursor = new Box[3];
      private Box [] lastLeftmostSelection = new Box[3];
      private Box [] lastRightmostSelection = new Box[3];
      private boolean [] lastTainted = new boolean[3];
      private int [] lastTextMode = new int[3];
      private Vector [] lastTemplates = new Vector[3];
      private boolean [] lastAtTop = new boolean[3];
      private int [] lastCurrentTemplateIndex = new int[3];
      private boolean [] lastCursorAtBegin = new boolean[3];
      private int [] lastInBox = new int[3];
      private boolean [] lastHaveSelection = new boolean[3];
      /**
       * Set by storeUndoInfo and cleared when the last snapshot is used; undo does nothing while
       * false.
       */
      private boolean safeToRestore;

      /**
       * Event time of the last key press passed on; presses arriving within 8 ms of it are
       * dropped.
       */
      private long lastKeyPressTime = 0;

      private EditorPopupMenuInterface popup;

      private static boolean isplainpopup = true;

      /**
       * Kept in fields so handleEvent can call them directly when they were not registered.
       */
      private FocusListener focusListener;
      private KeyListener keyListener;
      private MouseListener mouseListener;
      private MouseMotionListener mouseMotionListener;

    static {
	// Minimum child counts by class; the maxChildren entries follow.
	minChildren.put ("welmefen.schema.MI", new Integer (1));
	minChildren.put ("welmefen.schema.MN", new Integer (1));
	minChildren.put ("welmefen.schema.MO", new Integer (1));
	minChildren.put ("welmefen.schema.MText", new Integer (1));
	minChildren.put ("welmefen.schema.MS", new Integer (1));
	minChildren.put ("welmefen.schema.MFrac", new Integer (2));
	minChildren.put ("welmefen.schema.MSqrt", new Integer (2));
	minChildren.put ("welmefen.schema.MRoot", new Integer (2));
	minChildren.put ("welmefen.schema.MRow", new Integer (1));
	minChildren.put ("welmefen.schema.MStyle", new Integer (1));
	minChildren.put ("welmefen.schema.MError", new Integer (1));
	minChildren.put ("welmefen.schema.MPhantom", new Integer (1));
	minChildren.put ("welmefen.schema.MFenced", new Integer (1));
	minChildren.put ("welmefen.schema.MSub", new Integer (3));
	minChildren.put ("welmefen.schema.MSup", new Integer (3));
	minChildren.put ("welmefen.schema.MSubsup", new Integer (3));
	minChildren.put ("welmefen.schema.MUnder", new Integer (3));
	minChildren.put ("welmefen.schema.MOver", new Integer (3));
	minChildren.put ("welmefen.schema.MUnderover", new Integer (3));
	minChildren.put ("welmefen.schema.MMultiscripts", new Integer (1));
	minChildren.put ("welmefen.schema.Box", new Integer (1));
	minChildren.put ("welmefen.schema.MTable", new Integer (0));
	minChildren.put ("welmefen.schema.MTr", new Integer (1));
	minChildren.put ("welmefen.schema.MTd", new Integer (1));
	minChildren.put ("welmefen.schema.MAction", new Integer (1));
	maxChildren.put ("welmefen.schema.MI", new Integer (1));
	maxChildren.put ("welmefen.schema.MN", new Integer (1));
	maxChildren.put ("welmefen.schema.MO", new Integer (1));
	maxChildren.put ("welmefen.schema.MText", new Integer (1));
	maxChildren.put ("welmefen.schema.MS", new Integer (1));
	maxChildren.put ("welmefen.schema.MFrac", new Integer (2));
	maxChildren.put ("welmefen.schema.MSqrt", new Integer (1));
	maxChildren.put ("welmefen.schema.MRoot", new Integer (2));
	maxChildren.put ("welmefen.schema.MRow", new Integer (256));
	maxChildren.put ("welmefen.schema.MStyle", new Integer (256));
	maxChildren.put ("welmefen.schema.MError", new Integer (256));
	maxChildren.put ("welmefen.schema.MPhantom", new Integer (256));
	maxChildren.put ("welmefen.schema.MFenced", new Integer (256));
	maxChildren.put ("welmefen.schema.MSub", new Integer (2));
	maxChildren.put ("welmefen.schema.MSup", new Integer (2));
	maxChildren.put ("welmefen.schema.MSubsup", new Integer (3));
	maxChildren.put ("welmefen.schema.MUnder", new Integer (2));
	maxChildren.put ("welmefen.schema.MOver", new Integer (2));
	maxChildren.put ("welmefen.schema.MUnderover", new Integer (3));
	maxChildren.put ("welmefen.schema.MMultiscripts", new Integer (256));
	maxChildren.put ("welmefen.schema.Box", new Integer (256));
	maxChildren.put ("welmefen.schema.MTable", new Integer (256));
	maxChildren.put ("welmefen.schema.MTr", new Integer (256));
	maxChildren.put ("welmefen.schema.MTd", new Integer (256));
	maxChildren.put ("welmefen.schema.MAction", new Integer (256));
    }

      /**
       * Sets no handler, root or listeners; the other constructors do that work.
       */
      public EEquation ()
      {
      }

      public EEquation (Handler h)
      {
	// The first insertion then goes into the cursor's own box.
	this (h, true);
      }

      public EEquation (Handler h, boolean do_top)
      {
	handler = h;
	// The handler must be non-null here, since handler.getComponent() is called a few lines down.
	setRoot (new Box (this), new ContentBox (this));

	tainted = false;
	atTop = do_top;
	// padding is a field of the superclass.
	padding = 3;

	// Workarounds for applets on Mac OS X 10 and for Java 1.3 on
	// Solaris: the listeners are not registered here, events arrive
	// through handleEvent instead.
	boolean isBugRoom = false;
	// && binds tighter than ||, so this reads as (applet and Mac OS 10) or (Solaris and Java 1.3);
	// the Solaris case applies whether or not the component is an applet.
	if (((handler.getComponent ()) instanceof Applet) &&
	    (SystemInfo.OS_NAME.startsWith ("mac") &&
	     SystemInfo.OS_MAJOR_NUMERICAL_VERSION == 10) ||
	    (SystemInfo.OS_NAME.startsWith ("sun") &&
	     SystemInfo.JAVA_USUAL_VERSION.equals ("1.3"))) {
	    isBugRoom = true;
	}

	// All four listeners are built even when not registered, because handleEvent calls them
	// directly.
	focusListener = new MyFocusListener (this);
	keyListener = new MyKeyListener (this);
	mouseListener = new MyMouseListener (this);
	mouseMotionListener = new MyMouseMotionListener (this);
	if (!isBugRoom) {
	    addFocusListener (focusListener);
	    addKeyListener (keyListener);
	    addMouseListener (mouseListener);
	    addMouseMotionListener (mouseMotionListener);
	}
      }

      private static class MyFocusListener extends FocusAdapter
      {
	  FocusAdaptor focusAdaptor;
	  private final EEquation equation;
	  public MyFocusListener (EEquation feq)
	  {
	      equation = feq;
	      // FocusAdaptor is loaded reflectively only on Java 1.4 and later. Any failure leaves it null, and
	      // traversal keys are then left alone.
	      if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4) {
		  try {
		      // Any exception, including a cast failure, leaves focusAdaptor null.
		      focusAdaptor = (FocusAdaptor) Class.forName ("welmefen.app.FocusAdaptor").newInstance ();
		  } catch (Exception ex) {
		      // do nothing
		  }
	      }
	  }

	  public void focusGained(FocusEvent fe)
	  {
	      // hasFocus is updated even before a cursor exists; the repaint and traversal-key change
	      // happen only once one does.
	      equation.hasFocus = true;
	      if (equation.post_paint_box != null) {
		  equation.post_paint_box.gotFocus();
		  equation.repaint ();
		  if (focusAdaptor != null)
		      focusAdaptor.disableTraversalKeys ();
	      }
	  }

	  public void focusLost(FocusEvent fe)
	  {
	      // Mirror of focusGained: the cursor is told focus is gone and traversal keys are enabled
	      // again.
	      equation.hasFocus = false;
	      if (equation.post_paint_box != null) {
		  equation.post_paint_box.lostFocus();
		  equation.repaint ();
		  if (focusAdaptor != null)
		      focusAdaptor.enableTraversalKeys ();
	      }
	  }
      }

      private static class MyKeyListener extends KeyAdapter
      {
	  private final EEquation equation;

	  private MyKeyListener (EEquation feq)
	  {
	      equation = feq;
	  }

	  public void keyPressed(KeyEvent ke)
	  {
	      // Drops a repeat within 8 ms of the last handled press. Example: handled at 1000, a
	      // press at 1005 is dropped and lastKeyPressTime stays 1000, so a press at 1009 is
	      // handled.
	      if (ke.getWhen () - equation.lastKeyPressTime > 8) {
		  equation.handler.getEditorPanel ().processKeyPress (ke.getKeyCode (),
								      ke.getKeyChar (),
								      ke.isShiftDown (),
								      ke.isAltDown (),
								      ke.isControlDown (),
								      ke.isMetaDown ());
		  equation.lastKeyPressTime = ke.getWhen ();
	      }
	      // Consumed whether passed on or dropped.
	      ke.consume ();
	  }
      }

      private static class MyMouseListener extends MouseAdapter
      {
	  private final EEquation equation;

	  private MyMouseListener (EEquation feq)
	  {
	      equation = feq;
	  }

	  public void mousePressed(MouseEvent e)
	  {
	      // Right-button presses and popup triggers leave cursor and selection alone; mouseClicked
	      // shows the popup.
	      if (e.isPopupTrigger () || e.getModifiers () == InputEvent.BUTTON3_MASK) {
		  return;
	      }
	      equation.requestFocus ();
	      equation.root.clearSelection ();
	      // When cutting is off, cutstartx and cutstarty keep their earlier values, and the cursor
	      // is placed from those.
	      if (equation.allow_cut) {
		  equation.cutstartx = e.getX ();
		  equation.cutstarty = e.getY ();
	      }
	      // path[0] and path[1] are virtual coordinates; path[2] is checked against breaks and
	      // passed to setNewlineIndex, so it acts as a line number.
	      int [] path = equation.normalVirtualCoords (equation.cutstartx, equation.cutstarty);
	      if (path[0] > equation.root.getWidth ()) {
		  if (path[2] == 0) {
		      equation.cursor.moveEquationHome ();
		      equation.cursor.moveEnd ();
		  } else if (path[2] < equation.breaks.size ()) {
		      try {
			  int x = Math.abs (((Integer) equation.breaks.elementAt (path[2] - 1)).intValue ());
			  int y = Math.abs (((Integer) equation.breaks.elementAt (path[2])).intValue ());
			  if (y == x) {
			      equation.cursor.setNewlineIndex (path[2] - 1);
			  } else {
			      equation.cursor.setNewlineIndex (path[2] - 1);
			      equation.cursor.moveEnd ();
			  }
		      } catch (Exception ex) {
			  equation.cursor.moveEquationEnd ();
		      }
		  } else {
		      equation.cursor.moveEquationEnd ();
		  }
	      } else if (path[0] < 0) {
		  if (path[2] == 0) {
		      equation.cursor.moveEquationHome ();
		  } else if (path[2] <= equation.breaks.size ()) {
		      equation.cursor.setNewlineIndex (path[2] - 1);
		  }
	      } else {
		  equation.cursor.move (path[0], path[1], equation.root);
	      }
	      // Repaints the whole panel, not just this equation.
	      equation.handler.getEditorPanel ().repaintAll ();
	  }

	  public void mouseClicked (MouseEvent e)
	  {
	      // Same right-button test as mousePressed; the popup opens at the click point, and any
	      // other click goes to the action handler.
	      if (e.isPopupTrigger () || e.getModifiers () == InputEvent.BUTTON3_MASK) {
		  if (equation.popup != null) {
		      equation.popup.show (equation, e.getX (), e.getY ());
		  }
	      } else {
		  if (equation.ah != null) {
		      equation.ah.handleAction (e);
		  }
	      }
	  }
      }

      private static class MyMouseMotionListener extends MouseMotionAdapter
      {
	  private final EEquation equation;

	  private MyMouseMotionListener (EEquation feq)
	  {
	      equation = feq;
	  }

	  /**
	   * Rebuilds the selection from the drag rectangle on each drag event and puts the cursor at
	   * the selection end in the drag direction.
	   */
	  public void mouseDragged (MouseEvent e)
	  {
	      if (e.isPopupTrigger () || e.getModifiers () == InputEvent.BUTTON3_MASK) {
		  return;
	      }
	      if (equation.allow_cut) {
		  equation.cutendx = e.getX ();
		  equation.cutendy = e.getY ();
		  // Both corners are recomputed each time from the fixed start point and the latest drag
		  // point.
		  int [] path = equation.normalVirtualCoords (equation.cutstartx, equation.cutstarty);
		  equation.rectleft = path[0];
		  equation.recttop = path[1];
		  path = equation.normalVirtualCoords (equation.cutendx, equation.cutendy);
		  equation.rectright = path[0];
		  equation.rectbottom = path[1];
		  boolean backward = false;
		  // Swapped so left is not greater than right. Example: start x 120, drag x 40 gives
		  // rectleft 40, rectright 120 and backward true; swapping top and bottom does not set
		  // backward.
		  if (equation.rectright < equation.rectleft) {
		      int tmp = equation.rectleft;
		      equation.rectleft = equation.rectright;
		      equation.rectright = tmp;
		      backward = true;
		  }
		  if (equation.rectbottom < equation.recttop) {
		      int tmp = equation.rectbottom;
		      equation.rectbottom = equation.recttop;
		      equation.recttop = tmp;
		  }
		  // Clears the selection state so highlight can rebuild it from the rectangle and report
		  // any change in hilight_change.
		  equation.hilight_change = false;
		  equation.haveSelection = false;
		  equation.leftmostSelection = null;
		  equation.rightmostSelection = null;
		  equation.highlight (equation.root);
		  if (equation.hilight_change) {
		      if (!backward && equation.rightmostSelection != null) {
			  // A selection at the root or its first child puts the cursor on that child's last
			  // box instead of on the container.
			  if (equation.rightmostSelection == equation.root ||
			      equation.rightmostSelection == equation.root.getChild (0)) {
			      equation.cursor.setBox ((Box) ((equation.root.getChild (0)).getLastChild ()));
			  } else {
			      equation.cursor.setBox (equation.rightmostSelection);
			  }
		      } else if (backward && equation.leftmostSelection != null) {
			  if (equation.leftmostSelection == equation.root ||
			      equation.leftmostSelection == equation.root.getChild (0)) {
			      // Leftward drags put the cursor at position 0 of the leftmost box, or on the
			      // first box when the whole row is selected.
			      equation.cursor.setBox ((Box) ((equation.root.getChild (0)).getFirstChild ()));
			  } else {
			      equation.cursor.setBox (equation.leftmostSelection, 0);
			  }
		      }
		      equation.handler.getEditorPanel ().repaintAll ();
		  }
	      }
	  }

	  public void mouseMoved(MouseEvent e)
	  {
	      if (equation.ah != null && equation.hasFocus) {
		  equation.ah.handleAction (e);
	      }
	  // Runs on every move, focused or not.
	  equation.handler.getEditorPanel ().hideToolbarSubMenus ();
	  }
      }

      /**
       * Inserts b next to or over the cursor box, wrapping it for table markup, then moves the
       * cursor onto the inserted content and marks the equation tainted.
       */
      public void insertBox (Box b)
      {
	if (!autoItalics &&
	    (b instanceof MI)) {
	    b.setAttributeByKey ((short) 83,
				 "normal");
	}

	// With atTop set, or when the cursor box has no parent, b goes inside the cursor box;
	// otherwise it becomes a sibling in the cursor's parent.
	Box insertInto;
	if (atTop) {
	    insertInto = cursor.getBox ();
	} else if (cursor.getParent () == null) {
	    insertInto = cursor.getBox ();
	} else {
	    insertInto = cursor.getParent ();
	}
//      Hacks to make tabular markup easier to edit
	if (insertInto instanceof MTable && b instanceof MTr == false) {
	    	Box newnode = new MTr (insertInto);
		if (b instanceof MTd == false) {
		    Box entry = new MTd (insertInto);
		    entry.insertChildAt (b, 0);
	    	    newnode.insertChildAt (entry, 0);
		    b = newnode;
		} else {
	    	    newnode.insertChildAt (b, 0);
		    b = newnode;
		}
    	}
        if (insertInto instanceof MTr && b instanceof MTd == false) {
    		Box entry = new MTd (insertInto);
		entry.insertChildAt (b, 0);
		b = entry;
	}
	if (text_mode == INSERT_MODE) {
	    // Index box_id puts b before the cursor box and box_id + 1 after it. Example: cursor box
	    // at index 2, not at its start, gives b index 3, and the cursor goes to b's last child and
	    // leaves it.
	    if (atTop || cursor.isAtBegin ()) {
		insertInto.insertChildAt (b, (cursor.getBox ()).box_id);
		cursor.setBox (b);
	    } else {
		insertInto.insertChildAt (b, (cursor.getBox ()).box_id + 1);
		if (b.getNumChildren () == 0) {
		    cursor.setBox (b);
		} else {
		    cursor.setBox (b.getChild (b.getNumChildren () - 1));
		    cursor.leave (false);
		}
	    }
	} else if (text_mode == OVERWRITE_MODE) {
	    Box bolditem = null;
	    int ix = cursor.getBox ().box_id;
	    Box oldb = insertInto.removeChildAt (ix);
	    insertInto.insertChildAt (b, ix);
	    cursor.setBox (b);
	    if (cursor.isAtBegin ()) {
		cursor.setAtBegin (false);
	    }
// update templates vector
	    if (oldb != null && oldb instanceof Template) {
		// Example: templates [T0, T1, T2], current 2, removing T1 (tix 1) drops current to 1, so
		// it still names T2 after the removal.
		int tix = templates.indexOf (oldb);
		// if the template we're removing has an index
		// not greater than the current template, we have to
		// adjust the current index.
		if (tix <= currentTemplateIndex) {
		    currentTemplateIndex--;
		}
		templates.removeElement (oldb);
	    }
	}
	if (atTop) {
	    atTop = false;
	}
	setTainted (true);
      }

      /**
       * Splits a text box at the cursor into two copies that replace it, leaving the cursor on the
       * first. Returns false and leaves the tree as it was for other kinds or when the cursor is
       * at either end.
       */
      public boolean splitBox ()
      {
	  Box b = cursor.getBox ();
	  int posInBox = cursor.getPositionInBox ();
	  // posInBox must lie strictly inside the data: length 3 allows 1 or 2 only.
	  if ((b.kind != 1 &&
	       b.kind != 2 &&
	       b.kind != 7) ||
	      b.getDataLength () <= posInBox || posInBox <= 0) {
	      return false;
	  }
	  Box b1 = b.getCopy ();
	  Box b2 = b.getCopy ();

	  // entity references count as one character of the split position
	  int aStart = 0;
	  String astr = b.adata;
	  String ustr = b.udata;
	  // Walks posInBox characters of udata while advancing through adata, where an entity
	  // reference counts as one character. For example, adata "a&alpha;b" with posInBox 2 gives
	  // aStart 8: 'a' moves to 1, then '&' jumps to the ';' at 7 and steps past it. The split
	  // yields "a&alpha;" and "b".
	  for (int i = 0; i < posInBox; i++) {
	      if (astr.charAt (aStart) == '&') {
		  aStart = astr.indexOf (';', aStart);
	      }
	      aStart++;
	  }
	    
	  // adata is split at aStart and udata at posInBox; the two differ once an entity reference
	  // precedes the split.
	  b1.setAData (astr.substring (0, aStart));
	  b2.setAData (astr.substring (aStart));
	  b1.setUData (ustr.substring (0, posInBox));
	  b2.setUData (ustr.substring (posInBox));
	  b1.setData ();
	  b2.setData ();

	  Box parent = b.getParent ();
	  int pos = b.box_id;

	  // Removing b and then inserting at pos and pos + 1 keeps b's place in its parent.
	  parent.removeChildAt (pos);
	  parent.insertChildAt (b1, pos);
	  parent.insertChildAt (b2, pos + 1);
	  cursor.setBox (b1);
	  return true;
      }

      /**
       * Joins the cursor box with a following sibling of the same allowed kind, then with a
       * preceding one, keeping the cursor at the same character. Returns true and relayouts when
       * any join happened.
       */
      public boolean mergeBoxes ()
      {
	  Box b = cursor.getBox ();
	  Box bbar = null;
	  Box parent = b.getParent ();
	  int pos = b.getBoxID ();
	  Box after = parent.getChild (pos + 1);
	  Box before = parent.getChild (pos - 1);

	  if (after != null &&
	      b.kind == after.kind &&
	      (b.kind == 1 ||
	       b.kind == 2 ||
	       b instanceof MText &&
	       b.udata.length () > 0 &&
	       b.udata.charAt (0) != '\uf385' &&
	       after.udata.length () > 0 &&
	       after.udata.charAt (0) != '\uf385')) {
	      bbar = b.getCopy ();
	      // The merged copy takes the attributes of the following box.
	      bbar.setAttributeList (after.getAttributeList ());
	      bbar.addData (after.adata);
	      bbar.setData ();
	      // Two removals at one index take out b and then after, which has shifted into pos.
	      parent.removeChildAt (pos);
	      parent.removeChildAt (pos);
	      parent.insertChildAt (bbar, pos);
	      int posInBox = cursor.getPositionInBox ();
	      cursor.setBox (bbar);
	      cursor.setPositionInBox (posInBox);
	      b = bbar;
	  }

	  // Tested against b after any first merge, so all three boxes can become one.
	  if (before != null &&
	      b.kind == before.kind &&
	      (b.kind == 1 ||
	       b.kind == 2)) {
	      bbar = before.getCopy ();
	      bbar.addData (b.adata);
	      bbar.setData ();
	      // before sits at pos - 1 and the box after it at pos, so two removals at pos - 1 take
	      // both out.
	      parent.removeChildAt (pos - 1);
	      parent.removeChildAt (pos - 1);
	      parent.insertChildAt (bbar, pos - 1);
	      int posInBox = cursor.getPositionInBox ();
	      cursor.setBox (bbar);
	      // Shifted by before's length. Example: before "ab", cursor at 1 in "cd", gives cursor 3
	      // in "abcd".
	      cursor.setPositionInBox (posInBox + before.getDataLength ());
	  }

	  if (bbar == null) {
	      return false;
	  }
	  bbar.layout ();
	  return true;
      }

      //
      // Methods added for Template support
      //

      public void gotoCurrentTemplate ()
      {
	  if (templates.size () == 0) {
	      return;
	  }
	  if (currentTemplateIndex < 0) {
	      currentTemplateIndex = 0;
	  } else if (currentTemplateIndex >= templates.size ()) {
	      currentTemplateIndex = templates.size () - 1;
	      return;
	  }
	  cursor.setBox ((Box) templates.elementAt (currentTemplateIndex));
	  // tunnel may land on a box other than the template itself; only a Template gets its cursor
	  // set to the start.
	  cursor.tunnel ();
	  if (cursor.getBox () instanceof Template) {
	      cursor.setAtBegin (true);
	  }
      }

      // Replaces the current template with b; the children of an MRow
      // are inserted one by one.
      public void replaceCurrentTemplate (Box b) {
	  if (templates.size () == 0) {
	      return;
	  }

	  if (currentTemplateIndex < 0) {
	      currentTemplateIndex = 0;
	  }

	  if (currentTemplateIndex >= templates.size ()) {
	      currentTemplateIndex = templates.size () - 1;
	  }

 	  // If the template has no parent, nothing is replaced and it stays in the list.
 	  Box t = (Box) templates.elementAt (currentTemplateIndex);
	  Box tParent = t.getParent ();
	  int tpos = t.getBoxID ();
 	  if (tParent != null) {
	      tParent.removeChildAt (tpos);
	      // Unwraps MRows that hold a single child, matching the exact class name, so subclasses
	      // are not unwrapped.
	      while (b.getClass ().getName ().equals ("welmefen.schema.MRow") &&
		     b.getNumChildren () == 1) {
		  b = b.getChild (0);
	      }
	      if (b.getClass ().getName ().equals ("welmefen.schema.MRow")) {
		  // Children go in at tpos, tpos + 1 and so on. Example: an MRow of three boxes fills
		  // positions tpos to tpos + 2.
		  for (int i = 0; i < b.getNumChildren (); i++) {
		      tParent.insertChildAt (b.getChild (i), tpos + i);
		  }
	      } else {
		  tParent.insertChildAt (b, tpos);
	      }
	      // removeTemplate first makes t current and then removes it, so the index now names the
	      // template that followed it.
	      removeTemplate ((Template) t);
	  }
      }

      public void tabTemplateBoxes ()
      {
	  tabTemplateBoxes (false);
      }

      /**
       * Moves the cursor to the next template, or the previous one when backward, wrapping through
       * the equation end or home.
       */
      public void tabTemplateBoxes (boolean backward)
      {
	// Rebuilds the list in tree order after any addTemplate, keeping the current template if it is
	// still in the list.
	if (!templateReordered) {
	    Template current = null;
	    if (currentTemplateIndex > -1 &&
		currentTemplateIndex < templates.size ()) {
		current = getCurrentTemplate ();
	    }
	    templates.removeAllElements ();
	    findAllTemplates (root);
	    if (current != null) {
		setCurrentTemplate (current);
	    } else if (backward) {
		setCurrentTemplateIndex (templates.size ());
	    } else {
		setCurrentTemplateIndex (-1);
	    }
	    templateReordered = true;
	}
	// With no templates, Tab goes to the equation end and backward Tab to its home.
	if (templates.size () == 0) {
	    if (backward) {
		cursor.moveEquationHome ();
	    } else {
		cursor.moveEquationEnd ();
	    }
	    return;
	}
	Box currentBox = cursor.getBox ();
	// The cursor box must have a parent and a grandparent here.
	Box parentParent = currentBox.getParent ().getParent ();
	int possibleTemplateIndex = -1;

	if (!backward) {
	  // Outside a template the start index comes from the cursor position: the first template of
	  // an enclosing fraction, root, subsup or underover, else the template before the cursor.
	  if (!(currentBox instanceof Template)) {
// if we aren't already in a template...
	    if (parentParent instanceof MFrac ||
		parentParent instanceof MRoot ||
		parentParent instanceof MSubsup ||
		parentParent instanceof MUnderover) {
		possibleTemplateIndex = findLeftmostTemplate (currentBox.getParent ().getParent ());
	    }
	    if (cursor.isAtEnd () || cursor.isAtHome ()) {
		currentTemplateIndex = -1;
	    } else {
		if (possibleTemplateIndex > -1) {
		    // One less because the increment below then lands on possibleTemplateIndex itself.
		    currentTemplateIndex = possibleTemplateIndex - 1;
		} else {
		    // findNextTemplate gives the template before the cursor, so the increment steps to the
		    // one after it; -1 (none before) gives 0.
		    currentTemplateIndex = findNextTemplate (currentBox);
		}
	    }
	  }
	  // Past the last template the cursor goes to the equation end and the index resets to -1.
	  // Example: 3 templates and current 2 go to the end; the next Tab reaches 0.
	  if (currentTemplateIndex >= templates.size () - 1) {
	      cursor.moveEquationEnd ();
	      currentTemplateIndex = -1;
	      return;
	  }
	  currentTemplateIndex++;
	} else {
	  if (!(currentBox instanceof Template)) {
// if we aren't already in a template...
	    if (parentParent instanceof MFrac ||
		parentParent instanceof MRoot ||
		parentParent instanceof MSubsup ||
		parentParent instanceof MUnderover) {
		possibleTemplateIndex = findRightmostTemplate (currentBox.getParent ().getParent ());
	    }
	    if (cursor.isAtEnd () || cursor.isAtHome ()) {
		currentTemplateIndex = templates.size ();
	    } else {
		if (possibleTemplateIndex > -1) {
		    // One more so the decrement below lands on that template.
		    currentTemplateIndex = possibleTemplateIndex + 1;
		} else {
		    // Plus one, then minus one below, lands on the template just before the cursor.
		    currentTemplateIndex = findNextTemplate (currentBox) + 1;
		}
	    }
	  }
	  // Before the first template the cursor goes home and the index moves past the end, so the
	  // next backward Tab reaches the last template.
	  if (currentTemplateIndex <= 0) {
	      cursor.moveEquationHome ();
	      currentTemplateIndex = templates.size ();
	      return;
	  }
	  currentTemplateIndex--;
	}

	cursor.setBox ((Box) templates.elementAt (currentTemplateIndex));
	cursor.tunnel ();
	if (cursor.getBox () instanceof Template) {
	    cursor.setAtBegin (true);
	}
    }

    public Template getCurrentTemplate () {
	// Returns null for -1 and for the past-the-end position.
	if (currentTemplateIndex < 0) {
	    return null;
	}
	if (currentTemplateIndex >= templates.size ()) {
	    return null;
	}
	return (Template) templates.elementAt (currentTemplateIndex);
    }

    public void setCurrentTemplate (Template t) {
	// -1 when t is not in the list.
	currentTemplateIndex = templates.indexOf (t);
    }

    public int getCurrentTemplateIndex () {
	return currentTemplateIndex;
    }

    public void setCurrentTemplateIndex (int i) {
	currentTemplateIndex = i;
    }

    public void removeTemplate (Template t) {
	setCurrentTemplate (t);
	templates.removeElement (t);
    }

      /**
       * Adds the placeholders b's parent lacks after b joins it, registering each; returns the
       * last Template created, or null when none was needed.
       */
      public Template insertNecessaryTemplates (Box b)
      {
	Template retval = null;
	Box parentBox = b.getParent ();
	Object classname  = (parentBox).getClass ().getName ();
	// Keyed by the parent's exact class name.
	int minkids = ((Integer) minChildren.get (classname)).intValue ();
        // && binds tighter than ||, so the "statusline" check holds for any class, not only
        // MAction; in either case two children are required.
        if ("welmefen.schema.MAction".equals(classname) &&
	    "toggle".equals(parentBox.getExplicitAttribute((short) 46)) ||
	    "statusline".equals(parentBox.getExplicitAttribute((short) 46)) &&
	    parentBox.getExplicitAttribute ((short) 70) == null) {
	    minkids = 2;
	}
	// Example: an MFrac with one child needs 2 - 1 = 1 placeholder.
	int needed = minkids - parentBox.getNumChildren ();
	// MMultiscripts always gets exactly one template.
	if ("welmefen.schema.MMultiscripts".equals (classname)) {
	    needed = 1;
	}
	if (needed > 0) {
	  // These classes get each placeholder inside its own MRow, inserted at b's index plus i; any
	  // other parent gets one bare Template at b's index.
	  if (("welmefen.schema.Box".equals (classname)) ||
	      ("welmefen.schema.MFrac".equals (classname)) ||
	      ("welmefen.schema.MSqrt".equals (classname)) ||
	      ("welmefen.schema.MRoot".equals (classname)) ||
	      ("welmefen.schema.MSub".equals (classname)) ||
	      ("welmefen.schema.MSup".equals (classname)) ||
	      ("welmefen.schema.MSubsup".equals (classname)) ||
	      ("welmefen.schema.MMultiscripts".equals (classname)) ||
	      ("welmefen.schema.MUnder".equals (classname)) ||
	      ("welmefen.schema.MOver".equals (classname)) ||
	      ("welmefen.schema.MUnderover".equals (classname)) ||
	      ("welmefen.schema.MAction".equals (classname))) {
	    for (int i = 0; i < needed; i++) {
	      Box b2 = new MRow (parentBox); 
	      parentBox.insertChildAt (b2, b.box_id + i);
	      retval = new Template (b2);
	      b2.addChild (retval);
	      addTemplate (retval);
	    }
	  } else {
	      retval = new Template (parentBox);
	      parentBox.insertChildAt (retval, b.box_id);
	      addTemplate (retval);
	  }
	}

	return retval;
    }

    public int getNumTemplates () {
	return templates.size ();
    }

    public void addTemplate (Template t) {
	// The added template becomes current, and the next tab rebuilds the order from the tree.
	templates.addElement (t);
	setCurrentTemplate (t);
	templateReordered = false;
    }

    public void removeAllTemplates () {
	templates.removeAllElements ();
    }

    /**
     * Drops templates under b from the list: all of them when b is root, just b when it is a
     * Template, otherwise each one found by walking the subtree.
     */
    public void removeAllTemplates (Box b) {
	if (b == root) {
	    templates.removeAllElements ();
	    return;
	}
	if (b instanceof Template) {
	    templates.removeElement (b);
	    return;
	}
	Box kid = null;
	for (int i = 0; i < b.getNumChildren (); i++) {
	    kid = b.getChild (i);
	    if (kid instanceof Template) {
		templates.removeElement (kid);
	    }
	    removeAllTemplates (kid);
	}
    }

    /**
     * Appends the templates under b to the list without clearing it first, then puts the cursor in
     * the first one found.
     */
    public synchronized void addAllTemplates (Box b)
    {
	leftmostTemplate = null;
	findAllTemplates (b);
	if (leftmostTemplate != null) {
	    setCurrentTemplate (leftmostTemplate);
	    gotoCurrentTemplate ();
	}
    }

    /**
     * Post-order walk: children are added before their parent, and each addTemplate makes the
     * newest template current.
     */
    private void findAllTemplates (Box b)
    {
	  // For MMultiscripts the children from nPost onward are visited before the first nPost.
	  if (b instanceof MMultiscripts) {
	    int nPost = ((MMultiscripts)b).getNumPostscripts();
	    for (int i = nPost; i < b.getNumChildren(); i++) {
	      findAllTemplates(b.getChild(i));
	    }
	    for (int i = 0; i < nPost; i++) {
	      findAllTemplates(b.getChild(i));
	    }
          } else {
	    for (int i = 0; i < b.getNumChildren(); i++) {
	      findAllTemplates(b.getChild(i));
	    }
	  }
	if (b instanceof Template) {
	    addTemplate ((Template) b);
	    if (leftmostTemplate == null) {
		leftmostTemplate = (Template) b;
	    }
	}
    }

    /**
     * Searches depth-first, children left to right before b itself, and returns the list index of
     * the first Template found; Templates not in the list give -1 and the search goes on.
     */
    private int findLeftmostTemplate (Box b)
    {
        int possibleTemplateIndex = -1;
	for (int i = 0; i < b.getNumChildren (); i++) {
	    possibleTemplateIndex = findLeftmostTemplate (b.getChild (i));
	    if (possibleTemplateIndex > -1) {
		return possibleTemplateIndex;
	    }
	}
	if (b instanceof Template) {
	    possibleTemplateIndex = templates.indexOf (b);
	}
	return possibleTemplateIndex;
    }

    /**
     * Mirror of findLeftmostTemplate, visiting children right to left.
     */
    private int findRightmostTemplate (Box b) {
        int possibleTemplateIndex = -1;
	for (int i = b.getNumChildren () - 1; i >= 0; i--) {
	    possibleTemplateIndex = findRightmostTemplate (b.getChild (i));
	    if (possibleTemplateIndex > -1) {
		return possibleTemplateIndex;
	    }
	}
	if (b instanceof Template) {
	    possibleTemplateIndex = templates.indexOf (b);
	}
	return possibleTemplateIndex;
    }

    /**
     * Returns the index of the nearest template at or before b: first inside b, then inside each
     * earlier sibling from nearest to farthest, then the same at each ancestor up to root's first
     * child, else -1.
     */
    private int findNextTemplate (Box b) {
        // assuming b is the current cursor box
        // so a separate is-in-template test isn't needed.
        int possibleTemplateIndex = findRightmostTemplate (b);
        if (possibleTemplateIndex > -1) {
            return possibleTemplateIndex;
        }
        int boxId;
        while (b != root.getChild(0))
        {
            boxId = b.box_id;
            for (int j = boxId - 1; j >= 0; j--)
            {
        	possibleTemplateIndex = findRightmostTemplate (b.getParent ().getChild (j));
        	if (possibleTemplateIndex > -1)
        	{
        	    return possibleTemplateIndex;
        	}
            }
            // if no template found in preceeding boxes, go up one level
            b = b.getParent ();
        }

        return -1;
    }

    //
    // Methods for undo
    //

    public void storeUndoInfo ()
    {
	// shift the the existing stuff down
	for (int ix = 1; ix >= 0; ix--)
	{
            // Descending index so slot 1 moves to 2 before slot 0 overwrites it; slot 2's old
            // contents are dropped.
            lastRoot[ix + 1] = lastRoot[ix];
            lastCursor[ix + 1] = lastCursor[ix];
            lastTainted[ix + 1] = lastTainted[ix];
            lastTextMode[ix + 1] = lastTextMode[ix];
            lastAtTop[ix + 1] = lastAtTop[ix];
	    lastHaveSelection[ix + 1] = lastHaveSelection[ix];
	    lastCursorAtBegin[ix + 1] = lastCursorAtBegin[ix];
	    lastInBox[ix + 1] = lastInBox[ix];

            lastLeftmostSelection[ix + 1] = lastLeftmostSelection[ix];
            lastRightmostSelection[ix + 1] = lastRightmostSelection[ix];
            lastTemplates[ix + 1] = lastTemplates[ix];
            lastCurrentTemplateIndex[ix + 1] = lastCurrentTemplateIndex[ix];

        }
        // assign new values to the undo storage
        lastRoot[0] = root.getCopy ();
	// Cursor, selection and template boxes are mapped onto their peers in the copied tree, so the
	// snapshot never refers to live boxes.
	lastCursor[0] = BoxUtilities.findPeerInTree (root, lastRoot[0], cursor.getBox ());
        lastTainted[0] = tainted;
        lastTextMode[0] = text_mode;
        lastAtTop[0] = atTop;
	lastHaveSelection[0] = haveSelection;
	lastCursorAtBegin[0] = cursor.isAtBegin ();
	lastInBox[0] = cursor.getPositionInBox ();
	if (leftmostSelection != null) {
	    lastLeftmostSelection[0] = BoxUtilities.findPeerInTree (root, lastRoot[0], leftmostSelection);
	}
	if (rightmostSelection != null) {
	    lastRightmostSelection[0] = BoxUtilities.findPeerInTree (root, lastRoot[0], rightmostSelection);
	}
        lastTemplates[0] = new Vector ();
	for (int i = 0; i < templates.size (); i++)
	{
	    Box tempPeer = BoxUtilities.findPeerInTree (root, lastRoot[0], (Box) templates.elementAt (i));
	    // Templates with no peer in the copy are left out of the stored list.
	    if (tempPeer != null) { 
	        lastTemplates[0].addElement (tempPeer);
	    }
        }
        lastCurrentTemplateIndex[0] = currentTemplateIndex;
	// ih must be set with setInputHandler before this runs.
	ih.saveState ();
	safeToRestore = true;
    }

    public void clearUndoInfo ()
    {
	// Fresh arrays drop all three snapshots; undo then does nothing until storeUndoInfo runs
	// again.
	lastRoot = new Box[3];
	lastCursor = new Box[3];
	lastLeftmostSelection = new Box[3];
	lastRightmostSelection = new Box[3];
	lastTainted = new boolean[3];
	lastTextMode = new int[3];
	lastTemplates = new Vector[3];
	lastAtTop = new boolean[3];
	lastCurrentTemplateIndex = new int[3];
	lastCursorAtBegin = new boolean[3];
	lastInBox = new int[3];
	lastHaveSelection = new boolean[3];
	safeToRestore = false;
    }

    /**
     * Makes snapshot 0 the live state and moves the older snapshots up one slot. Example: after
     * two stores, the first undo restores the newer and the second the older, after which slot 0
     * is empty, restoring is switched off and ih.restoreState runs.
     */
    public void undo ()
    {
	if (!safeToRestore) {
	    return;
	}
        // copy the stored state back
        root = lastRoot[0];
	cursor.destroy ();
	cursor = new Cursor (lastCursor[0]);
	haveSelection = lastHaveSelection[0];
	leftmostSelection = lastLeftmostSelection[0];
	rightmostSelection = lastRightmostSelection[0];
        cursor.setEEquation (this);
	// Also points post_paint_box at the new cursor so painting and focus events use it.
	setECursor (cursor);
	cursor.setAtBegin (lastCursorAtBegin[0]);
	cursor.setPositionInBox (lastInBox[0]);
        tainted = lastTainted[0];
        text_mode = lastTextMode[0];
        templates = lastTemplates[0];
        currentTemplateIndex = lastCurrentTemplateIndex[0];
        atTop = lastAtTop[0];
	cursor.gotFocus ();
	ih.stateChanged ();

        // shift everything up
        for (int ix = 0; ix < 2; ix++)
	{
            lastRoot[ix] = lastRoot[ix + 1];
            lastCursor[ix] = lastCursor[ix + 1];
            lastTainted[ix] = lastTainted[ix + 1];
            lastTextMode[ix] = lastTextMode[ix + 1];
            lastAtTop[ix] = lastAtTop[ix + 1];
	    lastHaveSelection[ix] = lastHaveSelection[ix + 1];
	    lastCursorAtBegin[ix] = lastCursorAtBegin[ix + 1];
	    lastInBox[ix] = lastInBox[ix + 1];
            lastLeftmostSelection[ix] = lastLeftmostSelection[ix + 1];
            lastRightmostSelection[ix] = lastRightmostSelection[ix + 1];
            lastTemplates[ix] = lastTemplates[ix + 1];
            lastCurrentTemplateIndex[ix] = lastCurrentTemplateIndex[ix + 1];
        }
	// blank out the last one
	lastRoot[2] = null;
	lastCursor[2] = null;
	lastLeftmostSelection[2] = null;
	lastRightmostSelection[2] = null;
	lastTemplates[2] = null;

	if (lastRoot[0] == null) {
	    safeToRestore = false;
	    ih.restoreState ();
	}
    }

    //
    //  Basic get/set methods for members.
    //

    public boolean isAtTop () {
	return atTop;
    }

    public void setAtTop (boolean b) {
	atTop = b;
    }

    public Cursor getECursor () {
	return cursor;
    }

    public void setECursor (Cursor c) {
	cursor = c;
	// The painted cursor and the editing cursor are the same object.
	post_paint_box = cursor;
    }
    
    public int getTextMode () {
	return text_mode;
    }

    public void setTextMode (int t) {
	text_mode = t;
    }

      public boolean getAutoItalics ()
      {
	return autoItalics;
      }

      public void setAutoItalics (boolean val)
      {
	autoItalics = val;
      }

      public void setAutoFunctions (boolean val)
      {
	autoFunctions = val;
      }

      public int getZoomFactor ()
      {
	return zoomFactor;
      }

      public void setZoomFactor (int zoom)
      {
	zoomFactor = zoom;
      }

      public void setInputHandler (InputHandler i)
      {
	ih = i;
      }

      /**
       * A null argument removes the current popup; an AWT PopupMenu is added to the component so
       * show can open it there.
       */
      public void setPopupMenu (EditorPopupMenuInterface p) {
	if (p != null) {
	  popup = p;
	  if (popup instanceof PopupMenu) {
	      add ((PopupMenu) popup);
	  }
	} else if (popup != null) {
	  if (popup instanceof PopupMenu) {
	      remove ((PopupMenu) popup);
	  }
	  popup = null;
	}
      }

      public void postPaint (Graphics g) {
	  // The cursor is not drawn while a selection is shown.
	  if (!haveSelection && post_paint_box != null) {
	      post_paint_box.paint (g);
	  }
      }

      /**
       * Releases the cursor, the template list and the template lists of undo slots 0 and 1, then
       * the superclass resources.
       */
      public void destroy ()
      {
	  if (cursor != null) {
	      cursor.destroy ();
	      cursor = null;
	  }
	  if (templates != null) {
	      if (!templates.isEmpty ()) {
		  templates.removeAllElements ();
	      }
	      templates = null;
	  }
	  for (int i = 0; i < 2; i++) {
	      if (lastTemplates[i] != null) {
		  if (!lastTemplates[i].isEmpty ()) {
		      lastTemplates[i].removeAllElements ();
		  }
		  lastTemplates[i] = null;
	      }
	  }   
	  if (post_paint_box != null) {
	      post_paint_box.destroy ();
	      post_paint_box = null;
	  }
	  super.destroy ();
      }         

      /**
       * Converts old-style AWT events into new event objects and calls the stored listeners
       * directly; returns true for the kinds handled and false for the rest.
       */
      public boolean handleEvent (Event e)
      {
	// old-style events are forwarded to the listeners
	  if (e.id ==  Event.LOST_FOCUS) {
	      // The old event ids share their numeric values with the matching new ones, so they are
	      // passed through as the new event id.
	      FocusEvent f = new FocusEvent (this, Event.LOST_FOCUS);
	      focusListener.focusLost (f);
	      return true;
	  } else if (e.id ==  Event.GOT_FOCUS) {
	      FocusEvent f = new FocusEvent (this, Event.GOT_FOCUS);
	      focusListener.focusGained (f);
	      return true;
	  } 
	  else if (e.id ==  Event.MOUSE_DOWN) {
	      MouseEvent m = new MouseEvent (this,
					     Event.MOUSE_DOWN,
					     e.when,
					     e.modifiers,
					     e.x,
					     e.y,
					     e.clickCount,
					     false);
	      mouseListener.mousePressed (m);
	      return true;
	  } 
	  else if (e.id ==  Event.MOUSE_UP) {
	      // A button release becomes a click with count 1, so each release reaches mouseClicked.
	      MouseEvent m = new MouseEvent (this,
					     MouseEvent.MOUSE_CLICKED,
					     e.when,
					     e.modifiers,
					     e.x,
					     e.y,
					     1,
					     false);

	      mouseListener.mouseClicked (m);
	      return true;
	  } 
	  else if (e.id ==  Event.MOUSE_DRAG) {
	      MouseEvent m = new MouseEvent (this,
					     Event.MOUSE_DRAG,
					     e.when,
					     e.modifiers,
					     e.x,
					     e.y,
					     0,
					     false);
	      mouseMotionListener.mouseDragged (m);
	      return true;
	  } 
	  else if (e.id ==  Event.MOUSE_MOVE) {
	      MouseEvent m = new MouseEvent (this,
					     Event.MOUSE_MOVE,
					     e.when,
					     e.modifiers,
					     e.x,
					     e.y,
					     0,
					     false);

	      mouseMotionListener.mouseMoved (m);
	      return true;
	  } 
	  else if (e.id ==  Event.KEY_PRESS ||
		   e.id ==  Event.KEY_ACTION) {
	      KeyEvent k = convertKeyEvent (e);

	      keyListener.keyPressed (k);
	      return true;
	  }

	return false;
      }

      /**
       * Builds a KEY_PRESSED event from an old-style key event, turning characters into the
       * virtual key codes processKeyPress expects.
       */
      private KeyEvent convertKeyEvent (Event e)
      {
	  int keyCode = e.key;
	  char keyChar = (char) e.key;
	  int modifiers = 0;

	  if ((e.modifiers & Event.META_MASK) != 0)
	      {
		  modifiers |= InputEvent.META_MASK;
	      }
	  if ((e.modifiers & Event.ALT_MASK) != 0)
	      {
		  modifiers |= InputEvent.ALT_MASK;
	      }
	  if ((e.modifiers & Event.SHIFT_MASK) != 0)
	      {
		  modifiers |= InputEvent.SHIFT_MASK;
	      }
	  if ((e.modifiers & Event.CTRL_MASK) != 0)
	      {
		  modifiers |= InputEvent.CTRL_MASK;
	      }
	  // VK_A to VK_Z equal 'A' to 'Z', so lowercase letters get the code of their key.
	  if (keyCode >= 'a' && keyCode <= 'z') {
	      keyCode += 'A' - 'a';

	      // ctrl keys on some platforms
	  } else if (keyCode >= 1 && keyCode <= 26 &&
		     e.controlDown ()) {
	      keyCode += 'A' - 1;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	  } 
	  // Named keys get their VK_ code and mostly no character; shifted punctuation gets the code
	  // of the key it sits on, keeping the character, so '!' gives VK_1.
	  switch (keyCode) {

	  case Event.HOME:
	      keyCode = KeyEvent.VK_HOME;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.DOWN:
	      keyCode = KeyEvent.VK_DOWN;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.UP:
	      keyCode = KeyEvent.VK_UP;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.PGDN:
	      keyCode = KeyEvent.VK_PAGE_DOWN;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.PGUP:
	      keyCode = KeyEvent.VK_PAGE_UP;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.LEFT:
	      keyCode = KeyEvent.VK_LEFT;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.RIGHT:
	      keyCode = KeyEvent.VK_RIGHT;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.END:
	      keyCode = KeyEvent.VK_END;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.BACK_SPACE:
	      keyCode = KeyEvent.VK_BACK_SPACE;
	      break;

	  case Event.F1:
	      keyCode = KeyEvent.VK_F1;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F2:
	      keyCode = KeyEvent.VK_F2;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F3:
	      keyCode = KeyEvent.VK_F3;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F4:
	      keyCode = KeyEvent.VK_F4;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F5:
	      keyCode = KeyEvent.VK_F5;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F6:
	      keyCode = KeyEvent.VK_F6;
	      break;

	  case Event.F7:
	      keyCode = KeyEvent.VK_F7;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F8:
	      keyCode = KeyEvent.VK_F8;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F9:
	      keyCode = KeyEvent.VK_F9;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F10:
	      keyCode = KeyEvent.VK_F10;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F11:
	      keyCode = KeyEvent.VK_F11;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.F12:
	      keyCode = KeyEvent.VK_F12;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.PRINT_SCREEN:
	      keyCode = KeyEvent.VK_PRINTSCREEN;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.SCROLL_LOCK:
	      keyCode = KeyEvent.VK_SCROLL_LOCK;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.CAPS_LOCK:
	      keyCode = KeyEvent.VK_CAPS_LOCK;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.NUM_LOCK:
	      keyCode = KeyEvent.VK_NUM_LOCK;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.PAUSE:
	      keyCode = KeyEvent.VK_PAUSE;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case Event.INSERT:
	      keyCode = KeyEvent.VK_INSERT;
	      keyChar = KeyEvent.CHAR_UNDEFINED;
	      break;

	  case '_':
	      keyCode = KeyEvent.VK_MINUS;
	      break;

	  case '+':
	      keyCode = KeyEvent.VK_EQUALS;
	      break;

	  case '`':
	  case '~':
	      keyCode = KeyEvent.VK_BACK_QUOTE;
	      break;

	  case ';':
	  case ':':
	      keyCode = KeyEvent.VK_SEMICOLON;
	      break;

	  case '[':
	  case '{':
	      keyCode = KeyEvent.VK_OPEN_BRACKET;
	      break;

	  case ']':
	  case '}':
	      keyCode = KeyEvent.VK_CLOSE_BRACKET;
	      break;

	  // Only with Ctrl down are 30 and 31 read as Ctrl+6 and Ctrl+minus; otherwise they pass
	  // through unchanged.
	  case 30:
	      if (e.controlDown ())
		  {
		      keyCode = KeyEvent.VK_6;
		      keyChar = KeyEvent.CHAR_UNDEFINED;
		  }
	      break;

	  case 31:
	      if (e.controlDown ())
		  {
		      keyCode = KeyEvent.VK_MINUS;
		      keyChar = KeyEvent.CHAR_UNDEFINED;
		  }
	      break;

	  case ',':
	  case '<':
	      keyCode = KeyEvent.VK_COMMA;
	      break;

	  case '.':
	  case '>':
	      keyCode = KeyEvent.VK_PERIOD;
	      break;

	  case '/':
	  case '?':
	      keyCode = KeyEvent.VK_SLASH;
	      break;

	  case '\\':
	  case '|':
	      keyCode = KeyEvent.VK_BACK_SLASH;
	      break;

	  case '"':
	  case '\'':
	      keyCode = KeyEvent.VK_QUOTE;
	      break;

	  case '!':
	      keyCode = KeyEvent.VK_1;
	      break;

	  case '@':
	      keyCode = KeyEvent.VK_2;
	      break;

	  case '#':
	      keyCode = KeyEvent.VK_3;
	      break;

	  case '$':
	      keyCode = KeyEvent.VK_4;
	      break;

	  case '%':
	      keyCode = KeyEvent.VK_5;
	      break;

	  case '^':
	      keyCode = KeyEvent.VK_6;
	      break;

	  case '&':
	      keyCode = KeyEvent.VK_7;
	      break;

	  case '*':
	      keyCode = KeyEvent.VK_8;
	      break;

	  case '(':
	      keyCode = KeyEvent.VK_9;
	      break;

	  case ')':
	      keyCode = KeyEvent.VK_0;
	      break;

	  default:
	    break;

	  }
	  
	  return new KeyEvent (this,
			       KeyEvent.KEY_PRESSED,
			       e.when,
			       modifiers,
			       keyCode,
			       keyChar);
      }
  }
