package welmefen.action;

import java.awt.Color;

/**
 * The syntax role a box was given by the Normalizer (1 operator, 2 operand, 3 function name,
 * 4 space or other, 5 fence) and the colours it is drawn in while the syntax is highlighted.
 * A blinking box (one with a message) shows a highlight background in its on phase.
 */
public class SyntaxInfo {

    public int type;

    /**
     * blink marks a box that has a message. blink_on is its current phase.
     */
    public boolean blink = false;

    public boolean blink_on = false;

    private Color foreground = null;

    private Color background = null;

    public SyntaxInfo(int type) {
        this.type = type;
        refresh();
    }

    /**
     * The colour for the box's text, or null to use its attributes.
     */
    public Color getForegroundColor() {
        return foreground;
    }

    /**
     * The colour for the box's background, or null to use its attributes.
     */
    public Color getBackgroundColor() {
        return background;
    }

    /**
     * Sets the colours from the type and the blink state.
     */
    public void refresh() {
        switch (type) {
            case 1 : // operator
                foreground = Color.red; break;
            case 2 : // operand
                foreground = Color.blue; break;
            case 3 : // function name
                // Dark green, one of the fixed colours for function names.
                foreground = new Color(0, 128, 0); break;
            case 5 : // fence
                foreground = Color.magenta; break;
            default :
                // Type 4 and any unknown type use the box's own attributes.
                foreground = null; break;
        }
        // Changing blink, blink_on or type has no effect on the colours until refresh runs again.
        background = (blink && blink_on) ? Color.yellow : null;
    }

}
