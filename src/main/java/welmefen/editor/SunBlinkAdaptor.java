package welmefen.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import welmefen.app.EditorPanel;

/**
 * Cursor blinker for Java 1.3 and later: a timer on the event thread that draws
 * and erases the owner's cursor in turn.
 */
public class SunBlinkAdaptor implements BlinkAdaptor, ActionListener {

    private Timer timer;
    private EditorPanel editorPanel;
    private boolean draw = false;

    /**
     * The timer runs from construction, so setOwner has to come before the first tick 600 ms
     * later. A tick with no owner stops the timer, and nothing here starts it again.
     */
    public SunBlinkAdaptor(){
        // Same rate as MSBlinkAdaptor: the cursor toggles every 600 ms.
        timer = new Timer(600, this);
        timer.start();
    }

    public void setOwner(EditorPanel ep) {
        this.editorPanel = ep;
    }

    /**
     * A tick already queued then sees no owner and only stops the timer again.
     */
    public void destroy(){
        timer.stop();
        editorPanel = null;
    }

    public void actionPerformed(ActionEvent e) {
        // no owner: stop blinking
        if (editorPanel == null) {
            timer.stop();
            return;
        }
        // Draw and erase alternate, so one full blink takes 1200 ms.
        draw = !draw;
        if (draw) {
            editorPanel.drawCursor();
        } else {
            editorPanel.eraseCursor();
        }
    }
}
