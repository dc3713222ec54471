/*
 * Recolors a two-tone glyph image: fully black pixels become the foreground color and every other
 * pixel becomes the background color, each keeping its own alpha.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

class ColorFilter extends RGBImageFilter {
  public int filterRGB(int x, int y, int rgb) {
    int red = (rgb >> 16) & 0xFF;
    int green = (rgb >> 8) & 0xFF;
    int blue = (rgb) & 0xFF;

    // Alpha is ignored in this test. 0xFF000000 maps to the foreground, while 0xFF010000 maps to
    // the background.
    if (red == 0 && green == 0 && blue == 0) { // it is foreground
      int fg_red = fr;
      int fg_green = fg;
      int fg_blue = fb;

      return (rgb & 0xFF000000) | (fr << 16) | (fg << 8) | (fb);
    } else {
      int bg_red = br;
      int bg_green = bg;
      int bg_blue = bb;

      return (rgb & 0xFF000000) | (br << 16) | (bg << 8) | bb;
    }
  }

  public ColorFilter(Color fg_color, Color bg_color) {
    fr = fg_color.getRed();
    fg = fg_color.getGreen();
    fb = fg_color.getBlue();

    br = bg_color.getRed();
    bg = bg_color.getGreen();
    bb = bg_color.getBlue();
    // The result depends only on a pixel's color and not on its position, so palette entries can
    // be filtered instead of each pixel.
    canFilterIndexColorModel = true;

  }
  boolean brighter;

  int percent;
  int fr; // foreground; r, g, b
  int fg;
  int fb;
  int br; // background; r, g, b
  int bg;
  int bb;
}
