/*
 * Pressing Enter while the help dialog's OK button has focus runs the same handler as clicking OK.
 */
package welmefen.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HelpFrameKeyListener extends KeyAdapter {

	private final HelpFrame helpFrame;

	HelpFrameKeyListener(HelpFrame hf) {
		helpFrame = hf;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			helpFrame.okButtonClicked();
		}
	}
}
