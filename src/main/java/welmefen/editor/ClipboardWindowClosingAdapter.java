package welmefen.editor;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** 
 *  Window adapter for the ClipboardWindow.
 */
class ClipboardWindowClosingAdapter extends WindowAdapter {
    private final ClipboardWindow window;
    ClipboardWindowClosingAdapter(ClipboardWindow window) {
        this.window = window;
    }
    /**
     * Hides rather than disposes, so the same window can be shown again.
     */
    public void windowClosing(WindowEvent e) {
        ((Dialog) window).hide();
    }
}
