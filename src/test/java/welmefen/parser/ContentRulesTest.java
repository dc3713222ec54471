package welmefen.parser;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import browser.AppletHost;
import welmefen.ViewerControl;
import welmefen.app.EEquation;
import welmefen.editor.ConfigButton;
import welmefen.editor.InputControl;

/**
 * Content markup of sums, integrals, limits, derivatives, tables, piecewise definitions and fenced
 * lists, built with the editor applet's toolbar templates and keyboard and read with its
 * getContentMathML.
 */
public class ContentRulesTest {
    private static final String FAILED = "couldn't convert to content markup";
    private InputControl ic;
    private long when = System.currentTimeMillis();

    @After
    public void close() {
        if (ic != null) ic.destroy();
        for (Window w : Window.getWindows()) w.dispose();
    }

    /** The applet's components of a class, nearest first. */
    private <T> List<T> all(Class<T> cls) {
        List<T> out = new ArrayList<>();
        List<Component> todo = new ArrayList<>(Arrays.asList(ic.getComponents()));
        for (int i = 0; i < todo.size(); i++) {
            if (cls.isInstance(todo.get(i))) out.add(cls.cast(todo.get(i)));
            if (todo.get(i) instanceof Container) todo.addAll(Arrays.asList(((Container) todo.get(i)).getComponents()));
        }
        return out;
    }

    /** Clicks toolbar button #n for a digit after '#', presses Tab for '\t' and types the rest. */
    private String content(String script) throws Exception {
        ic.clearEquation();
        EEquation eq = all(EEquation.class).get(0);
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            long t = when += 50;
            if (c == '#') {
                Component b = all(ConfigButton.class).get(script.charAt(++i) - '0');
                EventQueue.invokeAndWait(() -> {
                    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
                    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, t + 20, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                });
            } else {
                KeyEvent e = new KeyEvent(eq, KeyEvent.KEY_PRESSED, t, 0,
                        c == '\t' ? KeyEvent.VK_TAB : KeyEvent.getExtendedKeyCodeForChar(c), c);
                EventQueue.invokeAndWait(() -> eq.dispatchEvent(e));
            }
        }
        return ic.getPackedContentMathML();
    }

    private void start() throws Exception {
        ic = (InputControl) AppletHost.start("welmefen.editor.InputControl", 640, 200,
                "toolbar=<tb><btn>SUM</btn><btn>LOWPROD</btn><btn>DEFINT</btn><btn>INDEFINT</btn>"
                + "<btn>LIMIT</btn><btn>DDX</btn><btn>MATRIX2X2</btn><btn>MATRIX2X1</btn></tb>");
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void templatesAndTypedListsGiveTheirContentElements() throws Exception {
        start();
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
        ViewerControl v = (ViewerControl) AppletHost.start("welmefen.ViewerControl", 300, 100, "eq=x");
        for (String[] c : cases) {
            String mml = "<math>" + c[1] + "</math>";
            assertEquals(c[0], mml, content(c[0]));
            // the content markup is read back and printed by the MathML parser
            v.setMathML(mml);
            assertEquals(c[0], mml, v.getFormattedMathML(0, 1, false, "", 0));
        }
        ic.setMathML("<math><mo>{</mo><mtable><mtr><mtd><mn>0</mn></mtd><mtd><mtext>if </mtext><mi>x</mi>"
                + "<mo>&lt;</mo><mn>0</mn></mtd></mtr><mtr><mtd><mi>x</mi></mtd><mtd><mtext>otherwise</mtext>"
                + "</mtd></mtr></mtable></math>");
        assertEquals("<math><piecewise><piece><cn>0</cn><apply><lt/><ci>x</ci><cn>0</cn></apply></piece>"
                + "<otherwise><ci>x</ci></otherwise></piecewise></math>", ic.getPackedContentMathML());
    }

    @Test
    public void incompleteConstructsAreReportedAsErrors() throws Exception {
        start();
        assertEquals(FAILED, content("#0\t\ti=1\tn"));
        assertEquals(FAILED, content("#4\t0\tx"));
        ViewerControl v = (ViewerControl) AppletHost.start("welmefen.ViewerControl", 300, 100,
                "eq=\\lim", "parser=webtex");
        assertEquals(FAILED, v.getFormattedMathML(2, 1, false, "", 0));
    }
}
