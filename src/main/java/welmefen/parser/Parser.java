/*
 * Base for parsers that turn input text of a given MIME type into a Box.
 */
package welmefen.parser;

import welmefen.app.Handler;
import welmefen.schema.Box;
import welmefen.util.ErrorHandler;

public abstract class Parser {
    public abstract void parse(String input, String mime, Box output, ErrorHandler handler) throws Exception;
    
    public void init(Handler pointer) {
    }
}
