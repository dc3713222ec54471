/*
 * Shows a pop-up window holding a grid of ConfigButtons beneath a parent ConfigButton of a
 * ConfigToolbar, and drives drag-to-select menus across nested palettes. Buttons are added with
 * addButton, sized by pack and placed by MyGridLayout. During a drag, processDragEvent either
 * forwards the event to another button, linked through dragEventDestination and dragEventSource,
 * or highlights the button under the pointer. processDragRelease then runs the chosen command
 * through the callback and closes the menus. hideOtherSubMenus walks the palette tree so that only
 * the chain leading to one button stays open.
 */
package welmefen.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.util.SystemInfo;

// Main signal for menu shutdown processing is mouseExit.
//
public class ConfigButtonPalette
   extends Window
   implements MouseListener
{

   /**
    * Receiver of commands; it is handed to each new button and called by processDragRelease.
    */
   private ConfigCallback  callBack  = null;
   private Window          mainWindow   = null;
   private ConfigToolbar   parentBar = null;
   private ConfigButton    parentButton = null;
   /**
    * ConfigButtons in the order added; an index here is also the grid cell index used by
    * MyGridLayout and the highlight indexes now_in and last_in. addButton and clear keep
    * numButtons equal to its size.
    */
   private Vector          buttons;
   private int             numButtons = 0;
   /**
    * Index of the button highlighted during a drag, found and compared in processDragEvent; -1
    * means none, which is also last_in's starting value.
    */
   private int             now_in, last_in = -1;
   /**
    * Cleared by the first setVisible(true), so button images are made and the height is adjusted
    * only once.
    */
   private boolean         firstTime = true;
   private boolean         isMacOS9 = false;

   /**
    * Button that drag events and the extended hit area are passed on to; null while this palette
    * handles drags itself.
    */
   private ConfigButton    dragEventDestination = null;
   /**
    * Palette that forwards its drags into this one; while set, setDragEventForwarding hands new
    * requests back to it.
    */
   private ConfigButtonPalette       dragEventSource = null;

   public ConfigButtonPalette(ConfigCallback c, Frame m, ConfigToolbar b, ConfigButton pb)
   {
      super(m);
      init(c, m, b, pb);
   }
   public ConfigButtonPalette(ConfigCallback c, Window m, ConfigToolbar b, ConfigButton pb)
   {
      super(m);
      init(c, m, b, pb);
   }
   /**
    * Both constructors end here, so every field is set whichever owner type is given. The palette
    * listens to its own mouse events, which drive mousePressed, mouseEntered and mouseExited
    * below.
    */
   private void init(ConfigCallback c, Window m, ConfigToolbar b, ConfigButton pb)
   {
      // isMacOS9 makes every later setVisible(true) also raise the window with toFront.
      if (SystemInfo.OS_NAME.startsWith("mac")) {
         // classic Mac OS (before 10)
         if (SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10)
            isMacOS9 = true;
      }
      mainWindow = m;
      callBack = c;
      parentBar = b;
      parentButton = pb;
      buttons = new Vector();
      addMouseListener(this);
   }

   /**
    * The first show makes the button images, shows the window, then grows the height by the top
    * inset, or by the bottom inset when there is no top inset; e.g. a 120x60 window with a
    * 20-pixel top inset becomes 120x80. That first path returns before the toFront call.
    */
   public void setVisible(boolean state)
   {
      if (firstTime && state==true) {
         makeImages();
         Dimension d = getSize();
         show();
         int top = d.height;
         if(getInsets().top>0)top += getInsets().top;
         else if(getInsets().bottom>0)top += getInsets().bottom;
         setSize(d.width,top);
         firstTime = false;
         return;
      }
      if (state==true) {
         show();
         if (isMacOS9)
         {
            toFront();  // brings this window to front of currently visible activities
         } 
      } else { 
         hide(); 
      }
   }

   /**
    * Draws a two-pixel bevel: light lines along the top and left edges and dark lines along the
    * bottom and right, using ConfigButton's colours.
    */
   public void paint(Graphics g)
   {
      int width = getSize().width;
      int height = getSize().height;

      // 3-D border
      g.setColor(ConfigButton.mycolorlight);
      g.drawLine(0,0,width,0);
      g.drawLine(1,1,width-1,1);
      g.drawLine(0,0,0,height);
      g.drawLine(1,1,1,height-1);
      g.setColor(ConfigButton.mycolordark);
      g.drawLine(0,height,width,height);
      g.drawLine(1,height-1,width-1,height-1);
      g.drawLine(width,0,width,height);
      g.drawLine(width-1,1,width-1,height-1);
   }

   /**
    * Needs at least one button and a positive column count from the parent button, because button
    * 0 gives the cell size and num is a divisor. Columns are the smaller of the button count and
    * the parent's column count, and rows round up: 7 buttons with 3 columns give 3 rows and a size
    * of 3*rtWidth+2 by 3*rtHeight+2, the 2 leaving room for the border.
    */
   public void pack()
   {
      int num;
      if (numButtons < parentButton.getNumberColumns()) {
         num = numButtons;
      } else {
         num = parentButton.getNumberColumns();
      }
      setLayout(new MyGridLayout(this, num));
      ConfigButton btn = (ConfigButton) buttons.elementAt(0);
      int rows = numButtons/num;
      if (numButtons % num != 0)
         rows = rows + 1;
      setSize(num*btn.rtWidth+2,rows*btn.rtHeight+2);

      for(int i =0; i<numButtons; i++) {
         ((ConfigButton)buttons.elementAt(i)).pack();
      }
   }

   public void makeImages()
   {
      for(int i =0; i<numButtons; i++) {
         ((ConfigButton)buttons.elementAt(i)).makeImages();
      }
   }

   /**
    * Adds the button to both the list and the window, so list order matches grid order; the window
    * is not resized here, which is left to pack.
    */
   public ConfigButton addButton(String nm)
   {
      numButtons++;
      ConfigButton newkid
         = new ConfigButton(callBack, mainWindow, parentBar, parentButton, nm);
      buttons.addElement(newkid);
      add(newkid);
      return newkid;
   }

   public ConfigButton getParentButton()
   {
      return parentButton;
   }

   public void hideAllSubMenus()
   {
      hideOtherSubMenus (null);
   }

   /**
    * Returns true when btn is one of this palette's buttons or sits in a palette nested under
    * them. Any other branch whose subtree does not hold btn has its submenu hidden, and all
    * submenus under btn's own palette are hidden, so only the path down to btn stays open. With
    * btn null no button matches, all submenus below are hidden and false is returned.
    */
   public boolean hideOtherSubMenus(ConfigButton btn)
   {
      boolean hopeful = false;
      int i = 0;

      while (i<numButtons) {
         ConfigButton myButton = (ConfigButton) buttons.elementAt(i);
         if (myButton != btn) {
            if (myButton.getPalette() != null) {
               boolean childhopeful = myButton.getPalette().hideOtherSubMenus(btn);
               // hopeful records whether any nested palette holds btn, so the caller keeps this
               // palette open.
               hopeful |= childhopeful;
               if (!childhopeful) {
                  myButton.hideSubMenu();
               }
            }
         } else {
            if (myButton.getPalette() != null) {
               myButton.getPalette().hideAllSubMenus();
            }
            hopeful = true;
         }
         i++;
      }
      return hopeful;
   }


   /**
    * True when p, in this palette's coordinates, lies inside it or, while forwarding, inside the
    * destination button's extended area. p is shifted in place by the difference of the two screen
    * origins, so the caller's point changes; e.g. a palette at screen (100,50) and a destination
    * at (300,50) turn (10,5) into (-190,5).
    */
   public boolean isInExtendedButtonArea (Point p)
   {
      if (contains (p)) {
         return true;
      } else {
         if (dragEventDestination != null) {
            Point btnSrcPt = getLocationOnScreen ();
            Point btnDstPt = dragEventDestination.getLocationOnScreen ();
            p.translate (btnSrcPt.x-btnDstPt.x, btnSrcPt.y-btnDstPt.y);
            return (dragEventDestination.isInExtendedButtonArea(p));
         } else return false;
      }
   }
   /**
    * The parent button is never made a destination. A palette that is not itself a drag target
    * records btn and tells btn's palette that drags come from here. A palette that is a target
    * passes the request back to its source and drops both of its own links, so the forwarding
    * starts from the source palette.
    */
   public void setDragEventForwarding (ConfigButton btn)
   {
      if (btn != getParentButton()) {
         if (dragEventSource == null) {
            dragEventDestination = btn;
            if (btn.getPalette() != null)
               btn.getPalette().setDragEventSource (this);
         } else {
            dragEventSource.setDragEventForwarding (btn);
            dragEventSource = null;
            dragEventDestination = null;
         }
      }
   }
   public void cancelDragEventForwarding ()
   {
      dragEventDestination = null;
   }
   public void setDragEventSource (ConfigButtonPalette src)
   {
      dragEventSource = src;
   }
   /**
    * Event coordinates are relative to the parent button. With forwarding active, the release is
    * rebuilt with coordinates moved into the destination button's frame and passed on, either to
    * the button itself or recursively into its palette, and the link is then cleared. Otherwise
    * the point is shifted by 2 pixels and the parent button's height to test this palette's
    * buttons. Each button containing it runs its command, and all toolbar submenus close whether
    * or not a button was hit.
    */
   public void processDragRelease (MouseEvent e)
   {
      // first case -- button was inside a palette which was opened through mouse-dragging
      if (dragEventDestination != null) {
         Point btnSrcPt = parentButton.getLocationOnScreen ();
         Point btnDstPt = dragEventDestination.getLocationOnScreen ();
         MouseEvent egal = new MouseEvent (e.getComponent(), e.getID(), e.getWhen(),
                                           e.getModifiers(), e.getX()+btnSrcPt.x-btnDstPt.x,
                                           e.getY()+btnSrcPt.y-btnDstPt.y,
                                           e.getClickCount(), e.isPopupTrigger());
         if (dragEventDestination.getPalette() == null)
           dragEventDestination.mouseReleased (egal);
         else
           dragEventDestination.getPalette().processDragRelease (egal);
         cancelDragEventForwarding ();
         return;
      }
      // second case -- released at a button in a non-closed palette
      Point p = new Point (e.getX(), e.getY());
      p.translate (-2, -parentButton.getSize().height);
      Enumeration E = buttons.elements();

      while(E.hasMoreElements()) {
         ConfigButton uu = (ConfigButton) E.nextElement();
         if (uu.contains(p.x-uu.getBounds().x, p.y-uu.getBounds().y)) {
            callBack.processCommandID(uu.getCommandID(), uu.getEntityLabel());
            parentBar.setMenuOpenMode(false);
         }
      }
      parentBar.hideAllSubMenus();
      return;
   }

   // all drag events are sent to this method
   public void processDragEvent (MouseEvent e)
   {
      // While the destination has a palette, the drag is rebuilt in the destination button's
      // coordinates (event position plus the parent button's screen origin minus the
      // destination's) and handed over, so nested palettes see the pointer in their own frame.
      if (dragEventDestination != null && dragEventDestination.getPalette() != null) {
         Point btnSrcPt = parentButton.getLocationOnScreen ();
         Point btnDstPt = dragEventDestination.getLocationOnScreen ();
         MouseEvent egal = new MouseEvent (e.getComponent(), e.getID(), e.getWhen(),
                                           e.getModifiers(), e.getX()+btnSrcPt.x-btnDstPt.x,
                                           e.getY()+btnSrcPt.y-btnDstPt.y,
                                           e.getClickCount(), e.isPopupTrigger());
         dragEventDestination.mouseDragged (egal);
         return;
      }

      int j;
      // p is the pointer relative to the parent button; q is the same point shifted by 2 and the
      // parent button's height for testing this palette's buttons.
      Point p = new Point (e.getX(), e.getY());
      Point q = new Point (e.getX()-2, e.getY()-parentButton.getSize().height);

      Vector buttonGroup = new Vector ();
      // item is either a top-level palette
      boolean topLevel = false;
      // Finds the parent button's siblings for switching menus. In a nested palette they are the
      // enclosing palette's buttons, but a pointer outside the parent button's extended area
      // cancels the enclosing forwarding and hides every submenu off the path to the grandparent.
      // For a toolbar button they are the toolbar's buttons, and if the parent has a parent but no
      // palette the group stays empty.
      if (parentButton.getParentButton() != null) {
         ConfigButtonPalette boss = parentButton.getParentButton().getPalette ();
         if (boss != null) {
            if (!parentButton.isInExtendedButtonArea(p)) {
               boss.cancelDragEventForwarding();
               parentBar.hideOtherSubMenus (parentButton.getParentButton());
               return;
            } else buttonGroup = boss.buttons;
         }
      } else {  // or a toolbar button
         buttonGroup = parentBar.buttons;
         topLevel = true;
      }
      // Screen position of the pointer, converted below into each sibling's own coordinates for
      // the hit test.
      Point btnSrcPt = parentButton.getLocationOnScreen ();
      int screenx = btnSrcPt.x + e.getX();
      int screeny = btnSrcPt.y + e.getY();
      for (int i = 0; i < buttonGroup.size(); i++) {
         ConfigButton btn = (ConfigButton) buttonGroup.elementAt(i);
         if (btn == parentButton) continue;
         // On the toolbar, only siblings whose screen top is at or above the toolbar's top are
         // tested.
         if ((!topLevel) || (btn.getLocationOnScreen().y <= parentBar.getLocationOnScreen().y)) {
            Point btnDstPt = btn.getLocationOnScreen ();
            if (btn.isInExtendedButtonArea(new Point(screenx-btnDstPt.x, screeny-btnDstPt.y))) {
               // Entering a sibling moves forwarding to it, unless the sibling's palette already
               // forwards to this parent button; in that case that link is cancelled rather than
               // adding one in the opposite direction. Either way no highlighting happens on this
               // call.
               if (btn.getPalette() != null) {
                  if (btn.getPalette().dragEventDestination != parentButton)
                     setDragEventForwarding (btn);
                  else btn.getPalette().cancelDragEventForwarding ();
               }
               else setDragEventForwarding (btn);
               return;
            }
         }
      }
      // Finds the button under q. If several contain it the last one wins, and -1 stays when none
      // does.
      now_in = -1;  // highlight
      j=0;
      while (j<numButtons) {
         ConfigButton uu = (ConfigButton) buttons.elementAt(j);
         if (uu.contains(q.x-uu.getBounds().x, q.y-uu.getBounds().y)) now_in=j;
         j++;
      }

      // Only when the button changes: the new one gets mouseEntered and becomes the forwarding
      // target, and the old one gets mouseExited. Both receive the original, untranslated event.
      if (now_in != last_in) {
         j=0;
         while (j<numButtons) {
            ConfigButton uu = (ConfigButton) buttons.elementAt(j);
            if (now_in == j) {
               uu.mouseEntered (e);
               setDragEventForwarding (uu);
            }
            if (last_in == j) {
               uu.mouseExited (e);
            }
            j++;
         }
         last_in = now_in;
      }
   }

   public void mousePressed(MouseEvent e)
   {
      toFront();
   }
   public void mouseReleased(MouseEvent e)
   {
   }
   public void mouseClicked(MouseEvent e) {}
   public void mouseEntered(MouseEvent e)
   {
      // Other submenus should be unhilighted
      // as we enter this submenu.
      parentBar.hideOtherSubMenus (parentButton);
   }
   /**
    * Exits that still fall inside this palette, or inside the parent button once shifted by 2 and
    * the parent's height, are ignored. Otherwise, unless menu-open mode is on, the parent's
    * highlight is cleared and every submenu off the path to the parent's own parent is hidden.
    */
   public void mouseExited(MouseEvent e)
   {
      // This routine calls to menu processing shutdown.
      Point p = new Point (e.getX(), e.getY());
      if (contains(p)) return;
      p.translate (2, parentButton.getSize().height);
      if (parentButton.contains(p)) return;

      if (!parentBar.getMenuOpenMode()) {
         if (parentButton==null) {
            parentBar.hideOtherSubMenus (null);
         } else {
            parentButton.clearHighlight();
            parentBar.hideOtherSubMenus (parentButton.getParentButton());
         }
      }

   }

   // ---------------------------------------------------------------------------------------
   static class MyGridLayout
      extends GridLayout
   {
      /**
       * Column count used by layoutContainer and minimumLayoutSize, which compute every position
       * and size themselves.
       */
      private int nc;
      private final ConfigButtonPalette Palette;

      public MyGridLayout(ConfigButtonPalette pp, int num)
      {
         super(0, num);
         Palette = pp;
         nc = num;
      }

      /**
       * Places button i at row i/nc and column i%nc, one pixel in for the border and below the top
       * inset; with nc 3, button 4 goes to row 1, column 1 at (1+rtWidth, 1+top+rtHeight). Each
       * step uses that button's own rtWidth and rtHeight.
       */
      public void layoutContainer(Container target)
      {
         int rownum = 0, colnum = 0;
         int calc_y = 0,tmp_y = Palette.getInsets().top;
         for(int i=0;i<Palette.numButtons;i++)
         {
            ConfigButton btn = (ConfigButton)Palette.buttons.elementAt(i);
            rownum = i/nc;
            colnum = i - rownum*nc;
            calc_y = tmp_y + rownum*btn.rtHeight;
            btn.setLocation(1+colnum*btn.rtWidth, 1+calc_y);
         }
      }
      /**
       * Width is nc cells plus 2 border pixels, and rows are numButtons/nc in integer division;
       * the cell size comes from button 0.
       */
      public Dimension minimumLayoutSize(Container target)
      {
         ConfigButton btn = (ConfigButton)Palette.buttons.elementAt(0);
         return new Dimension(nc*btn.rtWidth+2, ((Palette.numButtons/nc)*btn.rtHeight)+2);
      }
      public Dimension preferredLayoutSize(Container target)
      {
         return minimumLayoutSize(target);
      }
   }

   /**
    * Removes this palette's buttons from the window and the list and resets the count; the
    * palettes of those buttons are left as they are.
    */
   public void clear()
   {
      Enumeration e = buttons.elements();
      while(e.hasMoreElements()) {
         remove((ConfigButton)e.nextElement());
      }
      buttons.removeAllElements();
      numButtons = 0;
   }
}
