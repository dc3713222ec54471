package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * AlertBoxWindowListener is used by the AlertBox class for window events
 *
 */
class AlertBoxWindowListener extends WindowAdapter {

	private final AlertBox ab;

	AlertBoxWindowListener(AlertBox dialog) {
		ab = dialog;
	}

	/**
	 * Without this the close box would leave the modal dialog open.
	 */
	public void windowClosing(WindowEvent e) {
		ab.dispose();
	}

}
