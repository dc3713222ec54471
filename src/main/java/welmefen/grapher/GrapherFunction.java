/*
 * Draws an expression's graph on its parent canvas as a chain of line segments. paint calls
 * recompute first when the data is stale. recompute samples the evaluator at the canvas's x
 * points, tracks the extreme values and widens a range that is too narrow. A failure whose message
 * is null or starts with "NaN" leaves a NaN sample and is reported to the canvas; any other
 * failure propagates.
 */
package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;

public class GrapherFunction extends GrapherMathMLObject {
    double x[];
    double y[];

    public GrapherFunction() {}

    public void paint(Graphics g)
            throws Exception {
        if(needsUpdate()) {
            if(needsDataUpdate)
                recompute();
            // Clearing the flag means later paints skip recompute until setNeedsUpdate marks the
            // object stale again.
            needsUpdate = false;
        }
        Color oldColor = g.getColor();
        g.setColor(color);
        // The previous screen point is kept in from and updated in place, so n samples give n-1
        // segments.
        int from[] = parentgc.getScreenCoords(x[0], y[0]);
        for(int i = 1; i < x.length; i++) {
            int to[] = parentgc.getScreenCoords(x[i], y[i]);
            parentgc.drawLine(from[0], from[1], to[0], to[1], g);
            from[0] = to[0];
            from[1] = to[1];
        }

        g.setColor(oldColor);
    }

    void recompute()
            throws Exception {
        // These starting values let the first finite sample replace both bounds.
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
                }
                else
                    throw exception;
            }
            // NaN compares false both ways, so undefined samples never change maxval or minval.
            if(y[i] > maxval)
                maxval = y[i];
            if(y[i] < minval)
                minval = y[i];
        }

        needsDataUpdate = false;
        fixValueInterval();
    }
}
