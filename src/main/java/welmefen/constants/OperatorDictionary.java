package welmefen.constants;

import java.util.Hashtable;

/**
 * <p>The <code>OperatorDictionary</code> gives the properties of the operators, form by
 * form, after MathML's operator dictionary. The infix form of an operator is kept under the
 * operator itself, the prefix form under "_pre_" and the operator, the postfix form under
 * "_post_" and the operator. Spaces are in tenths of an em (a thick math space of 5/18 em is
 * 3). The precedences order the operators from the loosest binding (separators) to the
 * tightest (postfix operators); fences have none, since they are grouped before anything else.
 */
public class OperatorDictionary
{
    /**
     * Empty, so the infix key of an operator is the operator itself. lookUp depends on this: after
     * it strips a form marker, it tries the bare operator as the infix form.
     */
    private static final String INFIX = "";
    /**
     * A prefix form is stored as "_pre_" followed by the operator, so "(" is found under "_pre_("
     * and ")" under "_post_)".
     */
    private static final String PREFIX = "_pre_";
    private static final String POSTFIX = "_post_";

    // Precedences. Minus binds a little tighter than plus, and division than times, so that a
    // row mixing them is grouped as it reads: a - b + c as (a - b) + c. A function name takes its
    // operand before a product or quotient beside it: x sin x, sin(x)/2.
    private static final int FENCE = 0;
    /**
     * A higher number binds tighter, so FENCE at 0 lies below every real level. The gaps between
     * the values leave room for new levels without renumbering.
     */
    private static final int SEMICOLON = 10;
    private static final int COMMA = 20;
    private static final int COLON = 25;
    private static final int IMPLIES = 30;
    private static final int OR = 40;
    private static final int AND = 50;
    private static final int NOT = 60;
    /**
     * Relations lie above the logic levels, so p and x = y groups as p and (x = y), because AND at
     * 50 is looser than RELATION at 70.
     */
    private static final int RELATION = 70;
    private static final int UNION = 80;
    /**
     * SETMINUS lies above UNION, so A union B minus C groups as A union (B minus C).
     */
    private static final int SETMINUS = 85;
    private static final int PLUS = 90;
    private static final int MINUS = 95;
    /**
     * A prefix sign binds tighter than binary plus or minus, so -a + b groups as (-a) + b, because
     * 98 is above 90.
     */
    private static final int SIGN = 98;
    /**
     * LARGEOP lies between the additive and the multiplicative levels. A sum over a b takes the
     * product a b as its operand, while sum a + b groups as (sum a) + b.
     */
    private static final int LARGEOP = 100;
    private static final int TIMES = 130;
    private static final int DIVIDE = 135;
    private static final int FUNCTION = 138;
    private static final int COMPOSE = 140;
    /**
     * Differentials bind tighter than division, so d x / d y groups as (d x)/(d y).
     */
    private static final int DIFFERENTIAL = 150;
    private static final int APPLY = 160;
    /**
     * This is the highest level. A postfix operator takes only the operand just before it, so a b!
     * groups as a (b!).
     */
    private static final int POSTFIX_OP = 170;

    /**
     * Each key is a form marker followed by the operator, and each value is an OperatorProperty.
     * With Hashtable's default load factor of 0.75, a capacity of 400 holds 300 entries before the
     * table grows. This field must stay above the static block: static initializers run in textual
     * order, and put would otherwise find dictionary still null.
     */
    private static final Hashtable dictionary = new Hashtable(400);

