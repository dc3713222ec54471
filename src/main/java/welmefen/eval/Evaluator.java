package welmefen.eval;

import java.util.Hashtable;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.constants.EntityNames;
import welmefen.constants.TNormalizationException;
import welmefen.fonts.FontBroker;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.Normalizer;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

/**
 * An evaluator for MathML expressions. Maps MathML structures to Content
 * expression trees to a simple evaluatable tree structure.  Downsides is that
 * arguments must be scalar and can be functions of only one variable.  Eg, eq
 * vals must be numbers or anything evaluatable by Double.valueOf(String). Eq's
 * must be functions of one variable.
 * 
 */
public class Evaluator {
	/** error message string, indicating if problems occurred */
	private String errorMsg;

	private String mml;
	private Equation eq;
	private mathml parser;
	private String var;
	private Hashtable boundVars;
	// whether errors should be printed immediately
	private boolean printErrors;
	private Handler handler;
	private P2CConverter p2c;

	/** Constructor. Sets up the equation, the parser and the converter. */
	public Evaluator (Handler handler) {
		mml = "";
		errorMsg = "";
		var = null;
		boundVars = new Hashtable(10);
		this.handler = handler;
		// Parsing and conversion below operate on this one Equation, which is reused for every
		// setMathML call.
		eq = new Equation(this.handler);
		parser = new mathml();
		parser.init(this.handler);
		FontBroker.initialize(true);
		p2c = new P2CConverter();
		printErrors = false;
	}

