/*
 * Lays out and draws a fraction whose child 0 is the numerator and child 1 the denominator. size()
 * must run before position() and paint(), because it fills the shared fields (bar thickness,
 * spacing, mid, bevelledLinewidth and the box metrics) that the other two read. It picks one of
 * three layouts. A linear "(num)/(den)" row is used when line breaking is on and the fraction is
 * too wide. A slanted bar is used when the bevelled flag is set. Otherwise the numerator and
 * denominator are stacked around a horizontal bar. useLinearForm and bevelled carry that choice
 * from size() through position() to paint().
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.ExtendedChar;

public class MFrac extends LineBreakRewriter {

   /**
    * Distance from the box top to the top edge of the horizontal bar; size() computes it and
    * paint() draws the bar there.
    */
   int mid=0;
   int dxheight=0;    // Used for x-height of font in denominator, numerator
   int linethickness=1;   // default thickness= 1
   int defaultThickness = 1;
   int spacing=0;   // Spacing around line
   boolean bevelled=false;
   int bevelledLinewidth=0;   // x-distance between leg points
   String numalign="center";   // Default value for numalign & denomalign
   String denomalign="center";

public MFrac() {
   type=4;
   }

public MFrac(Box p) {
   super(p);
   type=4;
   }

public MFrac(Equation v) {
   super(v);
   type=4;
   }


public boolean stretchTo(int newAscent, int newDescent) {  // fractions don't stretch
   return false;
   }

