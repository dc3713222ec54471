package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * A cursor blinker for an editor panel; EditorPanel loads the implementation
 * that suits the Java version by name.
 */
public interface BlinkAdaptor {

    /**
     * The panel whose cursor this blinker serves.
     */
    public void setOwner(EditorPanel ep);

    public void destroy();
}
