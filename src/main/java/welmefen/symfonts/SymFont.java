package welmefen.symfonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import welmefen.fonts.CharInfo;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.ExtendedFontMetrics;

/**
 * A symbol font block: the metrics and the glyph images of the characters that
 * FontMapper puts in block N, loaded by FontBroker as class symN (symm1 for -1).
 * The block's own glyph data is not shipped, so each glyph is measured and drawn
 * with a system font that can display it; where none can, the glyph is a blank
 * placeholder the size of an M.
 */
public abstract class SymFont {
    /**
     * The block's glyph records, six sizes of six fields, filled by the subclass.
     */
    public String[][] fontinfo;

    /**
     * Set by a block whose characters CharRender draws with lines from the baseline up; a glyph
     * lying wholly above or below the baseline is then measured as if it sat on the baseline.
     */
    protected boolean drawnWithLines = false;

    /**
     * Fonts found for each character, at size 1; Boolean.FALSE where no font can display it.
     */
    static final Hashtable displayFonts = new Hashtable();
    /**
     * Loaded once, on the first character Serif cannot display, under the class lock of
     * getDisplayFont.
     */
    static Font[] allFonts = null;

    /**
     * Private-use large operator glyphs and the characters MO maps them back to outside display
     * style (same order). Such a glyph is drawn as that character; in block 11, the large
     * variants, at LARGE times the size.
     */
    static final String largeVariants = "\ue211\ue20f\ue210\ue22b\ue22c\ue22d\ue22e\ue295\ue997\ue299";
    /**
     * Same length and order as largeVariants; a character's index in one finds its partner in the
     * other.
     */
    static final String baseChars = "\u2211\u220f\u2210\u222b\u222c\u222d\u222e\u2295\u2297\u2299";
    /**
     * E.g. a large variant asked for at 10 points is drawn at round(14.0) = 14.
     */
    static final float LARGE = 1.4f;

    // Plain, unhinted text without antialiasing, so glyph pixels are pure black on white.
    static final FontRenderContext frc = new FontRenderContext(null, false, false);

    public SymFont() {
    }

    /**
     * Metrics of the block at pointSize. Each character is measured the first time it is asked
     * for.
     */
    public ExtendedFontMetrics getFontMetric(int pointSize) {
        return new ExtendedFontMetrics(new GlyphTable(pointSize));
    }

    /**
     * The glyph of ec, black on white, at the size of its CharInfo with the baseline at its ascent.
     */
    public Image getCharImage(ExtendedChar ec, Component comp) {
        CharInfo ci = ec.getCharInfo();
        char c = ec.getChar();
        // BufferedImage refuses a width or height below 1, so empty boxes get a one-pixel image.
        int w = (ci.w > 0) ? ci.w : 1;
        int h = (ci.h > 0) ? ci.h : 1;

        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);

