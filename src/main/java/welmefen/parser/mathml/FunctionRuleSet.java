package welmefen.parser.mathml;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;

/**
 * This class enumerates the rules for processing function application.
 * There are four rules associated with a function application.
 * <p>
 * The rules are:
 * <p>
 * <ul>
 *   <li><b>Power.</b> An expression of the form base^power or base_sub^power
 *       where power is an integer from 0 to 4.
 *   <li><b>Inverse.</b> An expression of the form base^-1 or base_sub^-1.
 *   <li><b>Inverse Power.</b> An expression of the form base^power where power
 *       is a negative integer from -2 to -4.
 *   <li><b>Symbolic Power.</b> Any other scripted expression that is not a
 *       plain subscript.
 * </ul>
 * <p>
 */
public class FunctionRuleSet extends P2CRuleSet {
   /**
    * Applies a function application processing rule to a peer box
    * and converts it to the appropriate output markup tree fragment.
    * @param ruleNum the rule to apply
    * @param ppeer the presentation peer box.
    * @param cpeer the output markup tree peer box.
    * @exception P2CConverterException
    */
   public static void applyRule(int ruleNum, Box ppeer, ContentBox cpeer)
      throws P2CConverterException {
      // Rule numbers come from getRuleMatch; any other value, including -1 for no match, is
      // ignored and adds nothing to cpeer.
      switch(ruleNum) {
         case FN_POWER_RULE:             processPower(ppeer, cpeer);
                                         break;
         case FN_INVERSE_RULE:           processInverse(ppeer, cpeer);
                                         break;
         case FN_INVERSEPOWER_RULE:      processInversePower(ppeer, cpeer);
                                         break;
         case FN_SYMBOLICPOWER_RULE:     processSymbolicPower(ppeer, cpeer);
                                         break;
         default:                        break;
      }
   }

   /**
    * Determines whether a function application form matches any rule.
    * @param box the box in question.
    * @return the rule number of the matching rule.
    */
   public static int getRuleMatch(Box box) throws P2CConverterException {
      // Stays -1 when no rule applies, which P2CConverter reads as "try the primary rules".
      int matchRuleNum = -1;

      // Order matters: the integer tests run before the symbolic test, because
      // isSymbolicFunctionPower also accepts every box the first three accept.
      if(isFunctionPower(box))
         matchRuleNum = FN_POWER_RULE;
      else if(isInverseFunction(box))
         matchRuleNum = FN_INVERSE_RULE;
      else if(isInverseFunctionPower(box))
         matchRuleNum = FN_INVERSEPOWER_RULE;
      else if(isSymbolicFunctionPower(box))
         matchRuleNum = FN_SYMBOLICPOWER_RULE;

      return matchRuleNum;
   }

   /**
    * Determines whether a function application form can be used
    * with the Power rule or not.
    * @param box the box in question.
    * @return true or false.
    */
   public static boolean isFunctionPower(Box box) {
      int power = 0;

      try {
         // getPower throws for any box that is not an MSubsup or whose exponent is not a signed
         // integer literal, so a false return covers both cases.
         power = getPower(box);
      }
      catch(NumberFormatException e) {
         return false;
      }

      // Accepts 0 through 4 only, so f^5 falls through to the symbolic rule.
      if(power >= 0 && power < 5) return true;
      else return false;
   }

   /**
    * Determines whether a function application form can be used
    * with the Inverse rule or not.
    * @param box the box in question.
    * @return true or false.
    */
   public static boolean isInverseFunction(Box box) {
      int power = 0;

      try {
         // Each matcher converts the exponent again, so one getRuleMatch call may run getPower up
         // to three times.
         power = getPower(box);
      }
      catch(NumberFormatException e) {
         return false;
      }

      if(power == -1) return true;
      else return false;
   }

   /**
    * Determines whether a function application form can be used
    * with the Inverse Power rule or not.
    * @param box the box in question.
    * @return true or false.
    */
   public static boolean isInverseFunctionPower(Box box) {
      int power = 0;

      try {
         power = getPower(box);
      }
      catch(NumberFormatException e) {
         return false;
      }

      // Accepts -2, -3 and -4; -1 is left to the inverse rule and -5 or lower to the symbolic
      // rule.
      if(power < -1 && power > -5) return true;
      return false;
   }

