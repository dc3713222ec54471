package welmefen.parser.mathml;

import java.util.Hashtable;
import java.util.Vector;

import welmefen.constants.EntityNames;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.schema.Normalizer;

/**
 * This class enumerates the primary rules for converting normalized
 * presentation markup into content markup.
 * <p>
 * The rules handled are:
 * <p>
 * <ul>
 *   <li><b>Absolute value.</b> A row |x|.
 *   <li><b>Identifier.</b> An mi (a function name or constant becomes its
 *       content element, anything else a ci), or a subscripted identifier.
 *   <li><b>Number.</b> An mn.
 *   <li><b>Fraction.</b> An mfrac.
 *   <li><b>Root.</b> An msqrt or mroot.
 *   <li><b>Power.</b> An msup or msubsup.
 *   <li><b>Function.</b> A row f &ApplyFunction; x, or a prefix operator
 *       followed by its operand.
 *   <li><b>Infix binary and repeating infix operations.</b> A row of
 *       operands separated by infix operators of one precedence.
 *   <li><b>Unary postfix operation.</b> A row x!.
 *   <li><b>Operator.</b> A lone mo.
 *   <li><b>Trigonometric power.</b> A row sin^2 &ApplyFunction; x (WebTeX
 *       puts the power on the &ApplyFunction;), which is the power of the
 *       function value.
 *   <li><b>Sums and products, integrals, limits and other embellished
 *       operators.</b> The operator with its limits under and over it (or
 *       as scripts), then its operand: i = a below gives a bound variable
 *       and a lower limit, another relation a bound variable and a
 *       condition. An integral ends with its differential.
 *   <li><b>Derivative.</b> d/dx f, df/dx (with &part; a partial one) and
 *       f'.
 *   <li><b>Matrix and vector.</b> A table, a one-column table being a
 *       vector.
 *   <li><b>Piecewise definition.</b> A left brace before a table whose
 *       second cells read "if" and a condition, or "otherwise".
 *   <li><b>Interval, set, vector and list.</b> A fenced comma-separated
 *       list: two items in parentheses or brackets are an interval, items
 *       in braces a set, more items in parentheses a vector and in
 *       brackets a list.
 *   <li><b>Transpose, mean, hatted identifier, selector and moment.</b>
 *       A^T, an overbar, a hat, a subscripted table and
 *       &langle;x^n&rangle;_a.
 *   <li><b>Logical construct.</b> &forall; x, P and &exists; x, P, with
 *       a relation after the quantifier as condition.
 *   <li><b>Lambda.</b> x &mapsto; f.
 *   <li><b>Factor of.</b> a &mid; b, as an infix operation.
 * </ul>
 * <p>
 * Rows that are only a pair of grouping parentheses or brackets around one
 * child, or that hold a single child, stand for that child.
 */
public class PrimaryRuleSet extends P2CRuleSet {

   // operator text -> content element code
   private static Hashtable opCodes = new Hashtable();
   // identifier text -> content element code
   private static Hashtable identCodes = new Hashtable();

   static {
      // the inverse of PeerConverter.makeEquiv, with the plain keyboard
      // spellings of the arithmetic operators
      addOp("=", EQ);
      addOp("&lt;", LT);
      addOp("&leq;", LEQ);
      addOp("&gt;", GT);
      addOp("&geq;", GEQ);
      addOp("&notin;", NOTIN);
      addOp("&nsubseteq;", NOTSUBSET);
      addOp("&nsubset;", NOTPRSUBSET);
      addOp("&in;", IN);
      addOp("&subseteq;", SUBSET);
      addOp("&subset;", PRSUBSET);
      addOp("&to;", TENDSTO);
      addOp("&div;", DIVIDE);
      addOp("/", DIVIDE);
      addOp("-", MINUS);
      addOp("&minus;", MINUS);
      addOp("mod", REM);
      addOp("+", PLUS);
      addOp("&InvisibleTimes;", TIMES);
      addOp("&times;", TIMES);
      addOp("*", TIMES);
      addOp("&sdot;", TIMES);
      addOp("&middot;", TIMES);
      addOp("&int;", INT);
      addOp("&sum;", SUM);
      addOp("&prod;", PRODUCT);
      addOp("lim", LIMIT);
      addOp("det", DETERMINANT);
      addOp("&neg;", NOT);
      addOp("&implies;", IMPLIES);
      addOp("&and;", AND);
      addOp("&or;", OR);
      addOp("xor", XOR);
      addOp("&setmn;", SETDIFF);
      addOp("&cup;", UNION);
      addOp("&cap;", INTERSECT);
      addOp("&neq;", NEQ);
      addOp("!", FACTORIAL);
      addOp("&forall;", FORALL);
      addOp("&exists;", EXISTS);
      addOp("&equiv;", EQUIVALENT);
      addOp("&approx;", APPROX);
      addOp("&mid;", FACTOROF);

      // function names shown as identifiers by PeerConverter.makeEquiv,
      // and exp
      short[] functions = { EXP, MAX, MIN, GCD, LN, LOG,
                            SIN, COS, TAN, SEC, COSEC, COTAN,
                            SINH, COSH, TANH, SECH, COSECH, COTANH,
                            ARCSIN, ARCCOS, ARCTAN, MEDIAN, MODE, ARG, LCM,
                            ARCSEC, ARCCSC, ARCCOT, ARCSINH, ARCCOSH, ARCTANH,
                            ARCSECH, ARCCSCH, ARCCOTH, DOMAIN, CODOMAIN, IMAGE };
      // Keys here are the element names from MathMLDictionary, such as "sin", so a spelling change
      // there changes what is recognized as a function. The addIdent calls below overwrite any
      // entry with the same text.
      for(int i = 0; i < functions.length; ++i)
         identCodes.put(MathMLDictionary.getElementName(functions[i]),
                        new Short(functions[i]));

      // constants; e, i and gamma stay identifiers, since they are as
      // often names of variables
      addIdent("&Zopf;", INTEGERS);
      addIdent("&Ropf;", REALS);
      addIdent("&Qopf;", RATIONALS);
      addIdent("&Nopf;", NATURALNUMBERS);
      addIdent("&Copf;", COMPLEXES);
      addIdent("&Popf;", PRIMES);
      addIdent("NaN", NOTANUMBER);
      addIdent("true", TRUE);
      addIdent("false", FALSE);
      addIdent("&empty;", EMPTYSET);
      addIdent("&infin;", INFINITY);
   }

   /**
    * Keys are stored decoded, so they compare against the characters that opLookupString returns.
    * Several spellings may map to one code, such as "-" and "&minus;" both giving MINUS.
    */
   private static void addOp(String text, short code) {
      opCodes.put(decode(text), new Short(code));
   }

