package welmefen.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import welmefen.constants.CommandIDDictionary;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/**
 * Makes the images of the toolbar buttons. No toolbar art is kept, so each image
 * is drawn from what the button names: an entity button shows its glyph, a text
 * button its text, and a command button a short label of the template it makes
 * (or a word for a non-math command). The w, a and h tables hold the width,
 * ascent and full height of each command label in the toolbar font, indexed by
 * image id; ids from 91 on are non-math icons.
 */
public class TemplateImageFactory {

    /**
     * Font of the toolbar (ConfigToolbar.toolbarFont) at which the tables are measured.
     */
    private static final Font FONT = new Font("TimesRoman", Font.PLAIN, 36);

    /**
     * Size of a script, over or under part relative to its base.
     */
    private static final float SCRIPT = 0.6f;

    /**
     * The label of each image id. In a label, ^ and _ set the next character (or a {group})
     * as a superscript or subscript, ` and \ set it small over or under the character before.
     */
    private static final String[] LABELS = {
        // 0-12 layout
        "x^n", "x_i", "x^n", "x_i^n", "x\\y", "x`y", "x\\y`z", "a/b", "\u221Ax", "^n\u221Ax",
        "x+y", "Aa", "abc",
        // 13-21 fences
        "(x)", "(x)", "[x]", "{x}", "\u2329x\u232A", "|x|", "\u2308x\u2309", "\u230Ax\u230B",
        "\u2016x\u2016",
        // 22-31 accents
        "x`\u00AF", "x`\u00AF", "x`\u2192", "x`\u21C0", "x\u2032", "x`\u02D9", "x`\u00A8",
        "x`~", "x`\u02C6", "x`\u2194",
        // 32-41 trig
        "sin", "sin", "cos", "tan", "sec", "csc", "cot", "cos^{-1}", "sin^{-1}", "tan^{-1}",
        // 42-47 matrices
        "m\u00D7n", "1\u00D72", "2\u00D71", "2\u00D72", "3\u00D73", "m\u00D7n",
        // 48-60 calculus
        "\u222B", "d/dx", "\u2202/\u2202x", "\u222B", "\u222B_a^b", "\u2211\\i`n", "\u2211\\i",
        "\u220F\\i`n", "\u220F\\i", "lim", "\u2207\u00B7", "\u2207", "\u2207\u00D7",
        // 61-71 symbol palettes
        "\u2227", "\u2264", "\u00B1", "\u221E", "\u03B1", "\u03A9", "\u2192", "\u2208", "\u222B",
        "d/dx", "\u2207",
        // 72
        "x`\u23DE",
        // 73-82 more symbol palettes
        "\u22EF", "\u03D1", "\u21AA", "\u2261", "\u227A", "\u2295", "\u25B3", "\u25A1", "\u22A2",
        "\u2423",
        // 83-86 invisible characters
        "\u2423", "-\u2423", "\u22C5", "f()",
        // 87-90 prescripts, log
        "^nx", "_ix", "_i^nx", "log_b",
        // 91-99 icons
        "Tools", "Cut", "Copy", "Paste", "Undo", "A+", "A-", "Check", "?",
        // 100-120: commands 120-140
        "About", "Applet", "Props", "Image", "MathML", "CpApp", "CpMML", "CpImg", "Clip",
        "SaveApp", "SaveImg", "SaveMML", "Font", "Op", "Table", "Layout", "Action", "Prefs",
        "Sym", "ImgTag", "Multi",
        // 121-126: commands 202-207
        "Toggle", "Link", "Hover", "mi", "mn", "mo",
        // 127: command 666
        "Syms"
    };

    /**
     * Indexed by image id, like LABELS, and filled once by the static block. A label "x^n" gets
     * the width of x plus that of n at 0.6 size, since the n starts where x ends.
     */
    public static int[] w = new int[LABELS.length];
    public static int[] a = new int[LABELS.length];
    public static int[] h = new int[LABELS.length];

    static {
        // Measuring needs only a graphics context, so a 1 by 1 image serves.
        Graphics g = scratch();
        for (int i = 0; i < LABELS.length; i++) {
            int[] m = layout(LABELS[i], g, FONT.getSize2D(), 0, 0, false);
            w[i] = m[0];
            a[i] = m[1];
            // Full height is ascent plus descent; a label with ascent 33 and descent 8 gets 41.
            h[i] = m[1] + m[2];
        }
        g.dispose();
    }

    /**
     * The image id of a command id from CommandIDDictionary.
     */
    public static int imgID(int commandID) {
        // Ids below 100 map to themselves, so LABELS positions 0 to 99 serve as both command and
        // image ids.
        if (commandID >= 0 && commandID < 100) {
            return commandID;
        }
        if (commandID >= 120 && commandID <= 140) {
            // Command 125 gives image 105, "CpApp".
            return commandID - 20;
        }
        if (commandID >= 202 && commandID <= 207) {
            // Command 205 gives image 124, "mi".
            return commandID - 81;
        }
        // SHORTSUM makes the same sum with a lower limit as LOWSUM.
        if (commandID == 208) {
            return 54;
        }
        if (commandID == 666) {
            return 127;
        }
        // Any other command has no image id.
        return -1;
    }