    static {
        // fences
        put(PREFIX, "(", 0, 0, FENCE, "S(", 1);                        // (
        // Opening fences are stored only in prefix form and closing fences only in postfix form.
        // Each pair shares one fencetype from 1 to 6, so a pair can be matched by an equal number.
        // 0 marks an operator that is not a fence.
        put(POSTFIX, ")", 0, 0, FENCE, "S)", 1);                       // )
        put(PREFIX, "[", 0, 0, FENCE, "S(", 2);                        // [
        put(POSTFIX, "]", 0, 0, FENCE, "S)", 2);                       // ]
        put(PREFIX, "{", 0, 0, FENCE, "S(", 3);                        // {
        put(POSTFIX, "}", 0, 0, FENCE, "S)", 3);                       // }
        put(PREFIX, "\u230a", 0, 0, FENCE, "S(", 4);                   // left floor
        put(POSTFIX, "\u230b", 0, 0, FENCE, "S)", 4);                  // right floor
        put(PREFIX, "\u2308", 0, 0, FENCE, "S(", 5);                   // left ceiling
        put(POSTFIX, "\u2309", 0, 0, FENCE, "S)", 5);                  // right ceiling
        put(PREFIX, "\u2329", 0, 0, FENCE, "S(", 6);                   // left-pointing angle bracket
        put(POSTFIX, "\u232a", 0, 0, FENCE, "S)", 6);                  // right-pointing angle bracket
        // The bar and the double bar are stored only in infix form, with both fence letters,
        // because the same character opens and closes. lookUp("_pre_|") falls back to this entry,
        // while simpleLookUp("_pre_|") gives null.
        put(INFIX, "|", 0, 0, FENCE, "S()", 7);                        // |
        put(INFIX, "\u2016", 0, 0, FENCE, "S()", 8);                   // double vertical line

        // separators
        put(INFIX, ";", 0, 3, SEMICOLON, "", 0);                       // ;
        // Separators get space only after them: lspace 0 and rspace 3, about 0.3 em.
        put(INFIX, ",", 0, 3, COMMA, "", 0);                           // ,
        // Invisible operators take part in grouping at their level but add no space.
        put(INFIX, "\u2063", 0, 0, COMMA, "", 0);                      // invisible separator
        put(INFIX, ":", 1, 1, COLON, "", 0);                           // :

        // logic
        put(INFIX, "\u21d2", 3, 3, IMPLIES, "S", 0);                   // rightwards double arrow
        // Only the three plain double arrows are stretchy; the stroked forms, the tacks and the
        // turnstiles are not.
        put(INFIX, "\u21d0", 3, 3, IMPLIES, "S", 0);                   // leftwards double arrow
        put(INFIX, "\u21d4", 3, 3, IMPLIES, "S", 0);                   // left right double arrow
        put(INFIX, "\u21cd", 3, 3, IMPLIES, "", 0);                    // leftwards double arrow with stroke
        put(INFIX, "\u21ce", 3, 3, IMPLIES, "", 0);                    // left right double arrow with stroke
        put(INFIX, "\u21cf", 3, 3, IMPLIES, "", 0);                    // rightwards double arrow with stroke
        put(INFIX, "\u22a2", 3, 3, IMPLIES, "", 0);                    // right tack
        put(INFIX, "\u22a3", 3, 3, IMPLIES, "", 0);                    // left tack
        put(INFIX, "\u22a8", 3, 3, IMPLIES, "", 0);                    // true
        put(INFIX, "\u22a9", 3, 3, IMPLIES, "", 0);                    // forces
        put(INFIX, "\u22ac", 3, 3, IMPLIES, "", 0);                    // does not prove
        put(INFIX, "\u22ad", 3, 3, IMPLIES, "", 0);                    // not true
        put(INFIX, "\u22ae", 3, 3, IMPLIES, "", 0);                    // does not force
        put(INFIX, "\u22af", 3, 3, IMPLIES, "", 0);                    // negated double vertical bar double right turnstile
        put(INFIX, "\u2234", 3, 3, IMPLIES, "", 0);                    // therefore
        put(INFIX, "\u2235", 3, 3, IMPLIES, "", 0);                    // because
        put(INFIX, "\u2228", 2, 2, OR, "B", 0);                        // logical or
        // Word operators such as xor and mod are keyed by the whole string, so a lookup must pass
        // the whole word.
        put(INFIX, "xor", 2, 2, OR, "B", 0);                           // xor
        put(INFIX, "\u2227", 2, 2, AND, "B", 0);                       // logical and
        put(PREFIX, "\u00ac", 0, 2, NOT, "", 0);                       // not sign
        // Quantifiers share NOT's level, below RELATION, so for all x in A groups as for all (x in
        // A).
        put(PREFIX, "\u2200", 0, 2, NOT, "", 0);                       // for all
        put(PREFIX, "\u2203", 0, 2, NOT, "", 0);                       // there exists
        put(PREFIX, "\u2204", 0, 2, NOT, "", 0);                       // there does not exist

        // relations
        put(INFIX, "=", 3, 3, RELATION, "", 0);                        // =
        put(INFIX, "\u2260", 3, 3, RELATION, "", 0);                   // not equal to
        put(INFIX, "<", 3, 3, RELATION, "", 0);                        // <
        put(INFIX, ">", 3, 3, RELATION, "", 0);                        // >
        put(INFIX, "\u2264", 3, 3, RELATION, "", 0);                   // less-than or equal to
        put(INFIX, "\u2265", 3, 3, RELATION, "", 0);                   // greater-than or equal to
        put(INFIX, "\u2268", 3, 3, RELATION, "", 0);                   // less-than but not equal to
        put(INFIX, "\u2269", 3, 3, RELATION, "", 0);                   // greater-than but not equal to
        put(INFIX, "\u226e", 3, 3, RELATION, "", 0);                   // not less-than
        put(INFIX, "\u226f", 3, 3, RELATION, "", 0);                   // not greater-than
        put(INFIX, "\u2270", 3, 3, RELATION, "", 0);                   // neither less-than nor equal to
        put(INFIX, "\u2271", 3, 3, RELATION, "", 0);                   // neither greater-than nor equal to
        // These are private-use characters, so FontMapper puts them in block 12.
        put(INFIX, "\ue270", 3, 3, RELATION, "", 0);                   // not less-than or equal to
        put(INFIX, "\ue271", 3, 3, RELATION, "", 0);                   // not greater-than or equal to
        put(INFIX, "\u226a", 3, 3, RELATION, "", 0);                   // much less-than
        put(INFIX, "\u226b", 3, 3, RELATION, "", 0);                   // much greater-than
        put(INFIX, "\u22d8", 3, 3, RELATION, "", 0);                   // very much less-than
        put(INFIX, "\u22d9", 3, 3, RELATION, "", 0);                   // very much greater-than
        put(INFIX, "\u22d6", 3, 3, RELATION, "", 0);                   // less-than with dot
        put(INFIX, "\u22d7", 3, 3, RELATION, "", 0);                   // greater-than with dot
        put(INFIX, "\u2261", 3, 3, RELATION, "", 0);                   // identical to
        put(INFIX, "\u2262", 3, 3, RELATION, "", 0);                   // not identical to
        put(INFIX, "\u223c", 3, 3, RELATION, "", 0);                   // tilde operator
        put(INFIX, "\u2241", 3, 3, RELATION, "", 0);                   // not tilde
        put(INFIX, "\u2243", 3, 3, RELATION, "", 0);                   // asymptotically equal to
        put(INFIX, "\u2244", 3, 3, RELATION, "", 0);                   // not asymptotically equal to
        put(INFIX, "\u2245", 3, 3, RELATION, "", 0);                   // approximately equal to
        put(INFIX, "\u2247", 3, 3, RELATION, "", 0);                   // neither approximately nor actually equal to
        put(INFIX, "\u2246", 3, 3, RELATION, "", 0);                   // approximately but not actually equal to
        put(INFIX, "\u2248", 3, 3, RELATION, "", 0);                   // almost equal to
        put(INFIX, "\u2249", 3, 3, RELATION, "", 0);                   // not almost equal to
        put(INFIX, "\u224d", 3, 3, RELATION, "", 0);                   // equivalent to
        put(INFIX, "\u226d", 3, 3, RELATION, "", 0);                   // not equivalent to
        put(INFIX, "\u2257", 3, 3, RELATION, "", 0);                   // ring equal to
        put(INFIX, "\u2259", 3, 3, RELATION, "", 0);                   // estimates
        put(INFIX, "\u225a", 3, 3, RELATION, "", 0);                   // equiangular to
        put(INFIX, "\u225c", 3, 3, RELATION, "", 0);                   // delta equal to
        put(INFIX, "\u225f", 3, 3, RELATION, "", 0);                   // questioned equal to
        put(INFIX, "\u221d", 3, 3, RELATION, "", 0);                   // proportional to
        put(INFIX, "\u227a", 3, 3, RELATION, "", 0);                   // precedes
        put(INFIX, "\u227b", 3, 3, RELATION, "", 0);                   // succeeds
        put(INFIX, "\u2aaf", 3, 3, RELATION, "", 0);                   // precedes above single-line equals sign
        put(INFIX, "\u227d", 3, 3, RELATION, "", 0);                   // succeeds or equal to
        put(INFIX, "\u2280", 3, 3, RELATION, "", 0);                   // does not precede
        put(INFIX, "\u2281", 3, 3, RELATION, "", 0);                   // does not succeed
        put(INFIX, "\ueaaf", 3, 3, RELATION, "", 0);                   // not precedes or equal
        put(INFIX, "\ueab0", 3, 3, RELATION, "", 0);                   // not succeeds or equal
        put(INFIX, "\u2208", 3, 3, RELATION, "", 0);                   // element of
        put(INFIX, "\u2209", 3, 3, RELATION, "", 0);                   // not an element of
        put(INFIX, "\u220b", 3, 3, RELATION, "", 0);                   // contains as member
        put(INFIX, "\u2282", 3, 3, RELATION, "", 0);                   // subset of
        put(INFIX, "\u2283", 3, 3, RELATION, "", 0);                   // superset of
        put(INFIX, "\u2286", 3, 3, RELATION, "", 0);                   // subset of or equal to
        put(INFIX, "\u2287", 3, 3, RELATION, "", 0);                   // superset of or equal to
        put(INFIX, "\u2284", 3, 3, RELATION, "", 0);                   // not a subset of
        put(INFIX, "\u2285", 3, 3, RELATION, "", 0);                   // not a superset of
        put(INFIX, "\u2288", 3, 3, RELATION, "", 0);                   // neither a subset of nor equal to
        put(INFIX, "\u2289", 3, 3, RELATION, "", 0);                   // neither a superset of nor equal to
        put(INFIX, "\u2225", 3, 3, RELATION, "", 0);                   // parallel to
        put(INFIX, "\u2226", 3, 3, RELATION, "", 0);                   // not parallel to
        put(INFIX, "\u2223", 3, 3, RELATION, "", 0);                   // divides
        put(INFIX, "\u2224", 3, 3, RELATION, "", 0);                   // does not divide
        put(INFIX, "\u22a5", 3, 3, RELATION, "", 0);                   // up tack
        put(INFIX, "\u22d4", 3, 3, RELATION, "", 0);                   // pitchfork
        put(INFIX, "\u22b8", 3, 3, RELATION, "", 0);                   // multimap
        put(INFIX, "\u22b4", 3, 3, RELATION, "", 0);                   // normal subgroup of or equal to
        put(INFIX, "\u22b5", 3, 3, RELATION, "", 0);                   // contains as normal subgroup or equal to
        put(INFIX, "\u22ea", 3, 3, RELATION, "", 0);                   // not normal subgroup of
        put(INFIX, "\u22eb", 3, 3, RELATION, "", 0);                   // does not contain as normal subgroup
        put(INFIX, "\u22ec", 3, 3, RELATION, "", 0);                   // not normal subgroup of or equal to
        put(INFIX, "\u22ed", 3, 3, RELATION, "", 0);                   // does not contain as normal subgroup or equal

        // arrows
        put(INFIX, "\u2190", 3, 3, RELATION, "S", 0);                  // leftwards arrow
        // Arrows group and space like relations, but they are stretchy.
        put(INFIX, "\u2192", 3, 3, RELATION, "S", 0);                  // rightwards arrow
        put(INFIX, "\u2194", 3, 3, RELATION, "S", 0);                  // left right arrow
        put(INFIX, "\u2191", 3, 3, RELATION, "S", 0);                  // upwards arrow
        put(INFIX, "\u2193", 3, 3, RELATION, "S", 0);                  // downwards arrow
        put(INFIX, "\u2195", 3, 3, RELATION, "S", 0);                  // up down arrow
        put(INFIX, "\u21d1", 3, 3, RELATION, "S", 0);                  // upwards double arrow
        put(INFIX, "\u21d3", 3, 3, RELATION, "S", 0);                  // downwards double arrow
        put(INFIX, "\u21d5", 3, 3, RELATION, "S", 0);                  // up down double arrow
        put(INFIX, "\u21a6", 3, 3, RELATION, "S", 0);                  // rightwards arrow from bar
        put(INFIX, "\u21a9", 3, 3, RELATION, "S", 0);                  // leftwards arrow with hook
        put(INFIX, "\u21aa", 3, 3, RELATION, "S", 0);                  // rightwards arrow with hook
        put(INFIX, "\u2196", 3, 3, RELATION, "S", 0);                  // north west arrow
        put(INFIX, "\u2197", 3, 3, RELATION, "S", 0);                  // north east arrow
        put(INFIX, "\u2198", 3, 3, RELATION, "S", 0);                  // south east arrow
        put(INFIX, "\u2199", 3, 3, RELATION, "S", 0);                  // south west arrow
        put(INFIX, "\u21c0", 3, 3, RELATION, "S", 0);                  // rightwards harpoon with barb upwards
        put(INFIX, "\u21bc", 3, 3, RELATION, "S", 0);                  // leftwards harpoon with barb upwards
        put(INFIX, "\u21ad", 3, 3, RELATION, "S", 0);                  // left right wave arrow
        put(INFIX, "\u21dd", 3, 3, RELATION, "S", 0);                  // rightwards squiggle arrow
        // These private-use arrows are in FontMapper's block -1 list, so they are drawn with lines
        // rather than taken from block 12.
        put(INFIX, "\ue190", 3, 3, RELATION, "S", 0);                  // long leftwards arrow
        put(INFIX, "\ue192", 3, 3, RELATION, "S", 0);                  // long rightwards arrow
        put(INFIX, "\ue194", 3, 3, RELATION, "S", 0);                  // long left right arrow
        put(INFIX, "\ue191", 3, 3, RELATION, "S", 0);                  // stretched upwards arrow
        put(INFIX, "\ue193", 3, 3, RELATION, "S", 0);                  // stretched downwards arrow
        put(INFIX, "\ue195", 3, 3, RELATION, "S", 0);                  // stretched up down arrow

        // set operations
        put(INFIX, "\u222a", 2, 2, UNION, "B", 0);                     // union
        put(INFIX, "\u2229", 2, 2, UNION, "B", 0);                     // intersection
        put(INFIX, "\u2216", 2, 2, SETMINUS, "B", 0);                  // set minus
        put(INFIX, "\ue216", 2, 2, SETMINUS, "B", 0);                  // small set minus

        // addition and subtraction
        put(INFIX, "+", 2, 2, PLUS, "B", 0);                           // +
        // Plus-minus and minus-plus also appear below as prefix signs. isMultiForm is therefore
        // true for them, and formLookUp reports their infix form.
        put(INFIX, "\u00b1", 2, 2, PLUS, "B", 0);                      // plus-minus sign
        put(INFIX, "\u2213", 2, 2, PLUS, "B", 0);                      // minus-or-plus sign
        put(INFIX, "\u2295", 2, 2, PLUS, "B", 0);                      // circled plus
        put(INFIX, "\u229e", 2, 2, PLUS, "B", 0);                      // squared plus
        put(INFIX, "\u2214", 2, 2, PLUS, "B", 0);                      // dot plus
        put(INFIX, "-", 2, 2, MINUS, "B", 0);                          // -
        put(INFIX, "\u2212", 2, 2, MINUS, "B", 0);                     // minus sign
        put(INFIX, "\u2296", 2, 2, MINUS, "B", 0);                     // circled minus
        put(INFIX, "\u229f", 2, 2, MINUS, "B", 0);                     // squared minus
        // Prefix signs get no space before and one tenth of an em after, as in -x. The binary
        // forms above get 2 on each side.
        put(PREFIX, "+", 0, 1, SIGN, "", 0);                           // +
        put(PREFIX, "-", 0, 1, SIGN, "", 0);                           // -
        put(PREFIX, "\u2212", 0, 1, SIGN, "", 0);                      // minus sign
        put(PREFIX, "\u00b1", 0, 1, SIGN, "", 0);                      // plus-minus sign
        put(PREFIX, "\u2213", 0, 1, SIGN, "", 0);                      // minus-or-plus sign

        // large operators
        put(PREFIX, "\u2211", 0, 2, LARGEOP, "SLM", 0);                // n-ary summation
        // S, L and M mean the n-ary operators stretch, are large and move their limits. The order
        // of the letters in props does not matter.
        put(PREFIX, "\u220f", 0, 2, LARGEOP, "SLM", 0);                // n-ary product
        put(PREFIX, "\u2210", 0, 2, LARGEOP, "SLM", 0);                // n-ary coproduct
        put(PREFIX, "\u22c3", 0, 2, LARGEOP, "SLM", 0);                // n-ary union
        put(PREFIX, "\u22c2", 0, 2, LARGEOP, "SLM", 0);                // n-ary intersection
        put(PREFIX, "\u22c0", 0, 2, LARGEOP, "SLM", 0);                // n-ary logical and
        put(PREFIX, "\u22c1", 0, 2, LARGEOP, "SLM", 0);                // n-ary logical or
        put(PREFIX, "\u2a01", 0, 2, LARGEOP, "SLM", 0);                // n-ary circled plus operator
        put(PREFIX, "\u2a02", 0, 2, LARGEOP, "SLM", 0);                // n-ary circled times operator
        put(PREFIX, "\u2a00", 0, 2, LARGEOP, "SLM", 0);                // n-ary circled dot operator
        // These private-use large operators are in FontMapper's block 11, except the circled dot,
        // which is in block 13. Their properties match the plain forms above.
        put(PREFIX, "\ue211", 0, 2, LARGEOP, "SLM", 0);                // large n-ary summation
        put(PREFIX, "\ue20f", 0, 2, LARGEOP, "SLM", 0);                // large n-ary product
        put(PREFIX, "\ue210", 0, 2, LARGEOP, "SLM", 0);                // large n-ary coproduct
        put(PREFIX, "\ue295", 0, 2, LARGEOP, "SLM", 0);                // large circled plus
        put(PREFIX, "\ue997", 0, 2, LARGEOP, "SLM", 0);                // large circled times
        put(PREFIX, "\ue299", 0, 2, LARGEOP, "SLM", 0);                // large circled dot
        // Integrals lack M, so their limits are not movable. They also get no space on either
        // side.
        put(PREFIX, "\u222b", 0, 0, LARGEOP, "SL", 0);                 // integral
        put(PREFIX, "\u222c", 0, 0, LARGEOP, "SL", 0);                 // double integral
        put(PREFIX, "\u222d", 0, 0, LARGEOP, "SL", 0);                 // triple integral
        put(PREFIX, "\u222e", 0, 0, LARGEOP, "SL", 0);                 // contour integral
        put(PREFIX, "\ue22b", 0, 0, LARGEOP, "SL", 0);                 // large integral
        put(PREFIX, "\ue22c", 0, 0, LARGEOP, "SL", 0);                 // large double integral
        put(PREFIX, "\ue22d", 0, 0, LARGEOP, "SL", 0);                 // large triple integral
        put(PREFIX, "\ue22e", 0, 0, LARGEOP, "SL", 0);                 // large contour integral
        // Word operators such as lim get only M: they are neither large nor stretchy, but their
        // limits move.
        put(PREFIX, "lim", 0, 2, LARGEOP, "M", 0);                     // lim
        put(PREFIX, "liminf", 0, 2, LARGEOP, "M", 0);                  // liminf
        put(PREFIX, "limsup", 0, 2, LARGEOP, "M", 0);                  // limsup
        put(PREFIX, "max", 0, 2, LARGEOP, "M", 0);                     // max
        put(PREFIX, "min", 0, 2, LARGEOP, "M", 0);                     // min
        put(PREFIX, "sup", 0, 2, LARGEOP, "M", 0);                     // sup
        put(PREFIX, "inf", 0, 2, LARGEOP, "M", 0);                     // inf
        put(PREFIX, "det", 0, 2, LARGEOP, "M", 0);                     // det
        put(PREFIX, "gcd", 0, 2, LARGEOP, "M", 0);                     // gcd
        put(PREFIX, "Pr", 0, 2, LARGEOP, "M", 0);                      // Pr

        // functions
        put(PREFIX, "arccos", 0, 2, FUNCTION, "", 0);                  // arccos
        // Each function name gets two tenths of an em after it and none before.
        put(PREFIX, "arcsin", 0, 2, FUNCTION, "", 0);                  // arcsin
        put(PREFIX, "arctan", 0, 2, FUNCTION, "", 0);                  // arctan
        put(PREFIX, "arg", 0, 2, FUNCTION, "", 0);                     // arg
        put(PREFIX, "cos", 0, 2, FUNCTION, "", 0);                     // cos
        put(PREFIX, "cosh", 0, 2, FUNCTION, "", 0);                    // cosh
        put(PREFIX, "cot", 0, 2, FUNCTION, "", 0);                     // cot
        put(PREFIX, "coth", 0, 2, FUNCTION, "", 0);                    // coth
        put(PREFIX, "csc", 0, 2, FUNCTION, "", 0);                     // csc
        put(PREFIX, "deg", 0, 2, FUNCTION, "", 0);                     // deg
        put(PREFIX, "dim", 0, 2, FUNCTION, "", 0);                     // dim
        put(PREFIX, "exp", 0, 2, FUNCTION, "", 0);                     // exp
        put(PREFIX, "hom", 0, 2, FUNCTION, "", 0);                     // hom
        put(PREFIX, "ker", 0, 2, FUNCTION, "", 0);                     // ker
        put(PREFIX, "lg", 0, 2, FUNCTION, "", 0);                      // lg
        put(PREFIX, "ln", 0, 2, FUNCTION, "", 0);                      // ln
        put(PREFIX, "log", 0, 2, FUNCTION, "", 0);                     // log
        put(PREFIX, "sec", 0, 2, FUNCTION, "", 0);                     // sec
        put(PREFIX, "sin", 0, 2, FUNCTION, "", 0);                     // sin
        put(PREFIX, "sinh", 0, 2, FUNCTION, "", 0);                    // sinh
        put(PREFIX, "tan", 0, 2, FUNCTION, "", 0);                     // tan
        put(PREFIX, "tanh", 0, 2, FUNCTION, "", 0);                    // tanh
        put(PREFIX, "\u211c", 0, 2, FUNCTION, "", 0);                  // black-letter capital r
        put(PREFIX, "\u2111", 0, 2, FUNCTION, "", 0);                  // black-letter capital i

        // multiplication and division
        put(INFIX, "\u2062", 0, 0, TIMES, "", 0);                      // invisible times
        // The invisible times above groups at the same level as these signs, but it has no space
        // and no B flag.
        put(INFIX, "*", 2, 2, TIMES, "B", 0);                          // *
        put(INFIX, "\u00d7", 2, 2, TIMES, "B", 0);                     // multiplication sign
        put(INFIX, "\u2a2f", 2, 2, TIMES, "B", 0);                     // vector or cross product
        put(INFIX, "\u22c5", 2, 2, TIMES, "B", 0);                     // dot operator
        put(INFIX, "\u00b7", 2, 2, TIMES, "B", 0);                     // middle dot
        put(INFIX, "\u2022", 2, 2, TIMES, "B", 0);                     // bullet
        put(INFIX, "\u2297", 2, 2, TIMES, "B", 0);                     // circled times
        put(INFIX, "\u2299", 2, 2, TIMES, "B", 0);                     // circled dot operator
        put(INFIX, "\u22a0", 2, 2, TIMES, "B", 0);                     // squared times
        put(INFIX, "\u22a1", 2, 2, TIMES, "B", 0);                     // squared dot operator
        put(INFIX, "\u22c9", 2, 2, TIMES, "B", 0);                     // left normal factor semidirect product
        put(INFIX, "\u22ca", 2, 2, TIMES, "B", 0);                     // right normal factor semidirect product
        put(INFIX, "\u22cb", 2, 2, TIMES, "B", 0);                     // left semidirect product
        put(INFIX, "\u22cc", 2, 2, TIMES, "B", 0);                     // right semidirect product
        put(INFIX, "\u2a3f", 2, 2, TIMES, "B", 0);                     // amalgamation or coproduct
        put(INFIX, "\u2240", 2, 2, TIMES, "B", 0);                     // wreath product
        put(INFIX, "\u25c3", 2, 2, TIMES, "B", 0);                     // white left-pointing small triangle
        put(INFIX, "\u25b9", 2, 2, TIMES, "B", 0);                     // white right-pointing small triangle
        put(INFIX, "\u25b5", 2, 2, TIMES, "B", 0);                     // white up-pointing small triangle
        put(INFIX, "\u25bf", 2, 2, TIMES, "B", 0);                     // white down-pointing small triangle
        put(INFIX, "\u25c2", 2, 2, TIMES, "B", 0);                     // black left-pointing small triangle
        put(INFIX, "\u25b8", 2, 2, TIMES, "B", 0);                     // black right-pointing small triangle
        put(INFIX, "\u25b4", 2, 2, TIMES, "B", 0);                     // black up-pointing small triangle
        put(INFIX, "\u25be", 2, 2, TIMES, "B", 0);                     // black down-pointing small triangle
        // mod is a word, but it groups and spaces like a product.
        put(INFIX, "mod", 2, 2, TIMES, "B", 0);                        // mod
        // Of the division signs, only the slash is stretchy.
        put(INFIX, "/", 2, 2, DIVIDE, "SB", 0);                        // /
        put(INFIX, "\u00f7", 2, 2, DIVIDE, "B", 0);                    // division sign
        put(INFIX, "\u2298", 2, 2, DIVIDE, "B", 0);                    // circled division slash
        put(INFIX, "\u2218", 2, 2, COMPOSE, "B", 0);                   // ring operator

        // differentials, roots and angles
        put(PREFIX, "\u2202", 0, 1, DIFFERENTIAL, "", 0);              // partial differential
        put(PREFIX, "\u2207", 0, 1, DIFFERENTIAL, "", 0);              // nabla
        // Nabla followed by times or dot is an entry of its own, keyed by both characters, and is
        // separate from the single nabla.
        put(PREFIX, "\u2207\u00d7", 0, 1, DIFFERENTIAL, "", 0);        // nabla multiplication sign
        put(PREFIX, "\u2207\u22c5", 0, 1, DIFFERENTIAL, "", 0);        // nabla dot operator
        put(PREFIX, "\u2146", 0, 1, DIFFERENTIAL, "", 0);              // double-struck italic small d
        put(PREFIX, "\u2145", 0, 1, DIFFERENTIAL, "", 0);              // double-struck italic capital d
        // The radical is a stretchy prefix operator, and FontMapper draws it with lines.
        put(PREFIX, "\u221a", 0, 1, DIFFERENTIAL, "S", 0);             // square root
        // Angles get no space on either side, unlike the differentials above.
        put(PREFIX, "\u2220", 0, 0, DIFFERENTIAL, "", 0);              // angle
        put(PREFIX, "\u2221", 0, 0, DIFFERENTIAL, "", 0);              // measured angle
        put(PREFIX, "\u2222", 0, 0, DIFFERENTIAL, "", 0);              // spherical angle

        // function application
        put(INFIX, "\u2061", 0, 0, APPLY, "", 0);                      // function application

        // postfix operators
        put(POSTFIX, "!", 1, 0, POSTFIX_OP, "", 0);                    // !
        // Postfix operators get one tenth of an em before and none after. Repeated primes are
        // keyed apart from the single double and triple prime characters, so both spellings are
        // found.
        put(POSTFIX, "\u2032", 1, 0, POSTFIX_OP, "", 0);               // prime
        put(POSTFIX, "\u2033", 1, 0, POSTFIX_OP, "", 0);               // double prime
        put(POSTFIX, "\u2034", 1, 0, POSTFIX_OP, "", 0);               // triple prime
        put(POSTFIX, "\u2032\u2032", 1, 0, POSTFIX_OP, "", 0);         // prime prime
        put(POSTFIX, "\u2032\u2032\u2032", 1, 0, POSTFIX_OP, "", 0);   // prime prime prime

        // accents
        put(POSTFIX, "\u00af", 0, 0, POSTFIX_OP, "SA", 0);             // macron
        // Accents are postfix with no space, and S lets them stretch over their base.
        put(POSTFIX, "_", 0, 0, POSTFIX_OP, "SA", 0);                  // _
        put(POSTFIX, "\u0332", 0, 0, POSTFIX_OP, "SA", 0);             // combining low line
        put(POSTFIX, "\u02dc", 0, 0, POSTFIX_OP, "SA", 0);             // small tilde
        put(POSTFIX, "~", 0, 0, POSTFIX_OP, "SA", 0);                  // ~
        put(POSTFIX, "^", 0, 0, POSTFIX_OP, "SA", 0);                  // ^
        put(POSTFIX, "\u0302", 0, 0, POSTFIX_OP, "SA", 0);             // combining circumflex accent
        put(POSTFIX, "\u2713", 0, 0, POSTFIX_OP, "SA", 0);             // check mark
        put(POSTFIX, "\ue1c0", 0, 0, POSTFIX_OP, "SA", 0);             // vector accent
        put(POSTFIX, "\ufe37", 0, 0, POSTFIX_OP, "SA", 0);             // presentation form for vertical left curly bracket
        put(POSTFIX, "\ufe38", 0, 0, POSTFIX_OP, "SA", 0);             // presentation form for vertical right curly bracket
        put(POSTFIX, "\u23b4", 0, 0, POSTFIX_OP, "SA", 0);             // top square bracket
        put(POSTFIX, "\u23b5", 0, 0, POSTFIX_OP, "SA", 0);             // bottom square bracket
        put(POSTFIX, "\uf000", 0, 0, POSTFIX_OP, "SA", 0);             // bottom square bracket
        put(POSTFIX, "\uf001", 0, 0, POSTFIX_OP, "SA", 0);             // top square bracket
        // These two have only A, so they keep their size instead of stretching.
        put(POSTFIX, "\u02d9", 0, 0, POSTFIX_OP, "A", 0);              // dot above
        put(POSTFIX, "\u00a8", 0, 0, POSTFIX_OP, "A", 0);              // diaeresis
    }