        // drawnSize must see the original character to spot a large variant, so c is replaced only
        // afterwards.
        Font f = getDisplayFont(drawnChar(c), drawnSize(c, ec.getFont().getSize()));
        c = drawnChar(c);
        if (f != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setColor(Color.black);
            g.setFont(f);
            Rectangle r = getInkBounds(f, c);
            // A glyph whose ink starts left of its origin was measured from the ink's left edge.
            int x = (r.x < 0) ? -r.x : 0;
            // The baseline sits at the ascent, so ink above it fills the top of the image.
            g.drawString(String.valueOf(c), x, ci.ascent);
        }
        g.dispose();
        return img;
    }

    /**
     * The box of c at pointSize: its ink, widened to its advance.
     */
    CharInfo measure(char c, int pointSize) {
        CharInfo ci = new CharInfo();
        Font f = getDisplayFont(drawnChar(c), drawnSize(c, pointSize));
        c = drawnChar(c);
        // The fallback measures an M so the placeholder has a size, but getCharImage finds no font
        // either and leaves that image blank.
        if (f == null) {
            f = new Font("Serif", Font.PLAIN, pointSize);
            c = 'M';
        }
        Rectangle r = getInkBounds(f, c);
        // The advance is rounded up to whole pixels.
        int advance = (int)Math.ceil(f.createGlyphVector(frc, new char[] {c}).getGlyphMetrics(0).getAdvance());
        // The box spans from the leftmost of ink and origin to the rightmost of ink and advance.
        // E.g. ink at x = -2, width 10, advance 7 gives x0 = -2, x1 = 8 and w = 10.
        int x0 = (r.x < 0) ? r.x : 0;
        int x1 = (r.x + r.width > advance) ? r.x + r.width : advance;

        ci.w = x1 - x0;
        ci.aw = ci.w;
        // Pixel bounds put y upwards as negative, e.g. r.y = -9 and height 12 give ascent 9 and
        // descent 3.
        ci.ascent = -r.y;
        ci.descent = r.y + r.height;
        if (drawnWithLines && r.height > 0) {
            // A negative descent means the ink lies wholly above the baseline; a negative ascent
            // means wholly below.
            if (ci.descent < 0) {
                ci.ascent = r.height;
                ci.descent = 0;
            } else if (ci.ascent < 0) {
                ci.ascent = 0;
                ci.descent = r.height;
            }
        }
        ci.h = ci.ascent + ci.descent;
        ci.p = pointSize;
        return ci;
    }

    /**
     * The character that draws c: the base character of a large variant, else c itself.
     */
    static char drawnChar(char c) {
        int i = largeVariants.indexOf(c);
        return (i < 0) ? c : baseChars.charAt(i);
    }

    /**
     * The font size that draws c at pointSize: larger for the large variants of block 11.
     */
    int drawnSize(char c, int pointSize) {
        // Only block 11 enlarges; other blocks draw a large variant at the size asked.
        if (this instanceof sym11 && largeVariants.indexOf(c) >= 0) {
            return Math.round(pointSize * LARGE);
        }
        return pointSize;
    }

    static Rectangle getInkBounds(Font f, char c) {
        GlyphVector gv = f.createGlyphVector(frc, new char[] {c});
        // A glyph with no ink, such as a space, has an empty box at its origin.
        if (gv.getVisualBounds().isEmpty()) {
            // An empty box has width 0, so measure uses the advance alone.
            return new Rectangle();
        }
        return gv.getPixelBounds(frc, 0, 0);
    }

    /**
     * A plain font of pointSize that can display c: Serif if it can, else the first installed
     * font that can; null where none can.
     */
    static synchronized Font getDisplayFont(char c, int pointSize) {
        // The cache is keyed by character only; the size is applied on each call.
        Character key = new Character(c);
        Object found = displayFonts.get(key);
        if (found == null) {
            // A size-1 font is enough for canDisplay and is what the cache holds.
            Font f = new Font("Serif", Font.PLAIN, 1);
            if (!f.canDisplay(c)) {
                f = null;
                if (allFonts == null) {
                    allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
                }
                // The first font in getAllFonts order that can display c wins.
                for (int i = 0; i < allFonts.length && f == null; i++) {
                    if (allFonts[i].canDisplay(c)) {
                        f = allFonts[i];
                    }
                }
            }
            // Hashtable cannot hold null, so Boolean.FALSE records the miss and the font list is
            // scanned once per character.
            found = (f != null) ? (Object)f : (Object)Boolean.FALSE;
            displayFonts.put(key, found);
        }
        if (found == Boolean.FALSE) {
            return null;
        }
        // Forces plain style and the requested size, whatever the cached font had.
        return ((Font)found).deriveFont(Font.PLAIN, (float)pointSize);
    }

    /**
     * The character table of one point size; a character is measured and kept when first looked
     * up.
     */
    class GlyphTable extends Hashtable {
        int pointSize;

        GlyphTable(int pointSize) {
            this.pointSize = pointSize;
        }

        /**
         * The table lock keeps two threads from measuring the same character in this table twice.
         * A key that is not a Character is never measured.
         */
        public synchronized Object get(Object key) {
            Object ci = super.get(key);
            if (ci == null && key instanceof Character) {
                // measure belongs to the enclosing block, so that block's drawnWithLines applies.
                ci = measure(((Character)key).charValue(), pointSize);
                put(key, ci);
            }
            return ci;
        }
    }
}
