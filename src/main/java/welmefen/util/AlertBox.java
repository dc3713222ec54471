/*
 * Builds a modal, non-resizable dialog showing one message line above an OK button, centred over
 * the owning frame or dialog. Each constructor passes the owner's bounds to init. A click, Enter
 * on the button, or the close control disposes it.
 */
package welmefen.util;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * AlertBox is used to display information dialogs (a message plus an OK button).
 *
 */
public class AlertBox extends Dialog {
	public AlertBox(Frame f, String mesg) {
		this(f, null, mesg);
	}

	public AlertBox(Frame f, String title, String mesg) {
		super(f, title, true);
		init(mesg, f.getBounds());
	}

	public AlertBox(Dialog f, String mesg) {
		this(f, null, mesg);
	}

	public AlertBox(Dialog f, String title, String mesg) {
		super(f, title, true);
		init(mesg, f.getBounds());
	}

	private void init(String mesg, Rectangle frameBounds) {
		this.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3,5,3,5);
		gbc.anchor = GridBagConstraints.NORTH;
		// REMAINDER ends each row, so the label and the button stack vertically.
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		this.add(new Label(mesg),gbc);	

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTH;

		Button OkButton = new Button("OK");
		OkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		OkButton.addKeyListener(new AlertBoxKeyListener(this));
		this.add(OkButton,gbc);

		addWindowListener(new AlertBoxWindowListener(this));

		// Packing first fixes the dialog's size, which the centring below reads.
		this.pack();

		Rectangle myBounds = this.getBounds();

		// Offsets by half the size difference: owner x=100, owner width 400 and dialog width 200
		// give x=200.
		this.setLocation(frameBounds.x + (frameBounds.width - myBounds.width)/2,
				frameBounds.y + (frameBounds.height - myBounds.height)/2);

		this.setResizable(false);

	}
}
