/*
 * Writes text to a file, to standard output, or only to an in-memory buffer, and in every mode
 * also appends the emitted text to sb, so getString returns everything printed since the last
 * reset. All print and println overloads funnel into print(String), which joins newline characters
 * split across calls and passes text through OutputHandler.convertNewline with either the platform
 * separator or a plain \n. close must be called to flush any held newline and finish the writer;
 * it also clears sb.
 */
package welmefen.util;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * OutputHandler class used for headless output
 **/

public class HeadlessOutputHandler implements OutputHandlerInterface {

    public static final String NEWLINE = System.getProperty("line.separator");
    public static final String UNIXNEWLINE = "\n";
    public static final String MACNEWLINE = "\r";
    public static final String WINDOWSNEWLINE = "\r\n";
    /**
     * Holds a lone \n or \r from the previous call; 0 means nothing is held.
     */
    private int pendingChar = 0;
    /**
     * Stays 0 unless opening the file or a later write fails, then holds FILE_OPEN_FAILED or
     * FILE_WRITE_FAILED.
     */
    private int errorCode;
    public static final int FILE_OPEN_FAILED = 1;
    public static final int FILE_WRITE_FAILED = 2;
    /**
     * Left null in the buffer-only mode and when the file cannot be opened, which is why every use
     * checks fileOut or commandLineOut first.
     */
    PrintWriter outstrm;
    boolean fileOut = false;
    boolean commandLineOut = false;
    boolean useUnixNewline = false;
    StringBuffer sb = new StringBuffer();

    public HeadlessOutputHandler(String filename) {
        fileOut = true;
        try {
            // An encoding failure reopens the file with the default charset; a failure to open the
            // file itself skips that fallback and lands in the outer catch.
            try {
                outstrm = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(filename), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // default encoding as fallback
                outstrm = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(filename)));
            }
        } catch (Exception e) {
            // With both output flags false, these messages go only into sb, and later output
            // follows the buffer-only path.
            fileOut = false;
            errorCode = FILE_OPEN_FAILED;
            println("Couldn't open file " + filename + " for output.");
            println("Using the screen instead.");
            println("");
        }
    }

    public HeadlessOutputHandler() {
        commandLineOut = true;

        try {
            // use UTF-8 encoding
            outstrm = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // default encoding as fallback
            outstrm = new PrintWriter(new OutputStreamWriter(System.out));
        }
    }

    /**
     * Output goes only into the given buffer, which the caller can read directly; after reset or
     * close a new buffer replaces it and the caller's buffer receives nothing more.
     */
    public HeadlessOutputHandler(StringBuffer sb) {
        this.sb = sb;
        fileOut = false;
        commandLineOut = false;
    }

    public String getString() {
        return sb.toString();
    }

    public void reset() {
        sb = new StringBuffer();
    }

    /**
     * A single "\n" or "\r" is held back in pendingChar so a "\r" followed by "\n" printed
     * separately still converts as one line break; a held char is put in front of the next
     * longer string and converted together with it.
     */
    public void print(String s) {
        String newline = (useUnixNewline) ? UNIXNEWLINE : NEWLINE;
        if (s.length() > 1) {
            if (pendingChar != 0) {
                s = (char) pendingChar + s;
                pendingChar = 0;
            }
            s = OutputHandler.convertNewline(s, newline);
        } else if (pendingChar != 0) {
            s = OutputHandler.convertNewline((char) pendingChar + s, newline);
            pendingChar = 0;
        } else {
            char c = (s.length() > 0) ? s.charAt(0) : 0;
            if ((c == '\n') || (c == '\r')) {
                pendingChar = c;
                s = null;
            } else {
                pendingChar = 0;
            }
        }

        if (s != null) {
            if ((fileOut) || (commandLineOut)) {
                outstrm.print(s);
            }
            sb.append(s);
        }

    }

    public void print() {
        print("");
    }

    public void print(Object o) {
        print(o.toString());
    }

    public void print(char[] s) {
        print(String.valueOf(s));
    }

    public void print(char c) {
        print(String.valueOf(c));
    }

    public void print(int i) {
        print(String.valueOf(i));
    }

    public void print(long l) {
        print(String.valueOf(l));
    }

    public void print(float f) {
        print(String.valueOf(f));
    }

    public void print(double d) {
        print(String.valueOf(d));
    }

    public void print(boolean b) {
        print(String.valueOf(b));
    }

    /**
     * NEWLINE is appended even with useUnixNewline set, and print converts it afterward. Where
     * NEWLINE is a single \n, println("") sends just that char, and it stays held until the next
     * print or close.
     */
    public void println(String x) {
        print(x + NEWLINE);
    }

    public void println() {
        println("");
    }

    public void println(Object o) {
        println(o.toString());
    }

    public void println(char[] x) {
        println(String.valueOf(x));
    }

    public void println(char x) {
        println(String.valueOf(x));
    }

    public void println(int x) {
        println(String.valueOf(x));
    }

    public void println(long x) {
        println(String.valueOf(x));
    }

    public void println(float x) {
        println(String.valueOf(x));
    }

    public void println(double x) {
        println(String.valueOf(x));
    }

    public void println(boolean x) {
        println(String.valueOf(x));
    }

    /**
     * Closes the PrintWriter associated with this OutputHandler.
     */
    public void close() {
    	if (pendingChar != 0) {
    		String tmpNewline = (useUnixNewline) ? UNIXNEWLINE : NEWLINE; 
    		// A space is added so the held char goes through the same conversion as a longer
    		// string, then that space is cut off again.
    		String tmp = OutputHandler.convertNewline((char) pendingChar + " ", tmpNewline);
		pendingChar = 0;
		tmp = tmp.substring(0, tmp.length() - 1);
		if ((fileOut) || (commandLineOut)) {
		    outstrm.print(tmp);
		}
		sb.append(tmp);
	}
	
        // Standard output is only flushed, not closed, so System.out stays usable. reset then
        // empties sb, so getString returns nothing after close.
        if (fileOut) {
            if (outstrm.checkError()) {
                errorCode = FILE_WRITE_FAILED;
            }
            outstrm.close();
        } else if (commandLineOut) {
            outstrm.flush();
        }
        reset();
    }

    public void setColor(Color c) {
        // do nothing
    }

    public boolean isFileOutput() {
        return fileOut;
    }

    public int getErrorCode() {
        return errorCode;
    }
    
    public void useUnixNewline(boolean b) {
        useUnixNewline = b;
    }

}
