/*
 * Builds and draws one run of glyphs: left-hand characters, the box's own data glyphs, then
 * right-hand characters. size() rebuilds the side arrays, picks a font and measures all three
 * arrays, and paint() reads those arrays and the font, so size() must run before paint(). paint()
 * moves an x offset across the glyphs. When the view is line-breaking and the data holds more than
 * ten glyphs, paint() can wrap onto new lines by changing the view's shared offsets.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
* MS element
*/
public class MS extends Box {

	ExtendedChar lchars[] = null;
	ExtendedChar rchars[] = null;

	public MS(Box dad) {
		super(dad);
		type=2;
	}

	public MS() {
		super();
		type=2;
	}

	public MS( Equation theApp ) {
		super(theApp);
		type=2;
	}

	public void size() {

		lchars=null;
		rchars=null;

		setData();

		// A "small" or "big" value becomes a number from the depth's standard size: with a
		// standard size of 20, small gives 16 and big gives 27.
		String pointsize = getDeprecatedAttributePair((short)0,(short)82);

		if ( "small".equals(pointsize) ) {
			pointsize="" + (int)((double)my_view.standardPointsize(depth)*0.8);
		} else if ( "big".equals(pointsize)) {
			pointsize="" + (int)((double)my_view.standardPointsize(depth)*1.35);
		}

		// An empty value, or one that fails to parse, falls back to the depth-based font.
		if ( !"".equals(pointsize)) {
			try {
				int psize = Integer.parseInt(processUnits(pointsize,(short)2,(short)0));
				setRawFont( BoxUtilities.screenToInternalDPI(psize) );
			} catch( NumberFormatException p ) { setFontDepth(depth); }
		} else {
			setFontDepth(depth);
		}


		fgcolor = resolveColor((short)4);
		bgcolor = resolveColor((short)17);

	
		// Each character of these two attribute strings becomes one glyph through FontMapper; an
		// empty string gives an empty array, so that side adds no width and paints nothing.
		String leftStr = getAttributeByKey((short)18);
		String rightStr = getAttributeByKey((short)19);

		lchars = new ExtendedChar[leftStr.length()];
		rchars = new ExtendedChar[rightStr.length()];

		for ( int i=0;i<leftStr.length();i++ ) {
			lchars[i] = FontMapper.get(leftStr.charAt(i));
		}

		for ( int i=0;i<rightStr.length();i++ ) {
			rchars[i] = FontMapper.get(rightStr.charAt(i));
		}

		// The arrays are measured in painting order, so width is the sum of all advances and
		// ascent and descent are the largest over all glyphs.
		size_helper(lchars);
		size_helper(data);
		size_helper(rchars);

		height = ascent + descent;
	}
	
	
	public void paint(Graphics g, int xorigin, int yorigin) {

		// offset is the on-screen x of the next glyph, view shift included; offset_init marks
		// where the current line segment began, and drift sums the box width already placed on
		// earlier lines.
		int offset = xorigin + left + my_view.offsetx;
		int limit = my_view.getDisplayWidth();
		int offset_init = offset;
		int drift = 0;

		// The backslash glyph ends each line where the data is split, so it takes the box's font
		// before any break test.
		ExtendedChar eL = FontMapper.get('\\');
		eL.setFont(fn,my_view.getHandler().getComponent());
		paintBackground(g, xorigin, yorigin);

		// The side advances let the break tests reserve room for the right-hand characters.
		int lleftshift=0,lrightshift=0;
		if ( my_view.linebreak ) {
			
			for ( int i=0;i<lchars.length;i++ ) {
				lleftshift+= lchars[i].getAdvance();
			}
			
			for ( int i=0;i<rchars.length;i++ ) {
				lrightshift+= rchars[i].getAdvance();
			}
			
			// if the first letter of the string would
			// pass the limit, break in front of us.
			
			if ( my_view.linebreak &&
			     data.length>10    && 
			     offset+lleftshift+data[0].getAdvance()>limit				     
			     ) {

					my_view.breaks.addElement(new Integer(offset-my_view.offsetx)); // record where the break happened.
					drift+= offset-offset_init;

					// This makes xorigin + left + offsetx + drift equal the indent, so the rest of
					// the box continues at the indent, one root height plus 5 pixels lower.
					my_view.offsetx=my_view.indent-drift-xorigin-left;
					my_view.offsety+=5+my_view.root.getHeight();
					offset = my_view.indent;
					offset_init=offset;
					
					rvPaint(g,xorigin + left + my_view.offsetx+drift, yorigin + top + my_view.offsety, 
								width-drift, height);
					
			}
		}


		for ( int i=0;i<lchars.length;i++ ) {
	
			ExtendedChar e = lchars[i];

			if ( offset + e.getAdvance() > limit && my_view.overflowMarkers) {
				g.setColor(Color.red);
				g.fillRect(limit-2,yorigin+top+my_view.offsety+1,3,height+2);
			}
		
			if (reverse_video) {
				CharRender.paint(g, e, offset, yorigin+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
			} else {
				CharRender.paint(g, e, offset, yorigin+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
			}

			offset+=e.getAdvance();
		}

		for ( int i=0; i < data.length; i++ ) {
		
			ExtendedChar e = data[i];

			// Breaks before glyph i when the glyph, a backslash and the right-hand characters
			// would cross the limit. The last glyph breaks only if it still fails with the
			// lookahead added. Example: limit 500, offset 480, backslash 8, advance 10 and
			// right-hand 6 give 504, so the break happens. For the last glyph, 480+6+10 gives 496,
			// so there is no break.
			if ( my_view.linebreak &&
				data.length>10    && 
					( (breakLookAhead>0 && (width-drift-(offset-offset_init)<breakLookAhead) &&  offset+eL.getWidth()+e.getAdvance() + lrightshift +breakLookAhead>limit) || 
					  offset+eL.getWidth()+e.getAdvance()+lrightshift>limit) && 
						( 
							( offset+lrightshift+e.getAdvance()+breakLookAhead>limit) || (i!=data.length-1 ) 
						))
				    {

					if (reverse_video) {
						CharRender.paint(g, eL, offset, yorigin+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
					} else {
						CharRender.paint(g, eL, offset, yorigin+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
					}


					my_view.breaks.addElement(new Integer(offset-my_view.offsetx)); // record where the break happened.
					
					drift+= offset-offset_init;

					my_view.offsetx=my_view.indent-drift-xorigin-left;
					
					my_view.offsety+=5+my_view.root.getHeight();
					offset = my_view.indent;
					offset_init=offset;


				        rvPaint(g,xorigin + left + my_view.offsetx+drift, yorigin + top + my_view.offsety, 
                                                       width-drift, height);

				} // if lb	


			if ( offset + e.getAdvance() > limit && my_view.overflowMarkers) {
				g.setColor(Color.red);
				g.fillRect(limit-2,yorigin+top+my_view.offsety+1,3,height+2);
			}
		
			if (reverse_video) {
				CharRender.paint(g, e, offset, yorigin+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
			} else {
				CharRender.paint(g, e, offset, yorigin+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
			}
					
			offset+=e.getAdvance();
		}


		for ( int i=0;i<rchars.length;i++ ) {
			ExtendedChar e = rchars[i];

			if ( offset + e.getAdvance() > limit && my_view.overflowMarkers) {
				g.setColor(Color.red);
				g.fillRect(limit-2,yorigin+top+my_view.offsety+1,3,height+2);
			}
		
			if (reverse_video) {
				CharRender.paint(g, e, offset, yorigin+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
			} else {
				CharRender.paint(g, e, offset, yorigin+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
			}

			offset+=e.getAdvance();
		}


		// absleft and abstop keep the position without the view offsets that line breaking
		// changes.
		absleft=xorigin+left;
		abstop=yorigin+top;

	}


	/**
	 * Only raises ascent and descent and adds to width; it never resets them.
	 */
	private void size_helper(ExtendedChar echars[]) {

			for ( int i=0;i<echars.length;i++ ) {
				ExtendedChar e = echars[i];
				e.setFont(fn,my_view.getHandler().getComponent());
				int local_ascent = e.getAscent();
				int local_descent = e.getDescent();

				if ( local_ascent > ascent ) {
					ascent = local_ascent;
				}

				if ( local_descent > descent ) {
					descent = local_descent;
				}

				width+=e.getAdvance();
			}

	}

	public void printSelected( String bonus, OutputHandler u, boolean all,boolean entities,String elementType, boolean flipit,int edited) { 

		// In an export of everything, a box not in reverse video writes nothing.
		if ( all && !reverse_video ) {
			return;
		}
		

		if ( flipit && cpeer!=null ) {
			// the complement peer does the export instead of this box.
			cpeer.printSelected(bonus,u,all,entities,elementType,flipit,edited);
			return;
		}

		u.println(bonus +  makeHead(false,elementType)+  unicodeData(edited) + "</" + makeTag(elementType) + ">");
	}

}
