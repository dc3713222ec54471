/*
 * Shared sizing and placement for a base with a lower and an upper script, held as children 0, 1
 * and 2. size() lays out the children after the subclass sets their depths, flags stretchy or
 * script-moving embellished operators, and sets the italic factor and the base's true width before
 * calling sizeScripts(). sizeSubSup and sizeUnderOver compute the extent. positionSubSup and
 * positionUnderOver place the children from fields the sizing steps fill, such as low_descent and
 * high_ascent. For that reason, the matching sizing call must come first.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
	MScripts, the abstract class that generalizes
	MSub, MSup and MSubsup
*/

public abstract class MScripts extends LineBreakRewriter {

	Box base = null;
	Box low = null;
	Box high = null;
	double itc = 0;
	int truebasewidth = 0, lspace = 0, rspace = 0, high_ascent = 0, low_descent = 0;
	boolean move_scripts = false;
	boolean stretchy = false;

	public MScripts( Box dad ) {
		super(dad);
	}

	public MScripts() {
		super();
	}

	public MScripts( Equation app ) {
		super(app);
	}

	public void size() {

		setFontDepth(depth);	
		bgcolor = resolveColor((short)17);
		fgcolor = resolveColor((short)4);

		base = getChild(0);
		low = getChild(1);
		high = getChild(2);

		setChildDepths();

		// All three children are laid out after setChildDepths so their measures reflect the
		// depths it sets.
		base.layout();
		low.layout();
		high.layout();
		
		Box op = BoxUtilities.getCoreOperator(base);
	
		
		if ( isEmbellishedOp() ) {
		
			if ( op!=null && ((MO)op).op.stretchy == true) {
				stretchy = true;
			}
			
			if (op!=null && ((MO)op).op.movescripts == true) {
				move_scripts=true;
			}
			
			if ( "true".equals( getAttributeByKey((short)21)) ) {
				move_scripts = false;
			}
		

			if ( base.depth>0 ) {
				move_scripts = false;
			}

		} 	
	
		
		// itc is a slant factor: the upper script shifts right and the lower one left by itc times
		// the base's ascent or descent.
		if ( isBaseItalic(base)  ) {
			itc = 0.06;
		} else {
			itc = 0;
		}

		truebasewidth=base.getWidth();

		// An operator base's width includes its own side spacing, which is removed here and added
		// back as lspace and rspace around the scripts.
		if ( base instanceof MO) {
			lspace = ((MO)base).op.lspace;
			rspace = ((MO)base).op.rspace;
			truebasewidth-=lspace+rspace;
	  	}

		// make room for italic characters that appear after a script.
		if ( !isBaseItalic( base) && (high.isItalic() || low.isItalic() ) ) {
			truebasewidth+=(int)(0.200*xheight);
		}

		sizeScripts();
	}





