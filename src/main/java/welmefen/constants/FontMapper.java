package welmefen.constants;

import welmefen.fonts.ExtendedChar;

/**
 * <p>The <code>FontMapper</code> makes the glyph of a character and picks its font block:
 * -1 for the characters that CharRender draws with lines (fences, bars, the radical, the
 * accents, braces and the stretched arrows), 11 for the large operators and 13 for the large
 * circled dot (as MO uses them), 12 for the other private-use characters, and 0, the system
 * font, for everything else.
 */
public class FontMapper
{
    public static ExtendedChar get(char c) {
        int block = 0;

        switch (c) {
        case '(':
        case ')':
        case '[':
        case ']':
        case '{':
        case '}':
        case '|':
        case '^':
        case '\u00a8':
        case '\u00af':
        case '\u02d9':
        case '\u02dc':
        case '\u2016':
        case '\u221a':
        case '\u2308':
        case '\u2309':
        case '\u230a':
        case '\u230b':
        case '\u2329':
        case '\u232a':
        case '\u23b4':
        case '\u23b5':
        case '\u2713':
        // Private-use characters drawn with lines need their own case here, or the default branch
        // would put them in block 12.
        case '\ue190':
        case '\ue191':
        case '\ue192':
        case '\ue193':
        case '\ue194':
        case '\ue195':
        case '\ue1c0':
        case '\ueffa':
        case '\ueffe':
        case '\uf000':
        case '\uf001':
        case '\ufe37':
        case '\ufe38':
            block = -1;
            break;
        // These large operators are all private-use characters too, and only these cases keep them
        // out of block 12.
        case '\ue20f':
        case '\ue210':
        case '\ue211':
        case '\ue22b':
        case '\ue22c':
        case '\ue22d':
        case '\ue22e':
        case '\ue295':
        case '\ue997':
            block = 11;
            break;
        case '\ue299':
            block = 13;
            break;
        default:
            // the rest of the private use area
            if (c >= '\ue000' && c <= '\uf8ff')
                block = 12;
        }
        // No character is rejected: anything not listed and outside the private use area stays in
        // block 0.
        return new ExtendedChar(c, block);
    }
}
