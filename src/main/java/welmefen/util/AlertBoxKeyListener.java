/*
 * Key listener attached to an AlertBox's OK button; pressing Enter disposes the dialog, just as a
 * click does.
 */
package welmefen.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * AlertBoxKeyListener is used by the AlertBox class.
 *
 */
class AlertBoxKeyListener extends KeyAdapter {
	private final AlertBox ab;

	AlertBoxKeyListener(AlertBox dialog) {
		ab = dialog;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			ab.dispose();
		}
	}
}
