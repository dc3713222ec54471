/*
 * Draws an inequality region as its boundary curve plus hatch lines that run from one edge of the
 * drawing rectangle to the curve. The type keyword picks the edge: the top for 104 and 105, the
 * bottom otherwise. It also picks the curve style: dashed for 102 and 104, solid otherwise. paint
 * rebuilds the cached hatch endpoints when the object is stale or the arrays are missing, running
 * recompute first if the samples are stale. Hatches are either vertical at a fixed pitch or tilted
 * against the curve's overall slope.
 */
package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import welmefen.parser.mathml.MathMLDictionary;

public class GrapherInequality extends GrapherMathMLObject {
    /**
     * The drawing width is split into this many dash lengths.
     */
    private static final int NDASHES = 50;
    private static final int NFILLS = 20;
    private static final double RIGHTANGLE = 1.5707963267899999D;
    private static final double FORTYFIVEANGLE = 0.78539816339999998D;
    /**
     * Horizontal pitch in pixels between vertical hatches, and the base perpendicular spacing for
     * tilted ones.
     */
    private static final double DX = 20D;
    /**
     * Together with SFILLNUM this forms a fraction shared by all instances, read and then advanced
     * by each constructor. Successive instances get 0, 1/2, 1/4, 3/4, 1/8, 3/8 and so on.
     */
    private static int SFILLDEN = 1;
    private static int SFILLNUM = 0;
    double x[];
    double y[];
    int type;
    /**
     * ehx and ehy hold the hatch ends on the curve, and hx holds the hatch starts on the ystart
     * edge.
     */
    int ehx[];
    int ehy[];
    int ystart;
    int hx[];
    double dashlength;
    /**
     * The fraction of DX by which vertical hatches are shifted right.
     */
    double shiftfills;
    boolean doAngledHatching;

    public GrapherInequality() {
        shiftfills = (double)SFILLNUM / (double)SFILLDEN;
        doAngledHatching = false;
        type = 102;
        // each new instance gets a different hatching offset so overlapping regions stay distinguishable
        SFILLNUM += 2;
        if(SFILLNUM > SFILLDEN) {
            SFILLDEN *= 2;
            SFILLNUM = 1;
        }
    }

    public void paint(Graphics g)
            throws Exception {
        // The null checks force the geometry to be built on the first paint even when needsUpdate
        // is already false.
        if(needsUpdate() || hx == null || ehx == null || ehy == null) {
            if(needsDataUpdate)
                recompute();
            Rectangle rectangle = parentgc.getDrawRectangle();
            // For example, a 500-pixel-wide rectangle gives 10-pixel dashes.
            dashlength = (double)rectangle.width / NDASHES;
            if(type != 104 && type != 105)
                ystart = rectangle.y + rectangle.height;
            else
                ystart = rectangle.y;
            double start[] = parentgc.getDoubleScreenCoords(x[0], y[0]);
            double end[] = parentgc.getDoubleScreenCoords(x[x.length - 1], y[y.length - 1]);
            if(!doAngledHatching) {
                double hatchX = start[0];
                // The count is capped at 1000. A curve spanning 400 screen pixels gives 20
                // hatches.
                int count = (int)Math.round(Math.min(Math.abs(end[0] - hatchX) / DX, 1000D));
                hx = new int[count];
                ehx = new int[count];
                ehy = new int[count];
                // With a shiftfills of 1/2, the first hatch moves 10 pixels right of the curve's
                // start.
                hatchX += DX * shiftfills;
                ehx[0] = (int)Math.round(hatchX);
                ehy[0] = (int)Math.round(screenEval(hatchX));
                hx[0] = ehx[0];
                for(int i = 1; i < ehx.length; i++) {
                    // Positions step from the rounded first x, so the pitch stays exactly DX with
                    // no accumulated shift.
                    double xpos = ehx[0] + i * DX;
                    ehx[i] = (int)Math.round(xpos);
                    ehy[i] = (int)Math.round(screenEval(xpos));
                    hx[i] = ehx[i];
                }

            } else {
                // hatch lines are tilted relative to the overall slope of the curve
                double slope = (start[1] - end[1]) / (end[0] - start[0]);
                // Screen y is negated because AWT y grows downward, so a curve rising on screen
                // gets a positive slope.
                double angle = Math.atan(slope);
                double cosAngle = Math.cos(angle);
                double spacingFactor = Math.sqrt(2D);
                double hatchAngle;
                // A curve within FORTYFIVEANGLE of horizontal gets hatches perpendicular to it
                // with spacing factor 1. Steeper curves get other tilts and keep the
                // square-root-of-two factor.
                if(Math.abs(angle) <= FORTYFIVEANGLE) {
                    hatchAngle = angle - RIGHTANGLE;
                    spacingFactor = 1.0D;
                } else
                if(angle > 0.0D)
                    hatchAngle = angle - 2.3561944901900002D;
                else
                    hatchAngle = angle - FORTYFIVEANGLE;
                double hatchTan = Math.tan(hatchAngle);
                double hatchSin = Math.abs(Math.sin(hatchAngle));
                // A tilted hatch crosses this horizontal distance over the rectangle's height, so
                // hatch starts extend this far beyond both curve ends.
                double overhang = Math.abs(rectangle.height / hatchTan);
                double left = start[0] - overhang;
                double right = end[0] + overhang;
                // Dividing by the sine keeps the perpendicular gap near 20 pixels, with a floor of
                // 5 pixels for shallow hatches.
                double step = Math.max(20D / hatchSin, 5D);
                // The matching step in x along the curve, so the hatch ends advance with the hatch
                // starts.
                double curveStep = (spacingFactor * step) * hatchSin * cosAngle;
                int count = (int)Math.round(Math.min(Math.abs(right - left) / step, 1000D));
                hx = new int[count];
                ehx = new int[count];
                ehy = new int[count];
                // A linear estimate, from the curve height at left and the two slopes, of how far
                // right of left the first hatch meets the curve.
                double offset = (screenEval(left) - ystart) / (slope - hatchTan);
                double hatchX = left + offset;
                ehx[0] = (int)Math.round(hatchX);
                ehy[0] = (int)Math.round(screenEval(hatchX));
                // Tilted hatches start at left on the edge, while their curve ends start at
                // hatchX.
                hx[0] = (int)Math.round(left);
                for(int i = 1; i < ehx.length; i++) {
                    double xpos = ehx[0] + i * curveStep;
                    ehx[i] = (int)Math.round(xpos);
                    ehy[i] = (int)Math.round(screenEval(xpos));
                    hx[i] = (int)Math.round(left + i * step);
                }

            }
            needsUpdate = false;
        }
        Color oldColor = g.getColor();
        g.setColor(color);
        int from[] = parentgc.getScreenCoords(x[0], y[0]);
        boolean penDown = true;
        double runLength = 0.0D;
        for(int i = 1; i < x.length; i++) {
            int to[] = parentgc.getScreenCoords(x[i], y[i]);
            if(type != 102 && type != 104) {
                parentgc.drawLine(from[0], from[1], to[0], to[1], g);
            } else {
                // Distances add up per segment, and the pen toggles once the total reaches
                // dashlength. With dashlength 10 and 4-pixel segments, two segments are drawn and
                // the third flips the pen up and is skipped.
                runLength += dist(from, to);
                if(runLength >= dashlength) {
                    runLength = 0.0D;
                    penDown = !penDown;
                }
                if(penDown)
                    parentgc.drawLine(from[0], from[1], to[0], to[1], g);
            }
            from[0] = to[0];
            from[1] = to[1];
        }

        // Hatches are drawn after the curve, in the same color.
        for(int i = 0; i < hx.length; i++)
            parentgc.drawLine(hx[i], ystart, ehx[i], ehy[i], g);

        g.setColor(oldColor);
    }