    /**
     * Draws the image of the button, scaled by its factor; the ascent is that of the
     * image's baseline.
     */
    public static TemplateImage doButtonImage(ConfigButton button) {
        int commandID = CommandIDDictionary.getCommandID(button.label);
        if (commandID != -1) {
            int id = imgID(commandID);
            String cue = button.label.toLowerCase();
            // Ids from 91 on are words fitted to the button rather than measured labels.
            if (id >= 91) {
                return iconImage(button, LABELS[id], cue);
            }
            return labelImage(LABELS[id], button.factor, cue);
        }

        ExtendedChar c = button.getExtendedChar();
        if (c != null) {
            Font font = button.getToolbar().toolbarFont;
            // The glyph takes the toolbar font size times factor, at least 1 point: size 12 at
            // factor 0.5 gives 6. At factor 0.01 the size rounds to 0 and becomes 1.
            c.setFont(new Font(font.getName(), font.getStyle(),
                               Math.max(1, Math.round(font.getSize() * button.factor))),
                      button.getToolbar().mainFrame);
            // a system font glyph gets the font's whole ascent and descent, as a text button does
            if (c.is_system) {
                FontMetrics fm = button.getToolbar().mainFrame.getFontMetrics(c.getFont());
                c.setAscent(fm.getAscent());
                c.setDescent(fm.getDescent());
                c.setHeight(fm.getAscent() + fm.getDescent());
            }
            return new TemplateImage(CharRender.getCharImage(c, Color.black, ConfigButton.mycolor,
                                                             button.getToolbar().mainFrame),
                                     null, c.getWidth(), c.getHeight(), c.getAscent());
        }

        // a text button shows its text; a name that is nothing known shows the name
        String text = button.getCue() != null ? button.getCue() : button.label;
        Graphics g = scratch();
        // Sized from FONT, not the toolbar font: at factor 0.5 the text is 18 points.
        g.setFont(FONT.deriveFont(FONT.getSize2D() * button.factor));
        FontMetrics fm = g.getFontMetrics();
        // Only the metrics are taken from the scratch context; the image's own graphics draws with
        // the same font.
        g.dispose();
        BufferedImage img = newImage(fm.stringWidth(text), fm.getAscent() + fm.getDescent());
        Graphics2D ig = graphics(img);
        ig.setFont(fm.getFont());
        ig.drawString(text, 0, fm.getAscent());
        ig.dispose();
        return new TemplateImage(img, null, img.getWidth(), img.getHeight(), fm.getAscent());
    }

    /**
     * A command label at the toolbar font size times factor.
     */
    private static TemplateImage labelImage(String label, float factor, String cue) {
        // Laid out twice: first to size the image, then to paint with the baseline at the ascent,
        // so the tallest part touches the top row and nothing is clipped.
        float size = FONT.getSize2D() * factor;
        Graphics g = scratch();
        int[] m = layout(label, g, size, 0, 0, false);
        g.dispose();
        BufferedImage img = newImage(m[0], m[1] + m[2]);
        Graphics2D ig = graphics(img);
        layout(label, ig, size, 0, m[1], true);
        ig.dispose();
        return new TemplateImage(img, cue, img.getWidth(), img.getHeight(), m[1]);
    }

    /**
     * A non-math icon: its word fills the button's inner area, whose top is at the
     * inset, as ConfigButton places it when the ascent is the group's scaled ascent.
     */
    private static TemplateImage iconImage(ConfigButton button, String label, String cue) {
        int availWidth = button.rtWidth - 2 * button.inset;
        int availHeight = button.rtHeight - 2 * button.inset;
        int maxAscent = button.getParentButton() == null
            ? button.getToolbar().getMaxAscent()
            : button.getParentButton().getMaxAscent();

        Graphics g = scratch();
        // The word starts at half the inner height and shrinks to the inner width less 2. An inner
        // area of 40 by 30 gives 15 points; a word then 50 wide shrinks to 15 * 38 / 50 = 11.4
        // points.
        float size = availHeight * 0.5f;
        g.setFont(FONT.deriveFont(size));
        int width = g.getFontMetrics().stringWidth(label);
        if (width > availWidth - 2) {
            size = size * (availWidth - 2) / width;
        }
        g.dispose();

        BufferedImage img = newImage(availWidth, availHeight);
        Graphics2D ig = graphics(img);
        ig.setFont(FONT.deriveFont(size));
        FontMetrics fm = ig.getFontMetrics();
        // Centred both ways. The baseline y lets ascent and descent straddle the middle: height
        // 30, ascent 12 and descent 3 give (30 + 12 - 3) / 2 = 19.
        ig.drawString(label, (availWidth - fm.stringWidth(label)) / 2,
                      (availHeight + fm.getAscent() - fm.getDescent()) / 2);
        ig.dispose();
        // The ascent is not the word's own, so the icon shares a baseline with the rest of its
        // group.
        return new TemplateImage(img, cue, availWidth, availHeight,
                                 (int) (maxAscent * button.factor));
    }

