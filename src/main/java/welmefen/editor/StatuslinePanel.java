package welmefen.editor;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import welmefen.app.EditorPanel;

/**
 * Status line of the editor panel in ALL_MODE: a row holding the ancestor label
 * of the current selection.
 */
public class StatuslinePanel extends Panel {
	private AncestorLabel ancestry;

	public StatuslinePanel(EditorPanel parent, Color color) {
		setBackground(color);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		ancestry = new AncestorLabel(parent);
		ancestry.setForeground(Color.black);
		ancestry.setBackground(color);
		// Weight 1 with horizontal fill gives the label the whole width of the row rather than its
		// preferred size. The insets keep 4 pixels on the left and 6 on the right.
		c.insets = new Insets(0, 4, 0, 6);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		add(ancestry, c);
	}

	public AncestorLabel getAncestry() {
		return ancestry;
	}
}
