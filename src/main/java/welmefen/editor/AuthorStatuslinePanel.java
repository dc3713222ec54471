package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import welmefen.app.AuthorEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.VersionInfo;

/**
 * Status line at the bottom of the editor panel. It shows a single cue label that starts out with
 * the product and version text.
 */
public class AuthorStatuslinePanel extends Panel {

    /** ****************************************************************
     *  
     *      protected data members
     * *****************************************************************
     */
    protected AuthorEditorPanel editorPanel;
    protected GridBagConstraints gbc;
    protected Label cueLabel;

    /** ****************************************************************
     *  
     *      private data members
     *
     * *****************************************************************
     */
    private long endCueTime = 0L;

    /**
     * Constructor.
     *
     * @param objAEP Editor panel to put the status bar at the bottom of
     * @see AuthorEditorPanel
     */
    public AuthorStatuslinePanel(AuthorEditorPanel objAEP) {
        editorPanel = objAEP;
        initUI();
    }

    /**
     * Method for setting the text for an amount of time.
     *
     * @param aCueText The text to display.
     * @param anInLength The amount of time the new text should appear.
     */
    public void setPersistantCueText(String aCueText, int anInLength) {
        // For example, a length of 3000 keeps the text for about 3 seconds against later
        // setCueText calls. setPersistantCueText itself always replaces the text at once.
        endCueTime = System.currentTimeMillis() + anInLength;
        cueLabel.setText(aCueText);
    }

    /**
     * Method for setting the text, unless a persistent text is still showing.
     *
     * @param aCueText The text to display.
     */
    public void setCueText(String aCueText) {
        // Plain cues get a leading space, but persistent ones do not. The first cue after the hold
        // expires clears the hold.
        if (endCueTime == 0) {
            cueLabel.setText(" " + aCueText);
        } else if (System.currentTimeMillis() > endCueTime) {
            cueLabel.setText(" " + aCueText);
            endCueTime = 0;
        }
    }

    /**
     * Constructs the layout.
     */
    protected void initUI() {
        setBackground(editorPanel.myColor);
        setLayout(new GridBagLayout());

        gbc = new GridBagConstraints();

        initCueLabel(gbc);
    }

    /**
     * Constructs the cue label portion of the status bar.
     *
     * @param gbc The <code>GridBagConstraints</code> to use.
     */
    protected void initCueLabel(GridBagConstraints gbc) {
        cueLabel = new BorderedLabel(this, VersionInfo.getProductAndVersion(), Label.LEFT);
        cueLabel.setFont(UIConstants.FRAME_FONT);
        cueLabel.setForeground(Color.black);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 1, 0, 0);
        gbc.ipadx = 5;
        gbc.ipady = 5;
        add(cueLabel, gbc);
    }

    private static class BorderedLabel extends Label {

        private final AuthorStatuslinePanel statuslinePanel;

        public BorderedLabel(AuthorStatuslinePanel panel, String labelString, int alignment) {
            super(labelString, alignment);
            this.statuslinePanel = panel;
        }

        /**
         * Draws a bevel from lighter and darker shades of the background, then paints the label on
         * top. The right edge extends one pixel lower than the left edge.
         */
        public void paint(Graphics g) {
            // top line
            g.setColor(getBackground().brighter());
            g.drawLine(0, 0, getSize().width, 0);
            g.setColor(getBackground().darker());
            g.drawLine(0, 1, getSize().width, 1);

            // side lines
            g.setColor(getBackground().brighter());
            g.drawLine(1, getSize().height - 2, (getSize().width - 1), (getSize().height - 2));
            g.setColor(getBackground().brighter());
            g.drawLine(0, 1, 0, (getSize().height - 2));
            g.setColor(getBackground().darker());
            g.drawLine(1, 1, 1, (getSize().height - 2));
            g.setColor(getBackground().brighter());
            g.drawLine((getSize().width - 1), 1, (getSize().width - 1), (getSize().height - 1));

            super.paint(g);
        }
    }
}
