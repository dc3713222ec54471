/*
 * Static helpers over Box trees. They convert lengths between the screen resolution and a 72-based
 * internal scale, decide whether a box is the outermost part of an embellished operator and
 * descend to its core, and classify matrix rows. They also locate matching or contained boxes,
 * read line-break characters, and run recursive passes that clear content peers, look for
 * templates or set reverse video. checkBase and parentCheck apply the same wrapper rules from the
 * parent's and the child's side, and getCoreOperator loops on checkBase.
 */
package welmefen.util;

import java.awt.Toolkit;

import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MScripts;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MText;

/**
 * This class contains static helper functions.
 */
public class BoxUtilities
{
    /**
     * Scales by resolution/72 and adds 0.5 before truncating, which rounds non-negative results to
     * nearest; e.g. 96 dpi and 12 give 16.5, so 16.
     */
    public static int screenToInternalDPI(int i_loc)  {
        return (int) ((Toolkit.getDefaultToolkit().getScreenResolution() * i_loc / 72.0 ) + 0.5);
    } // screenToInternalDPI()

    public static int internalToScreenDPI(int i_loc)  {
        int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
        // A zero resolution would make the quotient infinite, so 72 is used instead, which leaves
        // the value unchanged; e.g. 96 dpi and 16 give 12.
        if(resolution == 0) resolution = 72;
    return (int) ((72.0 * i_loc / resolution ) + 0.5);
    } // internalToScreenDPI()

    /**
     * True when the box is outermost: it has no parent, its parent is not an embellished operator,
     * its parent is not a wrapper and it is not child 0, or its parent is an MAction whose active
     * toggle is another child.
     */
    public static boolean isTopLevelEmbellishedOp(Box i_box){
    	Box parent = i_box.getParent();
    	if(parent == null) return true;
        if(parent.isEmbellishedOp() == false) return true;
        if(parent instanceof MStyle == false &&
        		parent instanceof MPadded == false &&
        		parent instanceof MPhantom == false &&
        		parent instanceof MAction == false &&
        		i_box.box_id != 0) return true;
        if(parent instanceof MAction && ((MAction)parent).active_toggle != i_box.box_id ) return true;
        return false;
    }
    
    public static Box getCoreOperator(Box i_box){
    	Box current = i_box;
    	// Descends until checkBase rejects the box. MAction goes to its active child, the other
    	// wrappers go to their first embellished child, and MScripts, MMultiscripts and MFrac go
    	// to child 0.
    	while(checkBase(current)){
    		if(current instanceof MStyle || current instanceof MPadded || current instanceof MPhantom ||
           		 current instanceof MAction)
    			if(current instanceof MAction){
    				current = current.getChild(((MAction)current).active_toggle);
    			}
    			else{
    				int index = 0;
    				while(index < current.getNumChildren() && current.getChild(index).isEmbellishedOp() == false){
    					index++;
    				}
    				current = current.getChild(index);
    			}
    		else{
    			current = current.getChild(0);
    		}
    	}
    	return current;
    }
    
    public static boolean checkBase(Box i_box){
    	return checkBase(i_box, false);
    }
    
    /**
     * With i_onlyChild set, a style, padded or phantom wrapper qualifies by having exactly one
     * child; otherwise it qualifies by being an embellished operator. MAction defers to its active
     * child.
     */
    public static boolean checkBase(Box i_box, boolean i_onlyChild){
    	if(i_box == null) return false;
    	if(i_box instanceof MScripts || i_box instanceof MMultiscripts || i_box instanceof MFrac) 
    		return true;
        if(i_box instanceof MAction) return checkBase(i_box.getChild(((MAction)i_box).active_toggle), i_onlyChild);
		if(i_box instanceof MStyle || i_box instanceof MPadded || i_box instanceof MPhantom){
			if(i_onlyChild == true) return i_box.getNumChildren() == 1;
			else return i_box.isEmbellishedOp();
		}
		return false;
    }
    
    /**
     * Seen from the child: the box qualifies as child 0 of a script or fraction parent, as the
     * active child of an MAction, or under a wrapper parent that meets the i_onlyChild rule.
     */
    public static boolean parentCheck(Box i_box, boolean i_onlyChild){
    	if(i_box == null) return false;
    	if(i_box.getParent() instanceof MScripts || i_box.getParent() instanceof MMultiscripts || i_box.getParent() instanceof MFrac)
    		if(i_box.getBoxID() == 0) return true;
    		else return false;
        if(i_box.getParent() instanceof MAction){
        	if(i_box.box_id == ((MAction)i_box.getParent()).active_toggle) return true;
        	else return false;
        }
		if(i_box.getParent() instanceof MStyle || i_box.getParent() instanceof MPadded || i_box.getParent() instanceof MPhantom){
			if(i_onlyChild == true) return i_box.getParent().getNumChildren() == 1;
			else return i_box.getParent().isEmbellishedOp();
		}
		return false;
    }
    
