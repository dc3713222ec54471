/*
 * Builds the input editor panel in a Swing frame with its menu installed, loads a square root, and
 * checks that the MathML reads back the same and that the first menu's first item, New, empties
 * the equation.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Test;

import welmefen.editor.InputEditorJMenu;

/**
 * The editor as a component in another program, with InputEditorJMenu as its menu bar, set up
 * as the README sets it up.
 */
public class InputEditorPanelTest {
    @Test
    public void theMathMLSetIsReadBackAndFileNewClearsIt() throws Exception {
        JFrame f = new JFrame("Input editor");
        InputEditorPanel p = new InputEditorPanel();
        f.add(p.getContentPane(f));
        p.getConfigurationInfo().setMenuAvailable(true);
        InputEditorJMenu m = new InputEditorJMenu(f, p);
        m.initMenu(f.getFont());
        p.setEditorMenu(m);
        f.setSize(500, 250);
        f.setVisible(true);
        p.notifyComponentShown();
        p.setMathML("<math><msqrt><mi>x</mi></msqrt></math>");
        // All whitespace is stripped, so only the elements and their text have to match.
        assertEquals("<math><msqrt><mi>x</mi></msqrt></math>", p.getMathML().replaceAll("\\s+", ""));

        JMenuItem item = f.getJMenuBar().getMenu(0).getItem(0);
        assertEquals("New", item.getText());
        // The click runs on the event dispatch thread, and invokeAndWait blocks until it is done,
        // so the next read sees the cleared equation.
        EventQueue.invokeAndWait(item::doClick);
        assertEquals("<math><mrow></mrow></math>", p.getMathML().replaceAll("\\s+", ""));
        f.dispose();
    }
}
