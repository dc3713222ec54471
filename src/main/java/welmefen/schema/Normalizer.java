package welmefen.schema;

import welmefen.action.SyntaxInfo;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorFormInfo;
import welmefen.constants.OperatorProperty;
import welmefen.constants.SemanticConstants;
import welmefen.constants.TNormalizationException;
import welmefen.parser.mathml.PrimaryRuleSet;
import welmefen.util.BoxUtilities;
import welmefen.util.IntSet;

//--------------------------------------------------------------
/**
*     Static class Normalizer

<p>	Takes a tree and makes it unambiguous.</p>
*/
public class Normalizer implements ActionConstants,
                                   AttributeConstants,
								   SemanticConstants
{
		//--------------------------------------------------------------
		private static boolean arePostfixOperatorSiblings(Box op, Box arg) {
			// op is the left neighbour and arg the right one, as setChildFormAndPrecedences passes
			// them.
			return isLeftOperand(op) && !isRightOperand(arg);
			}
	
		//--------------------------------------------------------------
		private static boolean arePrefixOperatorSiblings(Box op, Box arg) {
			// op is the left neighbour and arg the right one, as setChildFormAndPrecedences passes
			// them.
			return isRightOperand(arg) && !isLeftOperand(op);
			}
	
		//--------------------------------------------------------------
		/**
		*  Encapsulate the children into a single row if there are several
		*/
		private static void checkMRowEmbedding(Box aHandle) 
						throws TNormalizationException {
			// Style, cell, padded and phantom boxes end up with a single row child, which the
			// recursion normalizes as an MRow.
			int nch = aHandle.getNumChildren();
			if (nch > 1) {
				encapsulateChildrenIntoSubrow(aHandle,0,nch-1);
				}		
			}

		//--------------------------------------------------------------
		/**
		*  Check for missing operands (prefix, postfix and infix cases)
		*/
		private static void checkOperatorSyntax(Box node)
					throws TNormalizationException {
			// Each operator (type 1) needs operands (type 5) as its nearest non-space neighbours
			// on the sides its form requires. Form 0 or any other form is reported as
			// unrecognized. The recursion covers every child.
			int nch = node.getNumChildren();
			for (int i=0; i<nch; i++) {
				Box child = node.getChild(i);		  
				if (child.getSemanticType() == 1) {
					Box previous_nonspacelike = null;
					Box next_nonspacelike = null;
					for (int k=i-1; (previous_nonspacelike == null) && (k>=0); k--) {
						if (!node.getChild(k).isSpaceLike())
							previous_nonspacelike = node.getChild(k);
						}
					for (int k=i+1; (next_nonspacelike == null) && (k<nch); k++) {
						if (!node.getChild(k).isSpaceLike())
							next_nonspacelike = node.getChild(k);
						}
					switch (child.getSemanticForm()) {
						 case 2 : // prefix
							 if ((next_nonspacelike == null) || (next_nonspacelike.getSemanticType() != 5))
								 tNormalizeError("prefix operator seems to be missing its operand",child);
							 break;						 
						 case 3 : // postfix
							 if ((previous_nonspacelike == null) || (previous_nonspacelike.getSemanticType() != 5))
								 tNormalizeError("postfix operator seems to be missing its operand",child);
							 break;						 
						 case 1 : // infix
							 boolean missing_left = (previous_nonspacelike == null) || (previous_nonspacelike.getSemanticType() != 5);
							 boolean missing_right = (next_nonspacelike == null) || (next_nonspacelike.getSemanticType() != 5);
							 if (missing_left || missing_right) {
								 String missing_string = "an operand";
								 if (missing_left && !missing_right)
								 	 missing_string = "its left operand";
								 if (missing_right && !missing_left)
								 	 missing_string = "its right operand";
								 if (missing_right && missing_left)
								 	 missing_string = "both its operands";
								 tNormalizeError("infix operator seems to be missing "+missing_string,child);
							 	 }
							 break;						 
						default :
							 tNormalizeError("unrecognized operator",child);
							 break;						 
						}
					}
				checkOperatorSyntax(child);
				}
			}

		//--------------------------------------------------------------
		/**
		*  Pairs up ambiguous fences (such as absolute value bars) as left and right fences
		*/
		private static boolean disambiguateFences(Box aBox) {
			// Look for left fence
			int nchildren = aBox.getNumChildren();
			// Ambiguous fences (type 6) are paired by backtracking. Each try marks two
			// neighbouring ambiguous fences as left (2) and right (3) and recurses on the whole
			// row. If the rest cannot be paired, both go back to 6 and the right one becomes the
			// next left candidate. A row with no type-6 fence succeeds; an odd count ends in
			// false. Example, children | | a | |: 0 with 1 fails because nothing lies between
			// them, 1 with 3 encloses a, then 0 with 4 encloses that marked group, giving two
			// nested bars.
			int first_nonleft_position = 0;
			while (first_nonleft_position < nchildren) {
				if (aBox.getChild(first_nonleft_position).getSemanticType() == 6)
					break;
				first_nonleft_position++;
				}
			// If none, return success
			if (first_nonleft_position >= nchildren)
				return true;
			else {
				// Save position of left fence
				int left_fence_position = first_nonleft_position;
				int group_end = first_nonleft_position + 1;
				while (true) {
					// Look for next ambiguous fence
					first_nonleft_position = group_end; 
					while (first_nonleft_position < nchildren) {
						if (aBox.getChild(first_nonleft_position).getSemanticType() == 6)
							break;
						first_nonleft_position++;
						}
					// If there's no new fence		
					if (first_nonleft_position >= nchildren)
						return false;
					else {
						// If this pairs of fences contains a valid atom
						if (isValidAtom(aBox,left_fence_position+1,first_nonleft_position-1)) {
							// The marks must be set before recursing, because the recursive scan
							// only looks for fences still typed 6.
							aBox.getChild(left_fence_position).setSemanticType(2);
							aBox.getChild(first_nonleft_position).setSemanticType(3);
							// Pass buck and see if that's ok
							if (disambiguateFences(aBox))
								return true;
							}
						// Reset fences so they could be used again
						aBox.getChild(left_fence_position).setSemanticType(6);
						aBox.getChild(first_nonleft_position).setSemanticType(6);
						// Continue with the found fence as the new left fence
						left_fence_position = first_nonleft_position;
						group_end = first_nonleft_position + 1;
						}
					}
				}
			}

		//--------------------------------------------------------------
		/**
		*  Wraps children childnum1 to childnum2 into a new operand row
		*/	
		private static void encapsulateChildrenIntoSubrow(Box node,
														                 int childnum1, 
														                 int childnum2) {
			// Children childnum1..childnum2 inclusive become one new MRow typed as operand (5),
			// and the row shrinks by childnum2-childnum1. Example: wrapping 2..4 of five children
			// leaves three, with the new row at index 2.
			Box subrow = new MRow(node);
			// The new row takes the backPtr of the last wrapped child.
			subrow.backPtr = node.getChild(childnum2).backPtr;
			boolean allFontsAreReverseVideo = true;
			for (int i=childnum1; i<=childnum2; i++) {
				// The removal is always at childnum1, because each removal shifts the later
				// children left.
				Box child = node.removeChildAt(childnum1);
				child.setParent(subrow);
				subrow.addChild(child);
				if (!child.isReverseVideo())
					allFontsAreReverseVideo = false;
				}
			node.insertChildAt(subrow, childnum1);
			subrow.setSemanticType(5);	
			subrow.setSyntaxInfo(new SyntaxInfo(2));
			// The row is reverse video only when every wrapped child is.
			if (allFontsAreReverseVideo)
				subrow.setReverseVideo(true);
			}		

		//--------------------------------------------------------------
		/**
		*  Check to see if a fenced subexpression is followed by superscript and subscript
		*/
		private static void subSupFenced(Box aBox) {
			// This runs only on a row already reduced to three children: left fence, middle, right
			// fence. When the third child is an MSubsup, its scripts are moved to cover the whole
			// group. Example: ( , row(x+1) , msubsup( ) ,2) becomes one msubsup whose base is a
			// row of the left fence, the middle child and the bare core operator.
			if (!(aBox.getChild(2) instanceof MSubsup))
				return;
			// Removal goes from the highest index down so the lower indices stay valid; r_paren
			// receives the middle child and l_paren the left fence.
			MSubsup subsup = (MSubsup) aBox.removeChildAt(2);	
			Box r_paren = aBox.removeChildAt(1);			
			Box l_paren = aBox.removeChildAt(0);
			// The script base is descended through first children, taking copies, until its core
			// MO is reached.
			Box operand = subsup.removeChildAt(0);
			// strip off all intermediate rows
			while (!(operand instanceof MO))
				operand = operand.getChild(0).getCopy();
			// write in parens
			Box mrow = new MRow(subsup);
			mrow.setReverseVideo(r_paren.isReverseVideo());
			// The order left fence, middle child, core operator keeps the original reading order.
			mrow.addChild(l_paren);
			mrow.addChild(r_paren);	
			mrow.addChild(operand);	
			subsup.insertChildAt(mrow, 0);
			// put it back in place
			aBox.insertChildAt(subsup, 0);
			subsup.setSemanticType(5);
			mrow.setSemanticType(5);
			subsup.setSemanticForm(0);
			}
	
		//--------------------------------------------------------------
		/**
		*  Marks function names followed by ApplyFunction as prefix functions
		*/		
		private static void flagFunctions(Box root) {
			// A function name directly followed by U+2061 gets function syntax (3); the recursion
			// reaches every child.
			int nchild = root.getNumChildren();
			for (int i = 0; i < nchild; i++) {
				Box ithchild = root.getChild(i);
				Box nextchild = root.getChild(i+1);
				if (isFunctionName(ithchild) && 
					(nextchild instanceof MO) && 
					(nextchild != null) &&
					nextchild.udata.equals(String.valueOf('\u2061'))) {
					ithchild.setSyntaxInfo(new SyntaxInfo(3));
					}
				flagFunctions(ithchild);
				}
			}

		//--------------------------------------------------------------
		/**
		*  Turns prefix-form identifiers into operators
		*/		
		private static void functionCheck(Box aBox) {
			// getNumChildren is read again on every pass because a following U+2061 may be
			// removed.
			for (int i = 0; i < aBox.getNumChildren(); i++) {
				Box ithchild = aBox.getChild(i);
				if (ithchild instanceof MI) {
					if (ithchild.getSemanticForm() == 2) {
						// Check next child
						Box nextchild;
						if ((i+1)<aBox.getNumChildren()) 
							nextchild = aBox.getChild(i+1);
						else
							nextchild = null;
						// This return ends the whole call, so later siblings in this row and their
						// subtrees are not examined.
						if ((nextchild != null) && (nextchild instanceof MO)
							&& nextchild.udata.equals(String.valueOf('\u2061')))
							return;
						// A closing paren or infix operator follows
						if ((nextchild != null) && (nextchild.udata.equals(")") 
							|| nextchild.getSemanticForm() == 1))
							return;
						// If instead of an <mi> at this node, we put in an <mo> with
						// replicated attributes and udata and adata, maybe for more
						// fences we can put function application between f and x
						Box newchild = new MO(aBox);
						// The new MO copies the MI's view, attributes, text and semantics, so only
						// the element kind changes. lim gets operator syntax (1); any other name
						// gets function syntax (3).
						newchild.backPtr = aBox;
						newchild.setReverseVideo(ithchild.isReverseVideo());
						newchild.my_view = ithchild.my_view;
						newchild.setAttributeList(ithchild.attributeList);
						newchild.udata = ithchild.udata;
						newchild.adata = ithchild.adata;
						newchild.semantic_type = ithchild.semantic_type;
						newchild.semantic_form = ithchild.semantic_form;
						newchild.semantic_prec = ithchild.semantic_prec;
						if ("lim".equals(newchild.adata))
							newchild.setSyntaxInfo(new SyntaxInfo(1));
						else
							newchild.setSyntaxInfo(new SyntaxInfo(3));
						aBox.setChild(newchild,i);

						// Ancestors that this operator embellishes take its semantics and lose a
						// following U+2061.
						propagateEmbellishedOpStatus(newchild);
						}
					}
				// Make sure embellised operators never followed by ApplyFunction ...
				else if (ithchild.isEmbellishedOp()) {
					Box nextchild;
					if ((i+1)<aBox.getNumChildren()) 
						nextchild = aBox.getChild(i+1);
					else
						nextchild = null;
					// An embellished operator must not be followed by U+2061; after the removal,
					// the next child moves into i+1.
					if ((nextchild != null) && (nextchild instanceof MO)
						&& nextchild.udata.equals(String.valueOf('\u2061')))
						aBox.removeChildAt(i+1);
					}
				// recurse
				else if ((ithchild.children != null) && (ithchild.children.size() > 0))
					functionCheck(ithchild);
				}
			}

		//--------------------------------------------------------------
		/**
		*  Copies the operator's semantics up to the ancestors it embellishes
		*/
		private static void propagateEmbellishedOpStatus(Box op) {
			// This climbs while BoxUtilities.parentCheck accepts the current box; each ancestor is
			// marked embellished and takes the operator's type, form and precedence.
			Box aBox = op;
			while (BoxUtilities.parentCheck(aBox,true)) {
				Box parent = aBox.getParent();		
				parent.embellished_op = true;
				parent.semantic_type = op.semantic_type;
				parent.semantic_form = op.semantic_form;
				parent.semantic_prec = op.semantic_prec;
				// A U+2061 after the ancestor is removed using its box ID as its index in the
				// parent.
				Box sibling = (Box)parent.getNextSibling();
				if ((sibling != null) && (sibling instanceof MO)
					&& sibling.udata.equals(String.valueOf('\u2061')))
					sibling.getParent().removeChildAt(sibling.getBoxID());
				aBox = parent;
				} 
			}

		//--------------------------------------------------------------
		/**
		*  Inserts ApplyFunction between a function name and its argument
		*/		
		private static void insertApplyFunction(Box root) {
			// This runs after processFences, so a parenthesised argument is already one row that
			// isMetaLParen can see. It runs before insertInvisibleTimes, so a name and its
			// argument get ApplyFunction (U+2061) rather than U+2062. Example: sin, row( ( x ) )
			// becomes sin, U+2061, row.
			int nchild = root.getNumChildren(); 
			for (int i = 0; i < (nchild-1); i++) {
				Box ithchild = root.getChild(i);
				// Space-like children are skipped on both sides, but the new operator goes
				// directly after the name, before any skipped space.
				while ((ithchild.isSpaceLike()) && (i < (nchild-2))) {
					i++;
					ithchild = root.getChild(i);
					}
				Box nextchild = root.getChild(i+1);
				int inc_amount = 1;
				while ((nextchild.isSpaceLike()) && ((i+inc_amount) < (nchild-1))) {
					inc_amount++;
					nextchild = root.getChild(i+inc_amount);
					}
				if (	(isFunctionName(ithchild)
						&& isMetaLParen(nextchild))	
					|| (isComplexPrefixFunction(ithchild)
							&& (nextchild.getSemanticType() == 5))) {
					ithchild.setSemanticForm(2);
					ithchild.setSyntaxInfo(new SyntaxInfo(3));	
					Box newchild = new MO(root);
					newchild.setReverseVideo(ithchild.isReverseVideo());
					newchild.setSemanticType(1);
					newchild.setSemanticForm(1);
					newchild.setSemanticPrecedence(OperatorDictionary.simpleLookUp('\u2061').precedence);
					newchild.setUData(String.valueOf('\u2061'));
					newchild.setAData("&ApplyFunction;");
					root.insertChildAt(newchild,i+1);
					// Stepping over the inserted operator and raising the bound keeps the scan
					// aligned with the longer row.
					i++;
					nchild++;
					}
				}
			}

		//--------------------------------------------------------------
		/**
		*  Inserts InvisibleTimes between adjacent operands
		*/		
		private static void insertInvisibleTimes(Box root) {
			// Two operands (type 5) separated only by space-like children get InvisibleTimes
			// (U+2062) between them. Example: 2, x becomes 2, U+2062, x; a, b, c gets two
			// insertions.
			int nchild = root.getNumChildren(); 
			for (int i = 0; i < (nchild-1); i++) {
				Box ithchild = root.getChild(i);
				while ((ithchild.isSpaceLike()) && (i < (nchild-2))) {
					i++;
					ithchild = root.getChild(i);
					}
				Box nextchild = root.getChild(i+1);
				int inc_amount = 1;
				while ((nextchild.isSpaceLike()) && ((i+inc_amount) < (nchild-1))) {
					inc_amount++;
					nextchild = root.getChild(i+inc_amount);
					}
				// An operand before a prefix operator (2 sin x) is a product too.
				boolean before_prefix = nextchild.isOperator() && (nextchild.getSemanticForm() == 2);
				if ( (ithchild.getSemanticType() == 5) && ((nextchild.getSemanticType() == 5) || before_prefix))
					{
					Box newchild = new MO(root);
					// The new operator is reverse video only when both neighbours are.
					newchild.setReverseVideo(ithchild.isReverseVideo() && 
										nextchild.isReverseVideo());
					newchild.setSemanticType(1);
					newchild.setSemanticForm(1);
					newchild.setSemanticPrecedence(OperatorDictionary.simpleLookUp('\u2062').precedence);
					newchild.setUData(String.valueOf('\u2062'));
					newchild.setAData("&InvisibleTimes;");
					newchild.setSyntaxInfo(new SyntaxInfo(1));	
					root.insertChildAt(newchild,i+1);
					i++;
					nchild++;
					}
				}
			}

		//--------------------------------------------------------------
		/**
		*  Infix operator case: fail if left or right operands missing
		*/
		private static boolean insureAreInfixOperatorSiblings(Box previous_box,
															 Box thisoperator,
															 Box next_box)
					throws TNormalizationException {
			// Missing operands throw; otherwise this always returns true.
			boolean missing_left = !isLeftOperand(previous_box);
			boolean missing_right = !isRightOperand(next_box);
			if (missing_left || missing_right) {
				String missing_string = "an operand";
				if (missing_left && !missing_right) 
					missing_string = "its left operand";
				if (missing_right && !missing_left) 
					missing_string = "its right operand";
				if (missing_right && missing_left) 
					missing_string = "both its operands";
				tNormalizeError("infix operator seems to be missing "+missing_string,thisoperator);
				}
			return true;
			}

		//--------------------------------------------------------------
		private static boolean isFunctionName(Box node) {
			// A script counts when its base, after descending rows with one child, is an MI.
			if (node instanceof MI)
				return true;
			else if (node instanceof MSubsup || node instanceof MUnderover) {
				Box initial_element = node.getChild(0);
				while ((initial_element != null) && (initial_element instanceof MRow)
					&& (initial_element.getNumChildren() == 1))
					initial_element = initial_element.getChild(0);
				if ((initial_element != null) && (initial_element instanceof MI))
					return true; 
				}
			return false;
			}

		//--------------------------------------------------------------
		/**
		*  Is it a parenthesized row made only of prefix functions and suitable operators
		*/
		private static boolean isComplexPrefixFunction(Box aThingy) {
			// Example: ( sin ) qualifies once sin has function syntax (3). An empty ( ) also
			// qualifies, since the interior loop then runs zero times.
			if (!(aThingy instanceof MRow))
				return false;
			else if (!(aThingy.getChild(0) instanceof MO)
				|| !aThingy.getChild(0).udata.equals("("))
				return false;
			else if (!(aThingy.getChild(aThingy.getNumChildren()-1) instanceof MO)
				|| !aThingy.getChild(aThingy.getNumChildren()-1).udata.equals(")"))
				return false;
			else {
				int nchild = aThingy.getNumChildren();
				for (int i=1; i<(nchild-1); i++) {
					Box iThChild = aThingy.getChild(i);
					if (iThChild instanceof MRow) {
						if (!isComplexPrefixFunction(iThChild))
							return false;
						}
					else if (iThChild instanceof MSubsup || iThChild instanceof MUnderover) {
						Box initial_element = iThChild.getChild(0);
						while ((initial_element instanceof MRow)
							&& (initial_element.getNumChildren() == 1))
							initial_element = initial_element.getChild(0);
						if ((initial_element == null) || !(initial_element instanceof MI)
							|| !(initial_element.getSyntaxInfo().type == 3)
							)
							return false;
						}
					else if (iThChild instanceof MI) {
						// only a prefix function is okay
						if (iThChild.getSyntaxInfo().type != 3)
							return false;
						}
					else if (iThChild instanceof MO) {
						int opType = PrimaryRuleSet.getOperatorType(iThChild);
						if (!((opType == 2) || (opType == 3)))
							return false;
						}
					else
						return false;
					}
				return true;
				}
			}	

		//--------------------------------------------------------------
		/**
		* Is it seemingly legit to treat it as the left side of infix operator
		*/
		private static boolean isLeftOperand(Box node) {
			// An operand, a right fence, an ambiguous fence or a postfix operator can end the left
			// side of an infix operator; null cannot.
			if (node == null)
				return false;
			else
				switch (node.getSemanticType()) {
					case 1: 
						return node.getSemanticForm() == 3;
					case 5:
					case 3:
					case 6: 
						return true;
					default : return false;
					}
			}
			
		//--------------------------------------------------------------
		private static boolean isMetaLParen(Box aThingy) {
			// A row counts when its first child, descending, is an MO reading (.
			if (aThingy == null)
				return false;
			else if ((aThingy instanceof MO) &&
				aThingy.udata.equals("("))
				return true;
			else if (!(aThingy instanceof MRow))
				return false;
			else 
				return isMetaLParen(aThingy.getChild(0));
			}

		//--------------------------------------------------------------
		/**
		* Is it seemingly legit to treat it as the right side of infix operator
		*/
		private static boolean isRightOperand(Box node) {
			// An operand, a left fence, an ambiguous fence or a prefix operator can start the
			// right side of an infix operator; null cannot.
			if (node == null)
				return false;
			else 
				switch (node.getSemanticType()) {
					case 1: 
						return node.getSemanticForm() == 2;
					case 5:
					case 2:
					case 6:
						return true;
					default : return false;
					}
			}

		//--------------------------------------------------------------
		/**
		*  True if the range holds an operand and no ambiguous fence
		*/
		private static boolean isValidAtom(Box aBox,int start,int finish) {
			// An empty range, with start above finish, has no operand and is rejected.
			boolean operand_found = false;
			boolean fence_found = false;
			for (int i=start; i<=finish; i++) {
				switch (aBox.getChild(i).getSemanticType()) {
					case 5 : operand_found = true; break;
					case 6 : fence_found = true; break;
					default : break;
					}
				}
			if (!fence_found && operand_found)
				return true;
			else
				return false;
			}

		//--------------------------------------------------------------
		/**
		*	Main normalize function: tries to make a syntax tree unambiguous
		*/
		public static void normalize(Box aBox) throws TNormalizationException {
			// A plain Box used as a container gets its children wrapped into a single row
			int nch = aBox.getNumChildren();
			// Only an exact welmefen.schema.Box is wrapped, not a subclass; an empty one is left
			// alone.
			if ((aBox.getClass().getName().equals("welmefen.schema.Box")) &&
				( (nch > 1) || ((nch == 1) && !(aBox.getChild(0) instanceof MRow)))
				) {
				encapsulateChildrenIntoSubrow(aBox,0,nch-1);
				}	
				
			// Whitespace must be space-like before types are set, and types must exist before
			// functionCheck reads forms.
			stripWrappers(aBox);
			processWhitespace(aBox);
			setChildSemantics(aBox);
			functionCheck(aBox);
			flagFunctions(aBox);

			// The counter is static and shared by every caller; precedenceParse resets it for each
			// row.
			recursionDepth = 0;
			normalizeNodes(aBox);
			}
		
		//--------------------------------------------------------------
		/**
		*  Check if well-formed row, and normalize subexpressions
		*/
		private static void normalizeNodes(Box aBox) throws TNormalizationException 
		{
			// Within a row, the steps run in order: ambiguous bars get sides, fences become rows,
			// U+2061 and then U+2062 are inserted, and finally precedence grouping. Each step
			// relies on the one before.
			if (aBox instanceof MRow) {		
				if (!disambiguateFences(aBox))
					tNormalizeError("can't make sense of absolute values",aBox);
				processFences(aBox);
				insertApplyFunction(aBox);
				insertInvisibleTimes(aBox);
				//
				// Try to obey simple precedence rules
				//
				precedenceParse(aBox);
				}
			else if (aBox instanceof MSqrt) {		
				normalizeSqrt(aBox);
				}
			else if ( (aBox instanceof MStyle) || 
								(aBox instanceof MTd) || 
								(aBox instanceof MPadded) || 
								(aBox instanceof MPhantom) ) {
				// Systematic recursion into rows
				checkMRowEmbedding(aBox);
				}
			// Always recurse to the end
			int nch = aBox.getNumChildren();
			// Children are read after the row is rebuilt, so new subrows are normalized too.
			for (int i=0; i<nch; i++) {
				normalizeNodes(aBox.getChild(i));
				}
			}		

	//--------------------------------------------------------------
	/**
	* One possible problem is that the user didn't supply parens around the
	* radicand (non-trivial case)
	*/
	private static void normalizeSqrt(Box aBox) throws TNormalizationException {
		// Examples: a, +, b becomes one row. a, +, b followed by a plain Box wraps only a, +, b. A
		// single MRow, with or without a trailing Box, is left alone.
		int nch = aBox.getNumChildren();
		if (nch == 0)
			return;
		// a trailing plain Box is not part of the radicand
		int index_of_last_meaningful_child = 0;
		boolean garbage_at_end = aBox.getChild(nch-1).getClass().getName().equals("welmefen.schema.Box");
		if (garbage_at_end)
			index_of_last_meaningful_child = 1;
		if ((nch != 1+index_of_last_meaningful_child) ||
			!(aBox.getChild(0) instanceof MRow)) {				
			encapsulateChildrenIntoSubrow(aBox,0,nch-1-index_of_last_meaningful_child);
			}	
		}

	//--------------------------------------------------------------
	/**
	* Groups the highest-precedence operators with their operands until
	* only one precedence is left in the row
	*/
	private static void precedenceParse(Box aBox) throws TNormalizationException {
		// Each pass groups one run of the highest-precedence operators with their operands into a
		// subrow. Passes repeat until every operator in the row shares one precedence. Example: a
		// + b × c with × higher groups children 2..4, leaving a + row(b×c); after that only +
		// remains and the loop stops.
		IntSet precedences_seen = new IntSet();
		boolean keep_repeating;
		recursionDepth = 0;
		do {
			// Initialize fields
			int lowest_operator_prec = -2;
			int highest_operator_prec = -2;
			int highest_operator_index = -2;
			int last_highest_operator_index = -2;
			int invalid_prec = -1;
			precedences_seen.clear();
			int nch = aBox.getNumChildren();
			for (int j=0; j<nch; j++) {
				Box thisChild = aBox.getChild(j);
				Box op = null;
				if (thisChild.isEmbellishedOp()) {
					op = BoxUtilities.getCoreOperator(thisChild);
					}
				if (op != null) {
					int precedence = op.getSemanticPrecedence();
					if (precedence > 0) {
						if (precedence >= highest_operator_prec) {
							highest_operator_prec = precedence;
							if (precedence != lowest_operator_prec) { 
								highest_operator_index = last_highest_operator_index = j;
								}
							else
								last_highest_operator_index = j;
							}
						lowest_operator_prec = precedence;
						}
					// Non-positive precedences also count toward the distinct set.
					precedences_seen.addElement(precedence);
					}
				}
			// Proceed if have multiple precedences
			if (precedences_seen.size() > 1) {
				// Figure out the range to group around the highest-precedence operators
				int range_start;
				int range_end;
				int op_form = aBox.getChild(highest_operator_index).getSemanticForm();
				int last_op_form = aBox.getChild(last_highest_operator_index).getSemanticForm();
				// Postfix or infix: include the left operand
				if ((op_form == 3) || (op_form == 1)) {
					// Closest available
					range_start = highest_operator_index - 1; 
					// For infix and postfix forms, the group starts at the nearest operand or
					// operator to the left, skipping fences, space and other types.
					while ((range_start >= 0) && 
							(aBox.getChild(range_start).getSemanticType() != 5) && 
							(aBox.getChild(range_start).getSemanticType() != 1))
						range_start--;
					if (range_start < 0)
						tNormalizeError("infix or postfix operator seems to be at beginning of row",aBox);
					}
				else
					range_start = highest_operator_index;
				int end_of_last_standard_arg;
				if ((last_op_form == 2) || (last_op_form == 1)) {
					end_of_last_standard_arg = last_highest_operator_index;

					// This is the number of trailing operands: 1, or 2 for an integral followed by
					// its differential.
					int index_of_last_non_operand = identifyTrailingArgsAndBvars(aBox,end_of_last_standard_arg);
					end_of_last_standard_arg++;
					// Find start of appropriate argument
					while (end_of_last_standard_arg<nch) {
						if (aBox.getChild(end_of_last_standard_arg).getSemanticType() == 5) 
							break;
						else if (aBox.getChild(end_of_last_standard_arg).getSemanticType() != 1) 
							end_of_last_standard_arg++;
						else
							tNormalizeError("infix or prefix operator is missing right operand",aBox);
						}
					// Example: operator at 3 and first operand at 4, with count 1, gives a group
					// ending at 4. With count 2 it ends at 5, which must exist.
					if (end_of_last_standard_arg+index_of_last_non_operand-1 >= nch)
						tNormalizeError("infix or prefix operator is missing right operand",aBox);
					else
						end_of_last_standard_arg = end_of_last_standard_arg + index_of_last_non_operand - 1;
					}
				else
					end_of_last_standard_arg = last_highest_operator_index;	
				// A prefix operator binding tighter than a product takes an unparenthesized
				// operand with the operands joined to it by InvisibleTimes (sin 2x), grouped first;
				// an operand that starts with an operator (a grouped cos x) is not joined.
				int end_of_product = end_of_last_standard_arg;
				while ((last_op_form == 2) && !isMetaLParen(aBox.getChild(end_of_last_standard_arg))
						&& (end_of_product+2 < nch) && (aBox.getChild(end_of_product+2).getSemanticType() == 5)
						&& aBox.getChild(end_of_product+1).udata.equals(String.valueOf('\u2062'))
						&& !((aBox.getChild(end_of_product+2).getNumChildren() > 0)
							&& aBox.getChild(end_of_product+2).getChild(0).isOperator()))
					end_of_product += 2;
				if (end_of_product > end_of_last_standard_arg)
					encapsulateChildrenIntoSubrow(aBox,end_of_last_standard_arg,end_of_product);
				encapsulateChildrenIntoSubrow(aBox,range_start,end_of_last_standard_arg);
				// recursionDepth counts the groupings of this row; the ninth is an error.
				recursionDepth++;
				if (recursionDepth > 8)
					tNormalizeError("recursion depth exceeded -- couldn't normalize expression",aBox);
				}
			keep_repeating = (precedences_seen.size() > 1);
			} while (keep_repeating);
	 	}

	//--------------------------------------------------------------
	/**
	*  Wraps matching fence pairs and their contents into rows
	*/
	private static void processFences(Box aBox) throws TNormalizationException {
		// Fence pairs (left 2, right 3) become operand rows, either the whole row as one group or
		// pair by pair. This runs after disambiguateFences, so ambiguous bars already have a side.
		int nch = aBox.getNumChildren();
		if (nch == 0)
			return;
		else if (aBox.getChild(0).getSemanticType() == 3) {
			if (aBox.getNumChildren() > 1)
				tNormalizeError("right fence can't be the first thing in a row",aBox.getChild(0));
			else
				return;
			}

		Box start_fence = aBox.getChild(0);
		Box end_fence = aBox.getChild(nch-1);
		// The row is one group only if its outer fences share a subtype and the nesting count of
		// that subtype never drops to 0 before the last child. Example: ( a ) + ( b ) closes at
		// index 2, so it is not one group.
		boolean ends_match_up = (start_fence.getSemanticType() == 2) &&
								   (end_fence.getSemanticType() == 3) &&
								   (start_fence.getSemanticFenceType() == end_fence.getSemanticFenceType());
		if (ends_match_up) {
			// Compare with rest of string
			int nested_fences = 1;
			int group_subtype = start_fence.getSemanticFenceType();
			// Scan sequence for a group
			for (int i=1; i<nch-1; i++) {
				Box ithc = aBox.getChild(i);
				if ( (ithc.getSemanticType() == 2) && 
					(ithc.getSemanticFenceType() == group_subtype) )
					nested_fences++;
				if ( (ithc.getSemanticType() == 3) && 
					(ithc.getSemanticFenceType() == group_subtype) )
					nested_fences--;	
				if (nested_fences == 0) 
					ends_match_up = false;
				}
			if (ends_match_up)
				if (nested_fences != 1)
					tNormalizeError("Fence nesting level mismatch [1]",aBox);	
			}
		if (ends_match_up) {
			// The whole row is one fenced group: wrap its inside
			if (nch > 2) {
				if ((nch != 3) || !(aBox.getChild(1) instanceof MRow))	 
					encapsulateChildrenIntoSubrow(aBox,1,nch-2);
				subSupFenced(aBox);
				}
			return;
			}
		// Condition not satisfied, revert to other algorithm
		// -- find first left group, look for matching right group to pair
		boolean keep_doing;
		// Left brace of a piecewise definition, which has no right fence
		Box disregarded_left_fence = null;
		do {
			int nch2 = aBox.getNumChildren();
			// left_fence_index starts past the end, so with no left fence the right-fence scan
			// runs zero times and the loop ends.
			int left_fence_index = nch2;
			boolean unmatched_fence_exists = false;
			boolean matched_fence_found = false;
			int left_subtype = -1;
			// Scan sequence for a group
			for (int i=0; i<nch2; i++) {
				if (aBox.getChild(i).getSemanticType() == 2) { 
					// A brace already taken as a piecewise definition is skipped, by identity, on
					// later passes.
					if ((disregarded_left_fence == null) || (aBox.getChild(i) != disregarded_left_fence)) {
						unmatched_fence_exists = true;
						left_fence_index = i;
						left_subtype = aBox.getChild(i).getSemanticFenceType();
						break;
						}
					}
				}
			int nested_fences = 0;
			int right_fence_index = left_fence_index + 1;
			// Scan sequence for a group
			for (int i=right_fence_index; i<nch2; i++) {
				int thisType = aBox.getChild(i).getSemanticType();
				// Nesting counts left fences of every subtype, and a right fence matches only at
				// depth 0.
				if (thisType == 2)
					nested_fences++;
				if (thisType == 3) {
					if (nested_fences == 0) {
						int thisFenceType = aBox.getChild(i).getSemanticFenceType();
						if (thisFenceType != left_subtype) {
							// A five-child row is left as it stands when it has a left fence at 0,
							// a comma at 2 and a right fence at 4, with the two fences being
							// subtypes 1 and 2 in either order. This return also skips the
							// leftover right-fence check below.
							if ( (left_fence_index == 0) && (i == 4) && aBox.getChild(left_fence_index+2).adata.equals(",") &&
								(
								( (left_subtype == 1) && (thisFenceType == 2)) ||
								( (left_subtype == 2) && (thisFenceType == 1))
								)) {
								// This expression could represent an ordered pair
								return;
								}
							else
								tNormalizeError("Fence nesting error (overlap?)",aBox.getChild(i));
							}
						matched_fence_found = true;
						right_fence_index = i;
						break;
						}
					else
						nested_fences--;
					}
				}
			if (unmatched_fence_exists) {
				// If no matching fence found and it doesn't look like a piecewise definition ...
				if (!matched_fence_found) {
					// An unmatched { followed by a piecewise-like table is kept. Brace and table
					// are wrapped together unless they already form the whole row, and the brace
					// is remembered so the next pass ignores it.
					if (aBox.getChild(left_fence_index).adata.equals("{") && isPiecewiseLike(aBox.getChild(left_fence_index+1))) {
						disregarded_left_fence = aBox.getChild(left_fence_index);
						if (aBox.getNumChildren() != 2)
							encapsulateChildrenIntoSubrow(aBox,left_fence_index,left_fence_index+1);
						}
					else
						tNormalizeError("left fence has no matching right one",aBox.getChild(left_fence_index));
					}
				else {
					if (left_fence_index >= right_fence_index)
						tNormalizeError("Unable to match fences here",aBox);
					// The pair and its contents become one operand row, so the next pass finds the
					// next remaining left fence. Every pass wraps or sets aside one left fence, or
					// ends the loop.
					encapsulateChildrenIntoSubrow(aBox,left_fence_index,right_fence_index);
					}
				}
			keep_doing = unmatched_fence_exists;		
			} while (keep_doing);
		// check to see if any left over
		int nch3 = aBox.getNumChildren();
		// Any right fence still at this level had no partner.
		int firstFence = 0;
		for (int i=firstFence; i<nch3; i++) {
			if (aBox.getChild(i).getSemanticType() == 3) 
				tNormalizeError("right fence has no matching left one",aBox.getChild(i));
			}
		}
	
	//--------------------------------------------------------------
	/**
	*  Replaces identifiers made of a space character with space-like text
	*/
	private static void processWhitespace(Box aBox) {
		// An MI made of exactly one of the listed space characters becomes a space-like MText with
		// the same view, attributes and text. This lets setChildTypes type it 4 instead of
		// operand. MI children are not searched further.
		int nch = aBox.getNumChildren();
		for (int i=0; i<nch; i++) {
			Box child = aBox.getChild(i);
			if (child instanceof MI) {
				if ( child.udata.equals(String.valueOf('\u2009'))	||
					child.udata.equals(String.valueOf('\u00a0'))	|| 
					child.udata.equals(String.valueOf('\u2003')) || 
					child.udata.equals(String.valueOf('\uf365')) || 
					child.udata.equals(String.valueOf('\uf380')) || 
					child.udata.equals(String.valueOf('\uf382')) || 
					child.udata.equals(String.valueOf('\uf383')) || 
					child.udata.equals(String.valueOf('\uf384')) || 
					child.udata.equals(String.valueOf('\uf385')) || 
					child.udata.equals(String.valueOf('\uf386')) || 
					child.udata.equals(String.valueOf('\ufeff')) || 
					child.udata.equals(String.valueOf('\uf388')) || 
					child.udata.equals(String.valueOf('\uf389')) || 
					child.udata.equals(String.valueOf('\u200b')) 
					) {
					MText placeholder = new MText(aBox);
					placeholder.setReverseVideo(child.isReverseVideo());
					placeholder.is_spacelike = true;
					placeholder.backPtr = aBox;

					placeholder.my_view = child.my_view;

					placeholder.setAttributeList(child.attributeList);
					placeholder.udata = child.udata;
					placeholder.adata = child.adata;
					aBox.setChild(placeholder,i);
					}				
				}
			else if (child.getNumChildren() > 0)
				processWhitespace(child);
			}
		}		

	//--------------------------------------------------------------
	private static void setChildSemantics(Box root) throws TNormalizationException 
		{
		setChildTypes(root);
		setChildFormAndPrecedences(root);
		}

	//--------------------------------------------------------------
	/**
	* Corrects right fence / operator form problem
	*/
	private static void correctChildSemantics(Box aBox) {
		// For fenced rows alternating between operands and operators whose
		// forms were read the other way round
		int nch = aBox.getNumChildren();
		// A row qualifies only with an odd child count above 4, a left fence first and a right
		// fence last. Its inner children must alternate: operator type 1 at odd positions, 2 or 3
		// at even ones. Example: seven children give inner positions 1 to 5. In a qualifying row,
		// odd-position operators become operands with function syntax and even-position prefix
		// operators become infix.
		if ( (nch > 4) && (nch % 2 == 1) && 
			aBox.getChild(0).isLFence() && 
			aBox.getChild(nch-1).isRFence()
			) {
			int i;
			for (i=1; i<nch-1; i++) {
				int opType2 = PrimaryRuleSet.getOperatorType(aBox.getChild(i));
				if ( ((i+1) % 2 == 0) ? (opType2 == 1) : ((opType2 == 2) || (opType2 == 3)) )
					{}
				else
					break;
				}
			if (i == nch-1) {
				// VERY weak condition for this set of oper/arg strings -- if you 
				// want fancier things here that work for most cases but not others 
				// (probably quite rare), this is where you'd work it
				System.out.println("correct semantics");
				for (int j=1; j<nch-1; j++) {
					Box child = aBox.getChild(j);
					if (j % 2 == 1) { 
						// operators at odd positions become operands
						if (child.getSemanticType() == 1) {
							child.setSemanticType(5);
							child.setSemanticForm(0);
							child.setSyntaxInfo(new SyntaxInfo(3));
							}
						}
					else {
						// prefix operators at even positions become infix
						if (child.getSemanticForm() == 2) {
							child.setSemanticForm(1);
							}
						}
					}
				}	
			}
		// Every child is visited whether or not this row qualified.
		for (int i=0; i<nch; i++)
			correctChildSemantics(aBox.getChild(i));
		}

	//--------------------------------------------------------------
	/**
	*  Sets semantic types (operator, operand, fence, glue) down the tree
	*/
	private static void setChildTypes(Box aBox) throws TNormalizationException 
		{
		// Each child gets a semantic type: 1 operator, 2 or 3 left or right fence, 6 ambiguous
		// fence, 4 space-like, 5 operand. Its syntax info is then reset to match that type.
		int nch = aBox.getNumChildren();
		for (int i=0; i<nch; i++) {
			Box thisChild = aBox.getChild(i);
			OperatorFormInfo op = OperatorDictionary.formLookUp(
										thisChild.opLookupString());
			// An MI counts as an operator only if the dictionary knows its text; an embellished
			// operator with no entry is an error.
			boolean op_name = (thisChild instanceof MI) && (op != null);
			boolean embellished_operator = thisChild.isEmbellishedOp();
			if (op_name || embellished_operator) {
				if (op == null) 
					tNormalizeError("Unknown operator",thisChild);
				else if (op.nforms == 1){					
					// A fence that is both left and right becomes ambiguous (6) and is left for
					// disambiguateFences.
					if (op.op.isLFence() && op.op.isRFence()) {
						thisChild.setSemanticType(6);
						thisChild.setSemanticFenceType(op.op.fencetype);
						}
					else if (op.op.isLFence()) {
						thisChild.setSemanticType(2);
						thisChild.setSemanticFenceType(op.op.fencetype);
						}
					else if (op.op.isRFence()) {
						thisChild.setSemanticType(3);
						thisChild.setSemanticFenceType(op.op.fencetype);
						}
					else {
						// Look for prefix form of unambiguous function that
						// is applied to something
						if (thisChild instanceof MI && (op.form == 2)) {
							// A prefix-form name is first climbed to the outermost script it is
							// the base of. It then becomes a plain operand with function syntax
							// (3) when nothing is applied to it. That holds when the next sibling
							// has operator type 2 or 3 or is ), or when there is no next sibling
							// and the previous one has type 2 or 3.
							Box start_box = thisChild;
							while (isFunctionName(start_box.getParent())) 
								start_box = start_box.getParent();
							Box next_box = (Box)start_box.getNextSibling();
							if (next_box != null) { 
								int opType2 = PrimaryRuleSet.getOperatorType(next_box);
								if ( (opType2 == 2) || (opType2 == 3) || 
									   (next_box.udata.equals(")")) ) {
									thisChild.setSemanticType(5);
									thisChild.setSemanticForm(0);
									thisChild.setSyntaxInfo(new SyntaxInfo(3));
									// continue skips the syntax reset and the recursion below.
									continue;
									}
								}
							else {
								Box previous_box = (Box)start_box.getPreviousSibling();
								if (previous_box != null) { 
									int opType2 = PrimaryRuleSet.getOperatorType(previous_box);
									if ( (opType2 == 2) || (opType2 == 3)) {
										thisChild.setSemanticType(5);
										thisChild.setSemanticForm(0);
										thisChild.setSyntaxInfo(new SyntaxInfo(3));
										continue;
										}
									}
								}
							}
						thisChild.setSemanticType(1);
						}
					thisChild.setSemanticForm(op.form);
					thisChild.setSemanticPrecedence(op.op.precedence);
					}
				// Rest handled by precedence thing
				else {
					// Operators with several forms stay at form 0 here; setChildFormAndPrecedences
					// picks the form from the neighbours.
					thisChild.setSemanticType(1);
					thisChild.setSemanticForm(0);
					}
				}
			else
				if (thisChild.isSpaceLike())
					thisChild.setSemanticType(4);
				else
					thisChild.setSemanticType(5);
			// initialize syntax to legal possibilities
			switch (thisChild.getSemanticType()) {
				case 1 : // operator
					thisChild.setSyntaxInfo(new SyntaxInfo(1)); break;
				case 5 : // operand
					thisChild.setSyntaxInfo(new SyntaxInfo(2)); break;
				case 2: case 3: case 6 : // fences
					thisChild.setSyntaxInfo(new SyntaxInfo(5)); break;
				default : 
					thisChild.setSyntaxInfo(new SyntaxInfo(4)); break;
				}
			// recurse down tree
			setChildTypes(thisChild);
			}
		}

	//--------------------------------------------------------------
	/**
	*  Chooses forms and precedences of operators from their neighbours
	*/
	private static void setChildFormAndPrecedences(Box aBox) throws TNormalizationException 
		{
		// This must run after setChildTypes, since the neighbour tests read semantic types. Only
		// top-level embellished operators are descended into, and a prefix or postfix match skips
		// that descent too.
		int nch = aBox.getNumChildren();
		for (int i=0; i<nch; i++) {
			Box thisChild = aBox.getChild(i);
			if (!BoxUtilities.isTopLevelEmbellishedOp(thisChild)) {
				// Presume appropriate info carried along within func
				thisChild.setSemanticForm(aBox.getSemanticForm());
				thisChild.setSemanticPrecedence(aBox.getSemanticPrecedence());
				}
			else {
				if (thisChild.getSemanticType() == 1 &&
					OperatorDictionary.isMultiForm(thisChild.opLookupString())) {

					Box previous_nonspacelike = null;
					Box next_nonspacelike = null;
					for (int k=i-1; (previous_nonspacelike == null) && (k>=0); k--)
						if (!aBox.getChild(k).isSpaceLike())
							previous_nonspacelike = aBox.getChild(k);
					for (int k=i+1; (next_nonspacelike == null) && (k<nch); k++)
						if (!aBox.getChild(k).isSpaceLike())
							next_nonspacelike = aBox.getChild(k);

					// Prefix is tried first, then postfix, then infix; infix must exist in the
					// dictionary and needs operands on both sides. Example: in a − b both sides
					// are operands, so − is infix. At the start of a row with b after it, − is
					// prefix.
					OperatorProperty op_property;					

					// If it matches prefix form ...
					if (((op_property = OperatorDictionary.simpleLookUp("_pre_"+thisChild.opLookupString())) != null) 
							&& arePrefixOperatorSiblings(previous_nonspacelike,next_nonspacelike)) {
						thisChild.setSemanticForm(2);
						thisChild.setSemanticPrecedence(op_property.precedence);
						continue;
						}
					else
					// If it matches postfix form ...
					if (((op_property = OperatorDictionary.simpleLookUp("_post_"+thisChild.opLookupString())) != null) 
							&& arePostfixOperatorSiblings(previous_nonspacelike,next_nonspacelike)) {
						thisChild.setSemanticForm(3);
						thisChild.setSemanticPrecedence(op_property.precedence);
						continue;
						}
					else 
					// If it matches infix form ...
						if (((op_property = OperatorDictionary.simpleLookUp(thisChild.opLookupString())) == null)) {
							tNormalizeError("this operator does not have an infix form",thisChild);
							}
						else {
							if (insureAreInfixOperatorSiblings(
								previous_nonspacelike,thisChild,next_nonspacelike)) {
								thisChild.setSemanticForm(1);
								thisChild.setSemanticPrecedence(op_property.precedence);
								}
							}
					} 
				setChildFormAndPrecedences(thisChild);
				}
			}
		}

	//--------------------------------------------------------------
	/**
	*  Is it a table of two-column rows whose second cells start with "if" or "otherwise"
	*/
	public static boolean isPiecewiseLike(Box aTableThingy) {
		// Every row needs exactly two cells. The second cell, after unwrapping one MRow, must
		// start with an MText whose text starts with if or otherwise. An empty table is rejected.
		if (!(aTableThingy instanceof MTable))
			return false;
		else if (aTableThingy.getNumChildren() == 0)
			return false;
		else {
			int nrow = aTableThingy.getNumChildren();
			for (int i=0; i<nrow; i++) {
				Box trow = aTableThingy.getChild(i);
				if (trow.getNumChildren() != 2)
					return false;
				Box second_cell = trow.getChild(1);
				if ((second_cell.getNumChildren() == 1) && (second_cell.getChild(0) instanceof MRow))
					second_cell = second_cell.getChild(0);
				if (!(second_cell.getChild(0) instanceof MText)
					|| !(second_cell.getChild(0).adata.startsWith("if") 
							|| (second_cell.getChild(0).adata.startsWith("otherwise"))))
					return false;
				}
			return true;
			}
		}
	
	//--------------------------------------------------------------
	/**
	* Varies depending on whether bound variable or not
	*/
	private static int identifyTrailingArgsAndBvars(Box aBox,
		int op_index) {
		// The return value is the number of operands following the operator. It is 2 only for a
		// non-infix operator whose first character is the integral sign U+222B and whose child two
		// places on is an operand; that child is retyped 7 as the differential. Otherwise it is 1.
		Box operator = aBox.getChild(op_index);
		// infix operators take just one argument
		if (operator.getSemanticForm() == 1)
			return 1;
		else {
			char first_char;		
			// An embellished operator is read through its first child.
			if (operator.children.size() != 0)
				first_char = operator.getChild(0).udata.charAt(0);
			else
				first_char = operator.udata.charAt(0);
			switch (first_char) {
				case '\u222b' :
					// Make sure there's an operand after this one
					if (op_index + 2 >= aBox.getNumChildren())
						return 1;
					Box next_node = aBox.getChild(op_index + 2);
					if (next_node.getSemanticType() != 5)
						return 1;
					else
						{
						// mark it as the differential
						next_node.semantic_type = 7;
						return 2;
						}
				default : return 1;
				}
			}
		}

	//--------------------------------------------------------------
	public static void tNormalizeError(String message, Box aBox)  
		throws TNormalizationException {
		// This always throws, so code after a call in the same branch never runs.
		throw new TNormalizationException(message,aBox);
		}

	//--------------------------------------------------------------
	/**
	* Get rid of extraneous inner mrows
	*/
	public static void stripWrappers(Box aBox) {
		// Stripping is post-order, so nested single-child rows collapse from the inside out. Only
		// exact MRow boxes with a parent are replaced by their child, so the root and MRow
		// subclasses stay.
		for (int i=0; i<aBox.children.size(); i++)
			stripWrappers(aBox.getChild(i));
		if (	(aBox.children.size() == 1) && (aBox.getParent() != null) &&
			(aBox.getClass().getName().equals("welmefen.schema.MRow"))
		) {
			// The index is read before the removal, and the child is inserted at that same place.
			int box_id = aBox.box_id;
			aBox.getParent().removeChildAt(aBox.box_id);
			Box child = aBox.removeChildAt(0);
			aBox.getParent().insertChildAt(child,box_id);
			}
		}		

	//--------------------------------------------------------------
	/**
	* Insert mrows into places for safety (and stylistic uniformity)
	*/
	public static void insertWrappers(Box aBox) {
		// For an MAction whose type is not 2, the active child is wrapped in a row unless it is an
		// exact MRow or another MAction. The new row takes the active child's place.
		if ((aBox instanceof MAction) && ((MAction)aBox).type != 2) {
			Box child = ((MAction)aBox).getActiveChild();
			if (	!child.getClass().getName().equals("welmefen.schema.MRow") &&
					!(child instanceof MAction)) {
				int active_index = child.getBoxID();
				Box row = new MRow(aBox);
				row.addChild(child);
				aBox.setChild(row,active_index);
				}
			if (child.getNumChildren() > 0)
				insertWrappers(child);
			}	
		else {
			// Outside exact MRow, MFenced and table parts, every child that is not an exact MRow
			// or plain Box is wrapped. The recursion then visits the new rows, whose contents are
			// not wrapped again.
			if (!aBox.getClass().getName().equals("welmefen.schema.MRow") && 
				!aBox.getClass().getName().equals("welmefen.schema.MFenced") &&
				!(aBox instanceof MTable) && !(aBox instanceof MTr) && 
					!(aBox instanceof MTd))
				for (int i=0; i<aBox.getNumChildren(); i++)
					if (	!aBox.getChild(i).getClass().getName().equals("welmefen.schema.MRow") &&
						!aBox.getChild(i).getClass().getName().equals("welmefen.schema.Box")) {
						Box row = new MRow(aBox);
						row.addChild(aBox.getChild(i));
						aBox.setChild(row,i);
						}
			for (int i=0; i<aBox.getNumChildren(); i++)
				if (aBox.getChild(i).getNumChildren() > 0)
					insertWrappers(aBox.getChild(i));
			}		
		}	

	//--------------------------------------------------------------
	// Number of groupings made by precedenceParse during one normalize call
	private static int recursionDepth = 0;		

	}

//----------------------------------------------------------------------
