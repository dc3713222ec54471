package welmefen.editor;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * Sent by a Cursor to its CursorLocationListeners when the rectangle it is drawn
 * in has changed.
 */
public class CursorLocationEvent extends EventObject {

    private Rectangle cursorLocation;

    public CursorLocationEvent(Cursor source, Rectangle loc) {
        super(source);
        // The rectangle is stored, not copied, so listeners get the Cursor's own object.
        cursorLocation = loc;
    }

    public Rectangle getCursorLocation() {
        return cursorLocation;
    }
}
