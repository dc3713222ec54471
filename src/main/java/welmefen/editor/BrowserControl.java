package welmefen.editor;

/**
 * Implemented by the applets that host an equation (viewer and editor), so that the
 * equation can ask its host to redraw after its attributes or tree changed.
 */
public interface BrowserControl {

    /**
     * Called after the equation's attributes or tree change, so the host draws it again.
     */
    public void refresh();
}
