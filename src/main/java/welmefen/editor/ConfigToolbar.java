/*
 * Lays out a horizontal toolbar of ConfigButtons and separators and serves as the root of their
 * pop-up palettes. adjustButtonAlignment keeps the largest label ascent, descent and width, which
 * only ever grow, and getTrackerID hands out MediaTracker ids one after another. The menuOpenMode
 * flag is shared with the palettes, which read it and turn it off, and hideOtherSubMenus asks each
 * button's palette which branch to keep open. MyFlowLayout places buttons by their rtWidth and
 * separators by their width, left to right.
 */
package welmefen.editor;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.constants.FontMapper;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

public class ConfigToolbar
   extends Panel implements MouseListener
{

   /**
    * The toolbar's ConfigButtons in order; separators are panel children only, counted in
    * numSeparators. Palettes read this list directly to find toolbar siblings.
    */
   Vector buttons;
   private int numButtons = 0, numSeparators = 0;
   public ConfigCallback callBack;
   public Window mainFrame;
   /**
    * Read by palettes: while true, a palette's mouseExited leaves menus open. A press on the
    * toolbar or a command run from a palette release turns it off.
    */
   private boolean menuOpenMode = false;

   /**
    * Largest label ascent, descent and width seen; they start at 1 and are only raised.
    */
   private int maxAscent, maxDescent, maxWidth;
   private int fontsize = 36;
   private MediaTracker tracker = null;
   private int trackerid = -1;
   Font toolbarFont = new Font("TimesRoman", Font.PLAIN, fontsize);
   private Color myColor = null;
   private boolean doBorder = true;

   public ConfigToolbar(ConfigCallback cb, Window frame, Color color)
   {
      callBack = cb;
      mainFrame = frame;
      tracker = new MediaTracker(mainFrame);
      buttons = new Vector();
      myColor = color;
      setBackground(myColor);
      maxAscent = 1;
      maxDescent = 1;
      maxWidth = 1;

      // Initialised before any label is measured with toolbarFont.
      FontBroker.initialize(true);

      // get rid of weird border if you are an applet
      try {
         // Any exception in this check, such as a callback that is not an EditorPanel, leaves the
         // border on.
         if (((EditorPanel) callBack).getHandler().getComponent() instanceof Applet)
            doBorder = false;
      } catch (Exception e) { };
      // Built after doBorder is decided, because MyFlowLayout reads it for its vertical padding.
      setLayout(new MyFlowLayout(this, FlowLayout.LEFT, 0, 0));

      addMouseListener(this);
   }

   public ConfigButton addButton(String name)
   {
      numButtons++;
      ConfigButton newkid
         = new ConfigButton(callBack, mainFrame, this, name);
      buttons.addElement(newkid);
      add(newkid);
      return(newkid);
   }

   /**
    * Separators join the panel but not the buttons list, so layout sees them while loops bounded
    * by numButtons skip them; getPreferredWidth allows 4 pixels for each.
    */
   public void addSeparator()
   {
      add(new ToolbarSeparator(1,this));
      numSeparators++;
   }

   public int getMaxAscent()
   {
      return maxAscent;
   }
   public int getMaxDescent()
   {
      return maxDescent;
   }
   public int getMaxWidth()
   {
      return maxWidth;
   }

   /**
    * Descent is height minus ascent; e.g. ascent 20 and height 28 give descent 8. Each maximum is
    * only raised.
    */
   public void adjustButtonAlignment(int ascent, int height, int width)
   {
      int descent = height - ascent;
      if (maxAscent < ascent) maxAscent = ascent;
      if (maxDescent < descent) maxDescent = descent;
      if (maxWidth < width) maxWidth = width;
   }
   public void adjustButtonAlignment(ExtendedChar buff)
   {
      buff.setFont(toolbarFont, this);
      if (maxAscent < buff.getAscent()) maxAscent = buff.getAscent();
      if (maxDescent < buff.getDescent()) maxDescent = buff.getDescent();
      if (maxWidth < buff.getWidth()) maxWidth = buff.getWidth();
   }
   /**
    * Ascent and descent are maxima over the characters, but width is their sum, so the whole
    * string counts as one label; an empty string changes nothing.
    */
   public void adjustButtonAlignment(String tmpStr)
   {
      int i = 0, totalWidth = 0;
      ExtendedChar buff = null;
      while(i<tmpStr.length())
      {
         buff = FontMapper.get(tmpStr.charAt(i));
         buff.setFont(toolbarFont, this);
         if (maxAscent < buff.getAscent()) maxAscent = buff.getAscent();
         if (maxDescent < buff.getDescent()) maxDescent = buff.getDescent();
         totalWidth += buff.getWidth();
         i++;
      }
      if (maxWidth < totalWidth) maxWidth = totalWidth;
   }
   /**
    * Synchronized so concurrent callers get distinct ids; the first id is 0.
    */
   public synchronized int getTrackerID()
   {
      trackerid++;
      return(trackerid);
   }

   public boolean getMenuOpenMode()
   {
      return menuOpenMode ;
   }
   public void setMenuOpenMode(boolean t)
   {
      menuOpenMode = t;
   }

   // Collapses all highlighted buttons on this toolbar
   public void clearHighlights()
   {
      int i = 0;
      ConfigButton object;

      while (i<numButtons) {
         object = (ConfigButton)buttons.elementAt(i);
         object.clearHighlight();
         i++;
      }
   }

   public void hideAllSubMenus()
   {
      hideOtherSubMenus(null);
   }

   /**
    * A button's submenu is hidden only when its palette does not hold except and the button is not
    * except itself; buttons without a palette are skipped.
    */
   public void hideOtherSubMenus(ConfigButton except)
   {
      try {
         ConfigButton object;
         int i = 0;

         while (i<numButtons) {
            object = (ConfigButton)buttons.elementAt(i);
            if (object.getPalette() != null) {
               boolean hopeful = object.getPalette().hideOtherSubMenus(except);
               if (!hopeful && (object != except)) {
                  object.hideSubMenu();
               }
            }
            i++;
         }
      } catch( ArrayIndexOutOfBoundsException ex) {
         // ignored
      }
   }

   /**
    * All images are made before any button is repainted.
    */
   public void makeImages()
   {
      for(int i =0; i<numButtons; i++) {
         ((ConfigButton)buttons.elementAt(i)).makeImages();
      }
      for(int i =0; i<numButtons; i++) {
         ((ConfigButton)buttons.elementAt(i)).repaint();
      }
   }

   public void pack()
   {
      for(int i=0; i<numButtons;i++) {
         ((ConfigButton)buttons.elementAt(i)).pack();
      }
   }

   /**
    * Sum of button widths plus 4 per separator plus 2; e.g. three 30-pixel buttons and two
    * separators give 90+8+2=100.
    */
   public int getPreferredWidth()
   {
      int w,x;
      x=0;

      for(int i=0;i<numButtons;i++)
         x+=((ConfigButton)buttons.elementAt(i)).rtWidth;
      w = 4*numSeparators+x+2;
      return w;
   }

   /**
    * With a border, a brighter line runs along the bottom and a darker one along the top.
    */
   public void paint(Graphics g)
   {
      if (doBorder) {
         g.setColor(getBackground().brighter());
         g.drawLine(0, getSize().height-1, getSize().width, getSize().height-1);
         g.setColor(getBackground().darker());
         g.drawLine(0, 0, getSize().width, 0);
      }
   }

   public void mousePressed(MouseEvent e)
   {
      // A press on the toolbar itself ends menu-open mode and closes every submenu.
      menuOpenMode = false;
      hideAllSubMenus();
   }
   public void mouseReleased(MouseEvent e)
   {
   }
   public void mouseEntered(MouseEvent e)
   {
   }
   public void mouseExited(MouseEvent e)
   {
      // Only an exit at or above the top edge closes the menus; exits through the other sides
      // leave them open.
      if (e.getY() <= 0) {
         hideAllSubMenus();
         setMenuOpenMode(false);
      }
   }
   public void mouseClicked(MouseEvent e)
   {
   }

   /**
    * Each button's palette is emptied before the button is removed. The tracker is dropped, so
    * getMediaTracker returns null afterwards.
    */
   public void clear()
   {
      tracker = null;
      Enumeration e = buttons.elements();
      while(e.hasMoreElements()) {
         ConfigButton btn = (ConfigButton)e.nextElement();
         if(btn.getPalette() != null) {
            btn.getPalette().clear();
         }
         remove(btn);
      }
      buttons.removeAllElements();
      numButtons = 0;
   }

   public MediaTracker getMediaTracker()
   {
      return tracker;
   }

   // ---------------------------------------------------------------------------------------
   static class MyFlowLayout
      extends FlowLayout
   {
      private int hPadding, vPadding;
      private final ConfigToolbar toolbar;

      /**
       * The gaps given to FlowLayout are replaced: 1 pixel horizontally, and 2 vertically with a
       * border or 1 without.
       */
      public MyFlowLayout(ConfigToolbar toolbar, int align, int hPdg, int vPdg)
      {
         super(align, hPdg, vPdg);
         this.toolbar = toolbar;
         hPadding = 1; vPadding = 0;
         vPadding = (toolbar.doBorder) ? 2 : 1;
      }

      /**
       * Walks the toolbar's children in order, advancing x by each button's rtWidth or each
       * separator's width; other component types are not moved. Runs under the AWT tree lock, as
       * layout code must.
       */
      public void layoutContainer(Container target)
      {
         synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int x = insets.left + hPadding;
            int y = insets.top + vPadding;

            Component comp[] = toolbar.getComponents();
            for(int i=0;i<comp.length;i++) {
               if(comp[i] instanceof ConfigButton) {
                  ConfigButton btn = (ConfigButton)comp[i];
                  btn.setLocation(x,y);
                  x += btn.rtWidth;
               }
               else if(comp[i] instanceof ToolbarSeparator) {
                  ToolbarSeparator s = (ToolbarSeparator)comp[i];
                  s.setLocation(x,y);
                  x += s.getWidth();
               }
            }
         }
      }

      /**
       * Width is the sum of child widths plus the side insets and twice hPadding; height is the
       * tallest button plus the top and bottom insets and twice vPadding. E.g. buttons 30 and 40
       * wide and 25 and 28 tall, a separator 4 wide, no insets and the border on give 76 by 32.
       */
      public Dimension minimumLayoutSize(Container target)
      {
         synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int maxwidth = 0, maxheight = 0;
            Component comp[] = toolbar.getComponents();
            for(int i=0;i<comp.length;i++) {
               if(comp[i] instanceof ConfigButton) {
                  ConfigButton btn = (ConfigButton)comp[i];
                  maxwidth += btn.rtWidth;
                  if(btn.rtHeight > maxheight)
                     maxheight = btn.rtHeight;
               }
               else if(comp[i] instanceof ToolbarSeparator) {
                  ToolbarSeparator s = (ToolbarSeparator)comp[i];
                  maxwidth += s.getWidth();
               }
            }

            maxwidth += insets.left + insets.right + hPadding*2;
            maxheight += insets.top + insets.bottom + vPadding*2;
            return new Dimension(maxwidth, maxheight);
         }
      }

      public Dimension preferredLayoutSize(Container target)
      {
         return minimumLayoutSize(target);
      }
   }
}
