/*
 * Holds the state shared by everything drawn on a GrapherCanvas: the canvas, the color, a value
 * range and two staleness flags. needsDataUpdate asks for resampling through recompute, and
 * needsUpdate asks paint to rebuild its geometry. setNeedsUpdate sets both together. getMaxValue
 * and getMinValue recompute lazily, and fixValueInterval keeps the range from collapsing.
 */
package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;

public abstract class GrapherObject {
    private static final Color DEFAULTCOLOR;
    private static final double MININT = 0.001D;
    boolean needsUpdate;
    boolean needsDataUpdate;
    GrapherCanvas parentgc;
    Color color;
    double maxval;
    double minval;


    public GrapherObject(GrapherCanvas canvas, Color color1) {
      {
        parentgc = canvas;
        color = color1;
        // Both flags start true, so the first paint or range query samples the data.
        needsUpdate = true;
        needsDataUpdate = true;
      }
    }

    public GrapherObject() {
      {
        needsUpdate = true;
        needsDataUpdate = true;
        color = DEFAULTCOLOR;
      }
    }

    public abstract void paint(Graphics g)
            throws Exception;

    public void paint()
            throws Exception {
        // This needs a canvas, which the no-argument constructor leaves null until
        // setParentGrapherCanvas is called.
        paint(parentgc.getGraphics());
    }

    abstract void recompute()
            throws Exception;

    public void setNeedsUpdate(boolean flag) {
        needsUpdate = flag;
        needsDataUpdate = flag;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setParentGrapherCanvas(GrapherCanvas canvas) {
        parentgc = canvas;
    }

    public GrapherCanvas getParentGrapherCanvas() {
        return parentgc;
    }

    public void setColor(Color color1) {
        color = color1;
    }

    public Color getColor() {
        return color;
    }

    public double getMaxValue()
            throws Exception {
        if(needsDataUpdate)
            recompute();
        return maxval;
    }

    public double getMinValue()
            throws Exception {
        if(needsDataUpdate)
            recompute();
        return minval;
    }

    protected void fixValueInterval() {
        // A flat range is widened by MININT on each side: max and min both 3 become 2.999 and
        // 3.001.
        if(Math.abs(maxval - minval) < MININT) {
            minval -= MININT;
            maxval += MININT;
        }
    }

    static  {
        DEFAULTCOLOR = Color.black;
    }
}
