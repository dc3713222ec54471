package welmefen.editor;

import java.util.EventListener;

/**
 * Told by a Cursor when the cursor has moved to a new place.
 */
public interface CursorLocationListener extends EventListener {

    /**
     * The new rectangle comes from evt.getCursorLocation(), and the event's source is the Cursor.
     */
    public void cursorLocationChanged(CursorLocationEvent evt);
}