    public void setType(int i) {
        // Only needsUpdate is set, so the next paint rebuilds the hatch geometry without
        // resampling the expression.
        type = i;
        needsUpdate = true;
    }

    public void setType(String s) {
        type = MathMLDictionary.getKeyword(s);
        needsUpdate = true;
    }

    public int getType() {
        return type;
    }

    public void setAngledHatching(boolean flag) {
        // Switching the mode only rebuilds the hatches, as in setType.
        doAngledHatching = flag;
        needsUpdate = true;
    }

    public boolean getAngledHatching() {
        return doAngledHatching;
    }

    /**
     * This mirrors GrapherFunction's sampling. The hatch arrays are rebuilt by paint, not here.
     */
    void recompute()
            throws Exception {
        maxval = -Double.MAX_VALUE;
        minval = Double.MAX_VALUE;
        x = parentgc.getXpts();
        y = new double[x.length];
        for(int i = 0; i < x.length; i++) {
            try {
                y[i] = eval.evalAtJ(x[i]);
            }
            catch(Exception exception) {
                String message = exception.getMessage();
                if(message == null || message.startsWith("NaN")) {
                    y[i] = Double.NaN;
                    parentgc.setError(message);
                } else {
                    throw exception;
                }
            }
            if(y[i] > maxval)
                maxval = y[i];
            if(y[i] < minval)
                minval = y[i];
        }

        needsDataUpdate = false;
        fixValueInterval();
    }

    private double screenEval(double screenX)
            throws Exception {
        // Only the x part of the conversion is used. The expression is evaluated at that user x
        // and mapped back to a fractional screen y.
        double user[] = parentgc.getUserCoords(screenX, 0.0D);
        double value;
        try {
            value = eval.evalAtJ(user[0]);
        }
        catch(Exception exception) {
            // An undefined point gives a hatch line of zero height at the starting edge.
            String message = exception.getMessage();
            if(message == null || message.startsWith("NaN"))
                return ystart;
            throw exception;
        }
        double screen[] = parentgc.getDoubleScreenCoords(user[0], value);
        return screen[1];
    }

    private double dist(int p[], int q[]) {
        // Chebyshev distance, the larger axis gap: from (0,0) to (3,4) it is 4.
        return Math.max(Math.abs(p[0] - q[0]), Math.abs(p[1] - q[1]));
    }

}
