package welmefen.grapher;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

import welmefen.constants.ColorDictionary;

/**
 * The drawing surface of the grapher: holds the graph objects by slot, maps user coordinates to
 * screen coordinates inside the inset, draws the border, the graph background, the axes with
 * their ticks and labels and every object, and zooms into a rectangle dragged with the mouse
 * (out of it while Ctrl is held).
 */
public class GrapherCanvas extends Canvas {
    /**
     * Zoom drag state in component pixels. zoomrectx/zoomrecty hold the anchor, zoomx0/zoomy0 the
     * top-left corner, and zoomrectw/zoomrecth the signed offsets from the anchor.
     */
    int zoomrectx;
    int zoomrecty;
    int zoomx0;
    int zoomy0;
    int zoomrectw;
    int zoomrecth;
    boolean zooming;
    boolean zoomOut;
    /**
     * While set, fitYRange replaces the bound on every paint. A numeric setYMin/setYMax and every
     * zoom clear them.
     */
    boolean yminAuto;
    boolean ymaxAuto;
    double xmin;
    double xmax;
    double ymin;
    double ymax;
    int npts;
    double nxtics;
    double nytics;
    int inset;
    boolean xaxisAuto;
    boolean yaxisAuto;
    double xaxis;
    double yaxis;
    Color axesColor;
    Color labelColor;
    Color graphBackground;
    /**
     * Objects by slot index. Removed slots hold null, so size() counts slots, not objects.
     */
    Vector objects;
    String errorMsg;
    /**
     * Draw rectangle and y range at the last paint. A difference makes paint call notifyObjects.
     */
    Rectangle lastRect;
    double lastYmin;
    double lastYmax;

    public GrapherCanvas() {
        xmin = -10D;
        xmax = 10D;
        ymin = -10D;
        ymax = 10D;
        yminAuto = true;
        ymaxAuto = true;
        npts = 100;
        nxtics = 10D;
        nytics = 10D;
        inset = 30;
        xaxisAuto = true;
        yaxisAuto = true;
        // The colours are set here because updateFields may read them before the canvas is added.
        axesColor = Color.black;
        labelColor = Color.black;
        graphBackground = Color.white;
        setBackground(Color.white);
        objects = new Vector(10);
        errorMsg = "";
        addMouseListener(new GrapherCanvasMouseListener(this));
        addMouseMotionListener(new GrapherCanvasMotionListener(this));
        addKeyListener(new GrapherCanvasKeyListener(this));
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Rectangle r = getDrawRectangle();
        // fitYRange runs before the comparison below, so a y range that was fitted automatically
        // also triggers notifyObjects.
        fitYRange();
        // Objects cache screen geometry, so a new size or y range makes them rebuild it.
        if(!r.equals(lastRect) || ymin != lastYmin || ymax != lastYmax) {
            lastRect = r;
            lastYmin = ymin;
            lastYmax = ymax;
            notifyObjects();
        }
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(graphBackground);
        g.fillRect(r.x, r.y, r.width, r.height);
        int cross[] = getScreenCoords(getCrossX(), getCrossY());
        g.setColor(axesColor);
        drawLine(r.x, cross[1], r.x + r.width, cross[1], g);
        drawLine(cross[0], r.y, cross[0], r.y + r.height, g);
        g.setColor(labelColor);
        FontMetrics fm = g.getFontMetrics();
        int n = (int)nxtics;
        // n+1 ticks include both ends, and a tick count of zero or less draws none. Example: range
        // -10..10 with n 10 puts ticks at -10, -8, ..., 10.
        for(int i = 0; n > 0 && i <= n; i++) {
            double x = xmin + (i * (xmax - xmin)) / n;
            int p[] = getScreenCoords(x, getCrossY());
            drawLine(p[0], p[1] - 3, p[0], p[1] + 3, g);
            String s = makeLabel(x, true);
            // Each label is centred under its tick, 5 pixels below the axis.
            g.drawString(s, p[0] - fm.stringWidth(s) / 2, p[1] + 5 + fm.getAscent());
        }

        n = (int)nytics;
        for(int j = 0; n > 0 && j <= n; j++) {
            double y = ymin + (j * (ymax - ymin)) / n;
            int p[] = getScreenCoords(getCrossX(), y);
            drawLine(p[0] - 3, p[1], p[0] + 3, p[1], g);
            String s = makeLabel(y, false);
            // Each label is right-aligned 5 pixels left of its tick and roughly centred on it
            // vertically.
            g.drawString(s, p[0] - 5 - fm.stringWidth(s), p[1] + fm.getAscent() / 2);
        }

        for(int k = 0; k < objects.size(); k++) {
            GrapherObject go = getObject(k);
            if(go == null)
                continue;
            // A failing object records its message, and the rest still paint.
            try {
                go.paint(g);
            }
            catch(Exception exception) {
                setError(exception.getMessage());
            }
        }

    }

