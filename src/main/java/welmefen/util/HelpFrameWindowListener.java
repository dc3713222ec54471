/*
 * Closing the help-location dialog's window disposes it without storing the entered directory or
 * opening help.
 */
package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HelpFrameWindowListener extends WindowAdapter {

	private final HelpFrame helpFrame;

	HelpFrameWindowListener(HelpFrame hf) {
		helpFrame = hf;
	}

	public void windowClosing(WindowEvent e) {
		helpFrame.dialog.dispose();
	}

}
