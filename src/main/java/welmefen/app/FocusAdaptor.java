package welmefen.app;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Turns the focus traversal keys off for the component that has just gained the
 * focus, so that Tab reaches the editor, and on again when it loses the focus.
 * EEquation loads it by name, since it needs Java 1.4.
 */
public class FocusAdaptor {

    /**
     * The component whose keys were turned off. It is kept so that the same one is restored even
     * after the focus has moved.
     */
    private Component component;

    public void disableTraversalKeys() {
        component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // With no focus owner there is nothing to turn off and nothing to restore.
        if (component != null) {
            component.setFocusTraversalKeysEnabled(false);
        }
    }

    public void enableTraversalKeys() {
        if (component != null) {
            component.setFocusTraversalKeysEnabled(true);
            // Cleared so that a second call does nothing.
            component = null;
        }
    }
}