   /**
    * Determines whether a function application form can be used
    * with the Symbolic Power rule or not.
    * @param box the box in question.
    * @return true or false.
    */
   public static boolean isSymbolicFunctionPower(Box box) {
      // MSub is tested by exclusion, so any MSubsup box that is not an MSub matches, whatever its
      // exponent.
      if(box instanceof MSubsup
      && !(box instanceof MSub))
         return true;
      else
         return false;
   }

   /**
    * Processes an expression of the form base^power or base_sub^power.
    */
   private static void processPower(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // getRuleMatch has already confirmed 0..4, so the ignored exception cannot leave power at 0
      // here unless this is called directly.
      int power = 0;

      try {
         power = getPower(ppeer);
      }
      catch(NumberFormatException e) {
      }

      // A power of 2 or more becomes composition, e.g. f^3 gives apply(compose, f, f, f).
      if(power > 1) {
         ContentBox applyBox = makeApplyBox(box, ppeer);
         applyBox.addChild(new ContentBox(applyBox, COMPOSE, NARY_OP));

         // For a plain superscript the base is converted once per factor; for a
         // sub-and-superscript the base and subscript are kept together as one identifier.
         if(ppeer instanceof MSup)
            for(int i = 0; i < power; ++i)
               P2CConverter.processExpression(ppeer.getChild(0),
                                              applyBox, FUNCTION_CONTEXT);
         else {
            ContentBox ci = new ContentBox(box, CI, 0);

            // The cpeer link points at the template ci, not at the copies added below.
            ppeer.cpeer = ci;
            ci.ppeer = ppeer;
            ci.empty = false;

            MSub msub = new MSub(ci);
            // Only the base and subscript are copied; the exponent child is dropped because it is
            // expressed by the number of compose arguments.
            msub.addChild(ppeer.getChild(0).getCopy());
            msub.addChild(ppeer.getChild(1).getCopy());
            ci.addChild(msub);

            // Each argument is a separate copy, so the composed functions do not share one box.
            for(int i = 0; i < power; ++i)
               applyBox.addChild(ci.getCopy());
         }
      }
      else if(power == 1)
         P2CConverter.processExpression(ppeer.getChild(0), box, 1);
      else
         box.addChild(new ContentBox(box, IDENT, 0));
   }

   /**
    * Processes an expression of the form base^-1 or base_sub^-1.
    */
   private static void processInverse(Box ppeer, ContentBox box)
      throws P2CConverterException {
      // Turns f^-1 into apply(inverse, f), with the same MSup and sub-and-superscript split as
      // processPower.
      ContentBox applyBox = makeApplyBox(box, ppeer);
      applyBox.addChild(new ContentBox(applyBox, INVERSE, UNARY_OP));

      if(ppeer instanceof MSup)
         P2CConverter.processExpression(ppeer.getChild(0),
                                        applyBox, FUNCTION_CONTEXT);
      else {
         ContentBox ci = new ContentBox(box, CI, 0);

         ppeer.cpeer = ci;
         ci.ppeer = ppeer;
         ci.empty = false;

         MSub msub = new MSub(ci);
         msub.addChild(ppeer.getChild(0).getCopy());
         msub.addChild(ppeer.getChild(1).getCopy());
         ci.addChild(msub);

         applyBox.addChild(ci.getCopy());
      }
   }

   /**
    * Processes an expression of the form base^power where power is a
    * negative integer other than -1.
    */
   private static void processInversePower(Box ppeer, ContentBox box)
      throws P2CConverterException {
      int power = 0;

      try {
         power = getPower(ppeer);
      }
      catch(NumberFormatException e) {
      }

      // Built unattached first; it is later either copied into a compose wrapper or added to box
      // directly.
      ContentBox applyBox = new ContentBox(box, APPLY, 0);
      applyBox.addChild(new ContentBox(applyBox, INVERSE, UNARY_OP));

      if(ppeer instanceof MSup)
         P2CConverter.processExpression(ppeer.getChild(0), applyBox);
      else {
         // The parent is applyBox here, unlike processInverse, and no cpeer link is set on this
         // ci.
         ContentBox ci = new ContentBox(applyBox, CI, 0);

         ci.empty = false;

         MSub msub = new MSub(ci);
         msub.addChild(ppeer.getChild(0).getCopy());
         msub.addChild(ppeer.getChild(1).getCopy());
         ci.addChild(msub);

         applyBox.addChild(ci);
      }

      // For -2..-4 the inverse is repeated -power times, e.g. f^-3 gives apply(compose, f^-1,
      // f^-1, f^-1).
      if(power < -1) {
         Box wrapper = makeApplyBox(box, ppeer);
         wrapper.addChild(new ContentBox(wrapper, COMPOSE, NARY_OP));
         for(int i = 0; i < -power; ++i)
            wrapper.addChild(applyBox.getCopy());
      }
      else {
         // Reached only if power is -1 or was left at 0, when the single inverse is attached as
         // is.
         applyBox.ppeer = ppeer;
         ppeer.cpeer = applyBox;
         box.addChild(applyBox);
      }
   }

