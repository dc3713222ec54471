/*
 * Sizes a blank region from three numeric attributes: a width in ems plus an ascent and a descent
 * in x-heights. paint() can optionally fill it and splits it across lines when line breaking is
 * on. paint() also records each break and moves the view offsets so that later boxes continue
 * after the spilled remainder.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
* MSpace element
*/
public class MSpace extends Box  {

	int currentx=0;
	int currenty=0;
	int em=0;
	boolean filled = false;
	Color filled_color = null;
	
	public MSpace(Box dad) {
		super(dad);
		type=2;
		kind=KIND_MSPACE;
	}

	public MSpace() {
		super();
		type=2;
		kind=KIND_MSPACE;
	}

	public MSpace( Equation theApp ) {
		super(theApp);
		type=2;
		kind=KIND_MSPACE;
	}

	public void size() {
		is_spacelike=true;
		bgcolor = resolveColor((short)17);

		String pointsize = getDeprecatedAttributePair((short)0,(short)82);

		if ( "small".equals(pointsize) ) {
			pointsize="" + (int)((double)my_view.standardPointsize(depth)*0.8);
		} else if ( "big".equals(pointsize)) {
			pointsize="" + (int)((double)my_view.standardPointsize(depth)*1.35);
		}

		if ( !"".equals(pointsize)) {
			try {
				int psize = Integer.parseInt(processUnits(pointsize,(short)2,(short)0));
				setRawFont(BoxUtilities.screenToInternalDPI(psize));
			} catch( NumberFormatException p ) { ; }
		} else {
			setFontDepth(depth);
		}
  
		// The em is the width of 'M' in the box's font metrics.
		em = fm.charWidth('M');

		double ems=0;
		double exso=0;
		double exsb=0;

		// An attribute that fails to parse stays 0. Example: 2 ems with an em of 12 gives width
		// 24, and 1.5 x-heights with xheight 8 gives ascent 12.
		try {
			ems=Double.valueOf(getAttributeByKey((short)14)).doubleValue();
		} catch(NumberFormatException p) { ; }

		try {
			exso=Double.valueOf(getAttributeByKey((short)15)).doubleValue();
		} catch(NumberFormatException p) { ; }

		try {
			exsb=Double.valueOf(getAttributeByKey((short)16)).doubleValue();
		} catch(NumberFormatException p) { ; }

		ascent=(int)(exso*xheight);
		descent=(int)(exsb*xheight);

		width=(int)(ems*em);
		height=ascent+descent;

		filled=getAttributeByKey((short)49).equals("true");
		filled_color = resolveColor((short)4);

		atomic = false;
		
	}

	public void paint(Graphics g, int xorigin, int yorigin) {
	
		if ( filled ) {
			g.setColor(filled_color);
			g.fillRect(xorigin+left+my_view.offsetx,yorigin+top+my_view.offsety,width,height);	
		}	

		paintBackground(g, xorigin, yorigin);

		if ( my_view.linebreak  ) {			
				int future_offset = xorigin + left + my_view.offsetx;
				int limit = my_view.getDisplayWidth();

				// A break happens when the space plus the lookahead would pass the display limit.
				if ( future_offset + width + breakLookAhead > limit ) {

					my_view.breaks.addElement(new Integer(limit-my_view.offsetx-breakLookAhead)); // record where the break happened.
					
					int millec_vert = 5 + my_view.root.getHeight();
					int footprint = xorigin + left + my_view.offsetx + width + breakLookAhead - limit;


					// The overshoot splits into full lines and a remainder. Example: limit 500,
					// indent 20 and footprint 1000 give 2 full lines of 480 and 40 pixels left
					// over.
					int extra_vert = footprint / (limit-my_view.indent);
					int extra_horiz = footprint - extra_vert*(limit-my_view.indent);			
			
					// one break for each full line the space spills over

					for (int i=1;i<=extra_vert;i++) {
						my_view.breaks.addElement(new Integer(limit-my_view.offsetx+i*(limit-my_view.indent))); // record where the break happened.
                                        	if ( filled ) {
        					       g.setColor(filled_color);
	                			       g.fillRect(my_view.indent,yorigin+top+my_view.offsety+i*(millec_vert),width-(limit-future_offset)-(i-1)*(limit-my_view.indent),height);
			                        }

						rvPaint(g,my_view.indent,yorigin+top+my_view.offsety+i*(millec_vert),limit,height);
					}

					// The next box starts right after the remainder drawn on the last line.
					my_view.offsetx = my_view.indent - future_offset - (width-extra_horiz);
					my_view.offsety += (extra_vert+1)*(millec_vert);

					if (filled) {

						g.setColor(filled_color);
						g.fillRect(my_view.indent,yorigin+top+my_view.offsety,extra_horiz,height);
					}

                                        rvPaint(g,my_view.indent,yorigin+top+my_view.offsety,extra_horiz,height);

				}				

	}

		absleft=xorigin+left;
		abstop=yorigin+top;

	}
}
