package welmefen.grapher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GraphControlClosure2 extends MouseAdapter {
    private final GraphControl control;

    /**
     * The listener keeps the control so a click can copy values back into its fields.
     */
    GraphControlClosure2(GraphControl graphcontrol) {
        this.control = graphcontrol;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        control.updateFields();
    }
}
