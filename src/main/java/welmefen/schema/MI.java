/*
 * Lays out and paints an identifier token, glyph by glyph, from its character data. size() picks a
 * font from a size attribute or the nesting depth, then sums the glyph metrics. paint() draws each
 * glyph and, for long identifiers, can break the line mid-word with a backslash. A lone prime
 * character outside a superscript is set one depth smaller and raised by one x-height; size() and
 * paint() apply this together through primeCheck(). printSelected() writes the token as markup.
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

public class MI extends Box {
	
	private String identifierType;
public MI(Box p) {
   super(p);
   type=2;
   kind=KIND_MI;
   }

public MI() {
   type=2;
   kind=KIND_MI;
   }

public MI(Equation box) {
   super(box);
   type=2;
   kind=KIND_MI;
   }


public void size() {

   width=0;
   ascent=0;
   descent=0;

   setData();
   // see if size attribute overrides current fontsize
   String size = getDeprecatedAttributePair((short) 0,(short) 82);
   // "small" and "big" become 80% and 135% of the depth's standard point size, truncated: at 12
   // points these are 9 and 16.
   if ("small".equals(size)) {
      size = ""+((int)(my_view.standardPointsize(depth) * .8));
   }
   else if ("big".equals(size)) {
      size = ""+((int)(my_view.standardPointsize(depth) * 1.35));
   }
	if (!"".equals(size)) { // it does
		// see if value needs units processing
		try {
			// Only a non-empty value overrides the font, after unit processing; a value that is
			// still not an integer falls back to depth-based sizing.
			int newPointsize = Integer.parseInt(processUnits(size,(short) 2,(short) 0));
			this.setRawFont(BoxUtilities.screenToInternalDPI(newPointsize));
			// use absolute font size
		} catch (NumberFormatException nfe) {
			setFontDepth(primeCheck() ? depth+1 : depth);
		}
		
   } else if (primeCheck()) {
      setFontDepth(depth+1);  // Make primes smaller
      }
   else {
      setFontDepth(depth);
   	}

   fgcolor=resolveColor((short) 4);
   bgcolor=resolveColor((short) 17);

   // Check for "prime"
   // ============================
   int oldasc, olddes;
   // Ascent and descent are the maxima over all glyphs; a prime's ascent is raised by one
   // x-height, and paint() lifts the glyph by the same amount.
   for(int i=0;i<data.length;++i) {
      ExtendedChar d=data[i];
      d.setFont(fn, my_view.getHandler().getComponent());
      oldasc=d.getAscent();
      if( primeCheck() ) {
         oldasc+=getXHeight();
         }
      olddes=d.getDescent();
      if(oldasc>ascent) ascent=oldasc;
      if(olddes>descent) descent=olddes;
      // For more than one glyph, the first adds its left side bearing plus its advance, middle
      // glyphs add their advance and the last adds its full width. For "sin" that is
      // LSB+advance(s), advance(i) and width(n).
      if(i==0)
      	if(data.length > 1)             // multi-char identifier
      		width+=d.getLSB()+d.getAdvance();
      	else
	      width+=d.getWidth();
      else if(i==data.length-1)
         width+=d.getWidth();
      else
         width+=d.getAdvance();
      }
   height=ascent+descent;
   }

public void paint(Graphics g,int x,int y) {
	paintBackground(g,x,y);

   int cx = x + left + my_view.offsetx;
	int display_width = my_view.getDisplayWidth();
	int oldcx = cx;
	ExtendedChar lb_char = null;

	// Add continuation character ("\") if needed
	if( my_view.linebreak ) {
		// The continuation glyph is loaded only when line breaking is on; the break test checks
		// my_view.linebreak first, so lb_char is never read when it is null.
		lb_char = FontMapper.get('\\');
		lb_char.setFont(fn, my_view.getHandler().getComponent());
	}
	int dw = 0;
	for(int i=0; i<data.length; ++i) {
		ExtendedChar d=data[i];

		int lsb=(i==0?d.getLSB():0);
		
		// determine if linebreak needed
		if( my_view.linebreak && data.length>10 && 
			( ((breakLookAhead > 0 && width-dw-(cx-oldcx)<breakLookAhead) && 
				cx + lb_char.getWidth() + d.getAdvance() + breakLookAhead > display_width) || 
				cx + lb_char.getWidth() + d.getAdvance() > display_width) && 
				(cx + d.getAdvance() + breakLookAhead > display_width || i!=data.length-1)) {
			// A break happens only with line breaking on and more than 10 glyphs, when the
			// backslash plus the next glyph (with the look-ahead margin, if any) would pass the
			// display width.
			if( reverse_video )
				CharRender.paint(g,lb_char,cx,y+top+my_view.offsety+ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
			else
				CharRender.paint(g,lb_char,cx,y+top+my_view.offsety+ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());
			// Records where this line ended. dw accumulates the identifier width already drawn, so
			// offsetx shifts the rest of the word to start at the indent on a new line, one root
			// height plus 5 pixels lower.
			Integer line_width = new Integer(cx-my_view.offsetx);
			my_view.breaks.addElement( line_width );
			dw += cx-oldcx;
			my_view.offsetx = my_view.indent - dw - x - left;
			my_view.offsety += 5 + my_view.root.getHeight();
			cx = my_view.indent;		oldcx = cx;

			// redraw selection if it is in here
			rvPaint( g, x+left+my_view.offsetx+dw, y+top+my_view.offsety, width-dw, height );
			}
	
		// Mark identifier that goes beyond display area
		if( cx + d.getAdvance() > display_width && my_view.overflowMarkers ) {
			// With overflow markers on, a glyph that passes the right edge gets a 3-pixel red bar
			// drawn at the display edge.
			g.setColor(Color.red);
			g.fillRect(display_width - 2, y + top + my_view.offsety + 1, 3, height + 2);
			}
			
		int primeadj=0;
		// primes were sized with an extra x-height of ascent
		if(primeCheck())
			primeadj=-getXHeight();

		// Colours are swapped for reverse video. Only the first glyph is shifted by its left side
		// bearing, and cx advances by that bearing too, matching the width rule in size().
		if( reverse_video )
			CharRender.paint(g,d,cx+lsb,y+top+my_view.offsety+ascent+primeadj,bgcolor,fgcolor,my_view.getHandler().getComponent());
		else
			CharRender.paint(g,d,cx+lsb,y+top+my_view.offsety+ascent+primeadj,fgcolor,bgcolor,my_view.getHandler().getComponent());
		cx+=d.getAdvance()+lsb;
	}
	absleft=x+left;
	abstop=y+top;
}

public void printSelected(String tab, OutputHandler oh, boolean inSel, boolean inParent,
                             String ns, boolean wrap, int offset) {
   // Inside a selection, only highlighted tokens are printed.
   if(inSel && !reverse_video) return;
   if( wrap && cpeer != null )
      cpeer.printSelected(tab, oh, inSel, inParent, ns, wrap, offset);
   else
      oh.println(tab + makeHead(false,ns)+unicodeData(offset)+"</"+makeTag(ns)+">");
   }

private boolean primeCheck() {
	// Check for "prime"
	// ----------------------
	try {
		// Any failure to read the first glyph, such as empty data, counts as not a prime.
		if(data[0].getChar()!='\u2032') // Not a prime (')
			return false;
		} catch(Exception e) { return false; }

	Box parent = getParent();
	while(parent != null) {   // keep checking mstyles

		// Walks up through single-child MStyle wrappers. Reaching an MSup or MSubsup means the
		// superscript already sets the size, so the result is false. Any other parent, or a style
		// wrapper with several children, gives true.
		if(parent instanceof MSup)   return false;
		else if(parent instanceof MSubsup)   return false;
		else if(parent instanceof MStyle) {
			if( parent.getNumChildren() != 1)
				return true;
			}
		else    // not mstyle
			return true;

		parent = parent.getParent();
		}   // end while(mstyle)
	// stopped at parent==null without finding super or subsup
	return true;
	} // end primeCheck()

public void setTokenType(String s) {
	identifierType = s;
}

public String getTokenType() {
	return identifierType;
}
}
