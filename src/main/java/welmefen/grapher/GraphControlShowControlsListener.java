/*
 * Toggles the controls frame on each mouse click, setting the button label to the action the next
 * click will take.
 */
package welmefen.grapher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GraphControlShowControlsListener extends MouseAdapter {
    private final GraphControl control;

    GraphControlShowControlsListener(GraphControl control) {
        this.control = control;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        // Reads the frame's real state, so the toggle stays correct after
        // GraphControlWindowListener hides the frame.
        if(!control.controlsF.isShowing()) {
            control.showControlsB.setLabel("Hide controls");
            control.controlsF.show();
        } else {
            control.showControlsB.setLabel("Show controls");
            control.controlsF.hide();
        }
    }
}