    /**
     * The y bounds set to auto take the lowest and highest values of all objects. Objects that
     * fail, or that have no finite values, leave the bounds as they are.
     */
    void fitYRange() {
        if(!yminAuto && !ymaxAuto)
            return;
        // The extremes start reversed, so the first value replaces them. With no objects lo stays
        // above hi and nothing changes.
        double lo = Double.MAX_VALUE;
        double hi = -Double.MAX_VALUE;
        for(int i = 0; i < objects.size(); i++) {
            GrapherObject go = getObject(i);
            if(go == null)
                continue;
            try {
                lo = Math.min(lo, go.getMinValue());
                hi = Math.max(hi, go.getMaxValue());
            }
            catch(Exception exception) {
                setError(exception.getMessage());
            }
        }

        // lo < hi also rejects a flat range. Example: every object constant at 3 gives lo == hi,
        // and the bounds stay as they are.
        if(lo < hi && !Double.isInfinite(hi - lo)) {
            if(yminAuto)
                ymin = lo;
            if(ymaxAuto)
                ymax = hi;
        }
    }

    double getCrossX() {
        // Auto puts the crossing at 0, clamped into the range. Example: x range 2..8 gives 2.
        if(xaxisAuto)
            return Math.min(Math.max(0.0D, xmin), xmax);
        else
            return xaxis;
    }

    double getCrossY() {
        if(yaxisAuto)
            return Math.min(Math.max(0.0D, ymin), ymax);
        else
            return yaxis;
    }

    /**
     * The rectangle is drawn with XOR, so drawing it a second time with the same bounds erases it.
     */
    void drawZoomRect(Graphics g) {
        g.setColor(Color.black);
        g.setXORMode(Color.white);
        // The sizes are taken as absolute values because the offsets are signed. zoomx0/zoomy0
        // already hold the top-left corner.
        g.drawRect(zoomx0, zoomy0, Math.abs(zoomrectw), Math.abs(zoomrecth));
        g.setPaintMode();
    }

    /**
     * Draws the part of the line that lies in the draw rectangle. An end at Integer.MIN_VALUE is an
     * undefined point, and a line to it is not drawn.
     */
    public void drawLine(int x1, int y1, int x2, int y2, Graphics g) {
        if(x1 == Integer.MIN_VALUE || y1 == Integer.MIN_VALUE || x2 == Integer.MIN_VALUE || y2 == Integer.MIN_VALUE)
            return;
        Rectangle r = getDrawRectangle();
        // The differences are taken in double because far-off ends can sit near the int limits,
        // and an int subtraction would overflow there.
        double dx = (double)x2 - (double)x1;
        double dy = (double)y2 - (double)y1;
        // Clipping against the four edges (left, right, top, bottom): p is the direction along
        // each edge normal and q the distance inside. t0..t1 is the visible part of the segment,
        // with 0 at the first end and 1 at the second.
        double p[] = {
            -dx, dx, -dy, dy
        };
        double q[] = {
            (double)x1 - (double)r.x, ((double)r.x + (double)r.width) - (double)x1, (double)y1 - (double)r.y, ((double)r.y + (double)r.height) - (double)y1
        };
        double t0 = 0.0D;
        double t1 = 1.0D;
        for(int m = 0; m < 4; m++) {
            // A segment parallel to this edge is entirely outside when q is negative.
            if(p[m] == 0.0D) {
                if(q[m] < 0.0D)
                    return;
            } else {
                double t = q[m] / p[m];
                // Here the segment enters through this edge, so t can only raise t0. Otherwise it
                // leaves, and t can only lower t1.
                if(p[m] < 0.0D) {
                    if(t > t1)
                        return;
                    if(t > t0)
                        t0 = t;
                } else {
                    if(t < t0)
                        return;
                    if(t < t1)
                        t1 = t;
                }
            }
        }

        // The visible part is drawn, rounded to pixels. An empty part has already returned above.
        g.drawLine((int)Math.round(x1 + t0 * dx), (int)Math.round(y1 + t0 * dy), (int)Math.round(x1 + t1 * dx), (int)Math.round(y1 + t1 * dy));
    }

    public Rectangle getDrawRectangle() {
        Dimension d = getSize();
        // The inset is taken off all four sides. A component smaller than twice the inset gives a
        // negative width or height.
        return new Rectangle(inset, inset, d.width - 2 * inset, d.height - 2 * inset);
    }

