package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.SystemInfo;

/** 
 *  Component for displaying ancestor information.
 */
public class AncestorLabel extends Component implements MouseListener, MouseMotionListener {
     /**
      * Breadcrumb of up to max_anscestors boxes. Slot 0 holds the selection and higher slots hold
      * ancestors toward the root, drawn right to left.
      */
     private EditorPanel editorPanel = null;
     private FontMetrics fm = null;
     private final int max_anscestors = 5;
     private Box ancestor[] = new Box[max_anscestors];
     private String label[] = new String[max_anscestors];
     private int start[] = new int[max_anscestors];
     private int end[] = new int[max_anscestors];
     private String leftDots = null;
     private String rightDots = null;
     /**
      * Stack of boxes pushed when scrolling toward the root with the left dots and popped by the
      * right dots. A non-empty stack shows the right dots.
      */
     private Vector rightEnd = new Vector();
     private Color color[] = new Color[max_anscestors];
     private Color hilight = Color.red;
     private long lastClickTime = 0;
     private boolean isLinux = false;
    
    public AncestorLabel(EditorPanel editorPanel) {
        this.editorPanel = editorPanel;
        if(SystemInfo.OS_NAME.startsWith("linux")) {
	       isLinux = true;
	}

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setHighlight(Color hilight) {
        this.hilight = hilight;
    }

    /**
     * selection must be non-null. Each filled slot's colour is reset to the foreground.
     */
    public void setAncestry(Box selection) {
        int i = 0;
        Box parent = selection.getParent();

        // select starting at the rightmost selection
        while ( (i<max_anscestors) && (selection!=null) ) {
            ancestor[i] = selection;
            label[i] = "<"+selection.makeTag()+">";
            color[i] = getForeground();
            i++;
            selection = parent;
            if (selection!=null)
                parent = selection.getParent();
        }
        if (i < max_anscestors) {
            // Null slots end every loop over ancestor, so stale entries from a longer earlier
            // chain must be cleared.
            for (int j=i; j<max_anscestors; j++)
                ancestor[j] = null;
        }
        repaint();
    }

    public Dimension getMinimumSize() {
        return new Dimension(200, 30);
    }

    public Dimension getPreferredSize() {
        return new Dimension(200, 30);
    }

    public void paint(Graphics g) {
        
        g.setFont(getFont());

        // Metrics are cached on the first paint and reused afterwards.
        if (fm == null) 
            fm = getFontMetrics(getFont());

        int start_x = 5;

        int adjust = 2;
        // Baseline offset differs by platform.
        if(SystemInfo.OS_NAME.startsWith("sun") || SystemInfo.OS_NAME.startsWith("mac")) {
             adjust = 6;
        }

        // Layout runs right to left. This pass finds the right edge of slot 0. Example: header
        // width 100 gives 117; labels of width 30 and 40 with separator 10 give 117+40+50 = 207.
        int x = start_x +fm.stringWidth("MathML ancestry")+12; 
        int y = fm.getHeight();

        int sep_width = fm.stringWidth(" : ");
        
        int i = 0;
        while ( (i<max_anscestors) && (ancestor[i]!=null) ) {
            if (i==max_anscestors-1) {
                // The last slot reserves room for the left "... " instead of a separator.
                x += fm.stringWidth(label[i])+fm.stringWidth("... ");
            }
            else {
                x += fm.stringWidth(label[i])+sep_width;
            }
            i++;
        }

        i = 0;
        int x2 = x;
        // Continuing the example: slot 0 spans 177..207 and slot 1 spans 127..167. These spans are
        // reused for mouse hit-testing.
        while ( (i<max_anscestors) && (ancestor[i]!=null) ) {
            end[i] = x2;
            start[i] = x2-fm.stringWidth(label[i]);
            x2 = start[i]-sep_width;
            i++;
        }

        g.setColor(getBackground());
        g.fillRect(0,0,getBounds().width,getBounds().height);

        g.setColor(Color.black);
        g.drawString("MathML ancestry", start_x, y+adjust);

        i = 0;
        while ( (i<max_anscestors) && (ancestor[i]!=null) ) {
            g.setColor(color[i]);
            g.drawString(label[i], start[i], y+adjust);
            g.setColor(getForeground());
            if ( (i<(max_anscestors-1)) && (ancestor[i+1]!=null) )
                g.drawString(" : ", end[i+1], y+adjust);
            i++;
        }
        // Left dots appear only when every slot is filled and the oldest box still has a parent.
        // leftDots also gates clicks on the dots.
        if ( (i==max_anscestors) && (ancestor[i-1].getParent()!=null) ) {
            leftDots = "... ";
            g.setColor(getForeground());
            g.drawString(leftDots, start[i-1]-fm.stringWidth(leftDots), y+adjust);
        }
        else {
            leftDots = null;
        }

        if ( rightEnd.size()!=0 ) {
            rightDots = " ...";
            g.setColor(getForeground());
            g.drawString(rightDots, end[0], y+adjust);
        }
        else {
            rightDots = null;
        }

    }

    public void mousePressed(MouseEvent e) { }

    public void mouseReleased(MouseEvent e) { }

    public void mouseEntered(MouseEvent e) {
        if(!editorPanel.isToolbarEnabled())
          return;
        editorPanel.setPromptString("MathML Ancestry: click to highlight parts of equation.");
    }

    public void mouseExited(MouseEvent e) {
         if(!editorPanel.isToolbarEnabled())
          return;
        for (int i=0; i< max_anscestors; i++) {
            color[i] = getForeground();
        }
        editorPanel.setPromptString("");
        repaint();
    }

    public void mouseClicked(MouseEvent e) {
     
        if(!editorPanel.isToolbarEnabled())
            return;
        // Shifts the view one level up. leftDots is non-null only when all slots are filled, so
        // ancestor[1] exists here.
        if ( (leftDots!=null) && (e.getX()>start[max_anscestors-1]-fm.stringWidth(leftDots)) && (e.getX()<start[max_anscestors-1]) ) {
            rightEnd.addElement(ancestor[0]);
            setAncestry(ancestor[1]);
        }
        else if ( (rightDots!=null) && (e.getX()>end[0]) && (e.getX()<end[0]+fm.stringWidth(rightDots))) {
            // rightDots is non-null only while rightEnd has entries, so lastElement cannot fail
            // here.
            Box selection = (Box)rightEnd.lastElement();
            rightEnd.removeElementAt(rightEnd.size()-1);
            setAncestry(selection);
        }
        else {
            int i = 0;
            boolean dblclick = false;
            int dblclicktime = 400;
            while ((i<max_anscestors) && (ancestor[i]!=null)) {
                // Bounds are strict, so a click exactly on a label edge hits nothing.
                if ( (e.getX()>start[i]) && (e.getX()<end[i]) ) {
		        // On Linux, a click within 400 ms of the recorded one also counts as a double
		        // click. The time is not updated on a double click, so a third fast click is
		        // measured from the first.
		        if(isLinux) {
                           if(e.getWhen() - lastClickTime <= dblclicktime)
			     dblclick = true;
                           else
			        lastClickTime = e.getWhen(); 
		        }
                        if ((e.getClickCount()>1) || (dblclick == true)){ // open edit dialog
                            editorPanel.highlight(ancestor[i]);
                            editorPanel.repaintEquation();
                            editorPanel.updateProperties();
                            Box node = ancestor[i];
                            
                            // command ids of the matching edit dialogs
                            if (node instanceof MI || node instanceof MN) {
                                editorPanel.processCommandID(132);
                            } else if (node instanceof MO) {
                                editorPanel.processCommandID(133);
                            } else if (node instanceof MAction) {
                                editorPanel.processCommandID(136);
                            } else if ( (node instanceof MTable) || 
                                        (node instanceof MTr) || 
                                        (node instanceof MTd) ) {
                                editorPanel.processCommandID(134);
                            } else if ( (node instanceof MUnderover) || 
                                        (node instanceof MFrac) ||
                                        (node instanceof MStyle) ||
                                        (node instanceof MSubsup) ||
                                        (node instanceof MRoot) ) {
                                editorPanel.processCommandID(135);
                            }
                            
                        }
                        else {  // just select it
                            editorPanel.highlight(ancestor[i]);
                            editorPanel.repaintEquation();
                            editorPanel.updateProperties();
                            editorPanel.updateMenu();
                        }
                        break;
                    
                }
                i++;
            }
        }
        
    }

    public void mouseDragged(MouseEvent e) { }

    public void mouseMoved(MouseEvent e) {
        if(!editorPanel.isToolbarEnabled())
            return;        
        Color defaultcolor = getForeground();
        boolean repaint = false;

        int i=0;
        // Repaints only when some colour actually changed, so plain motion over one label does not
        // repaint repeatedly.
        while ((i<max_anscestors) && (ancestor[i]!=null)) {
            if ( (e.getX()>start[i]) && (e.getX()<end[i]) ) {
                if (color[i]!=hilight) {
                    color[i] = hilight;
                    repaint = true;
                }
            }
            else {
                if (color[i]!=defaultcolor) {
                    color[i] = defaultcolor;
                    repaint = true;
                }
            }
            i++;
        }
        
        if (repaint)
            repaint();
    }

    /**
     * Matched by reference. A box not among the shown slots leaves every label in the foreground
     * colour.
     */
    public void highlightAncestor(Box selection) {
        for (int i=0; i<max_anscestors; i++) {
            if (ancestor[i]==selection)
                color[i] = hilight;
            else
                color[i] = getForeground();
        }
        repaint();
    }

    /**
     * No repaint here. rightDots is recomputed from rightEnd on the next paint.
     */
    public void clearRightDots() {
        rightEnd.removeAllElements();
    }
    
}
