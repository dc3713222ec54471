/*
 * Starts the ServiceProvider applet in the applet host before each test and disposes its frame
 * after. Tests ask it for a service by name and use it as a page script would: set MathML,
 * evaluate at a value of the free variable, and read failures as error strings. A fresh applet per
 * test keeps state such as variable bindings from carrying over.
 */
package welmefen.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import browser.AppletHost;

/**
 * The evaluation services as a page script uses them: the ServiceProvider applet started in the
 * applet host hands out an Evaluator and a Comparator.
 */
public class ServiceProviderTest {
    private static final String X2_PLUS_1 =
        "<math><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>1</mn></math>";

    private ServiceProvider sp;

    @Before
    public void startApplet() throws Exception {
        // A 10 by 10 applet with no page parameters.
        sp = (ServiceProvider) AppletHost.start("welmefen.eval.ServiceProvider", 10, 10);
    }

    @After
    public void closeWindow() {
        ((Window) sp.getParent()).dispose();
    }

    private Evaluator evaluator() {
        // getService gives null for a name it doesn't know, so this cast is only for "evaluator".
        return (Evaluator) sp.getService("evaluator");
    }

    @Test
    public void theEvaluatorEvaluatesMathMLAtAPoint() {
        Evaluator ev = evaluator();
        // setMathML reports success as true; x² + 1 at x = 2 gives 5.
        assertTrue(ev.setMathML(X2_PLUS_1));
        assertEquals(5.0, ev.evalAt(2), 0);
        // Whitespace is stripped because the content output may be indented.
        assertTrue(ev.getContentMathML(), ev.getContentMathML().replaceAll("\\s", "")
            .contains("<apply><plus/><apply><power/><ci>x</ci><cn>2</cn></apply><cn>1</cn></apply>"));
        // two rows of five products each: the groupings of all rows add up past eight
        String sum = "<mo>(</mo>" + "<mn>2</mn><mi>x</mi><mo>+</mo>".repeat(4) + "<mn>2</mn><mi>x</mi><mo>)</mo>";
        assertTrue(ev.setMathML("<math>" + sum + "<mo>+</mo>" + sum + "</math>"));
        assertEquals(20.0, ev.evalAt(1), 0);
    }

    @Test
    public void aSecondVariableMustBeBound() {
        Evaluator ev = evaluator();
        ev.setMathML("<math><mi>a</mi><mi>x</mi></math>");
        // With two free variables the result is NaN and the error names both.
        assertTrue(Double.isNaN(ev.evalAt(2)));
        assertEquals("Error evaluating: More than one variable, a and x, encountered", ev.getError());
        // Binding a = 3 leaves x free: 3 · 2 = 6, and the error is cleared to an empty string.
        ev.bindVariable("a", 3);
        assertEquals(6.0, ev.evalAt(2), 0);
        assertEquals("", ev.getError());
    }

    @Test
    public void functionNamesBesideProductsAndQuotientsAndPiConvert() {
        Evaluator ev = evaluator();
        ev.setMathML("<math><mi>x</mi><mo>&middot;</mo><mi>sin</mi><mi>x</mi></math>");
        assertEquals(2 * Math.sin(2), ev.evalAt(2), 1e-12);
        ev.setMathML("<math><mi>sin</mi><mo>(</mo><mi>x</mi><mo>)</mo><mo>/</mo><mn>2</mn></math>");
        assertEquals(0.5, ev.evalAt(Math.PI / 2), 1e-12);
        // the function takes the product written after it, but not a function after that
        ev.setMathML("<math><mi>sin</mi><mn>2</mn><mi>x</mi><mi>cos</mi><mi>x</mi></math>");
        // sin 2x · cos x at x = 1 gives sin 2 · cos 1.
        assertEquals(Math.sin(2) * Math.cos(1), ev.evalAt(1), 1e-12);
        ev.setMathML("<math><mn>2</mn><mi>cos</mi><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        // 2 cos 0 + 1 = 3.
        assertEquals(3, ev.evalAt(0), 1e-12);
        ev.setMathML("<math><mi>&pi;</mi><mi>x</mi></math>");
        assertEquals(Math.PI / 2, ev.evalAt(0.5), 1e-12);

    }

    @Test
    public void anInequalityGivesItsTypeAndEvaluatesItsRightHandSide() {
        Evaluator ev = evaluator();
        ev.setMathML("<math><mi>y</mi><mo>&gt;</mo><msup><mi>x</mi><mn>2</mn></msup></math>");
        // Only the right-hand side is evaluated: 3² = 9.
        assertEquals(104, ev.getInequalityType());
        assertEquals(9.0, ev.evalAt(3), 0);
    }

    @Test
    public void anOperatorTheEvaluatorDoesNotKnowIsAnError() {
        Evaluator ev = evaluator();
        ev.setMathML("<math><mi>x</mi><mo>!</mo></math>");
        // Factorial parses but cannot be evaluated.
        assertFalse(ev.canEvaluate());
        assertEquals("Error evaluating: Function not implemented in evaluator", ev.getError());

        // An unknown operator already fails at setMathML, with a different message prefix.
        assertFalse(ev.setMathML("<math><mi>x</mi><mo>&#x2295;</mo><mn>1</mn></math>"));
        assertEquals("Error setting MathML: Malformed expression", ev.getError());
    }

    @Test
    public void equalFunctionsWrittenDifferentlyCompareEqualOnlyAsFunctions() {
        Comparator c = (Comparator) sp.getService("comparator");
        c.setPrintErrors(false);
        c.setMathML("<math><msup><mrow><mo>(</mo><mi>x</mi><mo>+</mo><mn>1</mn><mo>)</mo></mrow><mn>2</mn></msup></math>",
            "<math><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>2</mn><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        // (x + 1)² and x² + 2x + 1 differ as strings and as content, but match as functions.
        assertFalse(c.compareAsString());
        assertFalse(c.compareAsContent());
        assertTrue(c.compareAsFunction());

        // Leading and inner spaces are tolerated; x² + 2 differs from x² + 1 as a function.
        c.setMathML(X2_PLUS_1, " <math><msup><mi>x</mi><mn>2</mn></msup> <mo>+</mo><mn>2</mn></math>");
        assertFalse(c.compareAsFunction());
    }

    @Test
    public void theComparatorTellsWhichExpressionFailed() {
        Comparator c = (Comparator) sp.getService("comparator");
        // Errors are kept off the output and read through getError instead.
        c.setPrintErrors(false);
        c.setMathML(X2_PLUS_1, "<math><mi>x</mi><mo>+</mo><mi>y</mi></math>");
        assertFalse(c.compareAsFunction());
        // The error says which of the two expressions failed.
        assertEquals("Expression 2 - Error evaluating: More than one variable, x and y, encountered",
            c.getError());
    }

    @Test
    public void anUnknownServiceIsNullWithAnError() {
        assertNull(sp.getService("integrator"));
        assertEquals("Service requested was none of evaluator|comparator", sp.getError());
    }
}
