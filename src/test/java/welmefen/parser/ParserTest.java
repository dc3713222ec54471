package welmefen.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import browser.AppletHost;
import welmefen.ViewerControl;
import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.eval.Evaluator;
import welmefen.eval.ServiceProvider;
import welmefen.parser.mathml.mathml;
import welmefen.parser.webtex.webtex;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;

/**
 * The parsers as the programs use them: WebTeX and MathML read by the viewer, presentation
 * markup turned into content markup by the evaluation service, and syntax errors.
 */
public class ParserTest {

    private static ViewerControl viewer(String... params) throws Exception {
        return (ViewerControl) AppletHost.start("welmefen.ViewerControl", 400, 120, params);
    }

    private static String packed(ViewerControl v) {
        return v.getFormattedMathML(0, 1, false, "", 0);
    }

    @Test
    public void webTeXWithAMacroIsReadIntoMathML() throws Exception {
        ViewerControl v = viewer("eq=\\half{x}+\\alpha", "parser=webtex",
                "macros=\\define{\\half}[1]{\\frac{#1}{2}}");
        assertEquals("<math><mrow><mfrac><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></mfrac>"
                + "<mo>+</mo><mi>&alpha;</mi></mrow></math>", packed(v));
    }

    @Test
    public void mathMLIsPrintedBackAsItWasRead() throws Exception {
        ViewerControl v = viewer("eq=x");
        String mml = "<math><mstyle mathcolor='red'><mi mathvariant='bold'>&alpha;</mi>"
                + "<mo>&#x2062;</mo><msup><mi>x</mi><mn>2.5</mn></msup><mo lspace='0.2em'>&le;</mo>"
                + "<mtable columnalign='left right'><mtr><mtd><mtext>a &amp; b</mtext></mtd></mtr></mtable>"
                + "</mstyle></math>";
        v.setMathML(mml.replace("<mo>&#x2062;", "<!-- note --><mo>&#x2062;"));
        assertEquals(mml, packed(v));
    }

    @Test
    public void syntaxErrorsAreReportedThroughParseException() throws Exception {
        Equation eq = new Equation(new Handler());
        StringBuffer err = new StringBuffer();
        eq.setRoot(new Box(eq), new ContentBox(eq));
        try {
            new webtex().parse("x+\\badcmd{y}", null, eq.markupRoot, new ErrorHandler(err));
            fail("bad command accepted");
        } catch (welmefen.parser.webtex.ParseException e) {
            assertTrue(err.toString(), err.indexOf("Unrecognized command") >= 0
                    && err.indexOf("near \"\\badcmd\"") >= 0);
        }

        err.setLength(0);
        eq.setRoot(new Box(eq), new ContentBox(eq));
        try {
            new mathml().parse("<math><msqrt><mi>x</mi></math>", null, eq.markupRoot, new ErrorHandler(err));
            fail("unclosed tag accepted");
        } catch (welmefen.parser.mathml.ParseException e) {
            assertTrue(err.toString(), err.indexOf("missing end tag for <msqrt>") >= 0);
        }
    }

    @Test
    public void presentationIsConvertedToContent() throws Exception {
        Evaluator ev = (Evaluator) ((ServiceProvider) AppletHost.start("welmefen.eval.ServiceProvider", 10, 10))
                .getService("evaluator");
        String[][] cases = {
            { "<msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>1</mn>",
              "<apply><plus/><apply><power/><ci>x</ci><cn>2</cn></apply><cn>1</cn></apply>" },
            { "<mfrac><mn>1</mn><mi>x</mi></mfrac>", "<apply><divide/><cn>1</cn><ci>x</ci></apply>" },
            { "<mi>sin</mi><mi>x</mi>", "<apply><sin/><ci>x</ci></apply>" },
            { "<mi>y</mi><mo>&lt;</mo><mn>2</mn><mi>x</mi>",
              "<apply><lt/><ci>y</ci><apply><times/><cn>2</cn><ci>x</ci></apply></apply>" },
            { "<mi>y</mi><mo>=</mo><mn>2</mn><mi>cos</mi><mi>x</mi><mo>+</mo><mn>1</mn>",
              "<apply><eq/><ci>y</ci><apply><plus/><apply><times/><cn>2</cn><apply><cos/><ci>x</ci></apply></apply><cn>1</cn></apply></apply>" },
        };
        for (String[] c : cases) {
            ev.setMathMLJ("<math><mrow>" + c[0] + "</mrow></math>");
            assertEquals(c[0], "<math>" + c[1] + "</math>", ev.getContentMathML().replaceAll("\\s+", ""));
        }
    }
}