   private static void addIdent(String text, short code) {
      identCodes.put(decode(text), new Short(code));
   }

   // turns a single entity reference into its character
   private static String decode(String text) {
      // Only text longer than two characters that starts with & counts as a reference. The first
      // and last characters are dropped, so the text must end in ';': "&lt;" looks up "lt".
      if(text.length() > 2 && text.charAt(0) == '&')
         return String.valueOf(EntityNames.get(text.substring(1, text.length()-1)));
      else
         return text;
   }

   /**
    * Applies a primary rule to a peer box and converts it to the
    * appropriate output markup tree fragment.
    * @param ruleNum the rule to apply
    * @param ppeer the presentation peer box.
    * @param cpeer the output markup tree peer box.
    * @exception P2CConverterException
    */
   public static void applyRule(int ruleNum, Box ppeer, ContentBox cpeer)
      throws P2CConverterException {
      // fenced lists are matched before unwrap strips their fences
      if(getListRuleMatch(ppeer) == ruleNum) {
         // (a, b) must be matched here, because unwrap would strip its parentheses and leave the
         // comma row a , b.
         processList(ruleNum, ppeer, cpeer);
         return;
      }
      // getRuleMatch matched the unwrapped box, so the rule works on it too.
      ppeer = unwrap(ppeer);
      // The list rules (interval, set, list) are reached only through processList above; given
      // here, they fall to the error.
      switch(ruleNum) {
         case ABS_RULE:                  processAbs(ppeer, cpeer);
                                         break;
         case IDENTIFIER_RULE:           processIdentifier(ppeer, cpeer);
                                         break;
         case NUMBER_RULE:               processNumber(ppeer, cpeer);
                                         break;
         case FRACTION_RULE:             processFraction(ppeer, cpeer);
                                         break;
         case ROOT_RULE:                 processRoot(ppeer, cpeer);
                                         break;
         case POWER_RULE:                processPower(ppeer, cpeer);
                                         break;
         case FUNCTION_RULE:             processFunction(ppeer, cpeer);
                                         break;
         case INFIX_BINARY_RULE:
         case REPEATING_INFIX_RULE:      processInfix(ppeer, cpeer);
                                         break;
         case UNARY_POSTFIX_RULE:        processPostfix(ppeer, cpeer);
                                         break;
         case OPERATOR_RULE:             processOperator(ppeer, cpeer);
                                         break;
         case TRIG_POWER_RULE:           processTrigPower(ppeer, cpeer);
                                         break;
         case SUMPRODUCT_RULE:
         case LIMIT_RULE:
         case INTEGRAL_RULE:
         case EMBELLISHED_OPERATOR_RULE: processBigOperator(ppeer, cpeer);
                                         break;
         case DERIVATIVE_RULE:           processDerivative(ppeer, cpeer);
                                         break;
         case VECTOR_RULE:
         case MATRIX_RULE:               processTable(ruleNum, ppeer, cpeer);
                                         break;
         case PIECEWISE_RULE:            processPiecewise(ppeer, cpeer);
                                         break;
         case TRANSPOSE_RULE:
         case MEAN_RULE:                 processScripted(ruleNum, ppeer, cpeer);
                                         break;
         case HATTED_RULE:               processHatted(ppeer, cpeer);
                                         break;
         case SELECTOR_RULE:             processSelector(ppeer, cpeer);
                                         break;
         case LOGIC_CONSTRUCT_RULE:      processLogic(ppeer, cpeer);
                                         break;
         case LAMBDA_RULE:               processLambda(ppeer, cpeer);
                                         break;
         case MOMENT_ABOUT_RULE:         processMoment(ppeer, cpeer);
                                         break;
         default:                        convertError("Malformed expression", ppeer);
      }
   }

   /**
    * Determines whether an expression matches any primary rule.
    * @param box the box in question.
    * @return the rule number of the matching rule, or -1.
    */
   public static int getRuleMatch(Box box) {
      // The order matters. Fenced lists go first, then constructs, so an msup such as f' or A^T
      // becomes a derivative or transpose before the plain power test below.
      int rule = getListRuleMatch(box);
      if(rule == INVALID_RULE)
         rule = getConstructRuleMatch(unwrap(box));
      if(rule != INVALID_RULE)
         return rule;
      box = unwrap(box);

      // Token and script boxes are tested last. An msub qualifies only with an identifier base,
      // and a power only when its base is not an operator, so sin^2 is left to the row rules.
      if(box instanceof MN)
         return NUMBER_RULE;
      else if(box instanceof MI)
         return IDENTIFIER_RULE;
      else if(box instanceof MO)
         return (getOperatorCode(box) != INVALID) ? OPERATOR_RULE : INVALID_RULE;
      else if(box instanceof MFrac)
         return FRACTION_RULE;
      else if(box instanceof MRoot)
         return ROOT_RULE;
      else if(box instanceof MSub)
         return (unwrap(box.getChild(0)) instanceof MI) ? IDENTIFIER_RULE : INVALID_RULE;
      // WebTeX's 2^x keeps only its superscript (see processPower)
      else if(box instanceof MSup || (box instanceof MSubsup
              && box.getNumChildren() == 2 && box.getChild(1).getBackPtr().getBoxID() == 2))
         return (unwrap(box.getChild(0)) instanceof MO) ? INVALID_RULE : POWER_RULE;
      else if(box instanceof MSubsup)
         return (unwrap(box.getChild(0)) instanceof MI) ? POWER_RULE : INVALID_RULE;
      else if(box instanceof MRow)
         return getRowRuleMatch(box);
      // Anything else, including an mtable that getTableRuleMatch refused, matches no rule.
      return INVALID_RULE;
   }

