package welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;

/**
 * An equation that is laid out and painted on its own, used to
 * generate images for individual equations.
 */
public class DEquation extends Equation implements EquationProvider {

    private int ptSize = 24;

    private Color
        bgcolor = Color.white,
        fgcolor = Color.black;
    
    private boolean isInitialized = false;
    private int pwidth = 0;
    private int pheight = 0;
    private int pascent = 0;

    private String mathml = null;
    private EquationOptions options = null;

    public DEquation(Handler newHandler, String newMathML) {
        handler = newHandler;
        mathml = newMathML;
    }

    public String getMathML() {
        return mathml;
    }

    /**
     * Passes false as the extra last argument of the six-argument overload.
     */
    public String getFormattedMathML(int markupType, int printType,
        boolean addNamespace, String namespacePrefix, int charForm)
    {
    	return getFormattedMathML(markupType, printType, addNamespace, namespacePrefix, charForm, false);
    }

    /**
     * Size and ascent are computed lazily by the first layout.
     */
    public Dimension getEquationSize() {
        if (!isInitialized) layoutEquation();
        return new Dimension(pwidth, pheight);
    }
    
    public int getEquationAscent() {
        if (!isInitialized) layoutEquation();
        return pascent;
    }

    public EquationProvider cloneEquation() {
        EquationProvider eq = null;
        try {
            if (options != null) {
                eq = DEquationFactory.instantiateEquationProvider(mathml, options, handler.getComponent());
            } else {
                eq = DEquationFactory.instantiateEquationProvider(mathml, ptSize, fgcolor, bgcolor, handler.getComponent());
            }
        } catch (EquationException e) {
            System.out.println("Equation cloning problem: " + e);
            e.printStackTrace();
        }
        return eq;
    }

    /**
     * The image is produced by a redraw with generatingImage set; my_face is then cleared so the
     * next call renders a new image instead of reusing this one.
     */
    public Image instantiateImage() {
        
        if (!isInitialized) initialize();
        generatingImage = true;
        redraw();
        generatingImage = false;
        Image img = getFace();
        my_face = null;
        return img;        
    }


    /**
     * This function paints the equation, optionally filling the background with
     * the background color.
     * @param graphics java.awt.Graphics object to paint to
     * @param x the left pixel coordinate
     * @param y the top pixel coordinate
     * @param eraseBackground fill with background color
     */
    public void paintEquation(Graphics graphics, int x, int y, boolean eraseBackground) {
        if (!isInitialized) layoutEquation();

        Shape oldClip = graphics.getClip();
        graphics.translate(x, y);
        // The baseline is at y; the clip and background run from pascent-1 above it for pheight
        // pixels.
        graphics.setClip(0, -pascent+1, pwidth, pheight);

        if (eraseBackground) {
            graphics.setColor(root.resolveColor((short) 17));
            graphics.fillRect(0, -pascent+1, pwidth, pheight);
        }

        graphics.setColor(Color.black);
        offsetx=0;
        offsety=0;

        // Breaks are cleared before painting so that each paint starts with an empty break list.
        breaks.removeAllElements();
        try {
            root.paint(graphics, 0, -pascent+1);
        } catch (Exception e) {
            System.out.println("Equation rendering error:" + e);
            e.printStackTrace();
        }
        graphics.translate(-x, -y);
        graphics.setClip(oldClip);
    }
    
    public void updateProperties(int newSize, Color newFGColor, Color newBGColor) {
        ptSize = newSize;
        fgcolor = newFGColor;
        bgcolor = newBGColor;


        // this routine discards options (if specified) from the
        // instantiateEquationProvider method.
        options = null;

        layoutEquation();
    }
    
    public void updateProperties(EquationOptions newOptions) {
        options = newOptions;
        fgcolor = options.getForegroundColor();
        bgcolor = options.getBackgroundColor();
        ptSize = options.getPointsize();

        layoutEquation();
    }
    
    public int getFontPointSize() {
        return ptSize;
    }
    
    public Color getForegroundColor() {
        return fgcolor;
    }

    public Color getBackgroundColor() {
        return bgcolor;
    }

    /**
     * This prepares an equation so that its layout and rendering can
     * be done.  This initialization routine must be called before
     * the equation is laid out or painted.
     */
    private void initialize() {
        setPointSize(ptSize);
        initBG(bgcolor);
        initFG(fgcolor);

        if (options != null) {
            setPadding(options.getPadding());
            setLeftMargin(options.getLeftMargin());
            setOverflow(options.getOverflow());
            setAllowCut(options.getAllowCut());
            setAlign(options.getAlign());
            setVAlign(options.getVAlign());
            // A fixed size needs both width and height non-zero; otherwise a break width alone
            // sets width with a placeholder height of 100.
            if ((options.getWidth()!=0) && (options.getHeight()!=0)) {
                fixSize(options.getWidth(),options.getHeight());
            } else if (options.getBreakWidth()!=0) {
                 setSize(options.getBreakWidth(), 100);
            }
            if (options.getBreakWidth()!=0) {
                setLinebreak(true);
                setAlign("top");
            }
        } else {
            setPadding(0);
            setLinebreak(false);
            setOverflow(false);
            setAllowCut(false);
            setAlign("center");
            setVAlign("middle");
        }
        // A zero-sized equation is given 1x1, so the later layout and image creation are never
        // asked for an empty area.
        if ((getSize().width==0) && (getSize().height==0)) 
            setSize(1,1);
    }

    /**
     * This calculates the layout metrics of all objects in the equation.
     * initialization must have been performed before this occurs.
     */
    private synchronized void layoutEquation() {
        // Layout always re-runs initialize first, so changed properties take effect.
        initialize();
        try {
            root.layout();
        } catch (Exception e) {
            System.out.println("Equation layout error:" + e);
            e.printStackTrace();
        }
        // you still need to paint in order to calculate c_sizes.
        

        Component comp = handler.getComponent();
        // addNotify ensures the component has a peer, which createImage needs to return an image.
        comp.addNotify();
        Image fake = comp.createImage(1,1);
        
        Graphics g = fake.getGraphics();
        
        // A paint into a throwaway 1x1 image is needed because some sizes are only computed while
        // painting; the preferred sizes read below depend on it.
        root.paint(g,0,0);

        g.dispose();
        g = null;
        fake = null;
                        
        pwidth = getPreferredWidth();
        pheight = getPreferredHeight();
        pascent = getPreferredAscent();

        // The equation is sized one pixel larger than its preferred size in each direction.
        setSize(pwidth+1, pheight+1);
        isInitialized = true;
    }
}
