/*
 * Image filter that moves pixel colours toward the main panel background. A pixel equal to
 * 0xffd4d0c8 is replaced by that background outright, and any other pixel goes through mergeRGB.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import welmefen.constants.UIConstants;

class MergeBackgroundFilter extends RGBImageFilter {
    public MergeBackgroundFilter() {
        // The result depends only on the colour, never on x or y, which lets the filter work on
        // the colour table of indexed images.
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        // the default background color maps straight to the panel background.
        if (rgb == 0xffd4d0c8) {
            return UIConstants.MAIN_PANEL_BACKGROUND.getRGB();
        } else {
            return mergeRGB(rgb);
        }
    }

      /**
      this function will shift the color close to default.
       */
    public int mergeRGB(int rgb) {
        int dr = 212;
        int dg = 208;
        int db = 200;

        // new Color(rgb) ignores the alpha byte, so every returned pixel is opaque.
        Color c = new Color(rgb);

        int cr = c.getRed();
        int cg = c.getGreen();
        int cb = c.getBlue();

        Color shift = new Color(UIConstants.MAIN_PANEL_BACKGROUND.getRGB());
        int sr = shift.getRed();
        int sg = shift.getGreen();
        int sb = shift.getBlue();

        int r = 0, g = 0, b = 0;

        // A channel strictly within 75 of its reference is shifted by the gap between reference
        // and background, and the result is clamped at 255. For example, with a background red of
        // 230, red 180 becomes 180 - (212 - 230) = 198, while red 100 stays 100.
        if (cr > dr-75 && cr < dr+75) {
             r = cr - (dr - sr);
             if (r > 255 ) {
                    r = 255;
             }
        } else {
            r = cr;
        }
        if (cg > dg-75 && cg < dg+75) {
            g = cg - (dg - sg);
            if (g > 255 ) {
                g = 255;
            }
        } else {
            g = cg;
        }

        if (cb > db-75 && cb < db+75) {
            b = cb - (db - sb);
            if (b > 255 ) {
                b = 255;
            }
        } else {
            b = cb;
        }

        return new Color(r,g,b).getRGB();
    }
}