   /**
    * Determines the rule of a normalized row.
    */
   private static int getRowRuleMatch(Box row) {
      // A row of fewer than two children is never a row rule. A single child is already removed by
      // unwrap.
      int n = row.getNumChildren();
      if(n < 2)
         return INVALID_RULE;

      Box first = row.getChild(0);
      Box last = row.getChild(n-1);

      // Absolute value needs exactly three children: a | fence, the operand and a | fence.
      if(n == 3 && first.isLFence() && last.isRFence()
      && first.udata.equals("|") && last.udata.equals("|"))
         return ABS_RULE;

      if(n == 3 && isApplyFunction(row.getChild(1)))
         return isTrigPower(first) ? TRIG_POWER_RULE : FUNCTION_RULE;
      // getScriptedName returns null for rows that are not of WebTeX's form, and isTrigPower(null)
      // is false.
      if(isTrigPower(getScriptedName(row)))
         return TRIG_POWER_RULE;

      // integrals, sums, products and limits need their own rules
      if(first.isOperator() && first.getSemanticForm() == 2
      && getOperatorCode(first) != INVALID
      && getContentType(getOperatorCode(first)) != INT_OP
      && getOperatorCode(first) != LIMIT)
         return isTrigPower(first) ? TRIG_POWER_RULE : FUNCTION_RULE;

      // A two-child row ending in a postfix operator, for example x !, becomes a factorial.
      if(n == 2 && last.isOperator() && last.getSemanticForm() == 3
      && getOperatorType(last) == UNARY_POSTFIX_OP)
         return UNARY_POSTFIX_RULE;

      // operands at even places, known infix operators at odd places
      if(n % 2 == 0)
         return INVALID_RULE;
      // One binary operator anywhere makes the whole row INFIX_BINARY_RULE. For example, a - b + c
      // is binary, while a + b + c is repeating. Both rules go to processInfix.
      boolean repeating = true;
      for(int i = 0; i < n; ++i) {
         Box child = row.getChild(i);
         if(i % 2 == 0) {
            if(child.isOperator() || child.isLFence() || child.isRFence()
            || child.isAFence())
               return INVALID_RULE;
         }
         else {
            // An unknown or prefix operator at an odd place rejects the row.
            int opType = getOperatorType(child);
            if(opType == BINARY_INFIX_OP)
               repeating = false;
            else if(opType != REPEATING_INFIX_OP)
               return INVALID_RULE;
         }
      }
      return repeating ? REPEATING_INFIX_RULE : INFIX_BINARY_RULE;
   }

   /**
    * Determines the operator type of a box.
    * @param box the box in question.
    * @return NOT_AN_OP for anything but an mo, UNKNOWN_OP_TYPE for an
    *         unknown operator, or the class of the operator.
    */
   public static int getOperatorType(Box box) {
      if(!(box instanceof MO))
         return NOT_AN_OP;

      short code = getOperatorCode(box);
      if(code == INVALID)
         return UNKNOWN_OP_TYPE;
      // Factorial is checked before the content type, because getContentType lists it as a unary
      // operator and it would otherwise be taken as prefix.
      if(code == FACTORIAL)
         return UNARY_POSTFIX_OP;

      switch(getContentType(code)) {
         case NARY_REL:
         case NARY_OP:         return REPEATING_INFIX_OP;
         case BINARY_REL:
         case BINARY_OP:       return BINARY_INFIX_OP;
         case UNARY_OP:        return SIMPLE_PREFIX_OP;
         default:              return UNKNOWN_OP_TYPE;
      }
   }

   /**
    * Returns the content element code of an operator or function name
    * written in an mo, or INVALID.
    */
   private static short getOperatorCode(Box box) {
      // an embellished operator is known by its core operator
      String text = box.opLookupString().trim();
      // opCodes is consulted first, so text present in both tables resolves to the operator.
      Short code = (Short)opCodes.get(text);
      if(code == null)
         code = (Short)identCodes.get(text);
      return (code == null) ? INVALID : code.shortValue();
   }

   /**
    * Returns the content type that mathml.parseTag gives an element.
    */
   private static int getContentType(short code) {
      // A result of 0 means unknown, and getOperatorType maps it to UNKNOWN_OP_TYPE. addBounds
      // treats any type t with t / 2 == NARY_REL / 2 as a relation, so the numeric values of these
      // constants matter.
      switch(code) {
         case EQ: case LT: case LEQ: case GT: case GEQ:
         case IN: case SUBSET: case PRSUBSET:
            return NARY_REL;
         case NOTIN: case NOTSUBSET: case NOTPRSUBSET: case TENDSTO:
         case IMPLIES: case NEQ:
            return BINARY_REL;
         case DIV: case DIVIDE: case MINUS: case POWER: case REM:
         case SETDIFF: case QUOTIENT: case APPROX: case VECTORPRODUCT:
         case SCALARPRODUCT: case OUTERPRODUCT: case FACTOROF:
            return BINARY_OP;
         case PLUS: case TIMES: case MAX: case MIN: case GCD:
         case MEAN: case SDEV: case VAR: case MEDIAN: case MODE: case SELECT:
         case AND: case OR: case XOR: case UNION: case INTERSECT:
         case COMPOSE: case EQUIVALENT: case ARG: case LCM:
         case CARTESIANPRODUCT:
            return NARY_OP;
         case ROOT: case LOG: case LIMIT: case MOMENT:
            return EXCEP_OP;
         case INT: case SUM: case PRODUCT:
            return INT_OP;
         case DIFF: case PARTIALDIFF: case TOTALDIFF:
            return DIFF_OP;
         case INVERSE: case EXP: case FACTORIAL: case LN:
         case SIN: case COS: case TAN: case SEC: case COSEC: case COTAN:
         case SINH: case COSH: case TANH: case SECH: case COSECH: case COTANH:
         case ARCSIN: case ARCCOS: case ARCTAN:
         case DETERMINANT: case TRANSPOSE: case NOT:
         case ABS: case CONJUGATE: case IDENT: case FORALL: case EXISTS:
         case DIVERGENCE: case GRAD: case CURL: case LAPLACIAN: case CARD:
         case REAL: case IMAGINARY:
         case ARCSEC: case ARCCSC: case ARCCOT: case ARCSINH: case ARCCOSH:
         case ARCTANH: case ARCSECH: case ARCCSCH: case ARCCOTH:
         case CEILING: case FLOOR: case DOMAIN: case CODOMAIN: case IMAGE:
            return UNARY_OP;
         default:
            return 0;
      }
   }

   /**
    * Strips rows that hold a single child or a pair of grouping
    * parentheses or brackets around one child.
    */
   private static Box unwrap(Box box) {
      // The loop repeats, so ((x)) and nested single-child rows reduce all the way to x. Braces
      // are never stripped, which keeps {x} for the set and grouping checks.
      while(box instanceof MRow) {
         if(box.getNumChildren() == 1)
            box = box.getChild(0);
         else if(box.getNumChildren() == 3
              && box.getChild(0).isLFence()
              && box.getChild(2).isRFence()
              && ((box.getChild(0).udata.equals("(")
                   && box.getChild(2).udata.equals(")"))
                  || (box.getChild(0).udata.equals("[")
                   && box.getChild(2).udata.equals("]"))))
            box = box.getChild(1);
         else
            break;
      }
      return box;
   }

   private static boolean isApplyFunction(Box box) {
      // U+2061 is the ApplyFunction character.
      return box instanceof MO && box.udata.equals("\u2061");
   }

   /**
    * WebTeX writes sin^2 x as sin, the &ApplyFunction; with the power as
    * its script, x: returns the name with that power as one msup, or null.
    */
   private static Box getScriptedName(Box row) {
      // The row must have at least two children, because child 1 is read before the count is
      // checked.
      Box script = row.getChild(1);
      if(row.getNumChildren() != 3 || !(script instanceof MSubsup)
      || !isApplyFunction(script.getChild(0)))
         return null;
      MSup head = new MSup(row);
      head.addChild(row.getChild(0).getCopy());
      head.addChild(new MRow(head));
      head.addChild(script.getChild(script.getNumChildren()-1).getCopy());
      return head;
   }