	public void sizeSubSup() {

		Box low = this.low;
		Box high = this.high;
		double vspace = 0, sup_vspace = 0;

		// up is the wider script after italic shift. Example: low width 12, base descent 5, high
		// width 10, base ascent 20, itc 0.06 gives 12 against 11, so up is 12.
		int up = low.getWidth() - (int) (itc*base.getDescent()+0.5);

		if ( high.getWidth() + (int) (itc*base.getAscent()) > up ) {
			up = high.getWidth() + (int) (itc*base.getAscent()+0.5);
		}

		width = lspace + truebasewidth + up + rspace + 1;

		if ( low.getHeight() != 0 ) {

			try {
				vspace = Double.valueOf(getAttributeByKey((short)25)).doubleValue();
			} catch (NumberFormatException n) { ;}

			// An unparseable value stays 0 and is raised to the minimum of 0.35 x-heights.
			if ( vspace < 0.35 ) {
				vspace = 0.35;
			}

			low_descent = (int) (vspace*xheight)+ low.getDescent();

			// The subscript must sit below the base's descent, but an identifier base tolerates
			// being up to 0.2 x-heights higher before it is pushed to descent plus 0.1 x-heights.
			if (base instanceof MI) {
				if (low_descent < base.getDescent()-(int)(0.200*xheight)) {
					low_descent = base.getDescent() + (int)(0.100*xheight);
				}
			} else if ( low_descent < base.getDescent()+(int)(0.100*xheight) ) {
					low_descent = base.getDescent() + (int)(0.100*xheight);
			}


			// The subscript's top may rise at most 0.6 x-heights above the baseline when a
			// superscript exists, or 0.8 without one.
			if ( high.getHeight()!= 0) {

 				if (low.getHeight()-low_descent > (int)(0.600*xheight)) {
	 	                       low_descent=low.getHeight()-(int)(0.600*xheight);
        
                        	}			
			} else {
 				if (low.getHeight()-low_descent > (int)(0.800*xheight)) {
        	                        low_descent=low.getHeight()-(int)(0.800*xheight);
				}
			}
		}							

		if ( high.getHeight() != 0 ) {
			try {
				sup_vspace = Double.valueOf(getAttributeByKey((short)26)).doubleValue();
			} catch (NumberFormatException n) { ;}


			double best = 0.80;

			// Deeply nested superscripts (depth 3 or more) use a smaller minimum shift of 0.55
			// x-heights instead of 0.8.
			if ( high.depth>=3 ) {
				best=0.550;
			}

			if ( best > sup_vspace ) {
				sup_vspace = best;
			}

			high_ascent = (int) (sup_vspace*xheight) + high.getAscent();

			if ( high_ascent < base.getAscent() + high.getAscent() - (int)(0.650*xheight) ) {
				high_ascent = base.getAscent() + high.getAscent() - (int)(0.650*xheight);
			}

			if ( low.getHeight() != 0 ) {

				// With a subscript present, the superscript's bottom stays at least 0.8 x-heights
				// above the baseline; alone, 0.25.
				if ( high_ascent - high.getHeight() < (int)(0.800*xheight)) {
		
					high_ascent =high.getHeight()+ (int)(0.8000*xheight);
		
				}
			} else {
				if ( high_ascent - high.getHeight() < (int)(0.250*xheight)) {
			
					high_ascent =high.getHeight()+ (int)(0.25*xheight);				
				}
			}
		}

		ascent = (base.getAscent() < high_ascent ? high_ascent : base.getAscent());
		descent = (base.getDescent() < low_descent ? low_descent : base.getDescent());
		height = ascent+descent;
   }

	public void sizeUnderOver(int desc_extra, int asc_extra) {
	       
		int halfbw, halfbw_right;

		// An odd width splits with the extra pixel on the right (11 gives 5 and 6), and each half
		// then grows to cover half of a script shifted by italic correction.
		halfbw = truebasewidth / 2;
		halfbw_right = truebasewidth - halfbw;	

		if ( (int) (low.getWidth()/2 + itc * base.getDescent() + 0.5) > halfbw ) {
			halfbw =  (int) (low.getWidth()/2 + itc * base.getDescent() + 0.5);
		}

		if ( (int) (low.getWidth()/2 - itc * base.getDescent() + 0.5) > halfbw_right ) {
			halfbw_right =  (int) (low.getWidth()/2 - itc * base.getDescent() + 0.5);
		}

		if ( (int) (high.getWidth()/2 - itc * base.getAscent() + 0.5) > halfbw ) {
                        halfbw =  (int) (high.getWidth()/2 - itc * base.getAscent() + 0.5);
                }

		if ( (int) (high.getWidth()/2 + itc * base.getAscent() + 0.5) > halfbw_right ) {
			halfbw_right =  (int) (high.getWidth()/2 + itc * base.getAscent() + 0.5);
		}
		width = halfbw + halfbw_right + lspace + rspace;

		descent = base.getDescent() + low.getHeight() + desc_extra;
		ascent = base.getAscent() + high.getHeight() + asc_extra;
		height = ascent+descent;
	}