   /**
    * Processes a scripted expression whose power is not a small integer,
    * keeping it as a single identifier.
    */
   private static void processSymbolicPower(Box ppeer, ContentBox box)
      throws P2CConverterException {
      ContentBox ci = new ContentBox(box, CI, 0);
      ppeer.cpeer = ci;
      ci.ppeer = ppeer;
      ci.empty = false;
      Box scriptBox;

      // The copy keeps the script type, so the identifier looks like the input.
      if(ppeer instanceof MSup)
         scriptBox = new MSup(ci);
      else if(ppeer instanceof MSub)
         scriptBox = new MSub(ci);
      else
         scriptBox = new MSubsup(ci);

      // Reads three children; a two-child box would fail on getChild(2), but only MSubsup reaches
      // this rule through getRuleMatch.
      scriptBox.addChild(ppeer.getChild(0).getCopy());
      scriptBox.addChild(ppeer.getChild(1).getCopy());
      scriptBox.addChild(ppeer.getChild(2).getCopy());
      ci.addChild(scriptBox);
      box.addChild(ci);
   }

   /**
    * Helper method to compute the value of the power of a function.
    * A NumberFormatException thrown from this method tells the caller
    * that the function exponent was not computable.
    * @param box the scripted box.
    * @return the value of the power.
    */
   static int getPower(Box box) throws NumberFormatException {
      int power = 0;
      String powerStr = "";

      if(!(box instanceof MSubsup))
         throw new NumberFormatException();
      else {
         Box powerBox = box.getChild(2);
         // A scratch apply parent that lets the exponent be converted without touching the output
         // tree.
         ContentBox exponentBox = new ContentBox(box, APPLY, 0);
         try {
            // Converts a copy, so the conversion cannot change the input exponent box.
            P2CConverter.processExpression(powerBox.getCopy(), exponentBox);
         }
         catch(P2CConverterException p2ce) {
            throw new NumberFormatException();
         }

         // The exponent must convert to exactly one node, e.g. "2" or "-3"; anything larger is not
         // an integer power.
         if(exponentBox.getNumChildren() != 1)
            throw new NumberFormatException();

         Box compBox = exponentBox.getChild(0);

         if(compBox != null
         && compBox instanceof ContentBox
         && ((ContentBox)compBox).name.equals("cn"))
            powerStr = compBox.udata;
         else if(compBox != null
              && compBox instanceof ContentBox
              && ((ContentBox)compBox).name.equals("apply")
              && compBox.getNumChildren() == 2) {
            // A signed literal converts to apply(minus|plus, cn), e.g. -3 gives powerStr "-3".
            Box mb = compBox.getChild(0);

            // a unary minus negates the power, a unary plus leaves it as is
            if(mb instanceof ContentBox
            && ((ContentBox)mb).name.equals("minus"))
               powerStr += "-";
            else if(!(mb instanceof ContentBox
                   && ((ContentBox)mb).name.equals("plus")))
               throw new NumberFormatException();

            Box ib = compBox.getChild(1);
            if(ib != null
            && ib instanceof ContentBox
            && ((ContentBox)ib).name.equals("cn"))
               powerStr += ib.udata;
            else
               throw new NumberFormatException();
         }
         else
            throw new NumberFormatException();
      }

      // A cn holding a non-integer such as "2.5", or a value outside the int range, throws
      // NumberFormatException here, which callers treat as no integer power.
      power = Integer.parseInt(powerStr);
      return power;
   }
}