    public double[] getDoubleScreenCoords(double x, double y) {
        Rectangle r = getDrawRectangle();
        double screen[] = new double[2];
        // This is a linear map, with y flipped so that ymax is at the top. Example: draw area at x
        // 30, 200 wide, range -10..10: user x 0 maps to 30 + 10*200/20 = 130.
        screen[0] = r.x + ((x - xmin) * r.width) / (xmax - xmin);
        screen[1] = (r.y + r.height) - ((y - ymin) * r.height) / (ymax - ymin);
        return screen;
    }

    /**
     * A NaN coordinate becomes Integer.MIN_VALUE, which drawLine skips. Far away points saturate
     * instead of wrapping around.
     */
    public int[] getScreenCoords(double x, double y) {
        double screen[] = getDoubleScreenCoords(x, y);
        int pixel[] = new int[2];
        for(int i = 0; i < 2; i++)
            if(Double.isNaN(screen[i]))
                pixel[i] = Integer.MIN_VALUE;
            else
                pixel[i] = (int)Math.floor(screen[i] + 0.5D);

        return pixel;
    }

    public double[] getUserCoords(double x, double y) {
        Rectangle r = getDrawRectangle();
        double user[] = new double[2];
        // This is the inverse of getDoubleScreenCoords, and it uses the range at the time of the
        // call.
        user[0] = xmin + ((x - r.x) * (xmax - xmin)) / r.width;
        user[1] = ymin + (((r.y + r.height) - y) * (ymax - ymin)) / r.height;
        return user;
    }

    /**
     * npts points, evenly spaced from xmin to xmax inclusive.
     */
    public double[] getXpts()
            throws Exception {
        if(npts < 2)
            throw new Exception("npts must be at least 2");
        double xpts[] = new double[npts];
        for(int i = 0; i < npts; i++)
            xpts[i] = xmin + (i * (xmax - xmin)) / (npts - 1);

        return xpts;
    }