	public void positionUnderOver() {	
		int actual_width = width - lspace - rspace;
		base.setTop(ascent - base.getAscent() );
		base.setLeft( ( actual_width - truebasewidth ) / 2);
		low.setTop(height - low.getHeight() );
		low.setLeft( (int) ((actual_width - low.getWidth())/2 - itc*base.getDescent()) + lspace);
		high.setTop(0);
		high.setLeft( (int) ((actual_width - high.getWidth())/2 + itc*base.getAscent()) + lspace);
	}	

	public void positionSubSup() {
		base.setTop(ascent - base.getAscent());
		base.setLeft(0);
				
		low.setTop(ascent+low_descent - low.getHeight());		
	
		int loLeft = lspace + truebasewidth -(int)(itc*low_descent+0.5);


		// keep the script inside the box, and flush right
		// when there is no superscript.

		if ( loLeft > width - low.getWidth() - rspace  || high.getWidth()==0) {
			loLeft = width-low.getWidth() - rspace;
		}
		
		// we need to bump in from the side for large ops.

		Box op= BoxUtilities.getCoreOperator(base);
	
		if ( op!=null ) {
			if ( op.data!=null ) {
				if ( op.data.length==1 ) {
					char inside = op.data[0].getChar();

					// For a single-glyph core operator among these three code points, the
					// subscript moves left by 40%: 50 becomes 30.
					if ( inside == '\uE22B' || inside == '\uE22C' || inside == '\uE22D' ) {
						loLeft-= (int)(((double)loLeft*0.400));
					}
				}
			}
		}

		low.setLeft(loLeft);
	
	
		high.setTop(ascent - high_ascent);		
		int hiLeft = lspace + truebasewidth + (int) (itc*high_ascent+0.5);
		

		// keep the script inside the box, and flush right
		// when there is no subscript.

		if ( hiLeft > width - high.getWidth() - rspace || low.getWidth()==0) {
			hiLeft = width-high.getWidth() - rspace;
		}

		high.setLeft(hiLeft);
	}
		
	abstract void setChildDepths();
	abstract void sizeScripts();
	
	public boolean isAtomic() {
		if ( useLinearForm ) return(this.lb_rewrite.isAtomic());
		return(this.atomic);
	}

	public Box getBase() {
		return this.base;
	}

	public Box getLow() {
		return this.low;
	}

	public Box getHigh() {
		return this.high;
	}

	public boolean isEmbellishedOp() {

		// Recomputed from the current base on each call.
		Box base = getChild(0);
		if ( base !=null ) {
			embellished_op= base.isEmbellishedOp();
		}
		
		return embellished_op;
	}

	/**
		Check to see if the script is applied to an italics character.
	*/

	public static boolean isBaseItalic(Box base) {

		Box navbase = base;

		// Descends through script, action and single-child wrapper boxes to the token that decides
		// italics; a null or other box ends the walk and gives false.
		while ( checkBase(navbase) ) {
			if ( (navbase instanceof MAction)) {
				navbase = navbase.getChild(((MAction)navbase).active_toggle);
			} else {
				navbase = navbase.getChild(0);
			}
		}	

		
		if ( (navbase instanceof MI) || (navbase instanceof MO) || (navbase instanceof MN)  ) {
			return ( navbase.isItalic() );

		}

		return false;
		
	}

	/**
		Helper utility for isBaseItalic.
	*/

	private static boolean checkBase(Box by) {

		if ( by ==null ) return false;

		if ( by instanceof MScripts || by instanceof MMultiscripts | by instanceof MAction) {
			return true;
		}
		if ( by instanceof MStyle || by instanceof MPadded || by instanceof MPhantom) {
			if ( by.getNumChildren()==1 ) {
				return true;
			}
		}

		return false;

	}
}
