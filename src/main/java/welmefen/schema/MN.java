/*
 * MN sizes, paints and writes out a run of number characters held in data. size() picks the font
 * from a size attribute or from the nesting depth, then folds each glyph's metrics into width,
 * ascent and descent. paint() draws the glyphs left to right at the ascent set by size() and, with
 * line breaking on, can split a long run across lines with a backslash marker. printSelected()
 * writes the number back as markup.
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
 * MN is the visual object for the MathML Tag &lt;eqn:MN&gt;.
 */

public class MN extends Box {
	private String numberType;

    /**
     * Startup the MN object with the given parent.
     * @param parent Parent of this MN.
     */
	public MN(Box parent) {
		super(parent);
		type = 2;
		kind = KIND_MN;
	}

    /**
     * Startup the MN object without a parent.
     */
	public MN() {
		super();
		type = 2;
		kind = KIND_MN;
	}

    /**
     * Start up the MN object with a view.
     * @param view View window for this MN object.
     */
     public MN(Equation view) {
        super(view);
		type = 2;
		kind = KIND_MN;
	}

	public void size() {
		// first find the text
		setData();
		// then set the properties
		String val = getDeprecatedAttributePair((short) 0, (short) 82);
		// "small" and "big" become 80% and 135% of the standard point size for this depth; for
		// example, a standard size of 20 gives 16 or (int)27.0 = 27.
		if ("small".equals(val)) {
			int sma = (int) (my_view.standardPointsize(depth) * 0.8);
			val = "" + sma;
		} else if ("big".equals(val)) {
			int sma = (int) (my_view.standardPointsize(depth) * 1.35);
			val = "" + sma;
		}
		// A non-empty value goes through processUnits and must parse as an integer; any other text
		// lands in the catch and uses the depth-based font.
		if (!"".equals(val)) {
			try {
				val = processUnits(val, (short) 2, (short) 0);
				setRawFont(BoxUtilities.screenToInternalDPI(Integer.parseInt(val)));
			} catch (java.lang.NumberFormatException e) {
				// an unparsable size falls back to the depth-based font
				setFontDepth(depth);
			}
		} else {
			setFontDepth(depth);
		}
		fgcolor = resolveColor((short) 4);
		bgcolor = resolveColor((short) 17);

		// Ascent and descent keep the largest values over all glyphs.
		for (int i = 0; i < data.length; i++) {
			ExtendedChar character = data[i];
			character.setFont(fn,my_view.getHandler().getComponent());
			int asc = character.getAscent();
			int des = character.getDescent();
			if (asc > ascent) {
				ascent = asc;
			}
			if (des > descent) {
				descent = des;
			}
			// Width counts only advances between glyphs, plus the first glyph's left bearing and
			// the last glyph's full width; for three glyphs it is lsb0+adv0 + adv1 + width2, and a
			// lone glyph adds just its width.
			if (i == 0) {
				if (data.length > 1) {
					width += (character.getLSB() + character.getAdvance());
				} else {
					width += character.getWidth();
				}
			} else if (i == data.length - 1) {
				width += character.getWidth();
			} else {
				width += character.getAdvance();
			}
		}
		height = ascent + descent;
	}

	public void paint(Graphics g, int offset_x, int offset_y) {
		paintBackground(g,offset_x,offset_y);
		int x = offset_x + left + my_view.offsetx;
		int displayWidth = my_view.getDisplayWidth();
		int currentLineSegmentWidth = 0;
		int currentSegmentStart = x;
		// character painted at the end of a broken line
		ExtendedChar character=null;
		// The marker glyph is loaded only with breaking on; the break test reads it only then,
		// because linebreak is checked first.
		if (my_view.linebreak) {
			character = FontMapper.get('\\');
			character.setFont(fn,my_view.getHandler().getComponent());
		}

		for (int i = 0; i < data.length; i++) {
			// A break needs more than ten glyphs and needs the marker plus the next glyph to cross
			// the display edge, either on its own or, while the rest of the run is narrower than
			// breakLookAhead, with the look-ahead added; the last glyph breaks only if it and the
			// look-ahead still overflow.
			if (my_view.linebreak && data.length > 10 &&
				((breakLookAhead > 0 && width-currentLineSegmentWidth-(x - currentSegmentStart) < breakLookAhead &&
				x + character.getWidth() + data[i].getAdvance() + breakLookAhead > displayWidth)
				|| x + character.getWidth() + data[i].getAdvance() > displayWidth)
				&& (x + data[i].getAdvance() + breakLookAhead > displayWidth || i != data.length - 1)) {
				// have a line break
				if (reverse_video)
					CharRender.paint(g, character, x, offset_y + top + my_view.offsety + ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
				else
					CharRender.paint(g, character, x, offset_y + top + my_view.offsety + ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
				my_view.breaks.addElement(new Integer(x - my_view.offsetx));
				// The part already drawn is added to currentLineSegmentWidth, so the new offsetx
				// lets the rest of the box start at the indent on the next line.
				currentLineSegmentWidth += (x - currentSegmentStart);
				my_view.offsetx = my_view.indent - currentLineSegmentWidth - offset_x - left;
				my_view.offsety += 5 + my_view.root.getHeight();
				x = my_view.indent;
				currentSegmentStart = x;
				rvPaint(g, offset_x + left + my_view.offsetx + currentLineSegmentWidth, offset_y + top + my_view.offsety, width-currentLineSegmentWidth, height);
			}
			if (x + data[i].getAdvance() > displayWidth && my_view.overflowMarkers) {
				g.setColor(Color.red);
				g.fillRect(displayWidth - 2, offset_y + top + my_view.offsety + 1, 3, height + 2);
			}
			if (reverse_video)
				CharRender.paint(g, data[i], x, offset_y + top + my_view.offsety + ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
			else
				CharRender.paint(g, data[i], x, offset_y + top + my_view.offsety + ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
			x += data[i].getAdvance();
		}
		absleft = offset_x + left;
		abstop  = offset_y + top;
	}

	public void printSelected(String indent,OutputHandler writer,boolean selectionAndParent0,boolean partialSelect,String prefix,boolean optionalOpeningTags, int unicodeFormat) {
		// With the selection-only flag set, an unselected number writes nothing.
		if (!selectionAndParent0||reverse_video) {
			if (optionalOpeningTags&&cpeer!=null){
				cpeer.printSelected(indent,writer,selectionAndParent0,partialSelect,prefix,optionalOpeningTags,unicodeFormat);
			}
			else {
				writer.println(indent+makeHead(false,prefix)+unicodeData(unicodeFormat)+"</"+makeTag(prefix)+">");
			}
		}
	}

	public void setTokenType(String tt) {
		numberType=tt;
	}

	public String getTokenType() {
		return numberType;
	}

}
