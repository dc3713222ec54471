/*
 * Interactive equation display that adds keyboard and mouse handling to Equation, registering
 * itself as its own key, mouse and motion listener. With allow_cut on, dragging selects the boxes
 * inside a rectangle and Ctrl-A selects everything. In that mode Ctrl-C, Ctrl-Insert or Ctrl-press
 * copies the selection as MathML to the system clipboard, or shows it in a window. A Meta-click
 * opens the shared Controls window when controls are enabled, and other clicks and moves go to the
 * action handler. With line breaking on, each redraw first wraps the root's children in one MRow.
 */
package welmefen.app;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

public class PEquation extends Equation
  implements java.awt.event.KeyListener,
	java.awt.event.MouseListener,
	java.awt.event.MouseMotionListener
{
  /**
   * setControls sets both fields, while the other control methods test only useControls before
   * using controls.
   */
  public boolean useControls = false;
  public Controls controls = null;

  //////////////////////////////////////////////////////////////////////
  // Public constructors                                              //
  //////////////////////////////////////////////////////////////////////

  public PEquation() { super(); }

  /**
   * Starts from an empty root Box paired with a ContentBox, then clears tainted.
   */
  public PEquation(Handler handler) 
  {
    super();
    this.handler = handler;
    setRoot(new Box(this), new ContentBox(this));
    tainted = false;
    addKeyListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);
  }


  //////////////////////////////////////////////////////////////////////
  // KeyListener interface                                            //
  //////////////////////////////////////////////////////////////////////

  public void keyPressed(java.awt.event.KeyEvent e) {
	
    // This function allows the use of select-all, copy
    // at the keyboard.  Cut doesn't make any sense here.

    if (allow_cut) {
      if (e.isControlDown()) {
	if (e.getKeyCode() == 65) {
	  // CTRL-a
	  highlightAll();
	  redraw();
	  if (applet != null) {
		applet.repaint();
		applet.requestFocus();
	  }
	}
	else if (e.getKeyCode() == 67 || e.getKeyCode() == 155) {
	  // CTRL-c, CTRL-Insert
	  if (haveClipboard()) {
	    // Copies the selection with all-zero format codes, no namespace and an empty prefix,
	    // passing this as the clipboard owner.
	    String data = getFormattedMathML(0,0,false,"",0,true);
	    java.awt.datatransfer.StringSelection ss = new java.awt.datatransfer.StringSelection(data);
	    system_clipboard.setContents(ss, this);
	  }
	  else {
	    // Without clipboard access, the selection is printed into a 400x300 output window placed
	    // at (200,150).
	    OutputHandler oh = new OutputHandler(java.awt.Color.lightGray, VersionInfo.getProduct()+" MathML Output");
	    root.printSelected("",oh);
	    oh.setSize(400,300);
		oh.setLocation(200,150);
	    oh.setVisible(true);
	  }
	}
      }
    }
  }
  
  public void keyReleased(java.awt.event.KeyEvent e) { }
  public void keyTyped(java.awt.event.KeyEvent e) { }

  //////////////////////////////////////////////////////////////////////
  // MouseListener interface                                          //
  //////////////////////////////////////////////////////////////////////

  public void mousePressed(java.awt.event.MouseEvent e) {
    if (allow_cut && e.isControlDown()) 
	{
      // Copy the selection to the clipboard, or show it in a window
      if (haveClipboard()) 
	  {
	    String data = getFormattedMathML(0,0,false,"",0,true);
	    java.awt.datatransfer.StringSelection ss = new java.awt.datatransfer.StringSelection(data);
	    system_clipboard.setContents(ss, this);
	  } else {
	    OutputHandler oh = new OutputHandler(java.awt.Color.lightGray, "DormeVel MathML Output");
	    root.printSelected("",oh);
	    oh.setSize(400,300);
	    oh.setLocation(200,150);
	    oh.setVisible(true);
	  }
    } else if (allow_cut) {
      // A plain press only records the drag origin that mouseDragged measures from.
      cutstartx = e.getX();
      cutstarty = e.getY();
    } else {
	  // With cutting off, a Meta-press opens the Controls window, reset to the point size
	  // converted from internal to screen DPI; mouseClicked repeats this check.
	  if (useControls && (e.getModifiers() & e.META_MASK) != 0)
	  {
	    controls.reset(welmefen.util.BoxUtilities.internalToScreenDPI(pts[0])); 
		controls.openedFrom(this);
		controls.setVisible(true);
	  }
	} 
  }
  public void mouseClicked(java.awt.event.MouseEvent e) { 
	// A Meta-click returns here, so it never reaches the action handler.
	if((e.getModifiers() & e.META_MASK) != 0 && useControls){
	 controls.reset(welmefen.util.BoxUtilities.internalToScreenDPI(pts[0])); 
	 controls.openedFrom(this);
	 controls.setVisible(true);
	 return;
	}
	 
    if (ah != null) ah.handleAction(e); 
  }
  public void mouseReleased(java.awt.event.MouseEvent e) {  }
  public void mouseEntered(java.awt.event.MouseEvent e) { }
  public void mouseExited(java.awt.event.MouseEvent e) { }


  //////////////////////////////////////////////////////////////////////
  // MouseMotionListener interface                                    //
  //////////////////////////////////////////////////////////////////////

  public void mouseDragged(java.awt.event.MouseEvent e) {
    if (allow_cut && !e.isMetaDown()) {
      cutendx = e.getX();
      cutendy = e.getY();
      // Cleared before highlight(root) so the flag shows only whether this drag changed the
      // selection, and repainting happens only then.
      hilight_change = false;
      // Both corners are turned into virtual coordinates and then swapped into order; for example,
      // a drag from (50,40) to (10,90) gives left 10, right 50, top 40 and bottom 90.
      int[] t = normalVirtualCoords(cutstartx,cutstarty);
      rectleft = t[0];
      recttop = t[1];
      t = normalVirtualCoords(cutendx, cutendy);
      rectright = t[0];
      rectbottom = t[1];
      if (rectright < rectleft) {
	int s = rectleft;
	rectleft = rectright;
	rectright = s;
      }
      if (rectbottom < recttop) {
	int s = rectbottom;
	rectbottom = recttop;
	recttop = s;
      }
      highlight(root);
      if (hilight_change) {
	redraw();
	    // Keep from always repainting--it can slow things down
	repaint();

	// The host component is repainted too, so the new highlight appears there.
	handler.getComponent().repaint();
      }
    }
  }

  public void mouseMoved(java.awt.event.MouseEvent e) { if (ah != null) ah.handleAction(e); }

  public void registerControls()
  {
    if (useControls)
      controls.registerEquation(this, welmefen.util.BoxUtilities.internalToScreenDPI(pts[0]));
  }

  public void registerControls(boolean register)
  {
    if (useControls)
      controls.registerEquation(this, welmefen.util.BoxUtilities.internalToScreenDPI(pts[0]), register);
  }

  public void setControls(boolean value) 
  { 
    useControls = value; 
    if (useControls)
	{
	  controls = Controls.getControls();
	  // The shared Controls window is resized to 300x180 only when its size differs.
	  if (!controls.getSize().equals(new java.awt.Dimension(300,180)))
	    controls.setSize(300,180);
	}
  }

  public void unregisterControls()
  {
    if (useControls)
      controls.unregisterEquation(this);
  }

  /**
   * Disposes the shared Controls window and clears the static instance before Equation's own
   * teardown.
   */
  public void destroy()
  {
    if(controls!=null){
      controls.dispose();
      controls = null;
      Controls.setControls(null);
    }
    super.destroy();
  } 

  public void redraw()
  {
    //put all contents inside of mrow
    if(linebreak && root.getNumChildren()>0 && 
       (root.getNumChildren()!=1 || 
	(root.getNumChildren()==1 && 
	 !root.getChild(0).getClass().getName().equals("welmefen.schema.MRow")))){
      // Reached when line breaking is on, the root has children, and there is either more than one
      // child or a single child that is not an MRow by class name. For example, children [mi, mo,
      // mi] become one MRow holding all three, while a lone MRow is left as is.
      Box aMrowElement = new welmefen.schema.MRow(root);
      // Removing index 0 each time moves the children over in their original order.
      while(root.getNumChildren()>0){
	aMrowElement.addChild(root.removeChildAt(0));
      }
      root.addChild(aMrowElement);
    }
    super.redraw(); 
  }//redraw()
	
}
