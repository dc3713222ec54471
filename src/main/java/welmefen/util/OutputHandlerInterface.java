package welmefen.util;

/**
 * The output calls shared by the window output handler's headless twin and its error handler.
 */
public interface OutputHandlerInterface {

    /**
     * Both handlers implement this, so a call added here must be added to each of them.
     */
    public void print(String s);

    public void println(String s);

    public void reset();

}
