/*
 * Base for grapher objects defined by a MathML expression, holding the Evaluator that subclasses
 * call in recompute. The no-argument constructor leaves eval null, so setEval must come before
 * setMathML or getMathML.
 */
package welmefen.grapher;

import welmefen.app.Handler;
import welmefen.eval.Evaluator;

public abstract class GrapherMathMLObject extends GrapherObject {
    Evaluator eval;

    public GrapherMathMLObject(String mathml, Handler handler)
            throws Exception {
        eval = new Evaluator(handler);
        eval.setMathMLJ(mathml);
    }

    public GrapherMathMLObject() {}

    public void setMathML(String mathml)
            throws Exception {
        eval.setMathMLJ(mathml);
        setNeedsUpdate(true);
        // The expression is resampled at once, so any evaluation error surfaces from this call.
        recompute();
    }

    public void setEval(Evaluator evaluator) {
        eval = evaluator;
    }

    public String getMathML() {
        return eval.getMathML();
    }
}
