/*
 * Redraws the rubber-band zoom rectangle while the mouse is dragged, and puts the product notice
 * in the applet status bar on plain moves. GrapherCanvasMouseListener starts and ends the drag
 * through the canvas's shared zoom fields.
 */
package welmefen.grapher;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import welmefen.util.VersionInfo;

class GrapherCanvasMotionListener extends MouseMotionAdapter {
    private final GrapherCanvas canvas;

    GrapherCanvasMotionListener(GrapherCanvas canvas) {
        this.canvas = canvas;
    }

    public void mouseDragged(MouseEvent mouseevent) {
        if(canvas.zooming) {
            Graphics g = ((Canvas)mouseevent.getSource()).getGraphics();
            // This first XOR draw erases the rectangle at its old bounds before they change.
            canvas.drawZoomRect(g);
            canvas.zoomrectw = mouseevent.getX() - canvas.zoomrectx;
            canvas.zoomrecth = mouseevent.getY() - canvas.zoomrecty;
            // drawRect needs a top-left corner and a positive size, so a drag up or left moves the
            // corner to the pointer.
            if(canvas.zoomrectw < 0)
                canvas.zoomx0 = mouseevent.getX();
            else
                canvas.zoomx0 = canvas.zoomrectx;
            if(canvas.zoomrecth < 0)
                canvas.zoomy0 = mouseevent.getY();
            else
                canvas.zoomy0 = canvas.zoomrecty;
            canvas.drawZoomRect(g);
        }
    }

    public void mouseMoved(MouseEvent mouseevent) {
        // Built on every move, so the status line is restored after other text replaces it.
        String s = (new StringBuffer()).append(VersionInfo.getProductAndVersion()).append(" (c) 2003 Acme Widgets Ltd.").toString();
        Applet applet = (Applet)canvas.getParent();
        applet.showStatus(s);
    }
}
