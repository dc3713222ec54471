/*
 * A one-label status strip that starts out showing VersionInfo.getProduct() and whose text callers
 * replace through setText.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import welmefen.constants.UIConstants;
import welmefen.util.VersionInfo;

public class PromptLine extends Panel {
    private Label prompt;

    public PromptLine(Color background) {

        setBackground(background);
        prompt = new Label(VersionInfo.getProduct());
        prompt.setFont(UIConstants.FRAME_FONT);
        prompt.setForeground(Color.black);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(0, 4, 0, 2);
        add(prompt, c);
        // The fixed 584 by 20 size holds only until a layout manager sizes the panel from
        // getPreferredSize.
        setSize(584, 20);
    }

    /**
     * Width follows the parent container and height stays at 20; the panel must already be added
     * to a container, because getParent() is used without a null check.
     */
    public Dimension getPreferredSize() {
        int width = getParent().getSize().width;
        return new Dimension(width, 20);
    }

    public void setText(String s) {
        prompt.setText(s);
    }

}