	/**
	 * Sets the MathML string to be compiled to an evaluatable expression.
	 * Exceptions are handled here and just a boolean is passed back.
	 * 
	 * @param mml
	 *            the mathml string
	 * @return true if the mathml (Presentation or Content) converted
	 *         successfully to an evaluatable expression.
	 */
	public boolean setMathML (String mml) {
		try {
			setMathMLJ(mml);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Sets the MathML string to be compiled to an evaluatable expression.
	 * 
	 * @param mml
	 *            the mathml string
	 * @throws Exception
	 *             if passed Presentation MathML fails to convert to Content
	 *             MathML, or if failure in evaluation tree construction from
	 *             the Content MathML
	 */
	public void setMathMLJ (String mml) throws Exception {

		// store old content expression tree, if valid; if error occurs in
		// updating the MathML, revert to old content expression tree.
		ContentBox temp = null;
		// The copy is taken before updateMML replaces the roots, so a failed update can restore
		// the previous content tree.
		if (eq.markupRoot != null)
			temp = (ContentBox) eq.markupRoot.getCopy();

		try {
			updateMML(mml);
		} catch (Exception e) {
			// Only markupRoot is restored; eq.root keeps whatever the failed update built.
			if (temp != null)
				eq.markupRoot = temp;
			handleError("Error setting MathML: " + e.getMessage());
			throw e;
		}

		// The stored string, the variable choice and the bindings change only after a successful
		// update, so a failure keeps all three.
		this.mml = mml;

		var = null;
		// Bindings are dropped on every new expression; callers must bind variables again after
		// setMathML.
		boundVars.clear();
		errorMsg = "";
	}

	/**
	 * Internal function to manage setMathML, following storing of temp tree, in
	 * case error occurred during building of expression trees
	 */
	private void updateMML (String mml) throws ParseException,
			TNormalizationException, P2CConverterException {
		// Order matters: parse fills markupRoot, layout and normalization prepare eq.root, and
		// only then is it converted into markupRoot.
		eq.setRoot(new Box(eq), new ContentBox(eq));
		parser.parse(mml, null, eq.markupRoot, new ErrorHandler());
		eq.initBG();
		eq.initFG();

		// render the math
		eq.root.layout();
		Normalizer.normalize(eq.root);

		// convert to content markup
		P2CConverter.convert(eq.root, eq.markupRoot);
	}

	/**
	 * Returns the MathML string for the equation
	 */
	public String getMathML () {
		return mml;
	}

	/** Returns the Content MathML string */
	public String getContentMathML () {
		if (eq.markupRoot != null) {
			StringBuffer mml = new StringBuffer();
			OutputHandler ohnd = new OutputHandler(mml);
			eq.markupRoot.print("", ohnd);
			errorMsg = "";
			return mml.toString();
		} else {
			handleError("Error getting content: empty");
			return null;
		}
	}

	/**
	 * Returns the Equation.
	 * 
	 * @return the Equation.
	 */
	public Equation getMathMLDocument () {
		return eq;
	}

	/**
	 * Returns the type of the Equation. Descends to the relation and, if it is
	 * one of the equality or inequality relations, reasserts eq.markupRoot as
	 * the RHS function. Uses the internal ContentBox tree which is created as
	 * a side effect of setMathML()
	 * 
	 * @return the type. If lhs missing or not in any way decipherable as a
	 *         relational symbol, returns the equality keyword
	 */
	public int getInequalityType () {

		// static nav; not error-checked, so risky!
		ContentBox cb, eqn = (ContentBox) eq.markupRoot.getCopy();
		// Unnamed wrapper boxes are skipped by always descending into the first child until a
		// named node or a leaf is reached.
		String name = eqn.name;
		while (name == null && eqn.hasChildNodes()) {
			eqn = (ContentBox) eqn.getChild(0);
			name = eqn.name;
		}

		// In an apply the first child is the operator, and for a relation the third child (index
		// 2) is the right-hand side.
		if (name != null && name.equals("apply")) {
			cb = (ContentBox) eqn.getChild(0);
			short typ = MathMLDictionary.getKeyword(cb.name);
			switch (typ) {
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
				// The tree is replaced by the right-hand side, so later evaluation uses f(x)
				// instead of the whole relation.
				eq.markupRoot = (ContentBox) eqn.getChild(2);
				return typ;
			default:
				System.out
						.print("The formula is not in the required form:  y (=|<|>|..) f(x).");
				System.out.println("We'll assume it is a function");
				return 101;
			}

		} else {
			System.out
					.print("The formula is not in the required form:  y (=|<|>|..) f(x).");
			System.out.println("We'll assume it is a function");
			return 101;
		}
	}

	/**
	 * Binds a variable to a particular value.
	 * 
	 * @param name
	 *            the name of the variable. must not be empty or null.
	 * @param num
	 *            the value of the variable
	 */
	public void bindVariable (String name, double num) {
		// Empty names are rejected before charAt is called, so the entity check never indexes an
		// empty string.
		if (name == null || name.equals("")) {
			handleError("Error setting variable name: empty string");
			return;
		} else if (Double.isNaN(num)) {
			handleError("Error setting variable " + name + " value: not a number");
			return;
		} else if (name.charAt(0) == '&' && name.charAt(name.length() - 1) == ';') {
			name = name.substring(1, name.length() - 1);
			name = "" + EntityNames.get(name);
		}

		// would be nice to trap evaluation errors...
		boundVars.put(name, new Double(num));

		errorMsg = "";
	}

	/** Unbinds a name which had been bound to a particular value. */
	public void unbindVariable (String name) {
		boundVars.remove(name);
	}

	/**
	 * This is a poor-man's test to make sure that composition has gone ok, that
	 * we can in principle evaluate the function: one of the failure points is
	 * bindVariable() doesn't touch the tree structure at all, so simply failing
	 * to bind one of its variables/functions doesn't invalidate the structure.
	 * 
	 * @return whether can be evaluated (considering the current set of bound
	 *         vars)
	 */
	public boolean canEvaluate () {
		// A trial evaluation at 1.0 also fixes var to the first unbound identifier it meets, and
		// that choice holds for later evalAt calls.
		try {
			// do a trial evaluation on the content tree
			ev(eq.markupRoot, 1.0);
		} catch (Exception e) {
			// Clearing var lets the next evaluation choose the free variable again after a
			// failure.
			var = null; // need to reset
			handleError("Error evaluating: " + e.getMessage());
			return false;
		}

		errorMsg = "";
		return true;
	}

	/**
	 * Returns the error message.
	 * 
	 * @return the error message.
	 */
	public String getError () {
		return errorMsg;
	}

	/**
	 * Returns the version info.
	 * 
	 * @return the version info.
	 */
	public String getVersion () {
		return VersionInfo.getVersion();
	}

	/**
	 * Evaluates the set function at a particular point, if well-formed.
	 * Exceptions are handled here rather than passed to the caller.
	 * 
	 * @param val
	 *            the point at which to evaluate
	 * @return the value, or NaN if the statement is ill-formed.
	 */
	public double evalAt (double val) {
		// NaN is returned on any failure, and Comparator relies on this to treat the point as a
		// mismatch.
		double num = Double.NaN;
		try {
			num = evalAtJ(val);
			errorMsg = "";
		} catch (Exception e) {
			handleError("Error evaluating: " + e.getMessage());
		}

		return num;
	}

	/**
	 * Evaluates the set function at a particular point, if well-formed.
	 * 
	 * @param val
	 *            the point at which to evaluate
	 * @return the value
	 * @throws Exception
	 */
	public double evalAtJ (double val) throws Exception {
		double num = Double.NaN;
		try {
			num = ev(eq.markupRoot, val);
		} catch (Exception e) {
			var = null; // need to reset in case error occurred
			throw e;
		}

		return num;
	}

	private double ev (ContentBox eqn, double pt) throws EvaluationException,
			NumberFormatException {
		String name;
		double num = 0;

		name = eqn.name;
		// An unnamed node is a wrapper and is valid only with exactly one child.
		if (name == null) {
			// if child count is 1, ok, but if 0, means there was no comparison
			if (eqn.getNumChildren() == 1)
				num = ev((ContentBox) eqn.getChild(0), pt);
			else {
				if (eqn.getNumChildren() == 0)
					throw new EvaluationException(this, "The equation is empty");
				else
					throw new EvaluationException(this,
							"Content construct not supported in evaluator");
			}
		} else if (name.equals("ci"))
			num = evCI(eqn, pt);
		else if (name.equals("cn"))
			num = evCN(eqn, pt);
		else if (name.equals("apply"))
			num = evApply(eqn, pt);
		else
			throw new EvaluationException(this,
					"Content construct not supported in evaluator");

		return num;
	}

	double evCI (ContentBox ci, double pt) throws EvaluationException {
		Object num;
		double x = 0;

		// Lookup order: the constants pi and e come first, then the chosen free variable, then
		// bound names, and last a new free variable.
		String varname = ci.udata;
		if (varname == null || varname.equals(""))
			throw new EvaluationException(this,
					"Encountered empty CI: " + varname);
		else if (varname.equals("pi"))
			x = Math.PI;
		else if (varname.equals("e"))
			x = Math.E;
		else if (varname.equals(var))
			x = pt;
		else if ((num = boundVars.get(varname)) != null)
			x = ((Double) num).doubleValue();
		else {
			// The first unbound identifier found becomes the single free variable; a second
			// distinct one is an error.
			if (var == null)
				var = varname;
			else
				throw new EvaluationException(this, "More than one variable, "
						+ var + " and " + varname + ", encountered");
			x = pt;
		}

		return x;
	}

	double evCN (ContentBox cn, double pt) throws EvaluationException,
			NumberFormatException {
		double num;

		// Lowercasing happens before the null test, so a null udata fails here and not in that
		// test.
		String val = cn.udata.toLowerCase();
		if (val == null || val.equals(""))
			throw new EvaluationException(this, "Encountered empty CN");
		else if (val.equals("pi"))
			num = Math.PI;
		else if (val.equals("e"))
			num = Math.E;
		else
			num = Double.valueOf(val).doubleValue();

		return num;
	}

	double evApply (ContentBox apply, double pt) throws NumberFormatException,
			EvaluationException {
		double num = 0;
		double x;

		ContentBox funcBox = (ContentBox) apply.getChild(0);
		String funcName = funcBox.name;
		short funcType = MathMLDictionary.getKeyword(funcName);
		switch (funcType) {
		// Arithmetic
		case 118: // divide
			num = ev((ContentBox) apply.getChild(1), pt)
					/ ev((ContentBox) apply.getChild(2), pt);
			break;
		case 119: // minus
			// With two children (operator plus one operand) this is unary negation; otherwise it
			// is binary subtraction.
			if (apply.getNumChildren() == 2)
				num = -1.0 * ev((ContentBox) apply.getChild(1), pt);
			else
				num = ev((ContentBox) apply.getChild(1), pt)
						- ev((ContentBox) apply.getChild(2), pt);
			break;
		case 120: // power
			num = Math.pow(ev((ContentBox) apply.getChild(1), pt), ev(
					(ContentBox) apply.getChild(2), pt));
			break;
		case 122: // plus
			// Children start at index 1 because child 0 is the operator; an empty sum gives 0 and
			// an empty product gives 1.
			for (int i = 1; i < apply.children.size(); i++)
				num += ev((ContentBox) apply.getChild(i), pt);
			break;
		case 123: // times
			num = 1;
			for (int i = 1; i < apply.children.size(); i++)
				num *= ev((ContentBox) apply.getChild(i), pt);
			break;
		case 127: // root
			// A degree qualifier comes first, so the radicand is child 2; for example a cube root
			// of 8 is pow(8, 1/3) = 2.
			if (((ContentBox) apply.getChild(1)).name.equals("degree"))
				num = Math.pow(ev((ContentBox) apply.getChild(2), pt), 1.0
						/ ev((ContentBox) apply.getChild(1).getChild(0), pt));
			else
				num = Math.sqrt(ev((ContentBox) apply.getChild(1), pt));
			break;

		// Log functions
		case 115: // exp
			num = Math.exp(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 128: // ln
			num = Math.log(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 129: // log
			// Change of base: log base b of x is ln x / ln b, so log base 2 of 8 is ln 8 / ln 2 =
			// 3.
			if (((ContentBox) apply.getChild(1)).name.equals("logbase"))
				num = Math.log(ev((ContentBox) apply.getChild(2), pt))
						/ Math
								.log(ev((ContentBox) apply.getChild(1)
										.getChild(0), pt));
			else
				num = Math.log(ev((ContentBox) apply.getChild(1), pt))
						/ Math.log(10.0);
			break;

		// Trigonometric functions
		case 137: // sin
			num = Math.sin(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 138: // cos
			num = Math.cos(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 139: // tan
			num = Math.tan(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 140: // sec
			num = 1.0 / Math.cos(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 141: // csc
			num = 1.0 / Math.sin(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 142: // cot
			num = 1.0 / Math.tan(ev((ContentBox) apply.getChild(1), pt));
			break;

		case 143: // sinh
			x = ev((ContentBox) apply.getChild(1), pt);
			num = 0.5 * (Math.exp(x) - Math.exp(-x));
			break;
		case 144: // cosh
			x = ev((ContentBox) apply.getChild(1), pt);
			num = 0.5 * (Math.exp(x) + Math.exp(-x));
			break;
		case 145: // tanh
			x = ev((ContentBox) apply.getChild(1), pt);
			num = (Math.exp(x) - Math.exp(-x)) / (Math.exp(x) + Math.exp(-x));
			break;

		// Inverse trig functions
		case 149: // arcsin
			num = Math.asin(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 150: // arccos
			num = Math.acos(ev((ContentBox) apply.getChild(1), pt));
			break;
		case 151: // arctan
			num = Math.atan(ev((ContentBox) apply.getChild(1), pt));
			break;

		// Misc
		case 192: // abs
			num = Math.abs(ev((ContentBox) apply.getChild(1), pt));
			break;

		default:
			throw new EvaluationException(this,
					"Function not implemented in evaluator");
		}

		// NaN results such as ln(-1) or asin(2) become exceptions; infinities, such as 1/0, pass
		// through.
		if (Double.isNaN(num))
			throw new EvaluationException(this, "NaN when evaluating "
					+ funcName + " at " + pt);

		return num;
	}

	private void handleError (String errorMsg) {
		this.errorMsg = errorMsg;
		if (printErrors)
			System.out.println(this.errorMsg);
	}

	// eval exception
	// keeps a reference to the evaluator that raised it
	static class EvaluationException extends Exception {
		/**
		 * Held so that the evaluator that raised the exception stays reachable from it.
		 */
		private final Evaluator evaluator;

		public EvaluationException (Evaluator evl, String msg) {
			super(msg);
			this.evaluator = evl;
		}
	}

	/**
	 * Sets whether errors should be displayed on stdout.
	 * 
	 * @param b
	 *            If b is true, errors are printed on stdout.
	 */
	public void setPrintErrors (boolean b) {
		printErrors = b;
	}

}