   /**
    * True for a superscripted trigonometric function name whose power is
    * not a negative integer (those are inverses, see FunctionRuleSet).
    */
   private static boolean isTrigPower(Box head) {
      if(!(head instanceof MSup))
         return false;
      Box base = unwrap(head.getChild(0));
      if(!(base instanceof MI || base instanceof MO))
         return false;
      Short code = (Short)identCodes.get(base.udata.trim());
      if(code == null)
         return false;
      short c = code.shortValue();
      // This relies on SIN..ARCTAN and ARCSEC..ARCCOTH being contiguous code ranges, hyperbolic
      // ones included.
      if(!((c >= SIN && c <= ARCTAN) || (c >= ARCSEC && c <= ARCCOTH)))
         return false;
      try {
         return FunctionRuleSet.getPower(head) >= 0;
      }
      catch(NumberFormatException e) {
         // A power that is not a number, such as sin^n, still counts as a trigonometric power.
         return true;
      }
   }

   /**
    * Adds an empty content element such as plus or sin to a box.
    */
   private static ContentBox addElement(ContentBox box, short code, Box ppeer) {
      // This links the presentation and content boxes both ways, so ppeer must not be null.
      ContentBox op = new ContentBox(box, code, getContentType(code));
      op.ppeer = ppeer;
      ppeer.cpeer = op;
      box.addChild(op);
      return op;
   }

   /**
    * Adds a token element (ci or cn) holding the data of a box.
    */
   private static ContentBox addToken(ContentBox box, short code, Box ppeer) {
      // The token copies the box's adata as its data, and its content type is 0.
      ContentBox token = new ContentBox(box, code, 0);
      token.ppeer = ppeer;
      ppeer.cpeer = token;
      token.empty = false;
      token.addData(ppeer.adata);
      box.addChild(token);
      return token;
   }

   /**
    * Processes |x|.
    */
   private static void processAbs(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox applyBox = makeApplyBox(box, ppeer);
      applyBox.addChild(new ContentBox(applyBox, ABS, UNARY_OP));
      P2CConverter.processExpression(ppeer.getChild(1), applyBox);
   }

   /**
    * Processes an identifier: a function name or constant becomes its
    * content element, a subscripted identifier a ci holding the msub, and
    * any other mi a ci.
    */
   private static void processIdentifier(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // Reached from processPower for a_n: base and subscript are copied into an msub held by the
      // ci, so a_n stays one identifier.
      if(ppeer instanceof MSubsup) {
         ContentBox ci = new ContentBox(box, CI, 0);
         ppeer.cpeer = ci;
         ci.ppeer = ppeer;
         ci.empty = false;

         MSub msub = new MSub(ci);
         msub.addChild(ppeer.getChild(0).getCopy());
         msub.addChild(ppeer.getChild(1).getCopy());
         ci.addChild(msub);
         box.addChild(ci);
         return;
      }

      Short code = (Short)identCodes.get(ppeer.udata.trim());
      if(code != null)
         addElement(box, code.shortValue(), ppeer);
      else if(ppeer.udata.trim().length() == 0)
         convertError("Malformed expression", ppeer);
      // pi becomes the identifier pi, which the evaluator reads
      else if(ppeer.udata.trim().equals("\u03c0")) {
         ContentBox ci = addToken(box, CI, ppeer);
         ci.setAData("pi");
         ci.setUData("pi");
      }
      else
         addToken(box, CI, ppeer);
   }

   /**
    * Processes a number.
    */
   private static void processNumber(Box ppeer, ContentBox box)
      throws P2CConverterException {
      if(ppeer.udata.trim().length() == 0)
         convertError("Malformed expression", ppeer);
      addToken(box, CN, ppeer);
   }

   /**
    * Processes a lone operator.
    */
   private static void processOperator(Box ppeer, ContentBox box)
      throws P2CConverterException {
      addElement(box, getOperatorCode(ppeer), ppeer);
   }

   /**
    * Processes a fraction as a division.
    */
   private static void processFraction(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // A fraction needs both numerator and denominator.
      if(ppeer.getNumChildren() < 2)
         convertError("Malformed expression", ppeer);
      ContentBox applyBox = makeApplyBox(box, ppeer);
      applyBox.addChild(new ContentBox(applyBox, DIVIDE, BINARY_OP));
      P2CConverter.processExpression(ppeer.getChild(0), applyBox);
      P2CConverter.processExpression(ppeer.getChild(1), applyBox);
   }

   /**
    * Processes a square root, or a root with its index as degree.
    */
   private static void processRoot(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox applyBox = makeApplyBox(box, ppeer);
      applyBox.addChild(new ContentBox(applyBox, ROOT, EXCEP_OP));

      // msqrt keeps an empty box after its radicand
      if(!(ppeer instanceof MSqrt)) {
         ContentBox degree = new ContentBox(applyBox, DEGREE, 0);
         degree.empty = false;
         applyBox.addChild(degree);
         P2CConverter.processExpression(ppeer.getChild(1), degree);
      }
      // The radicand is added after any degree, the order content MathML expects for root.
      P2CConverter.processExpression(ppeer.getChild(0), applyBox);
   }

   /**
    * Processes base^power, or base_sub^power with base_sub as identifier.
    */
   private static void processPower(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // WebTeX writes x^2 and a_n as an msubsup with an empty row in the
      // unused script place, which P2CConverter.removeSpacelikeElement drops;
      // the place of the script left is that of the box it was copied from.
      int n = ppeer.getNumChildren();
      // With two children whose remaining script came from place 1 (the subscript), this is a_n,
      // an identifier and not a power.
      if(n == 2 && ppeer.getChild(1).getBackPtr().getBoxID() == 1) {
         processIdentifier(ppeer, box);
         return;
      }
      ContentBox applyBox = makeApplyBox(box, ppeer);
      applyBox.addChild(new ContentBox(applyBox, POWER, BINARY_OP));

      // after layout an msup holds an empty box in the subscript place
      if(ppeer instanceof MSup || n == 2)
         P2CConverter.processExpression(ppeer.getChild(0), applyBox);
      else {
         // For x_1^2 the base and subscript become the identifier x_1, which is then raised to the
         // power.
         ContentBox ci = new ContentBox(applyBox, CI, 0);
         ci.empty = false;

         MSub msub = new MSub(ci);
         msub.addChild(ppeer.getChild(0).getCopy());
         msub.addChild(ppeer.getChild(1).getCopy());
         ci.addChild(msub);
         applyBox.addChild(ci);
      }
      // The exponent is always the last child, whatever the script form.
      P2CConverter.processExpression(ppeer.getChild(n-1), applyBox);
   }

