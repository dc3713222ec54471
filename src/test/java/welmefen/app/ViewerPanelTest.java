/*
 * Writes a square-root equation to a temporary file, points a ViewerPanel at it before the panel
 * is added to a visible AWT frame, and checks that it loads, reports a size, and parses its markup
 * again when the parser name changes.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * ViewerPanel as a component of another program, as in the README: set up, shown in a frame.
 */
public class ViewerPanelTest {
    @Test
    public void showsTheEquationOfASourceFileSetBeforeDisplay() throws Exception {
        String sqrt = "<math><msqrt><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>1</mn></msqrt></math>";
        // The file goes in the target directory, which must already exist, and is deleted when the
        // JVM exits.
        File src = File.createTempFile("panel", ".mml", new File("target"));
        src.deleteOnExit();
        try (FileWriter w = new FileWriter(src)) { w.write(sqrt); }
        Frame f = new Frame("ViewerPanel");
        ViewerPanel p = new ViewerPanel();
        p.setSourceFile(src.getPath());
        p.setPointsize(24);
        f.add(p);
        f.setSize(300, 120);
        f.setVisible(true);
        try {
            // Polls every 50 ms for at most 100 tries, about five seconds, until the panel reports
            // it is initialized; the assertions run whether or not it got there.
            for (int i = 0; i < 100 && !p.isInitialized; i++) Thread.sleep(50);
            assertEquals(sqrt, p.getMathML().replaceAll("\\s+", ""));
            assertTrue(p.getPreferredWidth() > 40 && p.getPreferredHeight() > 24);

            // a new parser name parses the markup again
            p.setMathML("a_2");
            // Setting mathml and then webtex makes the name change, so "a_2" is parsed as webtex
            // into an mi a followed by an mn 2.
            p.setParserName("mathml");
            p.setParserName("webtex");
            assertTrue(p.getMathML().replaceAll("\\s+", "").contains("<mi>a</mi><mn>2</mn>"));
        } finally {
            f.dispose();
        }
    }
}