    /**
     * Lays out (and with paint, draws) a label with its baseline at y0; returns its
     * width, ascent and descent.
     */
    private static int[] layout(String label, Graphics g, float size, int x0, int y0,
                                boolean paint) {
        Font big = FONT.deriveFont(size);
        Font small = FONT.deriveFont(size * SCRIPT);
        FontMetrics fb = g.getFontMetrics(big);
        FontMetrics fs = g.getFontMetrics(small);
        FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
        int x = 0, ascent = 0, descent = 0;
        // extent of the last base character, and where a script began (sub and sup stack)
        int baseStart = 0, baseEnd = 0, scriptX = -1;
        Rectangle2D baseInk = new Rectangle2D.Float();
        int i = 0;
        while (i < label.length()) {
            char ch = label.charAt(i++);
            // A marker as the last character has no argument and is drawn as a plain character.
            if ((ch == '^' || ch == '_' || ch == '`' || ch == '\\') && i < label.length()) {
                String arg;
                // A {group} runs to the first } after the brace. Without one, only the { itself is
                // the argument.
                if (label.charAt(i) == '{' && label.indexOf('}', i) > 0) {
                    arg = label.substring(i + 1, label.indexOf('}', i));
                    i = label.indexOf('}', i) + 1;
                } else {
                    arg = label.substring(i, i + 1);
                    i++;
                }
                int argWidth = fs.stringWidth(arg);
                int ax, ay;
                if (ch == '^' || ch == '_') {
                    // A sub and a sup after one base share scriptX, so they stack at one x: in
                    // x_i^n both i and n start where x ends.
                    ax = scriptX >= 0 ? scriptX : x;
                    // The script baseline moves by the big ascent: with ascent 40, ^ rises 18
                    // (45%) and _ falls 10 (25%).
                    ay = ch == '^' ? -(int) (fb.getAscent() * 0.45f) : (int) (fb.getAscent() * 0.25f);
                    scriptX = ax;
                    x = Math.max(x, ax + argWidth);
                    ascent = Math.max(ascent, fs.getAscent() - ay);
                    descent = Math.max(descent, fs.getDescent() + ay);
                } else {
                    // the ink of an over or under part keeps a small gap from the ink of its base
                    Rectangle2D argInk = small.createGlyphVector(frc, arg).getVisualBounds();
                    // The gap is size / 18, at least 1: 2 pixels at 36 points.
                    int gap = Math.max(1, (int) (size / 18));
                    // Centred on the last base character. It is clamped at 0, so a part wider than
                    // a base at the left edge does not start left of the image: base 0 to 20 with
                    // a part 30 wide gives -5, then 0.
                    ax = Math.max(0, baseStart + (baseEnd - baseStart - argWidth) / 2);
                    x = Math.max(x, ax + argWidth);
                    // ` puts the part's ink bottom gap pixels above the base's ink top; \ puts its
                    // ink top gap pixels below the base's ink bottom. Before any base, baseInk is
                    // an empty rectangle at 0.
                    ay = ch == '`' ? (int) Math.floor(baseInk.getMinY() - argInk.getMaxY()) - gap
                        : (int) Math.ceil(baseInk.getMaxY() - argInk.getMinY()) + gap;
                    ascent = Math.max(ascent, (int) Math.ceil(-(ay + argInk.getMinY())));
                    descent = Math.max(descent, (int) Math.ceil(ay + argInk.getMaxY()));
                }
                if (paint) {
                    g.setFont(small);
                    g.drawString(arg, x0 + ax, y0 + ay);
                }
            } else {
                String base = String.valueOf(ch);
                if (paint) {
                    g.setFont(big);
                    g.drawString(base, x0 + x, y0);
                }
                // A new base ends any script stack, so the next script starts at the new x.
                baseStart = x;
                baseInk = big.createGlyphVector(frc, base).getVisualBounds();
                x += fb.stringWidth(base);
                baseEnd = x;
                scriptX = -1;
                ascent = Math.max(ascent, fb.getAscent());
                descent = Math.max(descent, fb.getDescent());
            }
        }
        return new int[] { x, ascent, descent };
    }

    /**
     * A graphics context for measuring.
     */
    private static Graphics scratch() {
        // The graphics of a BufferedImage is a Graphics2D, which layout casts to.
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
    }

    /**
     * A transparent image, so the button's own background shows through.
     */
    private static BufferedImage newImage(int width, int height) {
        // At least 1 by 1, because BufferedImage rejects a zero size, as an empty text would give.
        return new BufferedImage(Math.max(1, width), Math.max(1, height),
                                 BufferedImage.TYPE_INT_ARGB);
    }

    private static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        // Only the painting contexts antialias text; the measuring contexts from scratch do not.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                           RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.black);
        return g;
    }
}