public void size() {
	useLinearForm = false;
   Box n=getChild(0);
   Box d=getChild(1);

   // Boolean.valueOf gives true only for the string "true" in any case, so any other attribute
   // value leaves the bar horizontal.
   bevelled=Boolean.valueOf(getAttributeByKey((short) 86)).booleanValue();
   numalign = getAttributeByKey((short) 84);
   denomalign = getAttributeByKey((short) 85);

   // Line thickness
   // --------------
   if( my_view.standardPointsize(depth) > 18)
      defaultThickness=2;

   // An integer thickness is scaled by defaultThickness: "3" gives 3 at small sizes and 6 when the
   // point size exceeds 18.
   String linethickness_str = getAttributeAsString((short) 24);
   try {  // Parse as integer
      linethickness= ( Integer.parseInt(linethickness_str) * defaultThickness);
      }
   catch(NumberFormatException e) {
      // Keywords scale the default: with defaultThickness 2, "thick" gives 4, "medium" 2 and
      // "thin" max(1, 1) = 1.
      if ("thick".equals(linethickness_str))
         linethickness=  2*defaultThickness;
      else if ("medium".equals(linethickness_str))
         linethickness=defaultThickness;
      else if ("thin".equals(linethickness_str))
         linethickness= Math.max(1, defaultThickness/2);
      else {   // Attempt to interpret as number of ems or xheights
         // If the non-inherited value matches the resolved string it is multiplied by
         // defaultThickness, otherwise by the x-height; if it still fails to parse, linethickness
         // keeps its previous value.
         String linethickness_key = getAttributeByKey((short) 24);   // Without inheritance
         float l = 1.0f;
         try {
            if( linethickness_key.equals( linethickness_str ) )
               { // Ends with a 'd' or no specifier
               l=Float.valueOf(linethickness_key).floatValue() * defaultThickness;
               }
            else
               l=Float.valueOf(linethickness_key).floatValue() * getXHeight();
            linethickness=(int) (l);
            // Keeps a small positive thickness from truncating to an invisible bar: "0.5" with
            // defaultThickness 1 gives l = 0.5, cast to 0, then raised to 1.
            if( l>0.001 && linethickness==0 )
               linethickness=1;
            }
         catch(NumberFormatException f) {
            }
         }
      }

   fgcolor=resolveColor((short) 4);
   bgcolor=resolveColor((short) 17);

   setFontDepth(depth);
      // if displaystyle is set, display denominator and numerator
      // at original font depth--otherwise increment depth
   int depthIncrement = 1;
   // Only a top-level fraction with that attribute "true" keeps its parts at its own depth; every
   // other fraction lays them out one depth smaller.
   if (depth==0 && "true".equals(getAttributeByKey((short) 21))) {
   	 depthIncrement = 0;
   }
   n.depth=depth+depthIncrement;
   d.depth=depth+depthIncrement;
   // The attribute is forced to "false" while the children lay out and removed afterwards, so
   // nested fractions inside them still shrink.
   attributeEnvironment.setAttribute((short) 21,"false");
   n.layout(); d.layout(); 
   attributeEnvironment.removeAttribute((short) 21);
	int numWidth = n.getWidth();
	int denomWidth = d.getWidth();
	width = numWidth > denomWidth ? numWidth : denomWidth;

   // Widen the bar by 20%, but by at least 2 and at most 10 pixels
   int expandedWidth = (int) (width*1.2);
   // The clamp keeps the bar overhang between 2 and 10 pixels: width 30 gives 36, width 5 gives 7
   // instead of 6, and width 100 gives 110 instead of 120.
   if( expandedWidth - width > 10 )
   	expandedWidth = width + 10;
   if( expandedWidth - width < 2 )
	expandedWidth = width + 2;

	// Add space around line
	spacing = (int) (0.08d * my_view.standardPointsize( depth ));
	// Spacing is 8% of the point size, truncated; at 25 points that is 2 pixels on each side, and
	// below 13 points it is 0.
	width = expandedWidth + 2*spacing;

	// Check for linebreak
	int display_width = my_view.getDisplayWidth();
	// Switches to the linear form when the stacked fraction would take more than 85% of the width
	// left after the indent.
	if( my_view.linebreak &&
		width > .85*(display_width - my_view.indent) ) {
		useLinearForm = true;
		// The rewrite row is built only once and reused on later layouts; it nests the numerator
		// and denominator in parenthesised rows around a "/" operator.
		if( lb_rewrite == null ) {  // only rewrite once
			lb_rewrite = new MRow( parent );
			Box row = new MRow(lb_rewrite);
			lb_rewrite.addChild(row);
			Box mo = new MO(row);	mo.addData("(");	row.addChild(mo);
			// The numerator and denominator are placed inside the rewrite row but then have this
			// fraction set back as their parent.
			row.addChild(n);	n.setParent(this);
			mo = new MO(row);	mo.addData(")");	row.addChild(mo);

			mo = new MO(lb_rewrite);	mo.addData("/");	lb_rewrite.addChild(mo);

			row = new MRow(lb_rewrite);	lb_rewrite.addChild(row);
			mo = new MO(row);	mo.addData("(");	row.addChild(mo);
			row.addChild(d);	d.setParent(this);
			mo = new MO(row);	mo.addData(")");	row.addChild(mo);
			}

		lb_rewrite.layout();
		width = lb_rewrite.getWidth();
		ascent = lb_rewrite.getAscent();
		descent = lb_rewrite.getDescent();
		height = ascent + descent;
		}
	else {
		// The vertical offsets below are measured with the x-height of the font at the
		// denominator's depth; the font is then reset to this box's own depth.
		setFontDepth( d.depth );    // x-height at denominator depth
		dxheight=xheight;

		setFontDepth( depth );    // Reset pointsize
		ExtendedChar ln = FontMapper.get('\u2212');
		ln.setFont(fn,my_view.getHandler().getComponent());
		double fontaxis = 0.9 * ln.getAscent();   // Puts halfway through '-' sign

		if(bevelled) {  // i.e., slanted bar instead of horizontal
			ascent=n.getAscent() + (int) (fontaxis + .15*dxheight);
			descent= d.getDescent() + (int) (1.20*dxheight - fontaxis);
			height=ascent+descent;
			// For the slanted bar, the horizontal run is half the total height; the slant is drawn
			// between the numerator and the denominator, and the numerator sits at the top while
			// the denominator sits at the bottom.
			bevelledLinewidth= (int) (0.5*height);   //  Make it a nice angle
			width= n.getWidth() + d.getWidth() + bevelledLinewidth;
			}
		else {
			// The numerator's baseline sits 0.35 x-heights plus half the bar thickness above the
			// math axis. If that gap is smaller than the numerator's descent plus 2 pixels, the
			// ascent grows so the numerator clears the bar.
			ascent=n.getAscent() + (int) (fontaxis+0.35*dxheight+linethickness/2);
			if (0.35*dxheight - linethickness/2 < n.getDescent()+2)  {
				ascent += (int) (n.getDescent() -0.35*dxheight+linethickness/2 + 2.0);
				}
			// The descent is at least 1.4 x-heights below the axis. It grows when the denominator
			// is taller than the room left under the bar, so the whole denominator fits below it.
			descent=d.getDescent() + (int) (1.4*dxheight - fontaxis );
			if(d.getHeight() > descent + (int) (fontaxis-0.25*dxheight-linethickness/2))
				descent = d.getHeight() -  (int) (fontaxis-0.25*dxheight-linethickness/2);
			height=ascent+descent;
			// Places the bar's top edge half its thickness above the axis, measured down from the
			// box top.
			mid=ascent - (int) (fontaxis+linethickness/2+.5);
			}
		}
   }

