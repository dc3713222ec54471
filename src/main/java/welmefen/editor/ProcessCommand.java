/*
 * Turns a numeric command id into an editing action that needs no dialog: each handled id builds a
 * new element tree through a Template factory method and passes it to the supplied ConfigCallback
 * to be inserted. Every factory call receives the parent of the equation's current cursor as the
 * node the new template hangs under, together with the equation itself. No state is kept between
 * calls, so the outcome depends only on the arguments and the cursor position at the moment of the
 * call. Ids without a case fall out of the switch and leave the equation unchanged.
 */
package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.constants.CommandIDConstants;

/**
 * If Command means no UI, process Command here
 * 
 */
public class ProcessCommand implements CommandIDConstants {

    /*
     * Inserts the template for the given command id at the cursor; "data"
     * supplies the token text for the mi/mn/mo commands.
     */
    public static void process(int CMD, String data, EEquation equation, ConfigCallback callback) {

        // Ids are not contiguous: 13, 22, 32, 42, 47, 48, 61 to 71, 73 to 82, 91 to 204 and
        // anything above 208 have no case, and for them process returns without calling the
        // callback or reading the cursor. The data argument is read only by ids 205, 206 and 207,
        // so it may be null for every other id. equation and callback are dereferenced for each
        // handled id, so both must be non-null then.
        switch (CMD) {

        // The cursor's parent is looked up again in every case, so the insertion point is the
        // cursor position at the time of the call, not a cached one.
        case 1:
            callback.insertBoxFromToolbar(Template.makeMSub(equation.getECursor().getParent(), equation), true);
            break;

        case 2:
            callback.insertBoxFromToolbar(Template.makeMSup(equation.getECursor().getParent(), equation), true);
            break;

        case 3:
            callback.insertBoxFromToolbar(Template.makeMSubsup(equation.getECursor().getParent(), equation), true);
            break;

        case 4:
            callback.insertBoxFromToolbar(Template.makeMUnder(equation.getECursor().getParent(), equation), true);
            break;

        case 5:
            callback.insertBoxFromToolbar(Template.makeMOver(equation.getECursor().getParent(), equation), true);
            break;

        case 6:
            callback.insertBoxFromToolbar(Template.makeMUnderover(equation.getECursor().getParent(), equation), true);
            break;

        case 7:
            callback.insertBoxFromToolbar(Template.makeMFrac(equation.getECursor().getParent(), equation), true);
            break;

        case 8:
            callback.insertBoxFromToolbar(Template.makeMSqrt(equation.getECursor().getParent(), equation), true);
            break;

        case 9:
            callback.insertBoxFromToolbar(Template.makeMRoot(equation.getECursor().getParent(), equation), true);
            break;

        case 10:
            callback.insertBoxFromToolbar(Template.makeMRow(equation.getECursor().getParent(), equation), true);
            break;

        case 11:
            callback.insertBoxFromToolbar(Template.makeMStyle(equation.getECursor().getParent(), equation), true);
            break;

        // makeMText is called with only the parent and equation, and its result goes to the
        // one-argument insertBoxFromToolbar overload rather than the two-argument form used by the
        // script, fraction and root templates above.
        case 12:
            callback.insertBoxFromToolbar(Template.makeMText(equation.getECursor().getParent(), equation));
            break;

        // Ids 14 to 21 share makeParen; id 14 uses the overload without delimiters, while 15 to 21
        // pass an explicit opening and closing string, for example "[" and "]" for id 15. Ids 18
        // and 21 pass the same string on both sides.
        case 14:
            callback.insertBoxFromToolbar(Template.makeParen(equation.getECursor().getParent(), equation), true);
            break;

        case 15:
            callback.insertBoxFromToolbar(
                    Template.makeParen(equation.getECursor().getParent(), equation, "[", "]"), true);
            break;

        case 16:
            callback.insertBoxFromToolbar(
                    Template.makeParen(equation.getECursor().getParent(), equation, "{", "}"), true);
            break;

        case 17:
            callback.insertBoxFromToolbar(
                    Template.makeParen(equation.getECursor().getParent(), equation, "&langle;",
                            "&rangle;"), true);
            break;

        case 18:
            callback.insertBoxFromToolbar(
                    Template.makeParen(equation.getECursor().getParent(), equation, "|", "|"), true);
            break;

        case 19:
            callback.insertBoxFromToolbar(
                    Template.makeParen(equation.getECursor().getParent(), equation, "&lceil;",
                            "&rceil;"), true);
            break;

        case 20:
            callback.insertBoxFromToolbar(
                    Template.makeParen(equation.getECursor().getParent(), equation, "&lfloor;",
                            "&rfloor;"), true);
            break;

        case 21:
            callback.insertBoxFromToolbar(
                    Template.makeParen(equation.getECursor().getParent(), equation, "&Verbar;",
                            "&Verbar;"), true);
            break;

        // Accent templates take the mark as an entity string plus a boolean; every accent id
        // passes true except 26, which passes false with "&prime;". Id 72 further down reuses this
        // factory.
        case 23:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&macr;", true), true);
            break;

        case 24:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&rarr;", true), true);
            break;

        case 25:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&rharu;", true), true);
            break;

        case 26:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&prime;", false), true);
            break;

        case 27:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&dot;", true), true);
            break;

        case 28:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&ddot;", true), true);
            break;

        case 29:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&tilde;", true), true);
            break;

        case 30:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&hat;", true), true);
            break;

        case 31:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&harr;", true),
                    true);
            break;

        // makeTrig receives the function name as a plain string, so ids 33 to 38 differ only in
        // that string.
        case 33:
            callback.insertBoxFromToolbar(
                    Template.makeTrig(equation.getECursor().getParent(), equation, "sin"), true);
            break;

        case 34:
            callback.insertBoxFromToolbar(
                    Template.makeTrig(equation.getECursor().getParent(), equation, "cos"), true);
            break;

        case 35:
            callback.insertBoxFromToolbar(
                    Template.makeTrig(equation.getECursor().getParent(), equation, "tan"), true);
            break;

        case 36:
            callback.insertBoxFromToolbar(
                    Template.makeTrig(equation.getECursor().getParent(), equation, "sec"), true);
            break;

        case 37:
            callback.insertBoxFromToolbar(
                    Template.makeTrig(equation.getECursor().getParent(), equation, "csc"), true);
            break;

        case 38:
            callback.insertBoxFromToolbar(
                    Template.makeTrig(equation.getECursor().getParent(), equation, "cot"), true);
            break;

        // Ids 39 to 41 use makeInverseTrig with the same plain-name convention as makeTrig: id 39
        // passes "cos", id 40 "sin" and id 41 "tan".
        case 39:
            callback.insertBoxFromToolbar(
                    Template.makeInverseTrig(equation.getECursor().getParent(), equation, "cos"), true);
            break;

        case 40:
            callback.insertBoxFromToolbar(
                    Template.makeInverseTrig(equation.getECursor().getParent(), equation, "sin"), true);
            break;

        case 41:
            callback.insertBoxFromToolbar(
                    Template.makeInverseTrig(equation.getECursor().getParent(), equation, "tan"), true);
            break;

        // The two numbers after equation go straight to makeMTable; ids 43 and 44 pass the same
        // pair in swapped order (1, 2 versus 2, 1), while 45 and 46 pass square sizes 2 and 3.
        case 43:
            callback.insertBoxFromToolbar(
                    Template.makeMTable(equation.getECursor().getParent(), equation, 1, 2), true);
            break;

        case 44:
            callback.insertBoxFromToolbar(
                    Template.makeMTable(equation.getECursor().getParent(), equation, 2, 1), true);
            break;

        case 45:
            callback.insertBoxFromToolbar(
                    Template.makeMTable(equation.getECursor().getParent(), equation, 2, 2), true);
            break;

        case 46:
            callback.insertBoxFromToolbar(
                    Template.makeMTable(equation.getECursor().getParent(), equation, 3, 3), true);
            break;

        // makeDerivative has two forms: id 49 uses the one without a flag and id 50 adds true.
        case 49:
            callback.insertBoxFromToolbar(
                    Template.makeDerivative(equation.getECursor().getParent(), equation), true);
            break;

        case 50:
            callback.insertBoxFromToolbar(
                    Template.makeDerivative(equation.getECursor().getParent(), equation, true), true);
            break;

        case 51:
            callback.insertBoxFromToolbar(
                    Template.makeIndefiniteIntegral(equation.getECursor().getParent(), equation), true);
            break;

        case 52:
            callback.insertBoxFromToolbar(
                    Template.makeDefiniteIntegral(equation.getECursor().getParent(), equation), true);
            break;

        case 53:
            callback.insertBoxFromToolbar(
                    Template.makeSummation(equation.getECursor().getParent(), equation), true);
            break;

        // makeShortSum is shared with id 208 at the end of the switch: id 54 passes false and id
        // 208 passes true, so any change to how that flag is handled affects both entries.
        case 54:
            callback.insertBoxFromToolbar(
                    Template.makeShortSum(equation.getECursor().getParent(), equation, false), true);
            break;

        // Ids 55 and 56 both build makeShortProduct; 55 uses the overload without a flag, 56
        // passes false.
        case 55:
            callback.insertBoxFromToolbar(
                    Template.makeShortProduct(equation.getECursor().getParent(), equation), true);
            break;

        case 56:
            callback.insertBoxFromToolbar(
                    Template.makeShortProduct(equation.getECursor().getParent(), equation, false), true);
            break;

        case 57:
            callback.insertBoxFromToolbar(
                    Template.makeLimit(equation.getECursor().getParent(), equation), true);
            break;

        // makeVecDer takes an integer selector; ids 58, 59 and 60 pass 1, 0 and 2 respectively, so
        // the id order does not follow the selector order.
        case 58:
            callback.insertBoxFromToolbar(
                    Template.makeVecDer(equation.getECursor().getParent(), equation, 1), true);
            break;

        case 59:
            callback.insertBoxFromToolbar(
                    Template.makeVecDer(equation.getECursor().getParent(), equation, 0), true);
            break;

        case 60:
            callback.insertBoxFromToolbar(
                    Template.makeVecDer(equation.getECursor().getParent(), equation, 2), true);
            break;

        case 72:
            callback.insertBoxFromToolbar(
                    Template.makeAccent(equation.getECursor().getParent(), equation, "&cub;", true), true);
            break;

        // Ids 83 and 84 reuse makeMText with a fixed entity string as its content, and like id 12
        // they use the single-argument insert call.
        case 83:
            callback.insertBoxFromToolbar(
                    Template.makeMText(equation.getECursor().getParent(), equation, "&ThinSpace;"));
            break;

        case 84:
            callback.insertBoxFromToolbar(Template.makeMText(equation.getECursor().getParent(),
                    equation, "&NegativeThinSpace;"));
            break;

        // Ids 85 and 86 insert an operator token whose text is a fixed entity, through the same
        // makeMO factory that id 207 uses with caller-supplied text.
        case 85:
            callback.insertBoxFromToolbar(
                    Template.makeMO(equation.getECursor().getParent(), equation, "&InvisibleTimes;"));
            break;

        case 86:
            callback.insertBoxFromToolbar(
                    Template.makeMO(equation.getECursor().getParent(), equation, "&ApplyFunction;"));
            break;

        // The prescript templates for ids 87 to 89 also go through the single-argument insert
        // call.
        case 87:
            callback.insertBoxFromToolbar(Template.makePreSup(equation.getECursor().getParent(),
                    equation));
            break;

        case 88:
            callback.insertBoxFromToolbar(Template.makePreSub(equation.getECursor().getParent(),
                    equation));
            break;

        case 89:
            callback.insertBoxFromToolbar(Template.makePreSubSup(equation.getECursor().getParent(),
                    equation));
            break;

        // makeLog receives true here; no other id calls it.
        case 90:
            callback.insertBoxFromToolbar(
                    Template.makeLog(equation.getECursor().getParent(), equation, true), true);
            break;

        // Ids 205 to 207 build single token elements from the caller's data string, which is
        // passed through unchanged, so an empty or null string reaches makeMI, makeMN or makeMO as
        // is.
        case 205:
            callback.insertBoxFromToolbar(Template.makeMI(equation.getECursor().getParent(),
                    equation, data));
            break;

        case 206:
            callback.insertBoxFromToolbar(Template.makeMN(equation.getECursor().getParent(),
                    equation, data));
            break;

        case 207:
            callback.insertBoxFromToolbar(Template.makeMO(equation.getECursor().getParent(),
                    equation, data));
            break;

        case 208:
            callback.insertBoxFromToolbar(
                    Template.makeShortSum(equation.getECursor().getParent(), equation, true), true);
            break;

        }
    }

}
