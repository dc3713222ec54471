/*
 * Starts the grapher applet in the applet host with name=value parameters, then checks drawing by
 * painting the canvas into an off-screen image and testing pixel colours at screen points got from
 * the canvas's coordinate mapping. Other tests click buttons of the Controls window, send mouse
 * and key events straight to the canvas, or call the script methods, reading results and errors
 * back through getters. Each start keeps the applet in gc, whose Controls frame and host window
 * closeWindows disposes after the test.
 */
package welmefen.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

import browser.AppletHost;

/**
 * The grapher applet as a page uses it: started in the applet host with its parameters, drawn,
 * driven through its Controls window, the mouse and its script calls.
 */
public class GraphControlTest {
    // y = x^2 - 2, escaped as a page may give it
    private static final String PARABOLA = "&lt;math&gt;&lt;mi&gt;y&lt;/mi&gt;&lt;mo&gt;=&lt;/mo&gt;"
        + "&lt;msup&gt;&lt;mi&gt;x&lt;/mi&gt;&lt;mn&gt;2&lt;/mn&gt;&lt;/msup&gt;&lt;mo&gt;-&lt;/mo&gt;"
        + "&lt;mn&gt;2&lt;/mn&gt;&lt;/math&gt;";
    /**
     * y = 2x + 1 as plain MathML; at x = 2 it gives 5.
     */
    private static final String LINE = "<math><mi>y</mi><mo>=</mo><mn>2</mn><mi>x</mi><mo>+</mo><mn>1</mn></math>";

    /**
     * The applet of the latest start; a second start in one test replaces it.
     */
    private GraphControl gc;

    private GraphControl start(String... params) throws Exception {
        // A 400 by 300 applet created by class name; each parameter is a name=value string.
        gc = (GraphControl) AppletHost.start("welmefen.grapher.GraphControl", 400, 300, params);
        return gc;
    }

    @After
    public void closeWindows() {
        // Both the Controls frame and the applet's parent window are disposed, so no window
        // outlives the test.
        gc.controlsF.dispose();
        ((Window) gc.getParent()).dispose();
    }

    private BufferedImage paint() {
        GrapherCanvas c = gc.grapherCanvas;
        // Sized like the canvas, so points from getScreenCoords index straight into the image.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        // paint is called directly on the image's graphics, so the result does not wait on an
        // on-screen repaint.
        c.paint(g);
        g.dispose();
        return img;
    }

    /** Whether a pixel of the colour lies in the square of half-width r around (x, y). */
    private static boolean near(BufferedImage img, int x, int y, int r, Color colour) {
        // Scans the (2r+1)² pixels around the point, e.g. 9 for r = 1; the square must lie inside
        // the image or getRGB throws.
        for (int i = x - r; i <= x + r; i++)
            for (int j = y - r; j <= y + r; j++)
                if (img.getRGB(i, j) == colour.getRGB())
                    return true;
        return false;
    }

    /** Whether a pixel of the colour lies on the draw rectangle's row through user y. */
    private boolean onRow(BufferedImage img, double y, Color colour) {
        Rectangle r = gc.grapherCanvas.getDrawRectangle();
        // Only the screen row is used; x = 0 just completes the call.
        int row = gc.grapherCanvas.getScreenCoords(0, y)[1];
        for (int x = r.x; x < r.x + r.width; x++)
            if (img.getRGB(x, row) == colour.getRGB())
                return true;
        return false;
    }

    private static void mouse(Component c, int id, int x, int y) {
        // No modifiers and a click count of 1; dispatchEvent delivers it to the component's
        // listeners at once.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false));
    }

    @Test
    public void aPlottedFunctionsCurvePassesThroughItsScreenPoint() throws Exception {
        start("eq0=" + PARABOLA, "eqcolor0=red", "xmin=-2", "xmax=2");
        // y left to auto: the range of x^2 - 2 on [-2, 2]
        assertEquals(-2.0, gc.getYMin(), 1e-3);
        // On [-2, 2], x² − 2 runs from −2 at x = 0 to 2 at both ends, which gives these automatic
        // y limits.
        assertEquals(2.0, gc.getYMax(), 1e-9);
        BufferedImage img = paint();
        // (1, −1) is on the curve, since 1² − 2 = −1, so red lies within a pixel of it; (1, 1) is
        // off it and no red may lie within 3 pixels.
        int[] p = gc.grapherCanvas.getScreenCoords(1, -1);
        assertTrue(near(img, p[0], p[1], 1, Color.red));
        int[] q = gc.grapherCanvas.getScreenCoords(1, 1);
        assertFalse(near(img, q[0], q[1], 3, Color.red));
    }

    @Test
    public void inequalitiesAreHatchedOnTheirSide() throws Exception {
        start("eq0=<math><mi>y</mi><mo>&lt;</mo><mn>-1</mn></math>", "eqcolor0=blue",
            "eq1=<math><mi>y</mi><mo>&gt;</mo><mn>1</mn></math>", "eqcolor1=red", "anglehatch1=true",
            "ymin=-3", "ymax=3");
        // The anglehatch1 parameter reads back as angled hatching for equation 1.
        assertTrue(gc.getAngledHatching(1));
        BufferedImage img = paint();
        // y < −1 is hatched blue below and y > 1 red above: row −2 has only blue, row 2 only red,
        // and row 0, between the bounds, neither.
        assertTrue(onRow(img, -2, Color.blue));
        assertFalse(onRow(img, -2, Color.red));
        assertTrue(onRow(img, 2, Color.red));
        assertFalse(onRow(img, 2, Color.blue));
        assertFalse(onRow(img, 0, Color.blue) || onRow(img, 0, Color.red));

        // an inequality undefined on part of the range is still hatched where it is defined
        start("eq0=<math><mi>y</mi><mo>&lt;</mo><msqrt><mi>x</mi></msqrt></math>", "eqcolor0=red",
            "xmin=-4", "xmax=4", "ymin=-3", "ymax=3");
        // √x is defined only for x ≥ 0, and there every point of row −2 satisfies y < √x, so that
        // row has red.
        assertTrue(onRow(paint(), -2, Color.red));
    }