public void position() {
   Box n=getChild(0);
   Box d=getChild(1);

	// In the linear form only the rewrite row is placed; the numerator and denominator are
	// positioned as part of that row.
	if( useLinearForm ) {
		lb_rewrite.setLeft( 0 );
		lb_rewrite.setTop( 0 );
		}
	else if( bevelled ) {
		n.setLeft( 0 );
		// The denominator starts after the numerator plus the slant's horizontal run, leaving that
		// gap for the slanted line.
		d.setLeft( n.getWidth() + bevelledLinewidth);
		n.setTop( top );
		d.setTop( top+height - d.getHeight() );
		} // End of bevelled case
	else {
		// "left" and "right" keep the part spacing pixels away from the bar's ends; any other
		// value centres it in the full width.
		if( numalign.equals("left") ) n.setLeft(spacing);
		else if( numalign.equals("right") ) n.setLeft(width-n.getWidth()-spacing);
		else n.setLeft( (width-n.getWidth())/2 );
		if( denomalign.equals("left") ) d.setLeft(spacing); 
		else if( denomalign.equals("right") ) d.setLeft(width-d.getWidth()-spacing);
		else d.setLeft( (width-d.getWidth())/2 );
		n.setTop( top );
		d.setTop( top+height - d.getHeight() );
		}   // end positioning of horizontal (normal) bar
}

public void paint(Graphics g,int x,int y) {
	if( useLinearForm )
		lb_rewrite.paint(g, x+left, y+top);
	else if(bevelled) {
		paintBackground(g,x,y);
		getChild(0).paint(g,x+left,y+top);
		getChild(1).paint(g,x+left,y+top);
		
      int leg1x=getChild(0).getWidth();

		if( reverse_video )
			g.setColor(bgcolor);
		else
			g.setColor(fgcolor);
		// Draws the slant from the bottom of the box at the numerator's right edge up to the top,
		// bevelledLinewidth pixels further right.
		g.drawLine(x+left+my_view.offsetx+leg1x,y+top+my_view.offsety+height,
			x+left+my_view.offsetx+leg1x+bevelledLinewidth,y+top+my_view.offsety );
		// At point sizes above 18 a second line, one pixel to the right, doubles the slant's
		// thickness.
		if( my_view.standardPointsize(depth) > 18 )  // Make thicker
			g.drawLine(x+left+my_view.offsetx+leg1x+1,y+top+my_view.offsety+height,
				x+left+my_view.offsetx+leg1x+bevelledLinewidth+1, y+top+my_view.offsety);

		g.setColor(Color.black);
		}
	else {
		paintBackground(g,x,y);
		getChild(0).paint(g,x+left,y+top);
		getChild(1).paint(g,x+left,y+top);

      if( reverse_video )
		   g.setColor(bgcolor);
	   else
		   g.setColor(fgcolor);

		// The bar is inset by spacing on both sides, so it spans the widened width computed in
		// size().
		g.fillRect(x+left+my_view.offsetx+spacing,y+top+my_view.offsety+mid,
			width-2*spacing,linethickness);
		g.setColor(Color.black);
		}

   // Records the absolute origin after painting.
   absleft=x+left;
   abstop=y+top;
   }     // End of paint() method

public boolean isBevelled(){
   return bevelled;
   }
public void setBevelled( boolean k){
   bevelled=k;
   }

public boolean isEmbellishedOp() {

	Box child = getChild( 0 );

	// The fraction is an embellished operator exactly when its numerator is; with no numerator the
	// last stored value is returned.
	if( child != null ) embellished_op = child.isEmbellishedOp();

	return embellished_op;
}
}
