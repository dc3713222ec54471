package welmefen.parser.mathml;

import java.util.Hashtable;

import welmefen.constants.EntityNames;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;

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
 *   <li><b>Trigonometric power.</b> A row sin^2 &ApplyFunction; x, which
 *       is the power of the function value.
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

   private static void addOp(String text, short code) {
      opCodes.put(decode(text), new Short(code));
   }

   private static void addIdent(String text, short code) {
      identCodes.put(decode(text), new Short(code));
   }

   // turns a single entity reference into its character
   private static String decode(String text) {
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
      // getRuleMatch matched the unwrapped box, so the rule works on it too.
      ppeer = unwrap(ppeer);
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
         default:                        convertError("Malformed expression", ppeer);
      }
   }

   /**
    * Determines whether an expression matches any primary rule.
    * @param box the box in question.
    * @return the rule number of the matching rule, or -1.
    */
   public static int getRuleMatch(Box box) {
      box = unwrap(box);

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
      else if(box instanceof MSup)
         return (unwrap(box.getChild(0)) instanceof MO) ? INVALID_RULE : POWER_RULE;
      else if(box instanceof MSubsup)
         return (unwrap(box.getChild(0)) instanceof MI) ? POWER_RULE : INVALID_RULE;
      else if(box instanceof MRow)
         return getRowRuleMatch(box);
      return INVALID_RULE;
   }

   /**
    * Determines the rule of a normalized row.
    */
   private static int getRowRuleMatch(Box row) {
      int n = row.getNumChildren();
      if(n < 2)
         return INVALID_RULE;

      Box first = row.getChild(0);
      Box last = row.getChild(n-1);

      if(n == 3 && first.isLFence() && last.isRFence()
      && first.udata.equals("|") && last.udata.equals("|"))
         return ABS_RULE;

      if(n == 3 && isApplyFunction(row.getChild(1)))
         return isTrigPower(first) ? TRIG_POWER_RULE : FUNCTION_RULE;

      // integrals, sums, products and limits need their own rules
      if(first.isOperator() && first.getSemanticForm() == 2
      && getOperatorCode(first) != INVALID
      && getContentType(getOperatorCode(first)) != INT_OP
      && getOperatorCode(first) != LIMIT)
         return isTrigPower(first) ? TRIG_POWER_RULE : FUNCTION_RULE;

      if(n == 2 && last.isOperator() && last.getSemanticForm() == 3
      && getOperatorType(last) == UNARY_POSTFIX_OP)
         return UNARY_POSTFIX_RULE;

      // operands at even places, known infix operators at odd places
      if(n % 2 == 0)
         return INVALID_RULE;
      boolean repeating = true;
      for(int i = 0; i < n; ++i) {
         Box child = row.getChild(i);
         if(i % 2 == 0) {
            if(child.isOperator() || child.isLFence() || child.isRFence()
            || child.isAFence())
               return INVALID_RULE;
         }
         else {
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
      Short code = (Short)opCodes.get(text);
      if(code == null)
         code = (Short)identCodes.get(text);
      return (code == null) ? INVALID : code.shortValue();
   }

   /**
    * Returns the content type that mathml.parseTag gives an element.
    */
   private static int getContentType(short code) {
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
      return box instanceof MO && box.udata.equals("\u2061");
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
      if(!((c >= SIN && c <= ARCTAN) || (c >= ARCSEC && c <= ARCCOTH)))
         return false;
      try {
         return FunctionRuleSet.getPower(head) >= 0;
      }
      catch(NumberFormatException e) {
         return true;
      }
   }

   /**
    * Adds an empty content element such as plus or sin to a box.
    */
   private static ContentBox addElement(ContentBox box, short code, Box ppeer) {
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
         ContentBox ci = new ContentBox(applyBox, CI, 0);
         ci.empty = false;

         MSub msub = new MSub(ci);
         msub.addChild(ppeer.getChild(0).getCopy());
         msub.addChild(ppeer.getChild(1).getCopy());
         ci.addChild(msub);
         applyBox.addChild(ci);
      }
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
      arg = unwrap(arg);
      boolean list = arg instanceof MRow && arg.getNumChildren() > 1;
      for(int i = 1; list && i < arg.getNumChildren(); i += 2)
         if(!arg.getChild(i).udata.equals(","))
            list = false;

      if(list)
         for(int i = 0; i < arg.getNumChildren(); i += 2)
            P2CConverter.processExpression(arg.getChild(i), applyBox);
      else
         P2CConverter.processExpression(arg, applyBox);
   }

   /**
    * Processes sin^n &ApplyFunction; x, or sin^n x with sin as prefix
    * operator, as the n-th power of sin x.
    */
   private static void processTrigPower(Box ppeer, ContentBox box)
      throws P2CConverterException {
      Box head = ppeer.getChild(0);
      ContentBox powerBox = makeApplyBox(box, ppeer);
      powerBox.addChild(new ContentBox(powerBox, POWER, BINARY_OP));

      ContentBox applyBox = makeApplyBox(powerBox, head);
      P2CConverter.processExpression(head.getChild(0), applyBox, FUNCTION_CONTEXT);
      processArguments(ppeer.getChild(ppeer.getNumChildren()-1), applyBox);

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
      ContentBox result = null;
      short resultCode = INVALID;

      for(int i = 1; i < ppeer.getNumChildren(); i += 2) {
         Box op = ppeer.getChild(i);
         short code = getOperatorCode(op);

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
}
