/*
 * Measures and draws a run of number characters as one box, and prints it back as markup. size()
 * picks fonts and colors and sums character metrics; paint() then draws each character on a single
 * baseline using those results.
 */
package dormevel.schema;

import java.awt.Graphics;

import dormevel.fonts.CharRender;
import dormevel.fonts.ExtendedChar;
import dormevel.util.OutputHandler;

public class MN extends Box {

public MN(Box parent) {
    super(parent);
    type = 2;
    }
public MN() {
    super();
    type = 2;
    }
public void paint(Graphics g, int xindent, int yindent) {
    paintBackground(g,xindent,yindent);
// paint foreground
    int x = left+xindent+my_view.root.offsetx;
    // Characters share the baseline at top + ascent and advance by their own widths; reverse video
    // swaps the two colors.
    for(int i=0;i<data.length;i++) {
	ExtendedChar c = data[i];
        if (reverse_video) CharRender.paint(g, c, x, yindent+top+my_view.root.offsety+ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
        else CharRender.paint(g, c, x, yindent+top+my_view.root.offsety+ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
	x += c.getWidth();
	}
// record selection coordinates
    absleft = xindent+left+my_view.root.offsetx;
    abstop = yindent+top+my_view.root.offsety;
    }

public void size() {
    setData();                  // figure out characters from unicode
    setfont(depth);
    // A numeric mathvariant replaces the depth font; a non-numeric value is ignored.
    if(attributes[0] != null || !attribute_stack[0].peek().toString().equals("")) {
        String mathvariant = getAttribute(0);
        try {
            setrawfont(Integer.parseInt(mathvariant));
            } catch(NumberFormatException nfe) {
            }
    }
/* get color */
    fgcolor = resolveColor(4);
    bgcolor = resolveColor(17);

    // Ascent and descent become the largest over all characters, and width their sum; for example,
    // widths 7 and 8 give 15.
    for(int i=0;i<data.length;i++) {
	ExtendedChar c = data[i];
/* set font metrics */
	if(c.is_system)
	    c.setFont(fn, my_view.getHandler().getComponent());
	else
	    c.setFont(sfn, my_view.getHandler().getComponent());
	int a = (int)c.getAscent();
	int d = (int)c.getDescent();
	if(a>ascent) ascent = a;
	if(d>descent) descent = d;
	width += c.getWidth();
	}
    height = ascent+descent;
}

public void printSelected(String cs, OutputHandler o, boolean rev) {
    // With rev set, only boxes in reverse video, the selected ones, are printed.
    if(rev&&(!reverse_video)) return;
    if(my_peer != null) my_peer.printSelected(cs, o, rev);
    else o.println(cs+make_head()+adata+"</"+make_tag()+">");
    }
}
