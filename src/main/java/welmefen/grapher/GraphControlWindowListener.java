/*
 * Closing the controls window only hides it and resets the button label, giving the same state the
 * show-controls toggle sets when hiding.
 */
package welmefen.grapher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GraphControlWindowListener extends WindowAdapter {
    private final GraphControl control;

    GraphControlWindowListener(GraphControl control) {
        this.control = control;
    }

    public void windowClosing(WindowEvent windowevent) {
        control.showControlsB.setLabel("Show controls");
        control.controlsF.hide();
    }
}
