package welmefen.parser.mathml;

import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;

/**
 * This is an abstract class that enables management of rules
 * involved in the conversion process. It is extended by
 * {@link PrimaryRuleSet} and {@link FunctionRuleSet}, which in turn
 * provide a library of methods corresponding to the primary presentation
 * markup expressions (i.e., <code>fraction</code>, <code>abs</code>,
 * <code>log</code>, <code>vector</code>, <code>limit</code>,
 * <code>matrix</code>, etc.)
 * <p>
 * The class also maintains some frequently required utility methods
 * for the convenience of the child classes.
 */
public abstract class P2CRuleSet implements AttributeConstants,
                                            MathMLConstants,
                                            P2CRuleConstants {
   /**
    * Finds the left-most terminal (i.e., leaf node) in a markup fragment
    * subtree.
    * @param box the root of the markup tree.
    * @return the left-most leaf Box
    */
   protected static Box findLeftMostTerminal(Box box) {
      // getChild(0) descends to the left-most child until a box with no children is reached.
      while(box.getNumChildren() > 0)
         box = box.getChild(0);
      return box;
   }

   /**
    * Finds the right-most terminal (i.e., leaf node) in a markup
    * fragment subtree.
    * @param box the root of the markup tree.
    * @return the right-most leaf Box
    */
   protected static Box findRightMostTerminal(Box box) {
      // children may be null here, so it is checked before size is read.
      while(box.children != null
      && box.children.size() > 0)
         box = (Box)box.children.lastElement();
      return box;
   }

   /**
    * Removes nested mrow wrappers that each contain a single mrow.
    * @param box the original mrow element
    * @return the innermost mrow of the nested chain, or the box itself.
    */
   protected static Box removeNestedMRows(Box box) {
      // Unwraps only a chain of single-child mrows, e.g. mrow(mrow(mrow(x))) returns the innermost
      // mrow, not x.
      if(!(box instanceof MRow))
         return box;
      else if(box.getNumChildren() != 1)
         return box;
      else if(box.getChild(0) instanceof MRow)
         return removeNestedMRows(box.getChild(0));
      else
         return box;
   }

   /**
    * Make apply element for content markup tree.
    */
   protected static ContentBox makeApplyBox(ContentBox box, Box ppeer) {
      // Attaches the apply to box and links both peers, so callers only add children.
      ContentBox applyBox = new ContentBox(box, APPLY, 0);
      box.addChild(applyBox);
      applyBox.ppeer = ppeer;
      ppeer.cpeer = applyBox;
      return applyBox;
   }

   /**
    * Internal error handler for the parsing process.
    * @param errorMessage the message of the error.
    * @param errorElement the markup element that caused the error.
    */
   public static void convertError(String errorMessage, Box errorElement)
      throws P2CConverterException
   {
      // Always throws; it never returns normally.
      throw new P2CConverterException(errorMessage, errorElement);
   }
}