    /**
     * Adds one form of an operator. props has a letter for each property that is set:
     * S stretchy, L large, M movable limits, A accent, B binary operation, ( left fence,
     * ) right fence.
     */
    private static void put(String form, String operator, int lspace, int rspace,
                            int precedence, String props, int fencetype) {
        // Each flag is true only if its letter is in props. Letters other than S, L, M, A, B and
        // the two parentheses are ignored, and an empty props leaves every flag false.
        OperatorProperty op = new OperatorProperty();
        op.lspace = lspace;
        op.rspace = rspace;
        op.precedence = precedence;
        op.fencetype = fencetype;
        op.stretchy = props.indexOf('S') >= 0;
        op.large = props.indexOf('L') >= 0;
        op.movescripts = props.indexOf('M') >= 0;
        op.accent = props.indexOf('A') >= 0;
        op.binaryop = props.indexOf('B') >= 0;
        op.lfence = props.indexOf('(') >= 0;
        op.rfence = props.indexOf(')') >= 0;
        // A second put with the same key replaces the first entry.
        dictionary.put(form + operator, op);
    }

    /**
     * The properties of an operator in the form its key names. Where the dictionary lacks
     * that form, another form of the operator is taken, infix first, then postfix, then
     * prefix; an operator that is not in the dictionary gets the default properties. The
     * result is a copy that the caller may change.
     */
    public static OperatorProperty lookUp(String key) {
        // key must not be null, because Hashtable.get throws NullPointerException on null.
        OperatorProperty op = (OperatorProperty)dictionary.get(key);
        if (op == null) {
            String operator = key;
            // Strip one form marker. A key without a marker is an infix key that has already
            // missed, so the next get repeats that miss and the search goes on to postfix.
            if (key.startsWith(PREFIX))
                operator = key.substring(PREFIX.length());
            else if (key.startsWith(POSTFIX))
                operator = key.substring(POSTFIX.length());
            // The fallback order is infix, postfix, prefix, whatever form was asked for. "_pre_|"
            // gets the infix entry of the bar, and "_pre_!" gets the postfix entry of !.
            op = (OperatorProperty)dictionary.get(operator);
            if (op == null)
                op = (OperatorProperty)dictionary.get(POSTFIX + operator);
            if (op == null)
                op = (OperatorProperty)dictionary.get(PREFIX + operator);
            // The default for an unknown operator is never stored, so unknown keys do not grow the
            // table.
            if (op == null)
                op = new OperatorProperty();
        }
        return op.copy();
    }

