/*
 * Mouse-click handler whose only job is to call updateFields on the GraphControl it was built
 * with; the event itself is ignored.
 */
package welmefen.grapher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GraphControlUpdateFieldsListener extends MouseAdapter {
    private final GraphControl control;

    GraphControlUpdateFieldsListener(GraphControl control) {
        this.control = control;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        control.updateFields();
    }
}