    /**
     * Element 0 is true when every child is space-like, including for an empty matrix. Element 1
     * is true when all but one child are space-like and exactly one is embellished; e.g. 3
     * children with 2 space-like and 1 embellished give {false, true}.
     */
    public static boolean[] resolveRowProperties(Box i_matrix){
    	int numChildren = i_matrix.getNumChildren();
        int numSpaceLikeChildren = 0, numEmbellishedChildren = 0;
        boolean[] returnVal = new boolean[2];
        returnVal[0] = false;
        returnVal[1] = false;
        for(int i =0; i<numChildren;i++){
              Box current = i_matrix.getChild(i);
              if(current.isSpaceLike()) numSpaceLikeChildren++;
              if(current.isEmbellishedOp()) numEmbellishedChildren++;
        }
        if(numSpaceLikeChildren == numChildren) returnVal[0] = true;
        if(numSpaceLikeChildren == numChildren - 1 && numEmbellishedChildren == 1) returnVal[1] = true;
        return returnVal;
    }
    
    /**
     * Find a "peer" Box in a Box tree.
     * @param i_oldTreeRoot The root of the "primary" tree.
     * @param i_newTreeRoot The root of the "secondary" tree.
     * @param i_searchTarget Target Box of the search.
     * @return The Box in the secondary tree that is in the
     * same position as i_searchTarget in the primary tree. 
     * Null if no such Box.
     */
    public static Box findPeerInTree(Box i_oldTreeRoot, Box i_newTreeRoot, Box i_searchTarget){
    	if(i_searchTarget == i_oldTreeRoot) return i_newTreeRoot;
    	for(int i = 0; i < i_oldTreeRoot.getNumChildren(); i++){
    		Box currentChild = i_oldTreeRoot.getChild(i);
    		Box newChild;
    		// A null secondary root throws here and the child is treated as absent. The primary
    		// subtree is still walked, but a hit there yields null and the loop moves on.
    		try{
    			newChild = i_newTreeRoot.getChild(i);
    		}
    		catch(java.lang.NullPointerException ex){
    			//the trees don't match
    			newChild = null;
    		}
    		Box result = findPeerInTree(currentChild, newChild, i_searchTarget);
    		if(result != null) return result;
    	}
    	return null;
    }
    
    public static boolean hasChildInTree(Box i_treeRoot, Box i_searchTarget){
    	if(i_treeRoot == i_searchTarget) return true;
    	if(i_treeRoot.getNumChildren() > 0)
    		for(int i = 0; i < i_treeRoot.getNumChildren(); i++)
    			if(hasChildInTree(i_treeRoot.getChild(i), i_searchTarget) == true) return true;
    	return false;
    }
    
    public static char getLinebreakChar(Box i_box){
    	char BreakChar = 0;
    	if(i_box instanceof MSpace){
    		// key of the linebreak attribute
    		String newlineBreaking = i_box.getAttributeByKey((short) 73);
    		// A missing attribute, or any value other than the five listed, leaves the result 0.
    		if(newlineBreaking != null && newlineBreaking.length() >0){
    			 if (newlineBreaking.equals("newline")) BreakChar = '\uf385';
                 else if (newlineBreaking.equals("indentingnewline")) BreakChar = '\uf386';
                 else if (newlineBreaking.equals("nobreak")) BreakChar = '\ufeff';
                 else if (newlineBreaking.equals("goodbreak")) BreakChar = '\uf388';
                 else if (newlineBreaking.equals("badbreak")) BreakChar = '\uf389';
    		}
    	}
    	else if (i_box instanceof MI || i_box instanceof MText)
    		BreakChar = (i_box.udata.length() > 0) ? i_box.udata.charAt(0) : 0;
    	return BreakChar;
    }
    
    public static boolean isForcedLinebreak(Box i_box){
    	char linebreakChar = getLinebreakChar(i_box);
    	// Only the characters produced for newline and indentingnewline force a break.
    	if(linebreakChar == '\uf385' || linebreakChar == '\uf386') return true;    	
    	return false;
    }
    
    public static void resetContentPeers(Box i_mathTree){
    	i_mathTree.cpeer = null;
    	for(int i = 0; i < i_mathTree.getNumChildren(); i++) resetContentPeers(i_mathTree.getChild(i));
    }
    
    public static boolean hasTemplate(Box i_mathTree){
    	// Depth-first, returning as soon as any Template is found, including the root itself.
    	if(i_mathTree instanceof Template) return true;
    	for(int i = 0; i < i_mathTree.getNumChildren(); i++) 
    		if(hasTemplate(i_mathTree.getChild(i))) return true;
    	return false;
    }
    
    public static void highlightChildren(Box i_mathTree){
    	Box current = null;
    	// Walks display children rather than getChild, and marks every descendant but not
    	// i_mathTree itself.
    	for(int i = 0; i < i_mathTree.getNumDisplayChildren(); i++){
    		current = i_mathTree.getDisplayChild(i);
    		current.setReverseVideo(true);
    		highlightChildren(current);
    	}
    }
} //BoxUtilities