   /**
    * Processes f &ApplyFunction; x, or a prefix operator followed by its
    * operand.
    */
   private static void processFunction(Box ppeer, ContentBox box)
      throws P2CConverterException {
      if(ppeer.getNumChildren() == 3 && isApplyFunction(ppeer.getChild(1))) {
         ContentBox applyBox = makeApplyBox(box, ppeer);
         processFunctionHead(ppeer.getChild(0), applyBox);
         processArguments(ppeer.getChild(2), applyBox);
      }
      else
         processPrefix(ppeer, 0, box);
   }

   /**
    * Processes the prefix operators of a row from child start on, each one
    * applied to the rest of the row.
    */
   private static void processPrefix(Box row, int start, ContentBox box)
      throws P2CConverterException {
      // Chains nest: for ¬ ¬ p the result is apply(not, apply(not, p)). The outer apply is linked
      // to the whole row and inner ones to their operator. The row must end in exactly one operand
      // after the chain.
      Box op = row.getChild(start);
      ContentBox applyBox = makeApplyBox(box, (start == 0) ? row : op);
      processFunctionHead(op, applyBox);

      if(start + 2 == row.getNumChildren())
         processArguments(row.getChild(start+1), applyBox);
      else if(row.getChild(start+1).isOperator()
           && row.getChild(start+1).getSemanticForm() == 2)
         processPrefix(row, start+1, applyBox);
      else
         convertError("Malformed expression", row);
   }

   /**
    * Processes the head of a function application: log with a subscript
    * becomes log with a logbase, anything else goes through the function
    * rules.
    */
   private static void processFunctionHead(Box head, ContentBox applyBox)
      throws P2CConverterException {
      // For log_b x, log and then a logbase holding b are added before the argument.
      if(head instanceof MSub) {
         Box base = unwrap(head.getChild(0));
         if((base instanceof MI || base instanceof MO)
         && base.udata.trim().equals("log")) {
            addElement(applyBox, LOG, base);
            ContentBox logbase = new ContentBox(applyBox, LOGBASE, 0);
            logbase.empty = false;
            applyBox.addChild(logbase);
            P2CConverter.processExpression(head.getChild(1), logbase);
            return;
         }
      }
      P2CConverter.processExpression(head, applyBox, FUNCTION_CONTEXT);
   }

   /**
    * Processes the arguments of a function: a comma-separated list inside
    * the parentheses gives one argument per item.
    */
   private static void processArguments(Box arg, ContentBox applyBox)
      throws P2CConverterException {
      Vector items = getCommaItems(unwrap(arg));
      for(int i = 0; i < items.size(); ++i)
         P2CConverter.processExpression((Box)items.elementAt(i), applyBox);
   }

   /**
    * Returns the items of a comma-separated row, or the box itself as the
    * one item.
    */
   private static Vector getCommaItems(Box row) {
      // A list needs a comma at every odd place: a , b , c gives three items. A single non-comma
      // there makes the whole row one item, and a trailing comma in a , is dropped.
      boolean list = row instanceof MRow && row.getNumChildren() > 1;
      for(int i = 1; list && i < row.getNumChildren(); i += 2)
         if(!row.getChild(i).udata.equals(","))
            list = false;

      Vector items = new Vector();
      if(!list)
         items.addElement(row);
      for(int i = 0; list && i < row.getNumChildren(); i += 2)
         items.addElement(row.getChild(i));
      return items;
   }

   /**
    * Processes sin^n &ApplyFunction; x, or sin^n x with sin as prefix
    * operator, or WebTeX's form of it, as the n-th power of sin x.
    */
   private static void processTrigPower(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // head is either the row's own msup or the one built from WebTeX's form. Either way the base
      // is child 0 and the power child 2.
      Box head = (ppeer.getChild(0) instanceof MSup) ? ppeer.getChild(0) : getScriptedName(ppeer);
      ContentBox powerBox = makeApplyBox(box, ppeer);
      powerBox.addChild(new ContentBox(powerBox, POWER, BINARY_OP));

      ContentBox applyBox = makeApplyBox(powerBox, head);
      P2CConverter.processExpression(head.getChild(0), applyBox, FUNCTION_CONTEXT);
      processArguments(ppeer.getChild(ppeer.getNumChildren()-1), applyBox);

      // The power comes after the function application: power(apply(sin, x), 2).
      P2CConverter.processExpression(head.getChild(2), powerBox);
   }

   /**
    * Processes x!.
    */
   private static void processPostfix(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox applyBox = makeApplyBox(box, ppeer);
      addElement(applyBox, getOperatorCode(ppeer.getChild(1)), ppeer.getChild(1));
      P2CConverter.processExpression(ppeer.getChild(0), applyBox);
   }

   /**
    * Processes a row of operands and infix operators of one precedence.
    * The row is read from the left: a repeating operator (such as plus,
    * times or a relation) takes in further operands while it repeats, and
    * any other operator applies to the result so far and the next operand,
    * so a-b+c gives (a-b)+c.
    */
   private static void processInfix(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // The row must hold at least one operator, or result stays null and the linking below fails;
      // getRowRuleMatch only passes odd rows of three or more. For example, a + b + c - d gives
      // minus(plus(a, b, c), d), and a = b = c gives eq(a, b, c).
      ContentBox result = null;
      short resultCode = INVALID;

      for(int i = 1; i < ppeer.getNumChildren(); i += 2) {
         Box op = ppeer.getChild(i);
         short code = getOperatorCode(op);

         // Only the outermost apply is linked to the row and added to box. Each earlier one
         // becomes the first operand of the next.
         if(result == null
         || code != resultCode
         || getOperatorType(op) != REPEATING_INFIX_OP) {
            ContentBox applyBox = new ContentBox(box, APPLY, 0);
            addElement(applyBox, code, op);
            if(result == null)
               P2CConverter.processExpression(ppeer.getChild(0), applyBox);
            else
               applyBox.addChild(result);
            result = applyBox;
            resultCode = code;
         }
         P2CConverter.processExpression(ppeer.getChild(i+1), result);
      }

      result.ppeer = ppeer;
      ppeer.cpeer = result;
      box.addChild(result);
   }

