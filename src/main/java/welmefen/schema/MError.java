/*
 * Marks an error message by laying out its content with attribute key 80 set to "red", and writes
 * the element back with no attributes.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

public class MError extends MStyle {

    public MError() {
        type = 68;
    }

    public MError(Box p) {
        super(p);
        type = 68;
    }

    public MError(Equation p) {
        super(p);
        type = 68;
    }

    // impose "red color" on error message
    public void layout() {
        // The value exists only for the duration of super.layout, so children resolving key 80
        // during layout see "red", and removing it afterwards keeps it out of the environment.
        attributeEnvironment.setAttribute((short) 80, "red");
        super.layout();
        attributeEnvironment.removeAttribute((short) 80);
    }

    public void printSelected(String prefix, OutputHandler out, boolean keepAll, boolean linkNS, String reqdPrefix, boolean printEntityForm, int charEntityForm) {
        // Entity form goes through cpeer; otherwise the bare tag wraps the indented children, or
        // in keepAll mode without reverse video only the children are written, untagged.
        if (!keepAll || reverse_video) {
            if (printEntityForm && cpeer != null)
                cpeer.printSelected(prefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
            else {
                if (children.size() == 0)
                    out.println(prefix + "<" + makeTag(reqdPrefix) + ">" + "</" + makeTag(reqdPrefix) + ">");
                else {
                    out.println(prefix + "<" + makeTag(reqdPrefix) + ">");
                    String childPrefix = prefix + "  ";
                    for (int i = 0; i < children.size(); i++) {
                        getChild(i).printSelected(childPrefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
                    }
                    out.println(prefix + "</" + makeTag(reqdPrefix) + ">");
                }
            }
        } else {
            for (int i = 0; i < children.size(); i++)
                getChild(i).printSelected(prefix, out, keepAll, linkNS, reqdPrefix, printEntityForm, charEntityForm);
        }
    }
}
