package welmefen.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;

/**
 * Shows the help, or a Dialog window asking where the help files are.
 */
public class HelpFrame  implements ActionListener {
	private String key;
	private Window topWindow;
	private Window directParent;

	Dialog dialog;
	private TextField input;
	private Button browse_input;
	private Button ok;

	/**
	 * Create a new HelpFrame.
	 * This constructor is given the very top window 
	 * and the key describing the URL.
	 */
	public HelpFrame(Window top, String topic) {
		this(top, null, topic);
	}

	/**
	 * Create a new HelpFrame over the window that hosts an editor panel.
	 */
	public HelpFrame(EditorPanel panel, String topic) {
		this(panel.getHostWindow(), null, topic);
	}

	/**
	 * Create a new HelpFrame over the window that hosts an editor panel,
	 * with the immediate parent window of this frame.
	 */
	public HelpFrame(EditorPanel panel, Window parent, String topic) {
		this(panel.getHostWindow(), parent, topic);
	}

	/**
	 * Create a new HelpFrame.
	 * This constructor is given the very top window
	 * AND the immediate Frame parent of this frame,
	 * and the key describing the URL.
	 */
	public HelpFrame(Window top, Window parent, String topic) {
		topWindow = top;
		directParent = parent;
		key = topic;
		// With no help URL, ask for the install directory; otherwise open the topic in the browser
		// at once.
		if (HelpInfo.getHelpURL() == null || HelpInfo.getHelpURL().equals("")) {
			showDialog();
		} else {
			showHelp();
		}
	}

	/**
	 * Shows the dialog asking for the installation directory.
	 */
	private void showDialog() {
		// topWindow must be a Frame or a Dialog; otherwise dialog stays null and the next line
		// throws.
		if (topWindow instanceof Frame)
			dialog = new Dialog((Frame) topWindow,
					VersionInfo.getProductAndVersion());
		else if (topWindow instanceof Dialog)
			dialog = new Dialog((Dialog) topWindow,
					VersionInfo.getProductAndVersion());

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		dialog.setLayout(gbl);
		dialog.setBackground(Color.lightGray);
		dialog.setFont(UIConstants.DIALOG_FONT);

		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		Component question = new Label("Can't find "
				+ VersionInfo.getProductAndVersion() + " documentation!");
		((Label) question).setFont(new Font("Times Roman", Font.BOLD, 12));
		dialog.add(question, gbc);

		question = new Label("Please enter the "
				+ VersionInfo.getProductAndVersion()
				+ HelpInfo.getInstallDirPrompt() + " directory:");
		dialog.add(question, gbc);

		Panel p = new Panel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));

		input = new TextField(40);

		browse_input = new Button("Browse");

		p.add(input);
		p.add(browse_input);

		dialog.add(p, gbc);

		question = new Label("To do this, use Browse to select any file in "
				+ "the " + HelpInfo.getInstallDirPrompt() + " directory.");
		dialog.add(question, gbc);

		gbc.insets = new Insets(15, 3, 3, 3);
		gbc.anchor = GridBagConstraints.CENTER;
		ok = new Button("OK");

		dialog.add(ok, gbc);

		input.addActionListener(this);
		browse_input.addActionListener(this);
		ok.addActionListener(this);
		
		ok.addKeyListener(new HelpFrameKeyListener(this));
		
		dialog.addWindowListener(new HelpFrameWindowListener(this));

		dialog.pack();
		dialog.setResizable(false);

		// Centres on topWindow. For example, x=100 with width 600 and a dialog of width 400 give
		// x=200.
		Rectangle myBounds = topWindow.getBounds();
		Rectangle dialogBounds = dialog.getBounds();

		dialog.setLocation(myBounds.x + (myBounds.width - dialogBounds.width)
				/ 2, myBounds.y + (myBounds.height - dialogBounds.height) / 2);

		dialog.show();
	}

	private void showHelp() {
		if (HelpInfo.getHelpURL() != null) {
			// A null topic URL does nothing.
			String urlstr = HelpInfo.getAbsoluteTopicURL(key);
			if (urlstr != null) {
				// Wait cursor for about 900 ms while the browser starts, then restored. A failed
				// launch is reported in an error window.
				topWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				if (directParent != null)
					directParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				try {
					BrowserLauncher.openURL(urlstr);
				} catch (IOException e) {
					new ErrorHandler(Color.lightGray)
							.print("An error occured: " + e.toString());
				}
				try {
					Thread.sleep(900l);
				} catch (InterruptedException e) {
				}
				topWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				if (directParent != null)
					directParent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		} else {
			dialog.show();
		}
	}

	/**
	 * Takes care of button events for Input dialog.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Enter in the text field acts like OK.
		if (evt.getSource() == ok || evt.getSource() == input) {
			okButtonClicked();
		} else if (evt.getSource() == browse_input) {
			String dir = "";
			FileDialog fd;
			Frame f = null;
			// FileDialog needs a Frame owner, so a Dialog top window gets a new Frame.
			if (topWindow instanceof Frame)
				f = (Frame) topWindow;
			else
				f = new Frame();
			fd = new FileDialog(f, "Input " + VersionInfo.getProductAndVersion()
					+ HelpInfo.getInstallDirPrompt() + " directory",
					FileDialog.LOAD);

			fd.setVisible(true);
			// Only the directory is kept. Cancelling leaves the field empty.
			if (fd.getDirectory() != null)
				dir = fd.getDirectory();
			input.setText(dir);
		}
	}

	final void okButtonClicked() {
		String typedInstallDir = input.getText();
		// Empty input just closes the dialog.
		if (typedInstallDir == null || typedInstallDir.equals("")) {
			dialog.dispose();
		} else {
			HelpInfo.setHelpURLFromInstallDir(typedInstallDir);
			dialog.dispose();
			// If the help URL is still null, showHelp shows the dialog again.
			showHelp();
		}

	}

}
