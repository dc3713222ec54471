/*
 * Starts the viewer applet through AppletHost with page-style name=value parameters, then checks
 * what it parses, lays out and paints, and how it answers mouse, key and script calls. start
 * records each applet in started so that close can stop, destroy and dispose its host window after
 * every test. start also paints once before returning, because the checks read canvas offsets and
 * box sizes. paint draws into an off-screen image over the applet's background, and darkPixels
 * counts ink there. mml strips all whitespace so that comparisons ignore the MathML's layout.
 */
package welmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import browser.AppletHost;
import welmefen.schema.Box;
import welmefen.util.VersionInfo;

/**
 * The viewer applet's jobs, started as a page starts it: in the applet host with the page's
 * parameters.
 */
public class ViewerControlTest {
    /**
     * Every applet that start has returned, in order, so that close can shut each one down; JUnit
     * builds a new test instance for each test method, so the list only ever holds one test's
     * applets.
     */
    private final List<ViewerControl> started = new ArrayList<>();

    /**
     * The fixed 300 by 100 size is what the coordinate checks assume; for example, align=right
     * expects canvas_xoff = 300 - padding - face width.
     */
    private ViewerControl start(String... params) throws Exception {
        ViewerControl v = (ViewerControl) AppletHost.start("welmefen.ViewerControl", 300, 100, params);
        started.add(v);
        paint(v);
        return v;
    }

    /** Paints the applet as the browser does; this also places the equation in it. */
    private static BufferedImage paint(ViewerControl v) {
        // The image has the applet's size, so image coordinates are applet coordinates; filling it
        // with the background first makes any pixel the equation leaves alone read as the
        // background colour, which the colour checks at (1, 1) rely on.
        BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(v.getBackground());
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        // Called directly rather than through repaint, so layout and drawing are both done on the
        // calling thread before paint returns.
        v.paint(g);
        g.dispose();
        return img;
    }

