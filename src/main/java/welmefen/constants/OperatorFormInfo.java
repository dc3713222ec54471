package welmefen.constants;

/**
 * <p>The <code>OperatorFormInfo</code> tells how many forms an operator has in the
 * <code>OperatorDictionary</code>, and gives one of them: form 1 infix, 2 prefix, 3 postfix.
 */
public class OperatorFormInfo
{
    /**
     * Number of dictionary forms for the operator, out of three.
     */
    public int nforms;
    /**
     * One of the three forms: 1, 2 or 3, as in the class comment.
     */
    public int form;
    public OperatorProperty op;

    public OperatorFormInfo(int nforms, int form, OperatorProperty op) {
        this.nforms = nforms;
        this.form = form;
        this.op = op;
    }
}
