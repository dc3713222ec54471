package welmefen.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/**
 * Describes a symbol glyph. 
 */
public class ExtendedChar {
    /**
     * character in ExtendedChar object
     */
    char char_code;
    /**
     * Font that character is associated with 
     */
    Font fn;
    /**
     * Image of the character
     */
    Image charImage;
    /**
     * The id of the SymFont of character 
     */
    int font_block;
    /**
     * Font characteristics of the Extendedfont
     */
    CharInfo fi;
    
    /**
     * True if the character uses a system font (font block 0)
     */
    public boolean is_system = true;
    
    // constructors
    /**
     * Create an Extended Character object with a character and symfont id
     * @param ch
     * @param fb
     */
    public ExtendedChar(char ch, int fb) {
	// Create an extended character with this char and this fb
	char_code = ch;
	charImage = null;
	font_block = fb;
	// Any block other than 0, including -1, makes the character non-system, so FontBroker reads
	// its metrics from a symfont instead of the AWT font.
	if(font_block != 0){
	    is_system = false;
	}
	// Starts with zeroed metrics. FontBroker.register replaces this object with the one it builds.
	fi = new CharInfo();
	fn = null;
    }

    
    /**
     * Sets what font the ExtendedChar uses reads character metrics
     * @param fn
     * @param c
     */
    public void setFont(Font fn, Component c) {
	// The font must be set before register, because the cache key and the metrics come from it. p
	// is set after register, since register replaces fi and would drop an earlier value.
	this.fn = fn;
	FontBroker.register(this, c);
	fi.p = this.fn.getSize();
    }

    /**
     * Sets the height of ExtendedChar
     * @param h
     */
    public final void setHeight(int h) {
	this.fi.h = h;
    }

    /**
     * Sets ascent of ExtendedChar
     * @param a
     */
    public final void setAscent(int a) {
	this.fi.ascent = a;
    }

    /**
     * Sets Descent of ExtendedChar
     * @param d
     */
    public final void setDescent(int d) {
	this.fi.descent = d;
    }

    /**
     * Sets width of ExtendedChar
     * @param w
     */
    public final void setWidth(int w) {
	this.fi.w = w;
    }

    /**
     * Sets character image of ExtendedChar
     * @param img
     */
    final void setCharImage(Image img) {
	charImage = img;
    }
    
    // get functions 
    /**
     * Gets character value of character in Extendedchar
     */
    public final char getChar() {
	return this.char_code;
    }
    /**
     * Gets font which character is associated with
     */
    public final Font getFont() {
	return this.fn;
    }

    /**
     * Gets Image of character
     */
    public final Image getCharImage() {
	return this.charImage;
    }
    
    /**
     * Get symfont of ExtendedChar
     */
    public final int getBlock () {
	return font_block;
    }

    /**
     * Gets point size associated with ExtendedChar in context 
     */
    public final int getSize() {
	return this.fi.p;
    }

    /**
     * Get CharInfo for ExtendedChar in context
     */
    public final CharInfo getCharInfo() {
	// Returns the live object, not a copy, so changes to it alter this character's metrics.
	return this.fi;
    }

    /**
     * Gets width of ExtendedChar
     */
    public final int getWidth() {
	return this.fi.w;
    }
    
    /**
     * Advance and left side bearing are filled in by register; before it runs, both are 0.
     */
    public final int getAdvance() {
    	return this.fi.aw;
    }

    public final int getLSB() {
    	return this.fi.lsb;
    }

    /**
     * Gets height of ExtendedChar
     */
    public final int getHeight() {
	return this.fi.h;
    }

    /**
     * Gets ascent of ExtendedChar
     */
    public final int getAscent() {
	return this.fi.ascent;
    }
    public final int getDescent() {
	return this.fi.descent;
    }

    /**
     * Returns string representation of ExtendedChar
     */
    public String toString () {
	return new StringBuffer().append(char_code).append(" val = ").append((int)char_code).append(" fb = ").append(font_block).toString();
    }
} // class ExtendedChar
