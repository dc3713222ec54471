package welmefen.parser.mathml;

import welmefen.app.Equation;
import welmefen.constants.TNormalizationException;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.Normalizer;

/**
 * This class is the controller class responsible for the
 * presentation-to-content markup conversion.  Its main method is
 * to create the <em>content</em> markup tree corresponding to a
 * <em>presentation</em> markup tree.
 * <p>
 * This class manages the actual conversion process (via the
 * <code>processExpression</code> method), which calls upon the
 * rule sets {@link FunctionRuleSet} and {@link PrimaryRuleSet} to process
 * function applications and other expressions, respectively.
 */
public class P2CConverter implements P2CRuleConstants {
   /**
    * Validates the presentation markup and generates the content markup.
    * @param theEquation the Equation object to validate the syntax of.
    * @exception TNormalizationException if the markup cannot be normalized.
    * @exception P2CConverterException if the markup cannot be converted.
    */
   public static void validateSyntax(Equation theEquation)
      throws TNormalizationException, P2CConverterException
   {
      // do layout to make sure everything's found
      theEquation.root.layout();
      // normalize the presentation markup
      Normalizer.normalize(theEquation.root);
      // generate content markup
      convert(theEquation.root, theEquation.markupRoot);
   }

   /**
    * Converts input presentation markup into output content markup.
    * @param in the presentation markup root box.
    * @param out the root of the content markup to be generated.
    */
   public static void convert(Box in, ContentBox out)
      throws P2CConverterException
   {
      // first empty out the output box
      while(out.children.size() > 0)
         out.removeChild();

      // get a copy of the input box, just to be safe
      Box inCopy = in.getCopy();
      // remove any spacelike elements from input
      removeSpacelikeElement(inCopy);
      // process the markup expression
      processExpression(inCopy, out);
   }

   /**
    * Converts an expression tree from presentation to content markup.
    * This method is called recursively on each child of an expression
    * during the conversion process.
    * @param ppeer the source presentation markup tree fragment.
    * @param cpeer the target content markup tree fragment.
    */
   public static void processExpression(Box ppeer, ContentBox cpeer)
      throws P2CConverterException
   {
      // UNKNOWN_OP_TYPE is not FUNCTION_CONTEXT, so only the primary rules are tried.
      processExpression(ppeer, cpeer, UNKNOWN_OP_TYPE);
   }

   /**
    * Converts an expression tree from presentation to content markup.
    * @param ppeer the source presentation markup tree fragment.
    * @param cpeer the target content markup tree fragment.
    * @param context the context (function or operator) of the expression
    *        within which the invoking method is operating.
    */
   public static void processExpression(Box ppeer, ContentBox cpeer,
                                        int context)
      throws P2CConverterException
   {
      // Stays -1 until a rule set claims ppeer; each later stage runs only while it is still -1.
      int ruleMatch = -1;

      // skip whitespace (spacelike elements) if encountered
      if(ppeer.isSpaceLike()) return;

      // If this call is in function context, check the 
      // function rules first.
      if(context == FUNCTION_CONTEXT) {
         // Function rules take precedence in function context, so a scripted function such as
         // sin^2 becomes composition, not a power.
         ruleMatch = FunctionRuleSet.getRuleMatch(ppeer);
         if(ruleMatch != -1) {
            // The rule set writes its result directly into cpeer.
            FunctionRuleSet.applyRule(ruleMatch, ppeer, cpeer);
         }
      }

      // Now try the primary rules.
      if(ruleMatch == -1) {
         ruleMatch = PrimaryRuleSet.getRuleMatch(ppeer);
         if(ruleMatch != -1) {
            // A primary rule handles the whole subtree itself, so children are not visited again
            // below.
            PrimaryRuleSet.applyRule(ruleMatch, ppeer, cpeer);
         }
      }

      // if no match, descend into plain containers or report an error
      if(ruleMatch == -1) {
         // Matches the exact class name, so subclasses of Box other than MStyle, MTr and MTd are
         // not treated as plain containers.
         if(ppeer.getClass().getName().equals("welmefen.schema.Box")
         || ppeer instanceof MStyle
         || ppeer instanceof MTr
         || ppeer instanceof MTd) {
            //for plain box, mstyle, mtr or mtd elements, just invoke
            //processExpression on each child of the element.
            for(int i = 0; i < ppeer.getNumChildren(); ++i) {
               // Fences and commas are structure only and add no content nodes.
               Box child = ppeer.getChild(i);
               // skip whitespace, fences and separators
               if(child.isSpaceLike()
               || child.isLFence()
               || child.isRFence()
               || child.isAFence()
               || child.adata.equals(","))
                  continue;

               // Children lose the function context and are converted with UNKNOWN_OP_TYPE.
               processExpression(child, cpeer);
            }
         }
         else if(ppeer instanceof MTable)
            throw new P2CConverterException("Ambiguous matrix", ppeer);
         else
            throw new P2CConverterException("Malformed expression", ppeer);
      }
   }

   /**
    * Removes all the spacelike elements from the markup, as well as
    * text elements that are not condition keywords.
    * This is done as a preprocessing step before conversion.
    */
   public static void removeSpacelikeElement(Box ppeer) {
      // erase spacelike elements and non-keyword MText
      if(ppeer instanceof MText) {
         // Condition keywords are kept because later rules need them.
         if(!((MText) ppeer).isConditionKeyword())
            ppeer.getParent().removeChildAt(ppeer.getBoxID());
      }
      else if(ppeer.isSpaceLike())
         ppeer.getParent().removeChildAt(ppeer.getBoxID());

      // Walks from last to first because removeChildAt shifts later indices, and going backward
      // keeps the unvisited ones valid.
      for(int i = ppeer.getNumChildren()-1; i >= 0; --i) {
         Box child = ppeer.getChild(i);
         removeSpacelikeElement(child);
      }
   }
}
