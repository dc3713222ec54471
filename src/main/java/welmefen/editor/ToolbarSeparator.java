package welmefen.editor;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A 4 pixel wide gap between groups of toolbar buttons, drawn as an etched
 * vertical line in the toolbar's colours.
 */
public class ToolbarSeparator extends Canvas {

    private static final int WIDTH = 4;

    /**
     * Width in pixels of the dark line of the groove.
     */
    private int lineWidth;
    private ConfigToolbar toolbar;

    public ToolbarSeparator(int lineWidth, ConfigToolbar toolbar) {
        this.lineWidth = lineWidth;
        this.toolbar = toolbar;
        setSize(WIDTH, ConfigButton.height);
    }

    public Dimension getPreferredSize() {
        return new Dimension(WIDTH, ConfigButton.height);
    }

    public void paint(Graphics g) {
        // The height comes from the actual size, so the groove follows the toolbar's layout rather
        // than ConfigButton.height.
        int height = getSize().height;
        // Colours are read from the toolbar on each paint, so they follow a change of its
        // background.
        g.setColor(toolbar.getBackground());
        g.fillRect(0, 0, WIDTH, height);
        g.setColor(toolbar.getBackground().darker());
        // The groove fits in WIDTH only while lineWidth is at most 2: 1 + lineWidth + 1 must not
        // exceed 4.
        g.fillRect(1, 2, lineWidth, height - 4);
        g.setColor(toolbar.getBackground().brighter());
        g.fillRect(1 + lineWidth, 2, 1, height - 4);
    }
}