    /**
     * The properties stored under exactly this key, or null.
     */
    public static OperatorProperty simpleLookUp(String key) {
        // Only the exact key is tried, with no fallback. simpleLookUp("_pre_|") is null even
        // though lookUp finds the infix bar.
        OperatorProperty op = (OperatorProperty)dictionary.get(key);
        if (op == null)
            return null;
        return op.copy();
    }

    /**
     * The infix properties of a one-character operator, or null.
     */
    public static OperatorProperty simpleLookUp(char c) {
        // This always uses the infix key, because the character is passed bare. simpleLookUp('(')
        // is null, since ( is stored only as "_pre_(", while simpleLookUp('+') finds infix plus.
        return simpleLookUp(String.valueOf(c));
    }

    /**
     * The number of forms the operator has, with one of them (infix before prefix before
     * postfix), or null if the operator is not in the dictionary.
     */
    public static OperatorFormInfo formLookUp(String operator) {
        // form is 1 for infix, 2 for prefix and 3 for postfix.
        int nforms = 0;
        int form = 0;
        OperatorProperty op = null;
        OperatorProperty p;
        // The forms are tested postfix, prefix, then infix, and each hit overwrites form and op,
        // so the last hit wins: infix over prefix over postfix. "+" gives nforms 2 and form 1, "("
        // gives 1 and 2, and "!" gives 1 and 3.
        if ((p = (OperatorProperty)dictionary.get(POSTFIX + operator)) != null) {
            nforms++;
            form = 3;
            op = p;
        }
        if ((p = (OperatorProperty)dictionary.get(PREFIX + operator)) != null) {
            nforms++;
            form = 2;
            op = p;
        }
        if ((p = (OperatorProperty)dictionary.get(operator)) != null) {
            nforms++;
            form = 1;
            op = p;
        }
        if (nforms == 0)
            return null;
        // op is always set when nforms is above 0.
        return new OperatorFormInfo(nforms, form, op.copy());
    }

    /**
     * True if the dictionary has more than one form of the operator.
     */
    public static boolean isMultiForm(String operator) {
        OperatorFormInfo info = formLookUp(operator);
        // This is true for + and -, which have infix and prefix forms, and false for ( and the
        // bar, which have one form each.
        return info != null && info.nforms > 1;
    }

    /**
     * True if the dictionary has the operator in any form.
     */
    public static boolean isOperator(String operator) {
        return formLookUp(operator) != null;
    }
}
