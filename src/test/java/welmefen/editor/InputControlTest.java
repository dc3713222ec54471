/*
 * Drives the equation editor applet through the applet host the way a page and a user would. Each
 * test starts a fresh applet with page parameters, feeds it synthetic key presses and mouse clicks
 * on the event dispatch thread, and reads the result back through the applet's MathML getters. The
 * key helpers aim at the first EEquation in the component tree and share one rising timestamp.
 * After each test, close destroys the applet and disposes every window, so palettes and help
 * frames from one test never show up in the next. One test captures the screen and another writes
 * a file in the working directory.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import browser.AppletHost;
import welmefen.app.EEquation;

/**
 * The editor applet as a page starts it in the applet host: its parameters, keyboard and toolbar
 * editing, the cursor, the script calls and the help.
 */
public class InputControlTest {
    /**
     * Packed x < 2 with the less-than written as an entity, so tests also check that the entity
     * comes back unchanged.
     */
    private static final String X_LT_2 = "<math><mi>x</mi><mo>&lt;</mo><mn>2</mn></math>";
    private InputControl ic;
    /**
     * Timestamp for synthetic key events; key raises it by 50 ms per press, so no two presses fall
     * within the 8 ms window the editor counts as one.
     */
    private long when = System.currentTimeMillis();

    /**
     * Parameters are "name=value" strings. The applet is created at 640 by 200.
     */
    private InputControl start(String... params) throws Exception {
        ic = (InputControl) AppletHost.start("welmefen.editor.InputControl", 640, 200, params);
        // The empty task only returns after events queued during startup have run, so assertions
        // see a built editor.
        EventQueue.invokeAndWait(() -> { });
        return ic;
    }

    @After
    public void close() {
        // ic is still null when start failed before assigning it.
        if (ic != null) ic.destroy();
        // Disposes the host frame and any palette or help frame as well, so later tests searching
        // Window.getWindows find only their own windows.
        for (Window w : Window.getWindows()) w.dispose();
    }

    /**
     * Depth-first and in child order, which is why tests can pick toolbar buttons by index.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> cls, List<T> out) {
        for (Component k : c.getComponents()) {
            if (cls.isInstance(k)) out.add(cls.cast(k));
            if (k instanceof Container) find((Container) k, cls, out);
        }
        return out;
    }

    private List<ConfigButton> buttons(Container c) {
        return find(c, ConfigButton.class, new ArrayList<>());
    }

    private List<Integer> commandIDs() {
        List<Integer> ids = new ArrayList<>();
        for (ConfigButton b : buttons(ic)) ids.add(b.getCommandID());
        return ids;
    }

    /** A key press as AWT delivers it to the equation canvas (presses 8 ms apart count once). */
    private void key(int code, char ch, int mods) throws Exception {
        // Events go straight to the canvas with dispatchEvent, so no window needs keyboard focus.
        EEquation target = find(ic, EEquation.class, new ArrayList<>()).get(0);
        when += 50;
        KeyEvent e = new KeyEvent(target, KeyEvent.KEY_PRESSED, when, mods, code, ch);
        // invokeAndWait blocks until the editor has handled the press, so callers can read the
        // equation right away.
        EventQueue.invokeAndWait(() -> target.dispatchEvent(e));
    }