   /**
    * Determines the rule of a fenced comma-separated list.
    */
   private static int getListRuleMatch(Box box) {
      Vector items = getFencedItems(box);
      if(items == null)
         return INVALID_RULE;
      // Nested rows are removed again so that children 0 and 2 are the fences.
      box = removeNestedMRows(box);
      String open = box.getChild(0).udata;
      String close = box.getChild(2).udata;
      // braces around one item group it, as they did before
      if(open.equals("{") && close.equals("}"))
         return (items.size() > 1) ? SET_RULE : INVALID_RULE;
      // Only ( and [ may open and only ) and ] may close, in any mix.
      if(!open.matches("[(\\[]") || !close.matches("[)\\]]"))
         return INVALID_RULE;
      // Two items are always an interval, so (a, b] and [a, b) both match. A vector or list needs
      // three or more.
      if(items.size() == 2)
         return INTERVAL_RULE;
      if(items.size() > 2 && open.equals("(") && close.equals(")"))
         return VECTOR_RULE;
      if(items.size() > 2 && open.equals("[") && close.equals("]"))
         return LIST_RULE;
      return INVALID_RULE;
   }

   /**
    * Returns the items of a row of a left fence, items separated by commas
    * and a right fence, or null.
    */
   private static Vector getFencedItems(Box row) {
      row = removeNestedMRows(row);
      if(!(row instanceof MRow) || row.getNumChildren() != 3
      || !row.getChild(0).isLFence() || !row.getChild(2).isRFence())
         return null;
      return getCommaItems(row.getChild(1));
   }

   /**
    * Determines the rule of a construct: a big operator or derivative
    * applied to its operand, a table, a piecewise definition, an accented
    * or scripted box, a quantified statement or a lambda.
    */
   private static int getConstructRuleMatch(Box box) {
      // A box with no children is rejected before child 0 is read.
      int n = box.getNumChildren();
      if(n == 0)
         return INVALID_RULE;
      if(box instanceof MTable)
         return getTableRuleMatch(box);
      // A fraction is a derivative only when both parts read d something, as in df/dx. d/dx f is a
      // row and is matched below.
      if(box instanceof MFrac)
         return (getDifferentiated(unwrap(box.getChild(0))) != null
                 && getDifferentiated(unwrap(box.getChild(1))) != null) ? DERIVATIVE_RULE : INVALID_RULE;
      Box base = unwrap(box.getChild(0));
      if(box instanceof MSup) {
         Box sup = unwrap(box.getChild(n-1));
         if(sup.udata.equals("\u2032"))
            return DERIVATIVE_RULE;
         // T over a table or a capital letter other than T (a power of the
         // variable T stays a power), t over a table
         if(sup instanceof MI
         && ((sup.udata.equals("T") && base instanceof MI && base.udata.matches("[A-SU-Z]"))
             || (sup.udata.matches("[Tt]") && base instanceof MTable)))
            return TRANSPOSE_RULE;
      }
      if(box instanceof MSub && base instanceof MTable)
         return SELECTOR_RULE;
      if(box instanceof MSub && getFencedItems(base) != null
      && base.getChild(0).udata.equals(decode("&langle;")))
         return MOMENT_ABOUT_RULE;
      // after layout an mover, like an msup, holds an empty box before its
      // last child
      if(box instanceof MOver && unwrap(box.getChild(n-1)) instanceof MO) {
         // U+00AF and U+203E are overbars, giving a mean. ^ and U+02C6 are hats.
         String accent = unwrap(box.getChild(n-1)).udata;
         if(accent.equals("\u00af") || accent.equals("\u203e"))
            return MEAN_RULE;
         if(accent.equals("^") || accent.equals("\u02c6"))
            return HATTED_RULE;
      }
      if(!(box instanceof MRow) || n < 2)
         return INVALID_RULE;

      Box first = unwrap(box.getChild(0));
      if(n == 2 && first.udata.equals("{") && first.isLFence()
      && Normalizer.isPiecewiseLike(box.getChild(1)))
         return PIECEWISE_RULE;
      // U+21A6 is the maps-to arrow.
      if(n == 3 && box.getChild(1).udata.equals("\u21a6"))
         return LAMBDA_RULE;
      // The comma is tested on adata here, not udata.
      if(n == 3 && box.getChild(1).adata.equals(",")
      && getQuantifier(unwrap(box.getChild(0))) != null)
         return LOGIC_CONSTRUCT_RULE;
      // d/dx f: the numerator is the bare d and the denominator d x. The function follows directly
      // or after an invisible times.
      if(first instanceof MFrac && isDifferential(unwrap(first.getChild(0)))
      && getDifferentiated(unwrap(first.getChild(1))) != null
      && (n == 2 || (n == 3 && isInvisibleTimes(box.getChild(1)))))
         return DERIVATIVE_RULE;

      short code = getOperatorCode(first);
      if(!first.isOperator() || code == INVALID)
         return INVALID_RULE;
      if(code == INT)
         return INTEGRAL_RULE;
      // webtex writes an apply function after lim, and puts the limits on it
      Box apply = (box.getChild(1) instanceof MSubsup) ? box.getChild(1).getChild(0) : box.getChild(1);
      if(n == 3 && code == LIMIT && isApplyFunction(apply))
         return LIMIT_RULE;
      if(n != 2)
         return INVALID_RULE;
      if(code == SUM || code == PRODUCT)
         return SUMPRODUCT_RULE;
      if(code == LIMIT)
         return LIMIT_RULE;
      // Other known operators count only with both scripts, as an munderover.
      return (first instanceof MUnderover) ? EMBELLISHED_OPERATOR_RULE : INVALID_RULE;
   }

   /**
    * A table of rows of equal length is a matrix, or a vector when it has
    * one column; a piecewise-like table stays ambiguous without its brace.
    */
   private static int getTableRuleMatch(Box table) {
      int rows = table.getNumChildren();
      // A table with no rows, or one that looks piecewise, is rejected. A brace before it is
      // matched as piecewise instead.
      if(rows == 0 || Normalizer.isPiecewiseLike(table))
         return INVALID_RULE;
      int cols = table.getChild(0).getNumChildren();
      for(int i = 0; i < rows; ++i)
         if(table.getChild(i).getNumChildren() != cols || cols == 0)
            return INVALID_RULE;
      // A 1×1 table counts as a matrix. A vector needs one column and more than one row.
      return (cols == 1 && rows > 1) ? VECTOR_RULE : MATRIX_RULE;
   }

   private static boolean isInvisibleTimes(Box box) {
      return box instanceof MO && box.udata.equals("\u2062");
   }

   /**
    * True for the differential d (the operator &DifferentialD; or the
    * letter d) and for &part;.
    */
   private static boolean isDifferential(Box box) {
      return (box instanceof MO || box instanceof MI)
          && (box.udata.equals("\u2146") || box.udata.equals("d")
              || box.udata.equals("\u2202"));
   }

   /**
    * Returns x of a row d x, or null.
    */
   private static Box getDifferentiated(Box row) {
      if(!(row instanceof MRow) || !isDifferential(row.getChild(0)))
         return null;
      int n = row.getNumChildren();
      return (n == 2 || (n == 3 && isInvisibleTimes(row.getChild(1)))) ? row.getChild(n-1) : null;
   }

