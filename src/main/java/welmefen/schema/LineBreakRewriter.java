package welmefen.schema;

import welmefen.app.Equation;

/**
	LineBreakRewriter, the abstract class between Box and the
	boxes (MFrac, MRoot, MScripts, MTable, MTr, MTd) that can be
	rewritten into a linear form when the display breaks lines.
*/

public abstract class LineBreakRewriter extends Box {

    /**
     * The linear rewrite of this box, built by the subclass on first need and laid out,
     * positioned and painted in its place while useLinearForm is set.
     */
    public Box lb_rewrite = null;

    /**
     * True while the box is shown through lb_rewrite.
     */
    public boolean useLinearForm = false;

    /**
     * Each constructor only passes its argument on to Box, so lb_rewrite starts null and
     * useLinearForm false.
     */
    public LineBreakRewriter() {
        super();
    }

    public LineBreakRewriter(Box parent) {
        super(parent);
    }

    public LineBreakRewriter(Equation my_view) {
        super(my_view);
    }
}
