package welmefen.eval;

import java.util.Random;

import welmefen.app.Handler;
import welmefen.util.VersionInfo;

/**
 * Compares two MathML structures first as strings, then as to their content
 * expression trees, and finally by evaluating both at a random set of points in
 * the domain of their right-hand sides.
 * 
 */
public class Comparator {
	/** evaluator for the MathML structure 1 */
	private Evaluator eval1;
	/** evaluator for the MathML structure 2 */
	private Evaluator eval2;
	/** for comparing MathML expressions as strings */
	private String mml1, mml2;
	private String errorMsg;
	// whether to display errors immediately on stdout
	private boolean printErrors;

	// number of random evaluation points in the domain
	private static final int NEVALPTS = 100;
	// tolerance for considering expressions equal
	private static final double EVALTOL = 1.0e-14;

	/**
	 * One generator is shared by every Comparator, so each instance draws its own points but the
	 * sequence is not reproducible between runs.
	 */
	private static final Random rand = new Random();
	private double[] evalpts;

	/** Constructor. Sets up both evaluators and the random evaluation points. */
	public Comparator (Handler handler) {
		eval1 = new Evaluator(handler);
		eval1.setPrintErrors(false);
		eval2 = new Evaluator(handler);
		eval2.setPrintErrors(false);

		errorMsg = "";
		printErrors = true;

		// Construct the random evaluation points
		evalpts = new double[NEVALPTS];
		// Points come from nextDouble, so every comparison samples only the interval [0, 1);
		// expressions that agree there but differ elsewhere compare as equal.
		for (int i=0; i<evalpts.length; i++)
			evalpts[i] = rand.nextDouble();
	}
	
	/**
	 * Sets the mathml strings to be compared.
	 * 
	 * @param m1 sets the first
	 * @param m2 sets the second
	 */
	public void setMathML (String m1, String m2) {
		mml1 = m1;
		mml2 = m2;
	}

	/**
	 * Checks if the expressions can be compared as strings, as content trees
	 * and as functions.
	 * 
	 * @return whether all three comparisons are possible
	 */
	public boolean canCompare () {
		return canCompareAsString() && canCompareAsContent() 
			&& canCompareAsFunction();
	}

	/**
	 * Checks if the strings to be compared have been provided.
	 * 
	 * @return whether both strings have been set
	 */
	public boolean canCompareAsString () {
		// A null or empty string is rejected.
		if (mml1 == null || mml2 == null || "".equals(mml1) || "".equals(mml2)) {
			handleError("Error comparing: empty MathML string");
			return false;
		}

		// Each successful check clears the message, so getError reflects only the most recent
		// failing step.
		errorMsg = "";
		return true;
	}

	/**
	 * Checks if the content trees can be built, i.e. that their parsing/
	 * conversion gives no errors.
	 * 
	 * @return whether both content trees could be built
	 */
	public boolean canCompareAsContent () {
		if (! canCompareAsString()) return false;

		// check both for parse errors...if found, return false

		eval1.setMathML(mml1);
		// The boolean returned by setMathML is ignored; failure is detected through the
		// evaluator's error text, which its own handleError sets.
		if (! eval1.getError().equals("")) {
			handleError("Expression 1 - " + eval1.getError());
			return false;
		}

		eval2.setMathML(mml2);
		if (! eval2.getError().equals("")) {
			handleError("Expression 2 - " + eval2.getError());
			return false;
		}

		errorMsg = "";
		return true;
	}

	/**
	 * Checks if the content trees can be evaluated.
	 * 
	 * @return whether both are evaluatable
	 */
	public boolean canCompareAsFunction () {
		// Calling this re-parses both strings through canCompareAsContent, which in turn repeats
		// the string check.
		if (! canCompareAsContent()) return false;

		// check both for evaluation errors...if found, return false
		if (! eval1.canEvaluate()) {
			handleError("Expression 1 - " + eval1.getError());
			return false;
		}
		if (! eval2.canEvaluate()) {
			handleError("Expression 2 - " + eval2.getError());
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
	 * Compares the two expressions as strings.
	 * 
	 * @return whether both trimmed strings are equal
	 */
	public boolean compareAsString () {
		if (canCompareAsString())
			return mml1.trim().equals(mml2.trim());
		else
			return false;
	}

	/**
	 * Compares the two expressions as content trees.
	 * 
	 * @return whether both Content MathML outputs are equal
	 */
	public boolean compareAsContent () {
		if (canCompareAsContent())
			return eval1.getContentMathML().trim().
				equals(eval2.getContentMathML().trim());
		else
			return false;
	}

	/**
	 * Compares the two expressions by evaluating them at a set of random points.
	 * 
	 * @return whether both agree within the tolerance at every point
	 */
	public boolean compareAsFunction () {
		if (canCompareAsFunction()) {
			// Both evaluators must accept the same single free variable at each point; a point
			// where either yields NaN makes the comparison fail.
			for (int i=0; i<evalpts.length; i++)
				// written negated so that a NaN difference counts as a mismatch
				if (!(Math.abs(eval1.evalAt(evalpts[i])
						- eval2.evalAt(evalpts[i])) <= EVALTOL))
					return false;
			return true;
		}
		else
			return false;
	}

	/**
	 * Parameter shadows the field, hence the explicit this.
	 */
	private void handleError (String errorMsg) {
		this.errorMsg = errorMsg;
		if (printErrors) System.out.println(this.errorMsg);
	}

	/**
	 * Sets whether errors should be displayed on stdout.
	 * 
	 * @param b If b is true, errors are printed on stdout.
	 */
	public void setPrintErrors (boolean b) {
		printErrors = b;
	}

}