   /**
    * Returns the row &forall; x (or &exists; x) that starts a quantified
    * statement, or null.
    */
   private static Box getQuantifier(Box row) {
      // A quantifier row has exactly two children, such as ∀ x.
      short code = (row.getNumChildren() == 2) ? getOperatorCode(row.getChild(0)) : INVALID;
      return (code == FORALL || code == EXISTS) ? row : null;
   }

   /**
    * Adds a qualifier or other container (bvar, lowlimit, condition,
    * piece, ...) to a box, holding the conversion of ppeer if given.
    */
   private static ContentBox addQualifier(ContentBox box, short code, Box ppeer)
      throws P2CConverterException {
      // The container is added to box before its contents are converted. A null ppeer leaves it
      // empty for the caller to fill, as with matrixrow.
      ContentBox qualifier = new ContentBox(box, code, 0);
      qualifier.empty = false;
      box.addChild(qualifier);
      if(ppeer != null)
         P2CConverter.processExpression(ppeer, qualifier);
      return qualifier;
   }

   /**
    * Processes the operand that ends a row, or reports it missing.
    */
   private static void processOperand(Box row, ContentBox applyBox)
      throws P2CConverterException {
      if(row.getNumChildren() < 2)
         convertError("Malformed expression", row);
      P2CConverter.processExpression(row.getChild(row.getNumChildren()-1), applyBox);
   }

   /**
    * Returns the lower and upper limit of an operator with scripts.
    */
   private static Box[] getLimits(Box op) {
      Box[] limits = new Box[2];
      int n = op.getNumChildren();
      // Index 0 is the lower limit and index 1 the upper. For msup and mover the upper limit is
      // the last child, because laid-out boxes hold an empty box before it.
      if(op instanceof MSub || op instanceof MUnder)
         limits[0] = op.getChild(1);
      else if(op instanceof MSup || op instanceof MOver)
         limits[1] = op.getChild(n-1);
      else if(op instanceof MSubsup || op instanceof MUnderover) {
         limits[0] = op.getChild(1);
         limits[1] = op.getChild(2);
      }
      return limits;
   }

   /**
    * Processes a sum, product, integral, limit or other embellished
    * operator and its operand. The script above is the upper limit. For an
    * integral the differential that ends it gives the bound variable and
    * the script below is the lower limit (or, alone, a condition such as a
    * domain); for the others the script below gives the bound variable, see
    * addBounds.
    */
   private static void processBigOperator(Box ppeer, ContentBox box)
      throws P2CConverterException {
      Box op = unwrap(ppeer.getChild(0));
      short code = getOperatorCode(op);
      Box x = (code == INT) ? removeDifferential(ppeer) : null;
      if(code == INT && (x == null || ppeer.getNumChildren() != 2))
         convertError("Malformed expression", ppeer);
      ContentBox applyBox = makeApplyBox(box, ppeer);
      addElement(applyBox, code, op);

      // webtex puts the limits of lim on the apply function after it
      Box[] limits = getLimits(unwrap(ppeer.getChild((ppeer.getNumChildren() == 3) ? 1 : 0)));
      if(x != null) {
         addQualifier(applyBox, BVAR, x);
         if(limits[0] != null)
            addQualifier(applyBox, (limits[1] == null) ? CONDITION : LOWLIMIT, limits[0]);
      }
      else if(limits[0] != null)
         addBounds(applyBox, unwrap(limits[0]));
      if(limits[1] != null)
         addQualifier(applyBox, UPLIMIT, limits[1]);
      processOperand(ppeer, applyBox);
   }

   /**
    * Adds the bound variable that a box names: for i = a the bound
    * variable i and the lower limit a, for another relation (such as
    * x &rarr; 0 or x &isin; S) its first operand and the relation as
    * condition, otherwise the box itself.
    */
   private static void addBounds(ContentBox applyBox, Box bound)
      throws P2CConverterException {
      // a binary or n-ary relation
      if(bound instanceof MRow && bound.getNumChildren() == 3
      && getContentType(getOperatorCode(bound.getChild(1))) / 2 == NARY_REL / 2) {
         addQualifier(applyBox, BVAR, bound.getChild(0));
         if(bound.getChild(1).udata.equals("="))
            addQualifier(applyBox, LOWLIMIT, bound.getChild(2));
         else
            addQualifier(applyBox, CONDITION, bound);
      }
      else
         addQualifier(applyBox, BVAR, bound);
   }

   /**
    * Removes the differential d x that ends a row, or the product that ends
    * it, together with the invisible times before it, and returns x, or
    * null.
    */
   private static Box removeDifferential(Box row) {
      int n = row.getNumChildren();
      Box last = row.getChild(n-1);
      Box x = getDifferentiated(unwrap(last));
      if(x != null)
         row.removeChildAt(n-1);
      else if(n > 3 && isDifferential(row.getChild(n-3))
           && isInvisibleTimes(row.getChild(n-2))) {
         x = last;
         for(int i = 0; i < 3; ++i)
            row.removeChildAt(n-1-i);
      }
      else if(last instanceof MRow && !last.getChild(0).isLFence())
         return removeDifferential(last);
      else
         return null;
      n = row.getNumChildren();
      if(n > 0 && isInvisibleTimes(row.getChild(n-1)))
         row.removeChildAt(n-1);
      return x;
   }

   /**
    * Processes d/dx f, df/dx and f' (with &part; a partial derivative; a
    * power of the variable, d/dx^2, gives the degree).
    */
   private static void processDerivative(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox applyBox = makeApplyBox(box, ppeer);
      // For f' the diff element is linked to the prime, and f is its operand.
      if(ppeer instanceof MSup) {
         addElement(applyBox, DIFF, ppeer.getChild(ppeer.getNumChildren()-1));
         P2CConverter.processExpression(ppeer.getChild(0), applyBox);
         return;
      }
      Box frac = (ppeer instanceof MFrac) ? ppeer : unwrap(ppeer.getChild(0));
      Box denominator = unwrap(frac.getChild(1));
      Box d = denominator.getChild(0);
      // A ∂ in the denominator gives partialdiff.
      addElement(applyBox, d.udata.equals("\u2202") ? PARTIALDIFF : DIFF, d);
      Box x = unwrap(getDifferentiated(denominator));
      // For d/dx^2 the bound variable is x, and 2 becomes a degree inside the bvar.
      ContentBox bvar = addQualifier(applyBox, BVAR, (x instanceof MSup) ? x.getChild(0) : x);
      if(x instanceof MSup)
         addQualifier(bvar, DEGREE, x.getChild(x.getNumChildren()-1));
      // df/dx takes the function from the numerator. d/dx f takes it from the end of the row.
      if(frac == ppeer)
         P2CConverter.processExpression(getDifferentiated(unwrap(frac.getChild(0))), applyBox);
      else
         processOperand(ppeer, applyBox);
   }

