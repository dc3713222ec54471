package welmefen;

/**
 * Listener registered with ViewerControl.addMainListener; told, with the applet's
 * "id" parameter, when the viewer has laid out its equation and may be resized.
 */
public interface MainListener {

    /**
     * Receives the applet's "id" parameter, so one listener can serve several viewers.
     */
    public void dormevelResize(String id);
}
