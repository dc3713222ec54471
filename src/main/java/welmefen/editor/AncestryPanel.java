/*
 * Panel holding a single AncestorLabel built for the given editor panel, stretched across the full
 * width by a GridBag layout and sized to its parent's width at a fixed 30-pixel height.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import welmefen.app.EditorPanel;

public class AncestryPanel extends Panel {
	private AncestorLabel ltree;
	private EditorPanel editorPanel;

	public AncestryPanel(EditorPanel parent, Color color) {
		editorPanel = parent;
		setBackground(color);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
		ltree = new AncestorLabel(editorPanel);
		ltree.setForeground(Color.black);
		ltree.setBackground(color);
		c.insets = new Insets(0, 0, 0, 6);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = GridBagConstraints.RELATIVE;
		c.weightx = 1.0;
		gridbag.setConstraints(ltree, c);
		add(ltree);
	}

	/**
	 * Reads the parent's width on each call, so it needs a parent container; the height stays 30
	 * whatever the label holds.
	 */
	public Dimension getPreferredSize () {
        int pWidth = getParent().getSize().width;
        return new Dimension(pWidth, 30);
    }

	public AncestorLabel getAncestry() {
		return ltree;
	}
}