   /**
    * Processes a table as a matrix of matrix rows, or a one-column table
    * as a vector.
    */
   private static void processTable(int ruleNum, Box table, ContentBox box)
      throws P2CConverterException {
      // Vector entries go directly under vector. Each matrix row becomes its own matrixrow.
      ContentBox result = addElement(box, (ruleNum == VECTOR_RULE) ? VECTOR : MATRIX, table);
      for(int i = 0; i < table.getNumChildren(); ++i) {
         Box row = table.getChild(i);
         ContentBox target = (ruleNum == VECTOR_RULE) ? result : addQualifier(result, MATRIXROW, null);
         for(int j = 0; j < row.getNumChildren(); ++j)
            P2CConverter.processExpression(row.getChild(j), target);
      }
   }

   /**
    * Processes a left brace and a table whose rows hold a value and "if"
    * with a condition, or a value and "otherwise".
    */
   private static void processPiecewise(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox piecewise = addElement(box, PIECEWISE, ppeer);
      Box table = ppeer.getChild(1);
      for(int i = 0; i < table.getNumChildren(); ++i) {
         Box row = table.getChild(i);
         // The second cell holds a leading "if" or "otherwise" token followed by the condition. A
         // single nested row is unwrapped first.
         Box condition = removeNestedMRows(row.getChild(1));
         if(condition.getNumChildren() == 1 && condition.getChild(0) instanceof MRow)
            condition = condition.getChild(0);
         // Any first token not starting with "otherwise" is dropped as the "if" word.
         if(condition.getChild(0).adata.startsWith("otherwise"))
            addQualifier(piecewise, OTHERWISE, row.getChild(0));
         else {
            ContentBox piece = addQualifier(piecewise, PIECE, row.getChild(0));
            // This removes the token from the presentation tree itself. A condition with nothing
            // left after it is an error.
            condition.removeChildAt(0);
            if(condition.getNumChildren() == 0)
               convertError("Malformed expression", row);
            P2CConverter.processExpression(condition, piece);
         }
      }
   }

   /**
    * Processes a fenced list as an interval (its closure read from the
    * fences), a set, a vector or a list.
    */
   private static void processList(int ruleNum, Box ppeer, ContentBox box)
      throws P2CConverterException {
      Vector items = getFencedItems(ppeer);
      ppeer = removeNestedMRows(ppeer);
      short code = (ruleNum == INTERVAL_RULE) ? INTERVAL
                 : (ruleNum == SET_RULE) ? SET : (ruleNum == VECTOR_RULE) ? VECTOR : LIST;
      ContentBox list = addElement(box, code, ppeer);
      if(ruleNum == INTERVAL_RULE) {
         // ( opens the start and ) opens the end, so [a, b) gives closed-open.
         boolean openStart = ppeer.getChild(0).udata.equals("(");
         boolean openEnd = ppeer.getChild(ppeer.getNumChildren()-1).udata.equals(")");
         list.setAttributeByKey((short) 47, openStart ? (openEnd ? "open" : "open-closed")
                                                      : (openEnd ? "closed-open" : "closed"));
      }
      for(int i = 0; i < items.size(); ++i)
         P2CConverter.processExpression((Box)items.elementAt(i), list);
   }

   /**
    * Processes A^T as the transpose of A and an overbar as a mean.
    */
   private static void processScripted(int ruleNum, Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox applyBox = makeApplyBox(box, ppeer);
      Box op = ppeer.getChild(ppeer.getNumChildren()-1);
      addElement(applyBox, (ruleNum == MEAN_RULE) ? MEAN : TRANSPOSE, op);
      P2CConverter.processExpression(ppeer.getChild(0), applyBox);
   }

   /**
    * Processes a hatted identifier as a ci holding the presentation.
    */
   private static void processHatted(Box ppeer, ContentBox box) {
      ContentBox ci = addToken(box, CI, ppeer);
      // The copy is reparented to the ci, so it no longer points into the presentation tree.
      ci.addChild(ppeer.getCopy());
      ci.getChild(0).setParent(ci);
   }

   /**
    * Processes a subscripted table as the selection of its entry.
    */
   private static void processSelector(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox applyBox = makeApplyBox(box, ppeer);
      // Each comma item of the subscript is one index: A_{i, j} gives select(A, i, j).
      addElement(applyBox, SELECT, ppeer.getChild(1));
      P2CConverter.processExpression(ppeer.getChild(0), applyBox);
      processArguments(ppeer.getChild(1), applyBox);
   }

   /**
    * Processes &forall; x, P or &exists; x, P, the quantified box giving
    * the bound variable as in addBounds.
    */
   private static void processLogic(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // For ∀ x ∈ S, P the bound variable is x and x ∈ S is its condition.
      Box quantifier = getQuantifier(unwrap(ppeer.getChild(0)));
      ContentBox applyBox = makeApplyBox(box, ppeer);
      addElement(applyBox, getOperatorCode(quantifier.getChild(0)), quantifier.getChild(0));
      addBounds(applyBox, unwrap(quantifier.getChild(1)));
      processOperand(ppeer, applyBox);
   }

   /**
    * Processes &langle;x^n&rangle;_a as the n-th moment of x about a.
    */
   private static void processMoment(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox applyBox = makeApplyBox(box, ppeer);
      addElement(applyBox, MOMENT, ppeer.getChild(0));
      Vector items = getFencedItems(ppeer.getChild(0));
      // Only the first item's power gives the degree, but powers are stripped from every item.
      // ⟨x^3⟩_a gives moment, degree 3, momentabout a and x.
      Box x = unwrap((Box)items.elementAt(0));
      if(x instanceof MSup)
         addQualifier(applyBox, DEGREE, x.getChild(x.getNumChildren()-1));
      addQualifier(applyBox, MOMENTABOUT, ppeer.getChild(1));
      for(int i = 0; i < items.size(); ++i) {
         x = unwrap((Box)items.elementAt(i));
         P2CConverter.processExpression((x instanceof MSup) ? x.getChild(0) : x, applyBox);
      }
   }

   /**
    * Processes x &mapsto; f, or (x, y) &mapsto; f, as a lambda.
    */
   private static void processLambda(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox lambda = addElement(box, LAMBDA, ppeer);
      // unwrap strips the parentheses of (x, y), so each comma item becomes its own bvar.
      Vector vars = getCommaItems(unwrap(ppeer.getChild(0)));
      for(int i = 0; i < vars.size(); ++i)
         addQualifier(lambda, BVAR, (Box)vars.elementAt(i));
      processOperand(ppeer, lambda);
   }
}
