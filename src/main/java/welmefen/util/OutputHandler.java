package welmefen.util;

import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * A window that collects printed text. Output goes to its text area, to a file, or, with no
 * window shown, only to a StringBuffer. Every printed string is also kept in sb.
 */
public class OutputHandler extends Frame {

    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * At most one of these three flags is set. With none set, as with the buffer constructor,
     * print only appends to sb.
     */
    protected boolean fileOut = false;
    protected boolean commandLineOut = false;
    protected boolean textareaOut = false;
    protected TextArea outtext;
    protected PrintStream outstrm;
    protected StringBuffer sb = new StringBuffer();

    /**
     * With a null file name the text goes to a text area in this window, which is not shown
     * until asked for. If the file can't be opened, the text goes to the console instead.
     */
    public OutputHandler(String fileName, Frame parent) {
        super("Output");
        if (fileName == null) {
            initTextArea();
            // The window opens over its parent.
            if (parent != null) {
                setLocation(parent.getLocation());
            }
        } else {
            fileOut = true;
            try {
                // Not auto-flushed, so written text may stay in the stream's buffer until it is
                // flushed or closed.
                outstrm = new PrintStream(new FileOutputStream(fileName), false, "UTF-8");
            } catch (Exception e) {
                // The flags and stream are set before the println calls below, because print
                // writes through outstrm, and with fileOut still set and no stream it would throw.
                fileOut = false;
                commandLineOut = true;
                outstrm = System.out;
                println("Couldn't open file " + fileName + " for output.");
                println("Using the screen instead.");
                println("");
            }
        }
    }

    /**
     * Output accumulates only in the given buffer.
     */
    public OutputHandler(StringBuffer buffer) {
        super("Output");
        // The caller's buffer is used, not a copy, so the caller sees every printed string;
        // nothing else receives output.
        sb = buffer;
    }

    /**
     * A text-area window with the given background and title.
     */
    public OutputHandler(Color bg, String title) {
        super(title);
        setBackground(bg);
        initTextArea();
    }

    private void initTextArea() {
        textareaOut = true;
        outtext = new TextArea();
        outtext.setEditable(false);
        // The text area fills the window.
        add("Center", outtext);
        pack();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing only hides the window, so it can be shown again with its text intact.
                setVisible(false);
            }
        });
    }

    /**
     * Returns s with every line break ("\r\n", "\r" or "\n") replaced by newline.
     */
    public static String convertNewline(String s, String newline) {
        StringBuffer result = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r') {
                // "\r\n" counts as one break: "a\r\nb" with "\n" gives "a\nb", not "a\n\nb". s
                // must not be null.
                if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                    i++;
                }
                result.append(newline);
            } else if (c == '\n') {
                result.append(newline);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public void print(String s) {
        if (textareaOut) {
            outtext.append(s);
        } else if (fileOut || commandLineOut) {
            outstrm.print(s);
        }
        // sb grows with every print, even when the text also goes elsewhere; only reset empties
        // it.
        sb.append(s);
    }

    public void println(String s) {
        // NEWLINE is the platform's line separator.
        print(s + NEWLINE);
    }

    /**
     * Empties the buffer and the text area.
     */
    public void reset() {
        // Text already written to a file or the console is not affected.
        sb.setLength(0);
        if (textareaOut) {
            outtext.setText("");
        }
    }

}
