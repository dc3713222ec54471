package welmefen.fonts;

/**
 * Describes the attributes of a font, to be maintained in the ExtendedChar object
 */
public class CharInfo {
	public int x; 
	public int y;
	/**
	 * Ascent of character
	 */
	public int ascent;
	/**
	 * Descent
	 */
	public int descent; 
	/**
	 * Height of Character
	 */
	public int h;
	/**
	 * Width of Character
	 */
    public int w;      
    /**
     *  Width of Character + Side Bearings
     * */
    public int aw;
    /**
     * Left side bearing
     */
    public int lsb;
    /**
     * Point size of font
     */
    public int p;

    /**
     * Makes a copy of the CharInfo object
     * 
     * @return CharInfo - the copy
     */
    public CharInfo copy () {
	// Every field is copied into a new object, so the copy can change without touching this one; a
	// new field must also be added here.
	CharInfo ci = new CharInfo();
	ci.w = this.w;
	ci.aw = this.aw;
	ci.lsb = this.lsb;
	ci.h = this.h;
	ci.ascent = this.ascent;
	ci.descent = this.descent;
	ci.x = this.x;
	ci.y = this.y;
	ci.p = this.p;
	return ci;
    }

    public String toString (){
		// The text lists x, y, a (ascent) and d (descent), then the second buffer adds h, w, aw,
		// lsb and p.
		String s = new StringBuffer().append("CharInfo[").append("x=").append(x).append(", y=").append(y).append(", a=").append(ascent).append(", d=").append(descent).toString();
		s = new StringBuffer().append(s).append(", h=").append(h).append(", w=").append(w).append(", aw=").append(aw).append(", lsb=").append(lsb).append(", p=").append(p).toString();
		return s;
    }
}
