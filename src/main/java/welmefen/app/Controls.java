/*
 * Provides one shared AWT dialog with a point-size chooser that resizes registered PEquations.
 * Choosing a size converts it through screenToInternalDPI and applies it to the equation passed to
 * openedFrom, or to every registered equation when the checkbox is ticked. The first registration
 * snaps the shared size to a supported value via reset. Each later registration whose size differs
 * is resized to match.
 */
package welmefen.app;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.util.BoxUtilities;

public class Controls extends Dialog {
    /**
     * Created lazily by getControls; setControls can replace or clear it.
     */
    private static Controls controls;

    /**
     * Each equation is stored as both key and value, so the table acts as a set and registering
     * twice keeps one entry.
     */
    private Hashtable equations = new Hashtable();
    private Panel sizePanel = new Panel();
    private Panel mainPanel = new Panel();
    private Panel textPanel = new Panel();
    private Panel controlPanel = new Panel();
    
    private Label
        copyright = new Label("DormeVel Viewer Control Panel"),
        copyright2 = new Label("Copyright (c) 2003 Example Software, Inc."),
        pointsizeLabel = new Label("Point size: ");
    
    private Choice pointsize = new Choice();
    
    private Checkbox allApplets = new Checkbox("Apply to all applets in page");

    /**
     * Zero means no size has been chosen yet; registerEquation calls reset in that case.
     */
    private int currentSize = 0;
    /**
     * The first numFonts entries are in descending order and match the Choice items index for
     * index; reset depends on both.
     */
    private int[] realSizes = new int[11];
    private int numFonts = 0;

    private PEquation currentEquation;

    public Controls() {
        super(new Frame());

        int[] sizes = new int[]{72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};
        
        for (int i=0; i<11; i++) {
            Font f1 = new Font("TimesRoman", Font.PLAIN, sizes[i]);
            Font f2 = new Font("TimesRoman", Font.ITALIC, sizes[i]);
  
  
            if ((f1!=null) && (f2!=null)) {
                pointsize.addItem(String.valueOf(sizes[i]));
                realSizes[numFonts] = sizes[i];
                numFonts++;
            }
        }
        pointsize.select(0);
        pointsize.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // The selected item text is parsed as an integer, converted, stored as currentSize
                // and then applied.
                currentSize = BoxUtilities.screenToInternalDPI(Integer.valueOf(pointsize.getSelectedItem()).intValue());
                PEquation eq;
                Enumeration e = equations.elements();
                while (e.hasMoreElements()) {
                    eq = (PEquation) e.nextElement();
                    if ((allApplets.getState()) || (currentEquation == eq)) {
                        eq.setPointSize(currentSize);
                        eq.redraw();
                        eq.getHandler().repaint();
                    }
                }
            }
        });

        setLayout(new GridLayout(2, 1, 2, 5));
        setBackground(SystemColor.menu);
        
        textPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        textPanel.add(copyright);
        textPanel.add(copyright2);
        
        add(textPanel);
        
        controlPanel.setLayout(new GridLayout(2, 1, 2, 0));
        
        add(controlPanel);
        
        sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        sizePanel.add(pointsizeLabel);
        sizePanel.add(pointsize);
        
        controlPanel.add(sizePanel);

        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        mainPanel.add(allApplets);
        
        controlPanel.add(mainPanel);
        
        // Closing only hides the dialog, so the shared instance keeps its state and can be shown
        // again.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) { setVisible(false); }
        });
        
        setTitle("DormeVel Viewer Control");

        pack();
        setResizable(false);
        repaint();
    }

    public synchronized static Controls getControls() {
        if (controls==null) controls = new Controls();
        return controls;
    }

    public synchronized static void setControls(Controls newControls) {
        controls = newControls;
    }

    public synchronized void registerEquation(PEquation eq, int pointSize) {
        registerEquation(eq, pointSize, false);
    }
    
    public synchronized void registerEquation(PEquation eq, int pointSize, boolean ignore) {
        if (currentSize==0) {
            reset(pointSize);
        }
        equations.put(eq, eq);
        // Example: a first registration with 20 snaps currentSize to 18, so this equation is
        // resized to 18 unless ignore is true.
        if ((!ignore) && (pointSize!=currentSize)) {
            eq.setPointSize(currentSize);
            eq.redraw();
            eq.getHandler().repaint();
        }
    }

    /**
     * The first size not above newSize wins, e.g. 20 selects 18 at index 5. A value below 8, or
     * equal to currentSize, changes nothing.
     */
    public void reset(int newSize) {
        if (currentSize != newSize) {
            
            int i;

            for (i=0; i<numFonts; i++) {
                if ((newSize>=realSizes[i])) {
                    currentSize = realSizes[i];
                    try {
                        pointsize.select(i);
                    } catch (Exception e) { }
                    return;
                }
            }
        }
    }

    /**
     * The size is applied as given, without snapping it and without updating currentSize or the
     * chooser.
     */
    public synchronized void setAllSizes(int newSize) {
        PEquation eq;
        Enumeration e = equations.elements();
        while (e.hasMoreElements()) {
            eq = (PEquation) e.nextElement();
            eq.setPointSize(newSize);
            eq.redraw();
            eq.getHandler().repaint();
        }
    }

    public synchronized void unregisterEquation(PEquation eq) {
        try { equations.remove(eq); } catch (Exception e) { }
    }

    public synchronized void openedFrom(PEquation eq) {
        currentEquation = eq;
    }
}
