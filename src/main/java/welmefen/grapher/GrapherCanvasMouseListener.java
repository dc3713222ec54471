/*
 * Starts a zoom on mouse press and applies it on release, turning the dragged screen rectangle
 * into a new view in user coordinates; GrapherCanvasMotionListener draws the rectangle in between.
 */
package welmefen.grapher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GrapherCanvasMouseListener extends MouseAdapter {
    private final GrapherCanvas canvas;

    GrapherCanvasMouseListener(GrapherCanvas canvas) {
        this.canvas = canvas;
    }

    public void mousePressed(MouseEvent mouseevent) {
        canvas.zoomrectx = mouseevent.getX();
        canvas.zoomrecty = mouseevent.getY();
        canvas.zoomx0 = canvas.zoomrectx;
        canvas.zoomy0 = canvas.zoomrecty;
        // Width and height start at zero so nothing from an earlier drag is taken as a zoom.
        canvas.zoomrectw = 0;
        canvas.zoomrecth = 0;
        canvas.zooming = true;
    }

    public void mouseReleased(MouseEvent mouseevent) {
        // Drags of 3 pixels or less in either direction count as clicks and leave the view
        // unchanged.
        if(canvas.zooming && Math.abs(canvas.zoomrectw) > 3 && Math.abs(canvas.zoomrecth) > 3) {
            double topLeft[] = canvas.getUserCoords(canvas.zoomx0, canvas.zoomy0);
            double bottomRight[] = canvas.getUserCoords(canvas.zoomx0 + Math.abs(canvas.zoomrectw), canvas.zoomy0 + Math.abs(canvas.zoomrecth));
            if(!canvas.zoomOut) {
                canvas.xmin = topLeft[0];
                // Screen y grows downward, so the top-left corner gives ymax and the bottom-right
                // gives ymin.
                canvas.ymax = topLeft[1];
                canvas.xmax = bottomRight[0];
                canvas.ymin = bottomRight[1];
            } else {
                // zoom out: the current view shrinks into the dragged rectangle
                double centerX = (topLeft[0] + bottomRight[0]) / 2D;
                double centerY = (topLeft[1] + bottomRight[1]) / 2D;
                // The new width is W*W/w, so the old view fills the same share of the screen as
                // the box did. Example: range 20 and a box 5 wide give range 80.
                double halfWidth = ((0.5D * (canvas.xmax - canvas.xmin)) * (canvas.xmax - canvas.xmin)) / (bottomRight[0] - topLeft[0]);
                double halfHeight = ((0.5D * (canvas.ymax - canvas.ymin)) * (canvas.ymax - canvas.ymin)) / (topLeft[1] - bottomRight[1]);
                canvas.xmin = centerX - halfWidth;
                canvas.xmax = centerX + halfWidth;
                canvas.ymin = centerY - halfHeight;
                canvas.ymax = centerY + halfHeight;
            }
            // Without this, paint's fitYRange would overwrite the chosen y range.
            canvas.yminAuto = false;
            canvas.ymaxAuto = false;
            canvas.notifyObjects();
        }
        canvas.zooming = false;
        canvas.repaint();
    }
}
