/*
 * Blinks the editor panel's cursor from a background thread that the constructor starts. Every 600
 * ms the thread switches between drawCursor and eraseCursor on the owner given to setOwner. The
 * loop runs only while the thread is still the adaptor's cursorBlinker: destroy clears that field,
 * and finding no owner clears it too.
 */
package welmefen.editor;

import welmefen.app.EditorPanel;

public class MSBlinkAdaptor implements BlinkAdaptor {

    private CursorBlinker cursorBlinker;
    private EditorPanel editorPanel;

    public MSBlinkAdaptor(){
        cursorBlinker = new CursorBlinker(this);
        cursorBlinker.start();
    }

    public void setOwner(EditorPanel ep) {
        this.editorPanel = ep;
    }

    public void destroy(){
        cursorBlinker = null;
    }

    /**
     * this is the cursor blink routine.
     */
    private static class CursorBlinker extends Thread{
        private final MSBlinkAdaptor adaptor;
        private CursorBlinker(MSBlinkAdaptor adaptor) {
            this.adaptor = adaptor;
        }

        public void run(){
            boolean draw = false;
            while (Thread.currentThread() == adaptor.cursorBlinker) {
                // no owner: stop blinking
                if (adaptor.editorPanel == null) {
                    adaptor.cursorBlinker = null;
                    return;
                }
                draw = !draw;
                if (draw) {
                    adaptor.editorPanel.drawCursor();
                } else {
                    adaptor.editorPanel.eraseCursor();
                }
                try {
                    // Interruptions during sleep are ignored, so only clearing cursorBlinker or
                    // finding no owner stops the thread.
                    Thread.sleep(600);
                } catch(Exception e) { }
            }
        }
    }
}
