/*
 * Drives the editor's property and insert dialogs: each test sets an equation on the event thread,
 * may select the first box of a named schema class, sends a command and waits for the dialog by
 * its title. It then fills fields and presses OK or Cancel. okAndSave saves into the one file
 * opened in startEditor and reads it back, so every test shares that editor and file. A bad value
 * must raise an alert and leave both the dialog open and the document unchanged.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import welmefen.schema.Box;
import welmefen.util.AlertBox;

import static welmefen.editor.EditorGui.*;

/**
 * The author editor's property and insert dialogs, opened through the panel's commands on a
 * selection as the ancestry bar opens them; their OK writes the attributes that Save then writes.
 */
public class PropertyDialogsTest {

    /**
     * A test is stopped after 60 seconds, so a dialog that never appears fails the test instead of
     * hanging the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * The file the panel opens once for the class; each okAndSave reads it back after eqSave.
     */
    private static File saved;

    @BeforeClass
    public static void startEditor() throws Exception {
        EditorGui.start();
        saved = new File(dir, "props.mml");
        FileWriter w = new FileWriter(saved);
        w.write("<math><mi>a</mi></math>");
        w.close();
        // Opening on the event dispatch thread and waiting means every test starts with the file
        // loaded.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                panel.openFile(saved.getPath());
            }
        });
    }

    /**
     * Pre-order depth-first search by simple class name: a box is checked before its children,
     * left to right, so the first match in document order is returned, or null when none matches.
     */
    private static Box find(Box b, String cls) {
        if (b.getClass().getSimpleName().equals(cls)) {
            return b;
        }
        for (int i = 0; i < b.getNumChildren(); i++) {
            Box x = find(b.getChild(i), cls);
            if (x != null) {
                return x;
            }
        }
        return null;
    }

    /**
     * Sets the equation, selects the first box of the class (none if null) and sends the command.
     */
    private static Dialog open(final String mml, final String cls, int id, String title)
        throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                panel.setMathML(mml);
                if (cls != null) {
                    panel.highlight(find(panel.getMathMLDocument().root, cls));
                    // Follows highlight so the properties reflect the new selection before the
                    // command is sent.
                    panel.updateProperties();
                }
            }
        });
        // Sent only after the equation and selection are in place; the dialog is then found by its
        // title.
        command(id);
        return (Dialog) waitFor(Dialog.class, title);
    }

    /** OK, then Save: returns the saved MathML without its layout whitespace. */
    private static String okAndSave(Dialog d) throws Exception {
        click(d, "OK");
        waitHidden(d);
        // OK must have marked the document changed before it is saved.
        assertTrue(panel.isTainted());
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                panel.eqSave();
            }
        });
        // Only whitespace between tags is removed, so text content and attribute values stay as
        // written.
        return read(saved).replaceAll(">\\s+<", "><").trim();
    }

    @Test
    public void actionDialogSetsTheSelection() throws Exception {
        Dialog d = open("<math><maction actiontype='toggle'><mi>a</mi><mi>b</mi></maction></math>",
                        "MAction", 136, "Action Properties");
        // The dialog is filled from the selected element, so its existing actiontype shows before
        // anything is set.
        assertEquals("toggle", get(d, "actiontype"));
        set(d, "selection", "2");
        assertTrue(okAndSave(d).contains("selection='2'"));
    }

    @Test
    public void insertTableDialogInsertsRowsByColumns() throws Exception {
        Dialog d = open("<math><mrow></mrow></math>", null, 47, "Insert Table");
        set(d, "Rows:", "3");
        set(d, "Columns:", "2");
        String mml = okAndSave(d);
        // Split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // 3 rows give 3 mtr, and 3 × 2 columns give 6 mtd.
        assertEquals(3, mml.split("<mtr>", -1).length - 1);
        assertEquals(6, mml.split("<mtd>", -1).length - 1);
    }

    @Test
    public void insertMultiscriptsDialogPutsThePairsAroundPrescripts() throws Exception {
        Dialog d = open("<math><mrow></mrow></math>", null, 140, "Insert Multiscripts");
        set(d, "Prescript pairs:", "1");
        set(d, "Postscript pairs:", "2");
        String mml = okAndSave(d);
        String[] parts = mml.split("<mprescripts/>");
        // the base and two postscript pairs before <mprescripts/>, one prescript pair after it
        assertEquals(5, parts[0].split("<mrow><template", -1).length - 1);
        // One prescript pair gives 2 template rows after the marker.
        assertEquals(2, parts[1].split("<mrow><template", -1).length - 1);
    }

    @Test
    public void clipboardWindowShowsTheClipboardAndCloses() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                panel.setMathML("<math><mi>q</mi></math>");
                panel.processCommandID(126);
            }
        });
        command(128).join();
        Window w = waitFor(ClipboardWindow.class, "Clipboard");
        // The window's first component is its text area, which must hold exactly the clipboard's
        // contents.
        assertEquals(clipboard(), ((TextArea) ((ClipboardWindow) w).getComponent(0)).getText());
        // A closing event is dispatched as the window's close box would send it; the window must
        // then hide.
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        waitHidden(w);
    }

    /** Enters a bad value, expects the alert, and dismisses it; the dialog stays open. */
    private static void refused(Dialog d, String label, String value, String message)
        throws Exception {
        set(d, label, value);
        click(d, "OK");
        Dialog alert = (Dialog) waitFor(AlertBox.class, "Alert");
        assertEquals(message, text(alert));
        click(alert, "OK");
        waitHidden(alert);
        // After the alert is dismissed the dialog stays showing, so it can take more input or
        // Cancel.
        assertTrue(d.isShowing());
    }

    @Test
    public void badNumbersAreRefusedAndNothingIsWritten() throws Exception {
        // a length the layout code cannot read
        Dialog d = open("<math><mi>a</mi><mspace width='1em'/><mi>b</mi></math>", "MSpace", 141,
                        "MSpace Properties");
        set(d, "width", "2em");
        // The width was set to 2em first, so after the refused height the check below shows that
        // Cancel dropped that edit too.
        refused(d, "height", "1.2.3ex", "Invalid value for height: 1.2.3ex");
        click(d, "Cancel");
        waitHidden(d);
        assertFalse(panel.getMathML().contains("2em"));

        // a count below its least value
        d = open("<math><mtable><mtr><mtd><mi>a</mi></mtd></mtr></mtable></math>", "MTd", 134,
                 "Table Properties");
        // 0 is below the least value a column span may take, so it is refused like the unreadable
        // length.
        refused(d, "columnspan", "0", "Invalid value for columnspan: 0");
        click(d, "Cancel");
        waitHidden(d);

        // table sizes that are not whole numbers, or under 1
        d = open("<math><mrow></mrow></math>", null, 47, "Insert Table");
        set(d, "Columns:", "2");
        // Columns holds a valid 2, so each message comes from the rows field alone: x is not a
        // whole number, 0 is under 1.
        refused(d, "Rows:", "x", "Rows and columns must be whole numbers");
        refused(d, "Rows:", "0", "Rows and columns must be at least 1");
        click(d, "Cancel");
        waitHidden(d);
        // Cancel after the refusals must leave no table in the equation.
        assertFalse(panel.getMathML().contains("mtable"));
    }
}
