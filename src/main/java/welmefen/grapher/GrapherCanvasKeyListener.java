package welmefen.grapher;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Tracks Ctrl for zoom-out mode. Key events arrive only while the canvas has keyboard focus.
 */
class GrapherCanvasKeyListener extends KeyAdapter {
    private final GrapherCanvas canvas;

    GrapherCanvasKeyListener(GrapherCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * zoomOut stays on only while the Ctrl key is held, so a drag made during that time zooms out.
     */
    public void keyPressed(KeyEvent keyevent) {
        // The zoomOut check makes auto-repeated presses do nothing.
        if(!canvas.zoomOut && keyevent.getKeyCode() == KeyEvent.VK_CONTROL)
            canvas.zoomOut = true;
    }

    /**
     * Only the release of the same key code clears the mode. Other keys leave it as it is.
     */
    public void keyReleased(KeyEvent keyevent) {
        if(canvas.zoomOut) {
            if(keyevent.getKeyCode() == KeyEvent.VK_CONTROL)
                canvas.zoomOut = false;
        }
    }
}