    private void type(String s) throws Exception {
        // Only KEY_PRESSED is sent, carrying the character itself, and no KEY_TYPED follows.
        for (char c : s.toCharArray()) key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    private void ctrl(int code) throws Exception {
        // CHAR_UNDEFINED makes the press a shortcut rather than a typed character.
        key(code, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_DOWN_MASK);
    }

    private void click(Component b) throws Exception {
        long t = System.currentTimeMillis();
        EventQueue.invokeAndWait(() -> {
            // Press and release at (5,5) inside the button, 20 ms apart, both run before
            // invokeAndWait returns; no MOUSE_CLICKED is sent.
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, t + 20, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void startsWithThePagesParameters() throws Exception {
        start("eq=" + X_LT_2, "foreground=blue", "background=#eeeeee", "displaystyle=false",
              "autoitalics=false", "toolbar=<tb><incl name=#basic/></tb>");
        assertEquals(X_LT_2, ic.getPackedMathML());
        assertEquals("blue", ic.getForegroundColor());
        assertEquals("#eeeeee", ic.getBackgroundColor());
        assertFalse(ic.getDisplayStyle());
        assertFalse(ic.getAutoItalics());
        // Command IDs of the #basic toolbar in tree order.
        assertEquals(Arrays.asList(7, 8, 1, 2, 3, -1, -1, -1, -1, 99), commandIDs());
    }

    @Test
    public void keyboardEditsCharactersArrowsShortcutsAndClipboard() throws Exception {
        start();
        type("x+1");
        // Left moves the cursor before the 1, so the 2 lands in front of it and joins the same
        // number, giving 21.
        key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
        type("2");
        assertEquals("<math><mrow><mi>x</mi><mo>+</mo><mn>21</mn></mrow></math>", ic.getPackedMathML());
        ic.clearEquation();
        // Ctrl+F inserts a fraction with the cursor in the numerator, and Tab below moves to the
        // denominator.
        ctrl(KeyEvent.VK_F);
        type("a");
        key(KeyEvent.VK_TAB, '\t', 0);
        type("b");
        String frac = "<math><mrow><mfrac><mrow><mi>a</mi></mrow><mrow><mi>b</mi></mrow></mfrac></mrow></math>";
        assertEquals(frac, ic.getPackedMathML());
        ctrl(KeyEvent.VK_A);
        assertTrue(ic.getSelection().contains("<mfrac>"));
        // Cutting a select-all empties the equation, and pasting gives back the identical markup.
        ctrl(KeyEvent.VK_X);
        assertTrue(ic.isEmpty());
        ctrl(KeyEvent.VK_V);
        assertEquals(frac, ic.getPackedMathML());
        ic.clearEquation();
        // Ctrl+Shift+R inserts a root.
        key(KeyEvent.VK_R, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertTrue(ic.getPackedMathML().contains("<mroot>"));
    }

    @Test
    public void undoRestoresThePreviousStateButNotBeyondTheStartingEquation() throws Exception {
        start("eq=" + X_LT_2);
        // Undo right after start must leave the starting equation as it was.
        ctrl(KeyEvent.VK_Z);
        assertEquals(X_LT_2, ic.getPackedMathML());
        // Ctrl+End puts the cursor at the very end, so the typed 7 extends the 2 to 27.
        key(KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_DOWN_MASK);
        type("7");
        assertTrue(ic.getPackedMathML().contains("<mn>27</mn>"));
        ctrl(KeyEvent.VK_U);
        // Undo returns the values of the start, but wrapped in an mrow, unlike the unedited form.
        assertEquals("<math><mrow><mi>x</mi><mo>&lt;</mo><mn>2</mn></mrow></math>", ic.getPackedMathML());
    }

    @Test
    public void toolbarInsertsTemplatesAndPaletteSymbolsAtTheCursor() throws Exception {
        start("toolbar=<tb><incl name=#basic/></tb>");
        // Button 0 inserts a fraction, and button 5 opens a palette window, found below as the
        // visible ConfigButtonPalette.
        click(buttons(ic).get(0));
        click(buttons(ic).get(5));
        ConfigButtonPalette palette = null;
        for (Window w : Window.getWindows())
            if (w instanceof ConfigButtonPalette && w.isVisible()) palette = (ConfigButtonPalette) w;
        // The palette's first symbol goes into the numerator where the cursor is, leaving the
        // denominator as an empty template.
        click(buttons(palette).get(0));
        assertEquals("<math><mrow><mfrac><mrow><mi>&alpha;</mi></mrow><mrow><template></template></mrow></mfrac></mrow></math>",
                     ic.getPackedMathML());
    }

    @Test
    public void cursorBlinks() throws Exception {
        start();
        ic.refresh();
        // Gives the editor time to paint before capturing.
        Thread.sleep(600);
        Robot r = new Robot();
        Point p = find(ic, EEquation.class, new ArrayList<>()).get(0).getLocationOnScreen();
        Set<Integer> frames = new HashSet<>();
        // Eight 40 by 40 captures 170 ms apart span about 1.4 s; a blinking cursor yields at least
        // two distinct pixel hashes. Robot needs a real display.
        for (int i = 0; i < 8; i++) {
            BufferedImage im = r.createScreenCapture(new Rectangle(p.x, p.y, 40, 40));
            frames.add(Arrays.hashCode(im.getRGB(0, 0, 40, 40, null, 0, 40)));
            Thread.sleep(170);
        }
        assertTrue(frames.size() >= 2);
    }

    @Test
    public void scriptCallsReadAndWriteTheMathML() throws Exception {
        start();
        ic.setMathML(X_LT_2);
        // Pretty-printed with two-space indents and a final newline.
        assertEquals("<math>\n  <mi>x</mi>\n  <mo>&lt;</mo>\n  <mn>2</mn>\n</math>\n", ic.getMathML());
        // The escaped form encodes <, > and & but leaves / and ; as they are.
        assertEquals("%3Cmath%3E%3Cmi%3Ex%3C/mi%3E%3Cmo%3E%26lt;%3C/mo%3E%3Cmn%3E2%3C/mn%3E%3C/math%3E", ic.getEscapedMathML());
        assertEquals("<math><apply><lt/><ci>x</ci><cn>2</cn></apply></math>", ic.getPackedContentMathML());
        // With prefix "m", each element gets the prefix and the root declares the MathML
        // namespace.
        assertEquals("<m:math xmlns:m='http://www.w3.org/1998/Math/MathML'><m:mrow><m:mi>x</m:mi><m:mo>&lt;</m:mo><m:mn>2</m:mn></m:mrow></m:math>",
                     ic.getFormattedMathML(0, 1, true, "m", 0));
        // content output leaves the equation's children in one mrow, as editing does
        String inRow = "<math><mrow><mi>x</mi><mo>&lt;</mo><mn>2</mn></mrow></math>";
        // The mo is never closed, so this input is malformed; the assertion shows the previous
        // equation kept, now in one mrow.
        ic.setMathML("<math><mi>y</mi><mo>&lt;</math>");
        assertEquals(inRow, ic.getPackedMathML());
        // The 3 and + land before x, so the cursor was at the start of the row, and the inserted
        // children join the row instead of nesting.
        ic.insertMathMLAtCursor("<math><mn>3</mn><mo>+</mo></math>");
        String inserted = "<math><mrow><mn>3</mn><mo>+</mo><mi>x</mi><mo>&lt;</mo><mn>2</mn></mrow></math>";
        assertEquals(inserted, ic.getPackedMathML());
        assertEquals("", ic.getSelection());
        ic.clearEquation();
        assertTrue(ic.isEmpty());
    }

    @Test
    public void scriptCallsSetSizeToolbarAndMakeImages() throws Exception {
        // size=abc names a size whose height getAppletHeightAt must report as the current applet
        // height.
        start("eq=" + X_LT_2, "size=abc");
        int small = ic.getEquationImage().getWidth(null);
        // Only "above 40" is asserted, not 48 exactly; the image must more than double in width.
        ic.setPointSize(48);
        assertTrue(ic.getPointSize() > 40);
        assertTrue(ic.getEquationImage().getWidth(null) > 2 * small);
        assertEquals(ic.getAppletHeight(), ic.getAppletHeightAt("abc"));
        ic.hideToolbar();
        // Hiding removes every ConfigButton from the tree; showing brings back all 17 default
        // buttons.
        assertEquals(0, buttons(ic).size());
        ic.showToolbar();
        assertEquals(17, buttons(ic).size());
        // an unknown foreground draws in black, and a fluid width fills the background of every line
        ic.setMathML("<math><mi>a</mi><mo>=</mo><mi>b</mi><mo>+</mo><mi>c</mi><mo>+</mo><mi>d</mi><mo>+</mo><mi>e</mi></math>");
        EEquation eq = find(ic, EEquation.class, new ArrayList<>()).get(0);
        Image face = eq.getEquationImage(24, 0, "nocolor", "red", 0, false, "left", "top", 0, 60, 0, 0);
        // Drawn into an RGB image so getRGB reads plain pixels; the masks drop the alpha byte.
        BufferedImage img = new BufferedImage(face.getWidth(null), face.getHeight(null), BufferedImage.TYPE_INT_RGB);
        img.getGraphics().drawImage(face, 0, 0, null);
        int dark = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                // Counts pure black pixels, which only an unknown foreground falling back to black
                // can produce here.
                if ((img.getRGB(x, y) & 0xffffff) == 0) dark++;
            }
        }
        assertTrue(dark > 20);
        // The bottom-right pixel is red, so the background reaches the corner of the last line.
        assertEquals(0xff0000, img.getRGB(img.getWidth() - 1, img.getHeight() - 1) & 0xffffff);
        // The image is written to tempImg.jpg in the working directory, whatever name is passed.
        // Deleting first keeps a leftover file from passing the test.
        File jpg = new File("tempImg.jpg");
        jpg.delete();
        ic.createEquationImage("eq.jpg");
        assertTrue(jpg.length() > 0);
        jpg.delete();
    }

    @Test
    public void helpOpensHelpURLThroughTheHostOrTheSimpleHelpFrame() throws Exception {
        start();
        // Without helpURL, F1 opens the SimpleHelpFrame.
        key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
        boolean shown = false;
        for (Window w : Window.getWindows()) shown |= w instanceof SimpleHelpFrame && w.isVisible();
        assertTrue(shown);
        // Disposes everything so the second start begins with no windows left over.
        close();
        start("helpURL=help/editor.html");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The host reports showDocument requests on System.out; the finally block restores the
        // stream even when the click throws.
        System.setOut(new PrintStream(buf, true));
        try {
            // Button 16 is the last of the 17 default buttons and opens the help.
            click(buttons(ic).get(16));
        } finally {
            System.setOut(out);
        }
        // The relative helpURL is resolved against the working directory as a file URL and opened
        // in the _blank target.
        String expected = new File("help/editor.html").getCanonicalFile().toURI().toURL() + " (_blank)";
        assertTrue(buf.toString(), buf.toString().contains("showDocument: " + expected));
    }

    /** Clicks toolbar button n for a digit after '#', presses Tab for '\t' and types the rest. */
    private String content(String script) throws Exception {
        ic.clearEquation();
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            // ++i consumes the digit, so only buttons 0 to 9 can be reached. For example,
            // "#0i\t\ti=1\tn" clicks button 0, then types i, two Tabs, i=1, a Tab and n.
            if (c == '#') click(buttons(ic).get(script.charAt(++i) - '0'));
            else key(c == '\t' ? KeyEvent.VK_TAB : KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        }
        return ic.getPackedContentMathML();
    }

    /**
     * Buttons in order, so #0 is SUM and #7 is MATRIX2X1.
     */
    private static final String CONSTRUCTS = "toolbar=<tb><btn>SUM</btn><btn>LOWPROD</btn><btn>DEFINT</btn>"
        + "<btn>INDEFINT</btn><btn>LIMIT</btn><btn>DDX</btn><btn>MATRIX2X2</btn><btn>MATRIX2X1</btn></tb>";

    @Test
    public void templatesAndTypedListsGiveTheirContentElements() throws Exception {
        start(CONSTRUCTS);
        String[][] cases = {
            { "#0i\t\ti=1\tn", "<apply><sum/><bvar><ci>i</ci></bvar><lowlimit><cn>1</cn></lowlimit>"
                + "<uplimit><ci>n</ci></uplimit><ci>i</ci></apply>" },
            { "#1k\t\tk<n", "<apply><product/><bvar><ci>k</ci></bvar><condition><apply><lt/>"
                + "<ci>k</ci><ci>n</ci></apply></condition><ci>k</ci></apply>" },
            { "#2x\tx\t\t0\t1", "<apply><int/><bvar><ci>x</ci></bvar><lowlimit><cn>0</cn></lowlimit>"
                + "<uplimit><cn>1</cn></uplimit><ci>x</ci></apply>" },
            { "#3x\tx", "<apply><int/><bvar><ci>x</ci></bvar><ci>x</ci></apply>" },
            { "#4x\t\tx\t0", "<apply><limit/><bvar><ci>x</ci></bvar><condition><apply><tendsto/>"
                + "<ci>x</ci><cn>0</cn></apply></condition><ci>x</ci></apply>" },
            { "#5x\t\tf", "<apply><diff/><bvar><ci>x</ci></bvar><ci>f</ci></apply>" },
            { "#61\t2\t3\t4", "<matrix><matrixrow><cn>1</cn><cn>2</cn></matrixrow>"
                + "<matrixrow><cn>3</cn><cn>4</cn></matrixrow></matrix>" },
            { "#71\t2", "<vector><cn>1</cn><cn>2</cn></vector>" },
            { "[0,1)", "<interval closure='closed-open'><cn>0</cn><cn>1</cn></interval>" },
            { "{1,2,3}", "<set><cn>1</cn><cn>2</cn><cn>3</cn></set>" },
            { "(1,2,3)", "<vector><cn>1</cn><cn>2</cn><cn>3</cn></vector>" },
        };
        // The script is the failure message, so a failing case names itself.
        for (String[] c : cases) assertEquals(c[0], "<math>" + c[1] + "</math>", content(c[0]));
        // A brace before a table whose second column holds conditions or "otherwise" becomes
        // piecewise.
        ic.setMathML("<math><mo>{</mo><mtable><mtr><mtd><mn>0</mn></mtd><mtd><mtext>if </mtext><mi>x</mi>"
                + "<mo>&lt;</mo><mn>0</mn></mtd></mtr><mtr><mtd><mi>x</mi></mtd><mtd><mtext>otherwise</mtext>"
                + "</mtd></mtr></mtable></math>");
        assertEquals("<math><piecewise><piece><cn>0</cn><apply><lt/><ci>x</ci><cn>0</cn></apply></piece>"
                + "<otherwise><ci>x</ci></otherwise></piecewise></math>", ic.getPackedContentMathML());
    }

    @Test
    public void incompleteConstructsAreReportedAsErrors() throws Exception {
        start(CONSTRUCTS);
        // A sum with no body cannot be converted, and neither can a limit with its fields filled
        // in the wrong order nor a lim applied to nothing.
        assertEquals("couldn't convert to content markup", content("#0\t\ti=1\tn"));
        assertEquals("couldn't convert to content markup", content("#4\t0\tx"));
        ic.setMathML("<math><mi>lim</mi><mo>&ApplyFunction;</mo></math>");
        assertEquals("couldn't convert to content markup", ic.getPackedContentMathML());
    }
}
