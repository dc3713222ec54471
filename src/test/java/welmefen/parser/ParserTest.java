/*
 * Checks that MathML set on a viewer applet is printed back with the same elements, attributes and
 * entities and without its comment. It also checks that each of the two parsers writes a syntax
 * error into the buffer of the ErrorHandler it is given and then throws the ParseException of its
 * own package.
 */
package welmefen.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import browser.AppletHost;
import welmefen.ViewerControl;
import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.parser.mathml.mathml;
import welmefen.parser.webtex.webtex;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;

/**
 * The parsers as the programs use them: MathML read by the viewer, and syntax errors.
 */
public class ParserTest {

    @Test
    public void mathMLIsPrintedBackAsItWasRead() throws Exception {
        // Started with a small eq parameter, which setMathML below replaces.
        ViewerControl v = (ViewerControl) AppletHost.start("welmefen.ViewerControl", 400, 120, "eq=x");
        String mml = "<math><mstyle mathcolor='red'><mi mathvariant='bold'>&alpha;</mi>"
                + "<mo>&#x2062;</mo><msup><mi>x</mi><mn>2.5</mn></msup><mo lspace='0.2em'>&le;</mo>"
                + "<mtable columnalign='left right'><mtr><mtd><mtext>a &amp; b</mtext></mtd></mtr></mtable>"
                + "</mstyle></math>";
        // A comment is added before the operator, but the expected text is the string without it,
        // so comments are not printed back.
        v.setMathML(mml.replace("<mo>&#x2062;", "<!-- note --><mo>&#x2062;"));
        // Named entities and the escaped ampersand must come back exactly as written, along with
        // the single-quoted attributes.
        assertEquals(mml, v.getFormattedMathML(0, 1, false, "", 0));
    }

    @Test
    public void syntaxErrorsAreReportedThroughParseException() throws Exception {
        Equation eq = new Equation(new Handler());
        StringBuffer err = new StringBuffer();
        // Each parse gets a fresh root pair, and the buffer is emptied between cases, so the first
        // error cannot satisfy the second check.
        eq.setRoot(new Box(eq), new ContentBox(eq));
        try {
            new webtex().parse("x+\\badcmd{y}", null, eq.markupRoot, new ErrorHandler(err));
            fail("bad command accepted");
        } catch (welmefen.parser.webtex.ParseException e) {
            // The message names the error and quotes the command it occurred near.
            assertTrue(err.toString(), err.indexOf("Unrecognized command") >= 0
                    && err.indexOf("near \"\\badcmd\"") >= 0);
        }

        err.setLength(0);
        eq.setRoot(new Box(eq), new ContentBox(eq));
        try {
            // msqrt is never closed before the closing math tag.
            new mathml().parse("<math><msqrt><mi>x</mi></math>", null, eq.markupRoot, new ErrorHandler(err));
            fail("unclosed tag accepted");
        } catch (welmefen.parser.mathml.ParseException e) {
            assertTrue(err.toString(), err.indexOf("missing end tag for <msqrt>") >= 0);
        }
    }
}
