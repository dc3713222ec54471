package welmefen.parser.webtex;

/**
 * One \define'd WebTeX macro: its name with the leading backslash, how many braced arguments it
 * takes, and the text that replaces it, with #1, #2 ... standing for the arguments.
 */
public class Macro {
    String name;
    /**
     * With no arguments and an empty replacement until the parser sets them.
     */
    int numargs = 0;
    String replacement = "";
}
