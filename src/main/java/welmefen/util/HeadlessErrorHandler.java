package welmefen.util;

/**
 * HeadlessErrorHandler
 *
 * The Error Handler which writes error messages to an internal
 * StringBuffer, and optionally to a file and/or stdout.
 */
public class HeadlessErrorHandler extends HeadlessOutputHandler
        implements ErrorHandlerInterface {
    private boolean errorOccurred = false;

    /* ------------------------------------------------------------------- *\
       Constructors
    \* ------------------------------------------------------------------- */

    /**
     * Default constructor.
     */
    public HeadlessErrorHandler() {

    }

    /**
     * Alternate constructor which optionally logs messages to file
     *
     *@param fileName
     *            String specifying a file to use for logging error messages
     */
    public HeadlessErrorHandler(String fileName) {
        super(fileName);
    }

    /**
     * Alternate constructor which allows the caller to provide the
     * stringbuffer holding the text.
     *
     *@param sb
     *            StringBuffer to use as sb
     */
    public HeadlessErrorHandler(StringBuffer sb) {
        super(sb);
    }

    /* ------------------------------------------------------------------- *\
       ErrorHandlerInterface implementation
   \* ------------------------------------------------------------------- */

    /**
     * Overrides print in HeadlessOutputHandler; also flushes output stream and
     * sets the errorOccurred flag to true.
     *
     *@param output
     *            String to print
     */
    public void print(String output) {
        super.print(output);
        // Flushes only when a file or stdout stream is active; a buffer-only handler has nothing
        // to flush.
        if (fileOut || commandLineOut) {
            outstrm.flush();
        }
        // Set on every print, even an empty string, so any call counts as an error.
        errorOccurred = true;
    }

    public void reset() {
        super.reset();
        clearError();
    }

    /**
     * If an error occurred, return true; otherwise return false.
     *
     *@return boolean errorOccurred
     */
    public boolean errorOccurred() {
        return errorOccurred;
    }

    /**
     * Clears the StringBuffer and sets the errorOccurred flag to false.
     */
    public void clearError() {
        // Replaces the buffer instead of clearing it, so a buffer passed to the constructor no
        // longer receives later output.
        sb = new StringBuffer();
        errorOccurred = false;
    }

}