    /**
     * Counts pixels in columns x0 up to but not including x1, over the full height, whose blue
     * component is below 100; on a light background that approximates glyph ink. If x0 is not
     * below x1 the count is 0, which is how a face no wider than 300 passes the line-break check.
     */
    private static int darkPixels(BufferedImage img, int x0, int x1) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = 0; y < img.getHeight(); y++)
                if ((img.getRGB(x, y) & 0xff) < 100) n++;
        return n;
    }

    /**
     * Removes every whitespace run, even between an element name and its attributes, so expected
     * strings are written with these run together, e.g. maction selection='2' becomes
     * mactionselection='2'.
     */
    private static String mml(ViewerControl v) {
        return v.getMathML().replaceAll("\\s+", "");
    }

    /**
     * Dispatches straight to the component instead of posting to the queue, so the handler has run
     * when this returns; the event is a single click of BUTTON3 when the modifiers hold
     * BUTTON3_DOWN_MASK and of BUTTON1 otherwise.
     */
    private static void mouse(Component c, int id, int x, int y, int mods) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false,
            (mods & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    /** The middle of the equation's first box, in applet coordinates. */
    private static int[] middle(ViewerControl v) {
        // Uses the root box and the offsets set by the last paint; a root 40 wide and 20 high
        // placed at (130, 40) gives the point (150, 50).
        Box b = v.eq.root;
        return new int[] {v.eq.canvas_xoff + b.getWidth() / 2, v.eq.canvas_yoff + b.getHeight() / 2};
    }

    /**
     * System.out is swapped for a buffer while r runs and put back in finally even if r throws;
     * the tests read the host's status and showDocument lines from what was printed.
     */
    private static String capture(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @After
    public void close() {
        // The cast expects the applet's parent to be its host window; the applet gets stop and
        // destroy before that window is disposed, so no frames are left over from earlier tests.
        for (ViewerControl v : started) {
            Window w = (Window) v.getParent();
            v.stop();
            v.destroy();
            w.dispose();
        }
    }

    @Test
    public void showsAWebTeXEquationWithItsGlyphs() throws Exception {
        ViewerControl v = start("eq=x^2+a_n+2^x+(x+1)^2+\\sin^2 x", "parser=webtex");
        // WebTeX leaves the unused script of x^2 and a_n an empty row, and puts the power of
        // (x+1) on the parenthesis and that of sin on the ApplyFunction
        String[] content = new String[1];
        // The MathML is formatted on the event thread by invokeAndWait; the one-element array
        // carries the result out, since the lambda may only capture effectively final variables.
        EventQueue.invokeAndWait(() -> content[0] = v.getFormattedMathML(2, 0, false, "", 0));
        assertEquals("<math><apply><plus/><apply><power/><ci>x</ci><cn>2</cn></apply>"
            + "<ci><msub><mi>a</mi><mi>n</mi></msub></ci><apply><power/><cn>2</cn><ci>x</ci></apply>"
            + "<apply><power/><apply><plus/><ci>x</ci><cn>1</cn></apply><cn>2</cn></apply>"
            + "<apply><power/><apply><sin/><ci>x</ci></apply><cn>2</cn></apply></apply></math>",
            content[0].replaceAll("\\s", ""));
        // More than 20 dark pixels across the full width shows that glyphs were actually drawn,
        // not only laid out.
        assertTrue(darkPixels(paint(v), 0, 300) > 20);
    }

    @Test
    public void emptyPartsAndUnreadableSizesLeaveTheRestShown() throws Exception {
        // Each input holds a part the layout cannot use (an empty toggle, or a mathsize that is
        // not a number); the equation must still get a positive height and show ink.
        for (String eq : new String[] {"<math><mi>x</mi><maction actiontype='toggle'></maction><mi>y</mi></math>",
                "<math><mi>x</mi><mi mathsize='1.2.3'>y</mi><mn mathsize='1.2.3'>2</mn><mo mathsize='1.2.3'>+</mo>"
                + "<ms mathsize='1.2.3'>s</ms></math>"}) {
            ViewerControl v = start("eq=" + eq, "parser=mathml");
            assertTrue(eq, v.eq.root.getHeight() > 0 && darkPixels(paint(v), 0, 300) > 20);
        }
        // an empty style group styles nothing before it
        assertTrue(mml(start("eq=a\\mathbf{}", "parser=webtex")).startsWith("<math><mrow><mi>a</mi><mstyle"));
    }

    @Test
    public void readsMathMLFromSrcAndMacrosFromTheInlineParameterAndMacrofile() throws Exception {
        // The files are created under target, relative to the working directory, so the src and
        // macrofile parameters can name them by a relative path as a page would; deleteOnExit
        // removes them when the JVM ends.
        File src = File.createTempFile("viewer", ".mml", new File("target"));
        File mac = File.createTempFile("viewer", ".tex", new File("target"));
        src.deleteOnExit();
        mac.deleteOnExit();
        try (FileWriter w = new FileWriter(src)) { w.write("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>"); }
        try (FileWriter w = new FileWriter(mac)) { w.write("\\define{\\half}[1]{\\frac{#1}{2}}"); }
        // With src alone, the MathML is read from the file and reported back as it was written.
        assertEquals("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>", mml(start("src=target/" + src.getName())));
        // eq wins over src; file macros are appended to the inline ones
        ViewerControl v = start("eq=\\h+\\half{1}", "src=target/" + src.getName(), "macros=\\define{\\h}{y}",
            "macrofile=target/" + mac.getName());
        // \h comes from the inline macros and expands to y, while \half{1} comes from the file and
        // becomes 1 over 2, with each argument wrapped in an mrow.
        assertEquals("<math><mrow><mi>y</mi><mo>+</mo><mfrac><mrow><mn>1</mn></mrow><mrow><mn>2</mn></mrow></mfrac></mrow></math>", mml(v));
    }

    @Test
    public void markupIsDetectedAndAMismatchedOrBadInputShowsError() throws Exception {
        // With no parser parameter the input is recognised as markup: a prefixed math tag with
        // spaces inside its brackets is read and reported without the prefix.
        assertEquals("<math><mi>a</mi></math>", mml(start("eq=< m:math ><mi>a</mi></m:math>")));
        // a<b>c is not taken as markup, so < and > come back as escaped operators between
        // identifiers.
        assertEquals("<math><mrow><mi>a</mi><mo>&lt;</mo><mi>b</mi><mo>&gt;</mo><mi>c</mi></mrow></math>", mml(start("eq=a<b>c")));
        // Forcing the mathml parser on text that is not markup gives the word error laid out as
        // five identifiers.
        assertEquals("<math><mrow><mi>e</mi><mi>r</mi><mi>r</mi><mi>o</mi><mi>r</mi></mrow></math>",
            mml(start("eq=x+1", "parser=mathml")));
        // An unmatched closing brace still yields MathML, ending in an merror.
        assertTrue(mml(start("eq=x+}")).endsWith("<merror><mtext>error</mtext></merror></math>"));
        assertTrue(mml(start("eq=\\array{\\arrayopts{\\padding{1 2}} a}", "parser=webtex"))
            .endsWith("<merror><mtext>error</mtext></merror></math>"));
        // A closing tag that does not match its opening tag gives the same trailing merror.
        assertTrue(mml(start("eq=<math><mi>a</mo></math>", "parser=mathml")).endsWith("<merror><mtext>error</mtext></merror></math>"));
    }

    @Test
    public void sizeAlignPaddingAndColoursComeFromThePage() throws Exception {
        ViewerControl v = start("eq=x", "size=30", "align=right", "padding=4", "background=red", "foreground=#00ff00");
        assertEquals(30, v.getFontSize());
        // #00ff00 is reported back by its colour name.
        assertEquals("lime", v.getForegroundColor());
        // Right alignment puts the face's right edge padding pixels in from the 300-pixel edge: x
        // offset = 300 - 4 - face width.
        assertEquals(300 - 4 - v.eq.getFace().getWidth(null), v.eq.canvas_xoff);
        // (1, 1) lies outside the right-aligned equation, so it shows the red background.
        assertEquals(Color.red, new Color(paint(v).getRGB(1, 1)));
    }

    @Test
    public void valignPlacesTheEquation() throws Exception {
        ViewerControl v = start("eq=x+y", "valign=top");
        // h is measured on the top-aligned applet and reused for the others, which hold the same
        // equation at the same size.
        int h = v.eq.getFace().getHeight(null);
        assertEquals(0, v.eq.canvas_yoff);
        // bottom gives 100 - h, middle gives (100 - h) / 2 with integer division, a number is used
        // as the offset itself, and no valign centres the baseline at 50 - ascent; with h = 30 and
        // an ascent of 20 these are 70, 35, 7 and 30.
        assertEquals(100 - h, start("eq=x+y", "valign=bottom").eq.canvas_yoff);
        assertEquals((100 - h) / 2, start("eq=x+y", "valign=middle").eq.canvas_yoff);
        assertEquals(7, start("eq=x+y", "valign=7").eq.canvas_yoff);
        assertEquals(50 - v.getPreferredAscent(), start("eq=x+y").eq.canvas_yoff);
    }

    @Test
    public void linebreakBreaksALongEquationAndCentersIt() throws Exception {
        // Twenty-six terms at the default size do not fit in 300 pixels, so linebreak has to split
        // the equation.
        ViewerControl v = start("eq=a+b+c+d+e+f+g+h+i+j+k+l+m+n+o+p+q+r+s+t+u+v+w+x+y+z", "linebreak=true");
        assertTrue(mml(v), mml(v).startsWith("<math><mrow><mi>a</mi>"));
        // each break recorded once, after the start of its line, and no line beyond the width
        String breaks = v.eq.breaks.toString();
        // breaks holds Integer positions: there must be at least two, the first above 0, and the
        // list must be strictly increasing.
        assertTrue(breaks, v.eq.breaks.size() > 1 && (Integer) v.eq.breaks.get(0) > 0);
        for (int i = 1; i < v.eq.breaks.size(); i++)
            assertTrue(breaks, (Integer) v.eq.breaks.get(i) > (Integer) v.eq.breaks.get(i - 1));
        // The face is copied into an RGB image so that ink right of column 300 can be counted;
        // finding none there means no line runs past the applet width.
        BufferedImage face = new BufferedImage(v.eq.getFace().getWidth(null), v.eq.getFace().getHeight(null), BufferedImage.TYPE_INT_RGB);
        face.getGraphics().drawImage(v.eq.getFace(), 0, 0, null);
        assertEquals(0, darkPixels(face, 300, face.getWidth()));
        // The block of lines is centred vertically by its full height, not placed by a baseline as
        // a single line is.
        assertEquals((100 - v.eq.getFace().getHeight(null)) / 2, v.eq.canvas_yoff);
    }

    @Test
    public void toggleActionShowsTheNextChildOnClick() throws Exception {
        ViewerControl v = start("eq=<math><maction actiontype='toggle'><mi>a</mi><mi>b</mi></maction></math>");
        int[] p = middle(v);
        // A click in the middle of the maction's box moves it from its first child to the second,
        // and the MathML now reports the selection as an attribute.
        mouse(v, MouseEvent.MOUSE_CLICKED, p[0], p[1], 0);
        assertEquals("<math><mactionselection='2'actiontype='toggle'><mi>a</mi><mi>b</mi></maction></math>", mml(v));
    }

    @Test
    public void linkActionShowsItsStatusAndOpensTheTargetThroughTheHost() throws Exception {
        ViewerControl v = start("eq=<math><maction actiontype='link' dsi:href='page.html' dsi:statusline='go there'><mi>a</mi></maction></math>");
        int[] p = middle(v);
        // The pointer moves onto the link, clicks, then moves to (1, 1), outside the equation.
        String out = capture(() -> {
            mouse(v, MouseEvent.MOUSE_MOVED, p[0], p[1], 0);
            mouse(v, MouseEvent.MOUSE_CLICKED, p[0], p[1], 0);
            mouse(v, MouseEvent.MOUSE_MOVED, 1, 1, 0);
        });
        assertTrue(out, out.contains("status: go there"));
        // The relative href is resolved against the working directory before it is handed to the
        // host.
        assertTrue(out, out.contains("showDocument: " + new File("page.html").getCanonicalFile().toURI()));
        // Leaving the link puts back the default status line, built from the product and version.
        assertTrue(out, out.trim().endsWith("status: " + VersionInfo.getProductAndVersion() + " (c) 2003 Northwind Equations Ltd."));
    }

    @Test
    public void statuslineAndHighlightActionsReactToTheMouse() throws Exception {
        ViewerControl s = start("eq=<math><maction actiontype='statusline'><mi>a</mi><mtext>hello</mtext></maction></math>");
        int[] p = middle(s);
        // A statusline action shows the text of its second child while the pointer is over it.
        assertTrue(capture(() -> mouse(s, MouseEvent.MOUSE_MOVED, p[0], p[1], 0)).contains("status: hello"));

        ViewerControl v = start("eq=<math><maction actiontype='highlight' dsi:fghighlight='red'><mi>a</mi></maction></math>");
        // The maction's box is the root's first child.
        Box action = v.eq.root.getChild(0);
        int[] q = middle(v);
        mouse(v, MouseEvent.MOUSE_MOVED, q[0], q[1], 0);
        // The colour this box resolves for 4 is the fghighlight colour only while the pointer is
        // over it, and black again once the pointer is outside.
        assertEquals(Color.red, action.resolveColor((short) 4));
        mouse(v, MouseEvent.MOUSE_MOVED, 1, 1, 0);
        assertEquals(Color.black, action.resolveColor((short) 4));
    }

    @Test
    public void selectionDragAndCtrlCCopiesTheMathML() throws Exception {
        ViewerControl v = start("eq=x+y", "selection=true");
        // Pressing at (1, 1) and dragging to (299, 99) spans the whole applet, so the selection
        // covers all of x+y before ctrl+C copies it.
        mouse(v, MouseEvent.MOUSE_PRESSED, 1, 1, 0);
        mouse(v, MouseEvent.MOUSE_DRAGGED, 299, 99, 0);
        v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
            KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
        // The copied text is the MathML with an mrow around the row, read back from the system
        // clipboard.
        String clip = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals("<math><mrow><mi>x</mi><mo>+</mo><mi>y</mi></mrow></math>", clip.replaceAll("\\s+", ""));
    }

    @Test
    public void rightButtonOpensControlsAndANewPointSizeRedraws() throws Exception {
        ViewerControl v = start("eq=x+y", "controls=true");
        int w = v.getPreferredWidth();
        // a right press as the host delivers it: button 3, no META key held
        mouse(v, MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON3_DOWN_MASK);
        assertTrue(v.eq.controls.isVisible());
        // The point-size list is taken to be the first Choice found in the controls.
        Choice sizes = findChoice(v.eq.controls);
        sizes.select("36");
        // Choice.select called from code fires no item listeners in AWT, so the ItemEvent is
        // dispatched by hand to apply size 36.
        sizes.dispatchEvent(new ItemEvent(sizes, ItemEvent.ITEM_STATE_CHANGED, "36", ItemEvent.SELECTED));
        assertEquals(36, v.getFontSize());
        assertTrue(v.getPreferredWidth() > w);
        // Hidden so that the controls window does not outlive the test.
        v.eq.controls.setVisible(false);
    }

    /**
     * Depth-first search in component order: each nested container is searched completely before
     * the next sibling, and the nested search is run again to return what it found; null when
     * there is no Choice.
     */
    private static Choice findChoice(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof Choice) return (Choice) k;
            if (k instanceof Container && findChoice((Container) k) != null) return findChoice((Container) k);
        }
        return null;
    }

    @Test
    public void scriptCallsChangeAndReportTheEquation() throws Exception {
        ViewerControl v = start("eq=x");
        // setMathML replaces the shown equation at once, and getMathML reports the new one.
        v.setMathML("<math><msqrt><mi>z</mi></msqrt></math>");
        assertEquals("<math><msqrt><mi>z</mi></msqrt></math>", mml(v));
        // a/b is not markup, so it is parsed as a division and comes back as content MathML.
        v.setMathML("a/b");
        assertEquals("<m:mathxmlns:m='http://www.w3.org/1998/Math/MathML'><m:apply><m:divide/><m:ci>a</m:ci><m:ci>b</m:ci></m:apply></m:math>",
            v.getFormattedMathML(2, 0, true, "m", 0).replaceAll("\\s+", ""));
        v.setBackgroundColor("blue");
        // The new background shows in the next paint.
        assertEquals(Color.blue, new Color(paint(v).getRGB(1, 1)));
    }

    @Test
    public void displayStyleLargeOperatorsAreDrawn() throws Exception {
        ViewerControl v = start("eq=<math><mstyle displaystyle='true'><munder><mo>&sum;</mo><mi>i</mi></munder></mstyle></math>",
            "align=left");
        BufferedImage img = paint(v);
        // The same munder without displaystyle, also left-aligned, gives the baseline ink count
        // for the comparison.
        int inline = darkPixels(paint(start("eq=<math><munder><mo>&sum;</mo><mi>i</mi></munder></math>", "align=left")), 0, 300);
        assertTrue(darkPixels(img, 0, 300) > inline);
        // a stretchy base of multiscripts grows to the row's height
        welmefen.schema.Box row = start("eq=<math><mrow><mmultiscripts><mo>(</mo><mi>a</mi><mi>b</mi></mmultiscripts>"
            + "<mfrac><mfrac><mi>x</mi><mi>y</mi></mfrac><mfrac><mi>x</mi><mi>y</mi></mfrac></mfrac></mrow></math>").eq.root.getChild(0);
        // The mrow's child 0 is the mmultiscripts, whose child 0 is the parenthesis; its child 1
        // is the outer fraction, two fractions high.
        assertTrue(row.getChild(0).getChild(0).getHeight() > row.getChild(1).getHeight());
    }
}
