/*
 * Mouse-click handler that calls refresh on its GraphControl once per click, ignoring the event's
 * position and buttons.
 */
package welmefen.grapher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GraphControlUpdateGraphListener extends MouseAdapter {
    private final GraphControl control;

    GraphControlUpdateGraphListener(GraphControl control) {
        this.control = control;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        control.refresh();
    }
}
