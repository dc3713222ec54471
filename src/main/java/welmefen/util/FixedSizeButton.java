package welmefen.util;

import java.awt.Button;
import java.awt.Dimension;

import welmefen.constants.UIConstants;

/**
 * Button with a minimum size: each dimension is at least UIConstants.BUTTON_SIZE and grows only
 * where the label needs it.
 */
public class FixedSizeButton extends Button {

    public FixedSizeButton(String label) {
        super(label);
        this.setBackground(UIConstants.BUTTON_PANEL_BACKGROUND);
    }

    /**
     * Take an internal button, set the width and height to the desired values.
     * If the internal button is larger than the desired size, defined in
     * UIConstants.BUTTON_SIZE, use the button's size in that dimension.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension preferred = super.getPreferredSize();
        // grow each dimension independently to fit the internal button
        if (preferred.width > UIConstants.BUTTON_SIZE.width
                && preferred.height > UIConstants.BUTTON_SIZE.height) {
            return preferred;
        } else if (preferred.width > UIConstants.BUTTON_SIZE.width) {
            return new Dimension(preferred.width, UIConstants.BUTTON_SIZE.height);
        } else if (preferred.height > UIConstants.BUTTON_SIZE.height) {
            return new Dimension(UIConstants.BUTTON_SIZE.width, preferred.height);
        } else {
            // Returns the shared constant itself, so a caller that changes the result also changes
            // BUTTON_SIZE.
            return UIConstants.BUTTON_SIZE;
        }
    }
}
