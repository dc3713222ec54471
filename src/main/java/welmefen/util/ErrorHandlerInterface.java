package welmefen.util;

/**
 * An output handler that also records whether an error message has been printed.
 */
public interface ErrorHandlerInterface extends OutputHandlerInterface {

    /**
     * True once an error has been printed, until clearError.
     */
    public boolean errorOccurred();

    /**
     * Makes errorOccurred false again.
     */
    public void clearError();

}
