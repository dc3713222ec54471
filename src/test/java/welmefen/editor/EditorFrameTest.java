/*
 * Drives the stand-alone editor, started once by EditorGui, through menu commands, file and
 * preference dialogs and synthetic keystrokes, then checks the saved files, the clipboard and the
 * panel's MathML. All tests share one frame, panel and preferences directory, so each test first
 * sets its own equation with New or setMathML, and preferences a test changes are set back. A
 * command that may show a modal dialog runs on its own thread from menu. The test answers the
 * dialog, then joins that thread so the command has finished before anything is checked.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import welmefen.app.EEquation;

import static welmefen.editor.EditorGui.*;

/**
 * The stand-alone editor's file, export, preference and About commands, sent through its menu.
 */
public class EditorFrameTest {

    /**
     * Each test is limited to 60 seconds, so a dialog left waiting fails that test instead of
     * hanging the whole run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @BeforeClass
    public static void startEditor() throws Exception {
        // start does nothing if the editor is already running, so every test class shares the same
        // window.
        EditorGui.start();
    }

    private static void setMathML(final String mml) throws Exception {
        // The equation is replaced on the event thread, and this returns only once that is done.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                panel.setMathML(mml);
            }
        });
    }

    /**
     * Types keys into the equation as the window system delivers them; '>' is the right arrow,
     * '<' the left arrow with shift.
     */
    private static void type(String keys) throws Exception {
        // Polls up to 50 times, 100 ms apart (about five seconds), until the equation component
        // holds the focus; keys sent to anything else would not reach it.
        Component target = null;
        for (int i = 0; i < 50 && !(target instanceof EEquation); i++) {
            Thread.sleep(100);
            target = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        }
        assertTrue("the equation has the focus", target instanceof EEquation);
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            int mods = 0;
            // ^ and + have no key of their own here, so they are sent as shift with VK_6 and shift
            // with VK_EQUALS.
            if (c == '^') {
                code = KeyEvent.VK_6;
                mods = InputEvent.SHIFT_DOWN_MASK;
            } else if (c == '+') {
                code = KeyEvent.VK_EQUALS;
                mods = InputEvent.SHIFT_DOWN_MASK;
            } else if (c == '>' || c == '<') {
                code = c == '>' ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT;
                mods = c == '>' ? 0 : InputEvent.SHIFT_DOWN_MASK;
                // Arrow keys carry no character, so no KEY_TYPED is posted for them below.
                c = KeyEvent.CHAR_UNDEFINED;
            }
            long t = System.currentTimeMillis();
            // Posted through the system queue so the keys reach the focus owner in order, like
            // real typing; each key sends pressed, typed (when it has a character) and released
            // with one timestamp.
            queue.postEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, t, mods, code, c));
            if (c != KeyEvent.CHAR_UNDEFINED) {
                queue.postEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, t, mods, 0, c));
            }
            queue.postEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, t, mods, code, c));
            // The pause gives the editor time to handle one key before the next arrives.
            Thread.sleep(100);
        }
    }

    /**
     * Finds the File menu item whose label is "Save " plus a file name, e.g. "Save eq.mml",
     * skipping Save As entries; null if there is none.
     */
    private static MenuItem saveItem() {
        Menu file = frame.getMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++) {
            if (file.getItem(i).getLabel().startsWith("Save ")
                && !file.getItem(i).getLabel().startsWith("Save As")) {
                return file.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void typedEquationIsSavedAsMathMLAndOpenedAgain() throws Exception {
        menu("New").join();
        // After New there is no file yet, so Save is disabled.
        assertFalse(saveItem().isEnabled());
        // x, then ^ opens a superscript holding 2, the right arrow leaves the script, and +1
        // follows on the baseline.
        type("x^2>+1");
        String typed = panel.getExportMathML();
        assertTrue(typed, typed.replaceAll("\\s", "").contains("<msup><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></msup><mo>+</mo><mn>1</mn>"));

        File f = new File(dir, "eq.mml");
        // The command blocks on its file dialog, so it runs on its own thread while chooseFile
        // answers it; join waits until the file is written.
        Thread t = menu("Save As MathML...");
        chooseFile(f);
        t.join();
        assertEquals(typed, read(f));
        // Saving under a name renames the Save item after that file and enables it.
        assertEquals("Save eq.mml", saveItem().getLabel());
        assertTrue(saveItem().isEnabled());

        menu("New").join();
        // New clears the equation, so no identifier is left.
        assertFalse(panel.getMathML().contains("<mi>"));
        assertFalse(saveItem().isEnabled());

        t = menu("Open MathML...");
        chooseFile(f);
        t.join();
        assertEquals(typed, panel.getExportMathML());

        // Save writes the opened file again, without asking
        setMathML("<math><mi>y</mi></math>");
        // Save is sent by its current label, which holds the file name.
        menu(saveItem().getLabel()).join();
        assertTrue(read(f).contains("<mi>y</mi>"));
        // Writing the file clears the panel's unsaved-changes flag.
        assertFalse(panel.isTainted());
    }

    @Test
    public void typedFunctionNameIsAppliedWhileRecognizeCommonFunctionsIsOn() throws Exception {
        String[] typed = new String[2];
        // on runs 1 then 0, switching only the fourth preference argument between the two rounds.
        for (int on = 1; on >= 0; on--) {
            frame.setEditingPreferences(0, true, true, on == 1, true, false);
            menu("New").join();
            type("sinhx");
            typed[on] = panel.getExportMathML().replaceAll("\\s", "");
        }
        // With it on, sinh becomes a function applied to x; with it off, all five letters form one
        // identifier.
        assertTrue(typed[1], typed[1].contains("<mrow><mi>sinh</mi><mo>&ApplyFunction;</mo><mi>x</mi></mrow>"));
        assertTrue(typed[0], typed[0].contains("<mrow><mi>sinhx</mi></mrow>"));
    }

    @Test
    public void generalEditingShowsThePreferencesSetSinceItWasLastShown() throws Exception {
        for (int on = 1; on >= 0; on--) {
            // The second argument changes each round before the dialog is opened, and the dialog's
            // first Checkbox must show the new value.
            frame.setEditingPreferences(0, on == 1, true, true, true, false);
            Thread t = menu("General Editing...");
            Dialog d = (Dialog) waitFor(Dialog.class, "General Editing Preferences");
            assertEquals(on == 1, ((Checkbox) find(d, Checkbox.class, null)).getState());
            click(d, "Cancel");
            t.join();
        }
    }

    @Test
    public void mphantomWrapsTheSelection() throws Exception {
        menu("New").join();
        // a-b followed by shift+left selects the b.
        type("a-b<");
        menu("MPhantom").join();
        String mml = panel.getExportMathML().replaceAll("\\s", "");
        assertTrue(mml, mml.contains("<mo>-</mo><mphantom><mrow><mi>b</mi></mrow></mphantom>"));
    }

    @Test
    public void saveAsAndCopyAsGiveAppletImageAndMathML() throws Exception {
        setMathML("<math><msqrt><mi>x</mi></msqrt><mo>&lt;</mo><mn>1</mn></math>");

        File html = new File(dir, "eq.html");
        Thread t = menu("Save As HTML Applet...");
        chooseFile(html);
        t.join();
        String page = read(html);
        // The page starts with an applet tag for the viewer class.
        assertTrue(page, page.startsWith("<html>\n<body>\n<applet code=\"welmefen.ViewerControl\""));
        // the eq parameter holds the packed MathML, its markup escaped for the attribute
        assertTrue(page, page.contains("<param name=\"eq\" value=\"&lt;math&gt;&lt;mrow&gt;&lt;msqrt&gt;"
                                       + "&lt;mrow&gt;&lt;mi&gt;x&lt;/mi&gt;&lt;/mrow&gt;&lt;/msqrt&gt;&lt;mo&gt;&amp;lt;&lt;/mo&gt;"));

        File png = new File(dir, "eq.png");
        t = menu("Save As Image...");
        chooseFile(png);
        t.join();
        BufferedImage img = ImageIO.read(png);
        assertTrue(img.getWidth() > 20 && img.getHeight() > 10);

        menu("Copy As MathML...").join();
        assertEquals(panel.getExportMathML(), clipboard());
        menu("Copy As HTML Applet Tag...").join();
        // The copied applet tag is the same text the saved page contains.
        assertTrue(page.contains(clipboard()));

        File tagImage = new File(dir, "tag.png");
        t = menu("Copy As HTML Image Tag...");
        chooseFile(tagImage);
        t.join();
        img = ImageIO.read(tagImage);
        // The image tag names the file without its directory and gives its real pixel size.
        assertEquals("<img src=\"tag.png\" width=\"" + img.getWidth() + "\" height=\"" + img.getHeight()
                     + "\" alt=\"equation\">", clipboard());

        menu("Copy Math Stylesheet Declaration").join();
        assertTrue(clipboard().startsWith("<?xml-stylesheet type=\"text/xsl\""));
    }

    @Test
    public void exportPreferencesAreKeptAndUsed() throws Exception {
        setMathML("<math><mi>a</mi><mo>=</mo><mn>2</mn></math>");
        // Each row: menu label, dialog title, the label before the field, and the value to set.
        String[][] prefs = {
            {"Image Export...", "Image Export Preferences", "Type (png, gif, jpeg):", "gif"},
            {"Applet Export...", "Applet Export Preferences", "Codebase:", "classes"},
            {"MathML Export...", "MathML Export Preferences", "Format (pretty, packed):", "packed"},
        };
        for (int i = 0; i < prefs.length; i++) {
            Thread t = menu(prefs[i][0]);
            Dialog d = (Dialog) waitFor(Dialog.class, prefs[i][1]);
            set(d, prefs[i][2], prefs[i][3]);
            click(d, "OK");
            t.join();
        }
        // The preferences file in the temporary directory records all three values.
        String rc = read(new File(dir, ".editorrc"));
        assertTrue(rc, rc.contains("image.type=gif") && rc.contains("applet.codebase=classes")
                   && rc.contains("mathml.format=packed"));

        File gif = new File(dir, "eq.gif");
        Thread t = menu("Save As Image...");
        chooseFile(gif);
        t.join();
        // The file's first four bytes are the start of the GIF signature.
        assertEquals("GIF8", new String(Files.readAllBytes(gif.toPath()), 0, 4, "ISO-8859-1"));
        menu("Copy As HTML Applet Tag...").join();
        assertTrue(clipboard().contains(" codebase=\"classes\" "));
        menu("Copy As MathML...").join();
        // The packed format leaves no whitespace in the MathML.
        assertEquals("<math><mrow><mi>a</mi><mo>=</mo><mn>2</mn></mrow></math>", clipboard());

        // back to the defaults, which Cancel leaves alone
        for (int i = 0; i < prefs.length; i++) {
            t = menu(prefs[i][0]);
            Dialog d = (Dialog) waitFor(Dialog.class, prefs[i][1]);
            set(d, prefs[i][2], i == 0 ? "png" : i == 1 ? "." : "pretty");
            click(d, "OK");
            t.join();
        }
        t = menu("Image Export...");
        Dialog d = (Dialog) waitFor(Dialog.class, "Image Export Preferences");
        set(d, "Type (png, gif, jpeg):", "jpeg");
        click(d, "Cancel");
        t.join();
        // Cancel writes nothing, so png remains in the preferences file.
        assertTrue(read(new File(dir, ".editorrc")).contains("image.type=png"));
    }

    @Test
    public void aboutBoxBlocksTheMenuUntilEscape() throws Exception {
        setMathML("<math><mi>z</mi></math>");
        Thread t = menu("About");
        // waitFor returns once the About dialog is showing; the command's thread stays blocked
        // until the dialog closes.
        final Dialog about = (Dialog) waitFor(Dialog.class, "About DormeVel Editor");
        assertTrue(frame.isAboutBoxShowing());
        // A New sent straight to the menu while the box is up is ignored, so z is still there.
        frame.getEditorMenu().actionPerformed(
            new java.awt.event.ActionEvent(frame, 0, "New"));
        assertTrue(panel.getMathML().contains("<mi>z</mi>"));

        // The key is dispatched on the event thread through invokeLater, leaving the test thread
        // free to join the blocked command.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                about.dispatchEvent(new KeyEvent(about, KeyEvent.KEY_PRESSED, 0, 0,
                                                 KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            }
        });
        t.join();
        // Escape closed the box and ended the command.
        assertFalse(frame.isAboutBoxShowing());
    }
}
