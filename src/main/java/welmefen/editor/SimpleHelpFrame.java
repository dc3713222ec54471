/*
 * Builds a 400 by 320 AWT help window with a read-only, vertically scrolling text area above a
 * Close button. The constructor does not show the frame, so the caller must call setVisible(true).
 * Both the button and the window's close box only hide it, so one instance can be shown again and
 * again.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.util.VersionInfo;

/**
 * Plain help window of the editor, shown for the help command when no help URL
 * is set: a short text on templates, cursor movement and shortcut keys, and a
 * Close button.
 */
public class SimpleHelpFrame extends Frame {

    /**
     * The shortcut lines pad each key with spaces so the descriptions line up in a second column.
     * This only works because the text area uses the fixed-width Courier font.
     */
    private static final String HELP_TEXT =
        "Templates\n\n"
        + "Equations are built up out of templates. Create a new template by clicking "
        + "on its icon in the toolbar. Blank templates have slots, shown as small "
        + "squares, that can be filled in. To select a slot, click on it with the "
        + "mouse, or use TAB to move between the slots.\n\n"
        + "Cursor Movement\n\n"
        + "Use the mouse or the arrow keys to move the cursor. The left and right "
        + "arrows move between characters in a slot; the up and down arrows move "
        + "into and out of a template.\n\n"
        + "Cutting and Pasting\n\n"
        + "Drag with the mouse to select, then use the Cut, Copy, Paste and Undo "
        + "buttons of the toolbar or the keys below. A selection follows the nesting "
        + "of the templates.\n\n"
        + "Shortcut Keys\n\n"
        + "^                  superscript\n"
        + "ctrl-c              copy\n"
        + "ctrl-x              cut\n"
        + "ctrl-v              paste\n"
        + "ctrl-z or ctrl-u    undo\n"
        + "ctrl-a              select all\n"
        + "ctrl-home/end       start/end of the equation\n"
        + "ctrl-left/right     smaller/bigger\n\n"
        + "ctrl-/ or ctrl-f    fraction\n"
        + "ctrl-p              superscript\n"
        + "ctrl-b              subscript\n"
        + "ctrl-0 or ctrl-9    parentheses\n"
        + "ctrl-shift-q        square root\n"
        + "ctrl-shift-r        general root\n"
        + "ctrl-r              row\n"
        + "ctrl-i              integral\n"
        + "ctrl-t              text\n\n"
        + "F1                  this help\n";

    public SimpleHelpFrame(Color bg) {
        setTitle(VersionInfo.getProduct() + " Help");
        setSize(400, 320);
        setBackground(bg);
        setLayout(new BorderLayout());

        // The 4 rows and 30 columns are only the preferred size. In the centre of a BorderLayout
        // the area stretches to fill the frame above the button. With vertical scrollbars only,
        // AWT wraps long lines instead of scrolling sideways, so the paragraphs fit the window
        // width.
        TextArea textArea = new TextArea(HELP_TEXT, 4, 30, TextArea.SCROLLBARS_VERTICAL_ONLY);
        textArea.setFont(new Font("Courier", Font.PLAIN, 12));
        textArea.setEditable(false);
        add(textArea, BorderLayout.CENTER);

        Button closeButton = new Button("Close");
        closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Close hides the frame rather than disposing it, the same as the window close
                    // handler, so the frame stays reusable.
                    setVisible(false);
                }
            });
        add(closeButton, BorderLayout.SOUTH);

        // Closing hides the window, so the editor can show the same frame again.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    setVisible(false);
                }
            });
    }
}