    /**
     * Rounds to one digit more than the tick spacing of the axis needs, without trailing zeros.
     * Example: ticks 2 apart give one decimal, so -3.14159 becomes "-3.1" and 4 becomes "4".
     */
    public String makeLabel(double value, boolean isX) {
        if(Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        double step = isX ? (xmax - xmin) / nxtics : (ymax - ymin) / nytics;
        // Example: step 0.05 gives ceil(1.3) = 2, plus 1, so 3 digits. A zero step gives an
        // infinite log; the cap of 15 then keeps it at 16 digits.
        int digits = Math.min(Math.max(0, (int)Math.ceil(-Math.log10(Math.abs(step)))), 15) + 1;
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Changes to the x range or the number of points make every object compute its data again.
     */
    public void notifyObjects() {
        for(int i = 0; i < objects.size(); i++) {
            GrapherObject go = getObject(i);
            if(go != null)
                go.setNeedsUpdate(true);
        }

    }

    /**
     * Keeps the last message from the objects, such as a point where a function is undefined. It
     * is not passed to the applet, whose error would then make a valid graph look failed.
     */
    public void setError(String message) {
        errorMsg = message;
    }

    public void addObject(GrapherObject go, int i) {
        // The vector grows with null slots, so any non-negative index works. Example: adding at 5
        // to an empty canvas leaves slots 0..4 null. A negative index throws from setElementAt.
        if(i >= objects.size())
            objects.setSize(i + 1);
        objects.setElementAt(go, i);
    }

    public GrapherObject getObject(int i) {
        if(i < 0 || i >= objects.size())
            return null;
        else
            return (GrapherObject)objects.elementAt(i);
    }

    public void removeObject(int i) {
        // The slot is set to null instead of removed, so other objects keep their indices.
        if(i >= 0 && i < objects.size())
            objects.setElementAt(null, i);
    }

    public int getNumEquations() {
        int n = 0;
        for(int i = 0; i < objects.size(); i++)
            if(objects.elementAt(i) != null)
                n++;

        return n;
    }

    private GrapherObject getExistingObject(int i)
            throws Exception {
        GrapherObject go = getObject(i);
        if(go == null)
            throw new Exception("no such object " + i);
        else
            return go;
    }

    public String getMathML(int i)
            throws Exception {
        GrapherObject go = getExistingObject(i);
        if(!(go instanceof GrapherMathMLObject))
            throw new Exception("object " + i + " has no MathML");
        else
            return ((GrapherMathMLObject)go).getMathML();
    }

    public void setGraphColor(String s, int i)
            throws Exception {
        // The colour is resolved before the object is looked up, so an unknown colour is reported
        // even for a missing slot.
        Color color = toColor(s);
        getExistingObject(i).setColor(color);
    }

    public Color getGraphColor(int i)
            throws Exception {
        return getExistingObject(i).getColor();
    }

    public void setAngledHatching(String s, int i)
            throws Exception {
        GrapherObject go = getExistingObject(i);
        if(!(go instanceof GrapherInequality))
            throw new Exception("object " + i + " is not an inequality");
        ((GrapherInequality)go).setAngledHatching(Boolean.valueOf(s).booleanValue());
    }

    public boolean getAngledHatching(int i) {
        // A missing object, or one that is not an inequality, reports false instead of throwing.
        GrapherObject go = getObject(i);
        if(go instanceof GrapherInequality)
            return ((GrapherInequality)go).getAngledHatching();
        else
            return false;
    }

    /**
     * ColorDictionary gives null for a name it does not know; that is an error here.
     */
    private static Color toColor(String s)
            throws Exception {
        Color color = ColorDictionary.resolveColor(s);
        if(color == null)
            throw new Exception("unknown colour " + s);
        else
            return color;
    }

    public void setAxesColor(String s)
            throws Exception {
        axesColor = toColor(s);
    }

    public Color getAxesColor() {
        return axesColor;
    }

    public void setLabelColor(String s)
            throws Exception {
        labelColor = toColor(s);
    }

    public Color getLabelColor() {
        return labelColor;
    }

    public void setGraphBackground(String s)
            throws Exception {
        graphBackground = toColor(s);
    }

    public Color getGraphBackground() {
        return graphBackground;
    }

    /**
     * The border colour is the component's own background.
     */
    public void setBackground(String s)
            throws Exception {
        setBackground(toColor(s));
    }

    public void setXMin(String s) {
        // Double.valueOf throws on text that is not a number, and in that case xmin is left
        // unchanged.
        setXMin(Double.valueOf(s).doubleValue());
    }

    public void setXMin(double d) {
        xmin = d;
        notifyObjects();
    }

    public double getXMin() {
        return xmin;
    }

    public void setXMax(String s) {
        setXMax(Double.valueOf(s).doubleValue());
    }

    public void setXMax(double d) {
        xmax = d;
        notifyObjects();
    }

    public double getXMax() {
        return xmax;
    }

    /**
     * "auto" fits the bound to the objects held now, and again on every paint.
     */
    public void setYMin(String s) {
        if(s.equalsIgnoreCase("auto")) {
            yminAuto = true;
            fitYRange();
        } else {
            setYMin(Double.valueOf(s).doubleValue());
        }
    }

    public void setYMin(double d) {
        // A number turns auto off. Objects are not notified here because paint sees the changed y
        // range and notifies them itself.
        ymin = d;
        yminAuto = false;
    }

    public double getYMin() {
        return ymin;
    }

    public void setYMax(String s) {
        if(s.equalsIgnoreCase("auto")) {
            ymaxAuto = true;
            fitYRange();
        } else {
            setYMax(Double.valueOf(s).doubleValue());
        }
    }

    public void setYMax(double d) {
        ymax = d;
        ymaxAuto = false;
    }

    public double getYMax() {
        return ymax;
    }

    public void setNPts(String s) {
        // The value is not checked here. getXpts rejects values below 2 when the data is computed.
        npts = Integer.parseInt(s);
        notifyObjects();
    }

    public int getNPts() {
        return npts;
    }

    public void setNXTics(String s) {
        // The value is kept as a double, and paint truncates it. Example: 7.9 draws 7 intervals.
        nxtics = Double.valueOf(s).doubleValue();
    }

    public double getNXTics() {
        return nxtics;
    }

    public void setNYTics(String s) {
        nytics = Double.valueOf(s).doubleValue();
    }

    public double getNYTics() {
        return nytics;
    }

    public void setInset(String s) {
        // paint sees the new draw rectangle and makes the objects rebuild.
        inset = Integer.parseInt(s);
    }

    public int getInset() {
        return inset;
    }

    /**
     * Sets the x coordinate where the axes cross; "auto" puts it at 0, or at the nearer end of the
     * range when 0 is outside it.
     */
    public void setXAxis(String s) {
        // Matching ignores case, so "AUTO" also works.
        if(s.equalsIgnoreCase("auto")) {
            xaxisAuto = true;
        } else {
            xaxis = Double.valueOf(s).doubleValue();
            xaxisAuto = false;
        }
    }

    public void setYAxis(String s) {
        if(s.equalsIgnoreCase("auto")) {
            yaxisAuto = true;
        } else {
            yaxis = Double.valueOf(s).doubleValue();
            yaxisAuto = false;
        }
    }

    public void setAxesIntersection(String x, String y) {
        setXAxis(x);
        setYAxis(y);
    }

    public String getAxesIntersectionX() {
        // Returns text that setXAxis accepts, so a value read here can be passed back unchanged.
        return xaxisAuto ? "auto" : String.valueOf(xaxis);
    }

    public String getAxesIntersectionY() {
        return yaxisAuto ? "auto" : String.valueOf(yaxis);
    }
}