    @Test
    public void theControlsWindowUpdatesTheGraphAndItsFields() throws Exception {
        start("eq0=" + LINE, "showcontrols=all");
        assertTrue(gc.controlsF.isShowing());
        // With no xmin parameter the field shows the default −10.
        assertEquals("-10", gc.xminTF.getText());
        // The field takes the name pi, which Update graph reads as exactly π.
        gc.xmaxTF.setText("pi");
        mouse(gc.updateGraphB, MouseEvent.MOUSE_CLICKED, 5, 5);
        assertEquals(Math.PI, gc.getXMax(), 0);

        gc.setNPts("7");
        mouse(gc.updateFieldsB, MouseEvent.MOUSE_CLICKED, 5, 5);
        // Update fields copies the point count set by the script into its text field.
        assertEquals("7", gc.nptsTF.getText());

        // The same button hides the window, and its label then reads Show controls.
        mouse(gc.showControlsB, MouseEvent.MOUSE_CLICKED, 5, 5);
        assertFalse(gc.controlsF.isShowing());
        assertEquals("Show controls", gc.showControlsB.getLabel());
    }

    @Test
    public void draggingARectangleZoomsInAndWithCtrlOut() throws Exception {
        start("eq0=" + LINE, "ymin=-10", "ymax=10");
        GrapherCanvas c = gc.grapherCanvas;
        // Corner coordinates are taken before the drag, because the zoom changes the mapping.
        double[] topLeft = c.getUserCoords(100, 50);
        double[] bottomRight = c.getUserCoords(200, 150);
        mouse(c, MouseEvent.MOUSE_PRESSED, 100, 50);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 200, 150);
        mouse(c, MouseEvent.MOUSE_RELEASED, 200, 150);
        assertEquals(topLeft[0], gc.getXMin(), 1e-9);
        assertEquals(bottomRight[0], gc.getXMax(), 1e-9);
        // Screen y grows downward, so the top-left corner gives the new y maximum and the
        // bottom-right the y minimum.
        assertEquals(topLeft[1], gc.getYMax(), 1e-9);
        assertEquals(bottomRight[1], gc.getYMin(), 1e-9);

        // dragging back past the anchor zooms to the rectangle at release
        topLeft = c.getUserCoords(100, 50);
        // Anchored at (100, 50), dragged up-left to (60, 20), then down-right to (160, 120) and
        // released there, so the anchor ends up as the top-left corner.
        mouse(c, MouseEvent.MOUSE_PRESSED, 100, 50);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 60, 20);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 160, 120);
        mouse(c, MouseEvent.MOUSE_RELEASED, 160, 120);
        assertEquals(topLeft[0], gc.getXMin(), 1e-9);
        assertEquals(topLeft[1], gc.getYMax(), 1e-9);

        double width = gc.getXMax() - gc.getXMin();
        // The control key press reaches the canvas before the drag, so the same rectangle now
        // widens the x range instead of narrowing it.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
            KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
        mouse(c, MouseEvent.MOUSE_PRESSED, 100, 50);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 200, 150);
        mouse(c, MouseEvent.MOUSE_RELEASED, 200, 150);
        assertTrue(gc.getXMax() - gc.getXMin() > width);
    }

    @Test
    public void aScriptSetsReadsAndRemovesEquations() throws Exception {
        start();
        // Stored under index 3 with no other equation set, yet the count is 1, so indices need not
        // start at 0 or be contiguous.
        gc.setMathML(LINE, 3);
        assertEquals("", gc.getError());
        assertEquals(1, gc.getNumEquations());
        assertEquals(LINE, gc.getMathML(3));
        // 2 × 2 + 1 = 5.
        assertEquals(5.0, gc.getEvaluator(3).evalAt(2), 0);

        // The first removal returns true; once index 3 is gone, removal returns false and leaves a
        // message.
        assertTrue(gc.removeEquation(3));
        assertFalse(gc.removeEquation(3));
        assertEquals("Can't remove equation 3: it does not exist", gc.getError());
        // A missing index gives a null evaluator and a new message that replaces the previous one.
        assertNull(gc.getEvaluator(3));
        assertEquals("Error: no such object 3", gc.getError());
    }

    @Test
    public void badInputIsReportedAndChangesNothing() throws Exception {
        start("eq0=" + LINE, "eqcolor0=red", "xmin=-5");
        // A failing setter keeps the old value and records a message; getError returns the latest.
        gc.setGraphColor("nocolour", 0);
        assertEquals("Error setting color nocolour in object 0", gc.getError());
        assertEquals("red", gc.getGraphColor(0));

        gc.setXMin("2pi");
        // The message carries the NumberFormatException text, so "2pi" is refused here though "pi"
        // passed in the xmax field.
        assertEquals("Error setting XMin: For input string: \"2pi\"", gc.getError());
        assertEquals(-5.0, gc.getXMin(), 0);

        // an equation the evaluator refuses is reported by its number and not kept
        gc.setMathML("<math><mi>y</mi><mo>=</mo><mi>x</mi><mo>&#x2295;</mo><mn>1</mn></math>", 2);
        assertTrue(gc.getError(), gc.getError().startsWith("Error in equation 2: "));
        // The refused equation is not stored, so index 2 has no MathML.
        assertNull(gc.getMathML(2));
    }
}
