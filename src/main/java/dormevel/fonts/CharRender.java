/*
 * Draws one character of an extended set onto AWT Graphics by one of three routes: a system font
 * glyph, a cached per-block bitmap, or vector strokes for brackets, accents, radicals and similar
 * symbols sized from the character's CharInfo. Both paint and getCharImage pick the route the same
 * way: is_system first, then getBlock() > 0, else vector drawing. The vector routines read their
 * position from CharInfo x and y, which graphics_paint writes into the character's own CharInfo
 * before dispatching. Bitmaps live in a static pool shared by all callers until cleanup empties
 * it. Most routines double their strokes once point size p exceeds 4.
 */
package dormevel.fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.util.Enumeration;
import java.util.Hashtable;

import dormevel.constants.CharConstants;

public final class CharRender implements CharConstants {

  /**
   * Maps a key built from colors, block, character, size, height and width to its finished Image;
   * getImageCharImage fills it and cleanup empties it.
   */
  final static Hashtable imagePool = new Hashtable();

  /**
   * The rule runs from the box top at y - ascent down to y + h - ascent. A double rule sits at
   * quarter and three-quarter width, so w = 12 gives x + 3 and x + 9. A single rule sits at w / 2.
   */
  static void drawVRUL(CharInfo ci, Graphics g, boolean isDouble) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;
    int h = ci.h;
    int ascent = ci.ascent;

    int lines[] = new int[2];
    int i = 0;

    if (isDouble) {
      lines[0] = w / 4;
      lines[1] = 3 * w / 4;
    } else {
      lines[0] = w / 2;
      lines[1] = lines[0];
    }
    // Both entries are always drawn; for a single rule they coincide
    do {
      g.drawLine(x + lines[i], y + h - ascent, x + lines[i], y - ascent);
      if (ci.p > 4)
        g.drawLine(x + lines[i] + 1, y + h - ascent, x + lines[i] + 1,
                   y - ascent);
    } while (++i < 2);
  }

  /**
   * With w = 20, the extra line ends at x + 2 and the crotch sits at x + 8 on the baseline y.
   */
  static void drawSQRT(CharInfo ci, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;
    int h = ci.h;

    int xrp = x + (int) (w * 0.1); // The right point of extra line
    int crp = x + (int) (w * 0.4); // Position of crotch

    // Width in pixels of the filled wedge that rises from the crotch.
    int extra = (ci.p > 4) ? 2 : 1;

    int[] px = {
        crp, xrp + extra, xrp, crp - extra, crp};
    int[] py = {
        y, (int) (y - h / 2.0), (int) (y - h / 2.0), y, y};

    // The long stroke runs from the top right corner of the box down to the crotch.
    g.drawLine(x + w, y - h, crp, y);
    // The wedge is outlined and then filled, so its edge pixels are covered as well as its
    // interior.
    g.drawPolygon(px, py, 5);
    g.fillPolygon(px, py, 5);
    // A short hook runs from the wedge's top-left point to the left edge, ending 2 pixels lower.
    g.drawLine(xrp, (int) (y - h / 2.0), x, (int) (y - h / 2.0 + 2));
  }

  // orient: 0 = left, 1 = right
  static void drawANGLE(CharInfo ci, int orient, Graphics g) {
    // The apex sits at half height, on the left edge for orient 0 and on the right edge otherwise.
    // w is one less than the width, so the far edge stays inside the box.
    int h = ci.h;
    int x = ci.x;
    // y becomes the bottom edge of a box whose top is ci.y - ascent.
    int y = ci.y + h - ci.ascent;
    int w = ci.w - 1;

    // When extra is 0, the second pair of lines only redraws the first pair. When it is 1, each
    // stroke gets a copy shifted one pixel inward.
    int extra = (ci.p > 4) ? 1 : 0;

    if (orient == 0) {
      g.drawLine(x + w, y, x, y - h / 2);
      g.drawLine(x, y - h / 2, x + w, y - h);
      g.drawLine(x + w + extra, y, x + extra, y - h / 2);
      g.drawLine(x + extra, y - h / 2, x + w + extra, y - h);
    } else {
      g.drawLine(x, y, x + w, y - h / 2);
      g.drawLine(x + w, y - h / 2, x, y - h);
      g.drawLine(x - extra, y, x + w - extra, y - h / 2);
      g.drawLine(x + w - extra, y - h / 2, x - extra, y - h);
    }
  }

  /**
   * Image characters are drawn from their top-left corner, so the baseline y is raised by the
   * ascent. The other two routes take the baseline directly. Afterwards the color is left black
   * whatever it was before the call.
   */
  public static void paint(Graphics g, ExtendedChar sc, int x, int y,
                           Color fg_color, Color bg_color, java.awt.Component observer) {

    g.setColor(fg_color);
    if (sc.is_system) {
      font_paint(g, sc, x, y);
    } else if (sc.getBlock() > 0) {
      image_paint(g, sc, x, y - sc.getAscent(), fg_color, bg_color, observer);
    } else {
      graphics_paint(g, sc, x, y);
    }

    g.setColor(Color.black);
  }

  /**
   * Stores x and y in the character's own CharInfo, so the drawing routines read this call's
   * position. A character not matched by the switch draws nothing.
   */
  static void graphics_paint(Graphics g, ExtendedChar sc, int x, int y) {
    final CharInfo info = sc.getCharInfo();
    info.x = x;
    info.y = y;

    switch (sc.getChar()) {
      case '(':
        drawPAREN(info, 0, g);
        break;
      case ')':
        drawPAREN(info, 1, g);
        break;
      // The appearance bits pick the bars: 3 draws both, so square brackets get both bars,
      // ceilings get only the top bar and floors only the bottom bar.
      case '[':
        drawBRAK(info, 0, 3, g);
        break;
      case ']':
        drawBRAK(info, 1, 3, g);
        break;
      case '{':
        drawBRACE(info, 0, g);
        break;
      case '}':
        drawBRACE(info, 1, g);
        break;
      case '\u00af': // overbar
        drawBAR(info, g);
        break;
      case '\u0302': // combining circumflex
        drawHAT(info, g, false);
        break;
      case '\u0303': // combining tilde
        drawTILDE(info, g);
        break;
      case '\u0307': // combining dot
        drawDOT(info, g);
        break;
      case '\u0308': // combining diaeresis
        drawDDOT(info, g);
        break;
      case '\u030c': // combining caron
        drawHAT(info, g, true);
        break;
      case '\u21c0':
        drawVEC(info, g);
        break;
      case '\u221a':
        drawSQRT(info, g);
        break;
      case '\u2223':
        drawVRUL(info, g, false);
        break;
      case '\u2308': // ceiling
        drawBRAK(info, 0, 2, g);
        break;
      case '\u2309':
        drawBRAK(info, 1, 2, g);
        break;
      case '\u230a': // floor
        drawBRAK(info, 0, 1, g);
        break;
      case '\u230b':
        drawBRAK(info, 1, 1, g);
        break;
      case '\u2329':
        drawANGLE(info, 0, g);
        break;
      case '\u232a':
        drawANGLE(info, 1, g);
        break;
      case '\uee17':
        drawVRUL(info, g, true);
        break;
      case '\uf612':
        drawCUB(info, g, false);
        break;
      case '\uf613':
        drawCUB(info, g, true);
        break;
      case '\ufffe':
        drawUNKNOWN(info, g);
        break;
    }
  }

  /**
   * w / 6 is integer division done before widening, so w = 13 gives a step of 2.0. The curve rises
   * by amp over one step, runs flat, falls across the middle to amp below y, runs flat, then rises
   * back to y at the right end.
   */
  static void drawTILDE(CharInfo ci, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;
    int h = 0;

    double step = w / 6;
    int amp = ci.p / 2;

    if (step < 1.0) step = 1.0;
    if (amp < 1) amp = 1;

    // One pass, or a second pass one pixel lower when p > 4.
    int boundary = (ci.p > 4) ? y + 2 : y + 1;

    for (int i = y; i < boundary; i++) {
      g.drawLine(x, i, (int) (x + step), i - amp);
      g.drawLine((int) (x + step), i - amp, (int) (x + 2 * step), i - amp);
      g.drawLine((int) (x + 2 * step), i - amp, (int) (x + w - 2 * step), i + amp);
      g.drawLine((int) (x + w - 2 * step), i + amp, (int) (x + w - step), i + amp);
      g.drawLine((int) (x + w - step), i + amp, x + w, i);
    }
  }

  /**
   * Draws a right harpoon: a shaft one pixel below y and a single upper barb whose size is p / 2.2
   * + 1 truncated. For example, p = 12 gives 5 + 1 = 6.
   */
  static void drawVEC(CharInfo ci, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w - 1;
    int h = (int) ((double) ci.p / 2.2) + 1;

    g.drawLine(x, y + 1, x + w, y + 1);
    g.drawLine(x + w - h, y - h, x + w, y);
    if (ci.p > 4) {
      g.drawLine(x, y + 2, x + w, y + 2);
      g.drawLine(x + w - h, y + 1 - h, x + w, y + 1);
    }
  }

  /**
   * Draws a horizontal curly brace. Each end leaves height wys[0] and turns at len pixels in to
   * the middle height, a flat run goes to pos, and a diagonal reaches the centre tip at wys[2].
   * reverse swaps the ends and the tip, so the brace opens the other way.
   */
  static void drawCUB(CharInfo ci, Graphics g, boolean reverse) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w - 1;
    int ascent = ci.ascent;
    int h = 0;

    int len = ci.p / 4 + 1;
    if (len < 1) len = 1;
    int pos = w / 2 - len;

    // The clamp keeps the three heights apart. With ascent 3 they are 1, 2 and 3.
    if (ascent < 3) ascent = 3;

    int lineh = (int) (0.1 * ascent);
    if (lineh < 1) lineh = 1;

    // With ascent 20: lineh = 2, mid = 10 and q3 = 20 - 3 = 17.
    int mid = (int) (ascent / 2.0 + 0.5);
    int loss = (int) (0.15 * ascent);
    int q3 = ascent - loss;

    int[] wys = {lineh, mid, q3};
    if (reverse) {
      int tmp = wys[0];
      wys[0] = wys[2];
      wys[2] = tmp;
    }
    int boundary = (ci.p > 4) ? 2 : 1;

    for (int i = 0; i < boundary; i++) {
      g.drawLine(x + w, y - wys[0] + i, x + w - len, y - wys[1] + i);
      g.drawLine(x + w - pos, y - wys[1] + i, x + w - len, y - wys[1] + i);
      g.drawLine(x + w / 2, y - wys[2] + i, x + w - pos, y - wys[1] + i);

      g.drawLine(x + pos, y - wys[1] + i, x + w / 2, y - wys[2] + i);
      g.drawLine(x + len, y - wys[1] + i, x + pos, y - wys[1] + i);
      g.drawLine(x, y - wys[0] + i, x + len, y - wys[1] + i);
    }
  }

  /**
   * Synchronized so that the lookup and the put act as one step on the pool. On a miss, the glyph
   * image of the character's ExtendedFont is drawn into a new w by h image, offset by hoffset and
   * -voffset.
   */
  public static synchronized Image getImageCharImage(ExtendedChar sc,
                                                     Color fg_color,
                                                     Color bg_color, java.awt.Component observer) {
    CharInfo ci = sc.getCharInfo();

    // getRGB includes alpha, so colors that differ only in transparency get separate images.
    String color_key = fg_color.getRGB() + "-" + bg_color.getRGB();
    // The key covers font block, character, point size, height and width, so equal characters
    // from different blocks get separate images.
    String key = color_key + "-" + sc.getBlock() + "-" + sc.getChar() + "-" + ci.p + "-" +
        ci.h + "-" + ci.w;

    Image image = (Image) imagePool.get(key);
    if (image != null) {
      return image;
    }

    image = observer.createImage(ci.w, ci.h);
    Graphics gg = image.getGraphics();

    Image target = null;
    if (!Color.black.equals(fg_color)) {
      // Non-black foreground: recolor the glyph through a filter
      gg.drawImage(sc.getExtendedFont().getImage(), ci.hoffset, -ci.voffset,
                   observer);

      ColorFilter color_filter = new ColorFilter(fg_color, bg_color);

      // The filtered image is produced asynchronously. Waiting on the tracker makes sure it is
      // complete before it is cached and returned.
      MediaTracker m = new MediaTracker(observer);
      try {
        target = observer.createImage(new FilteredImageSource(image.getSource(), color_filter));
        m.addImage(target, 0);
        m.waitForID(0);
      } catch (InterruptedException ex) {
      }
    } else {
      // With a black foreground no filter is needed: the background is filled and the glyph is
      // drawn over it.
      gg.setColor(bg_color);
      gg.fillRect(0, 0, ci.w, ci.h);
      gg.drawImage(sc.getExtendedFont().getImage(), ci.hoffset, -ci.voffset,
                   observer);
      target = image;
    }

    // Later calls with the same key return this same Image object without redrawing.
    imagePool.put(key, target);
    return target;

  }

  public static Image getFontCharImage(ExtendedChar sc, Color fg_color,
                                       Color bg_color, java.awt.Component observer) {

    return null;
  }

  /**
   * Not cached. The symbol is drawn with its baseline at the ascent, so the box top lands on row 0
   * of the image.
   */
  public static Image getGraphicsCharImage(ExtendedChar sc, Color fg_color,
                                           Color bg_color,
                                           java.awt.Component observer) {
    CharInfo ci = sc.getCharInfo();
    Image image = observer.createImage(ci.w, ci.h);

    Graphics gg = image.getGraphics();

    gg.setColor(bg_color);
    gg.fillRect(0, 0, ci.w, ci.h);

    gg.setColor(fg_color);
    graphics_paint(gg, sc, 0, sc.getAscent());

    return image;
  }

  /**
   * Each paren is an arc of an ellipse 2w wide and h tall, spanning angle degrees either side of
   * the horizontal axis, where angle = atan(h / 2w). For w = 5 and h = 20 the angle is 63, so the
   * left arc runs from 117 to 243 degrees.
   */
  static void drawPAREN(CharInfo ci, int orient, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;
    int h = ci.h;
    int ascent = ci.ascent;

    int angle = (int) (Math.atan((double) h /
                                 (2.0 * (double) w)) / Math.PI * 180);

    if (orient == 0) {
      g.drawArc((int) (x + w * 0.2 + 1), y - ascent, 2 * w, h, 180 - angle,
                2 * angle);
      if (ci.p > 4)
        g.drawArc((int) (x + w * 0.2), y - ascent, 2 * w, h, 180 - angle,
                  2 * angle);
    } else { // right paren
      // The ellipse's box starts at x - 1.2w, so its right side lands at x + 0.8w, mirroring the
      // left paren's x + 0.2w.
      g.drawArc((int) (x - w * 1.2), y - ascent, 2 * w, h, angle, -2 * angle);
      if (ci.p > 4)
        g.drawArc((int) (x - w * 1.2) + 1, y - ascent, 2 * w, h, angle,
                  -2 * angle);
    }
  }

  static void drawBAR(CharInfo ci, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;
    g.drawLine(x, y, x + w, y);
    if (ci.p > 4)
      g.drawLine(x, y + 1, x + w, y + 1);
  }

  /**
   * Flushes each pooled image to release its pixel data, then empties the pool. Later calls
   * rebuild images on demand.
   */
  public static void cleanup() {
    for (Enumeration elements = imagePool.elements();
         elements.hasMoreElements(); ) {
      Image image = (Image) elements.nextElement();
      image.flush();
    }
    imagePool.clear();

  }

  // appearance bits: 1 = bottom bar, 2 = top bar
  static void drawBRAK(CharInfo ci, int orient, int appearance, Graphics g) {
    int h = ci.h;
    int x = ci.x;
    // The bottom row is one pixel above the box bottom, and h shrinks by one, so the top row y - h
    // stays inside the box.
    int y = ci.y + h - ci.ascent - 1;
    h -= 1;
    int w = ci.w - 1;

    int extra = (ci.p > 4) ? 1 : 0;

    // The stem is on the left edge for orient 0 and on the right edge otherwise. Its thick copy
    // shifts inward.
    if (orient == 0) {
      g.drawLine(x, y, x, y - h);
      g.drawLine(x + extra, y, x + extra, y - h);
    } else {
      g.drawLine(x + w, y, x + w, y - h);
      g.drawLine(x + w - extra, y, x + w - extra, y - h);
    }

    if ((appearance & 1) != 0) {
      g.drawLine(x, y, x + w, y);
      g.drawLine(x, y - extra, x + w, y - extra);
    }

    if ((appearance & 2) != 0) {
      g.drawLine(x, y - h, x + w, y - h);
      g.drawLine(x, y - h + extra, x + w, y - h + extra);
    }
  }

  static void drawDOT(CharInfo ci, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;

    // Dot size is p / 2 + 1, so p = 12 gives 7. Below 3 pixels a filled square is drawn instead of
    // an oval.
    int p = (int) ((ci.p / 2) + 1);
    if (p < 1) p = 1;

    if (p < 3) {
      // The top is y minus (p / 2 + 0.6) truncated. For p = 7 that is y - 3, so the dot spans y -
      // 3 to y + 3, centred on y.
      g.fillRect(x + (int) (0.5 + (w - p) / 2),
                 y - (int) ((double) (p / 2) + 0.6), p, p);
    } else // draw circle
      g.fillOval(x + (int) (0.5 + (w - p) / 2),
                 y - (int) ((double) (p / 2) + 0.6), p, p);

  }

  /**
   * Outlines the box from y - h to y. Using w - 1 keeps the right edge inside the width.
   */
  static void drawUNKNOWN(CharInfo ci, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;
    int h = ci.h;

    g.drawRect(x, y - h, w - 1, h);
  }

  static void drawDDOT(CharInfo ci, Graphics g) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;

    int p = (int) ((ci.p / 2) + 1);
    if (p < 1) p = 1;

    if (p < 3) {
      g.fillRect(x + w / 2 - p,
                 y - (int) ((double) (p / 2) + 0.6), p, p);
      // The left dot ends at the centre and the right dot starts at (w + p) / 2. For w = 20 and
      // dot size 7 they span x + 3 to x + 10 and x + 13 to x + 20.
      g.fillRect(x + (w + p) / 2,
                 y - (int) ((double) (p / 2) + 0.6), p, p);
    } else { // draw circles
      g.fillOval(x + w / 2 - p,
                 y - (int) ((double) (p / 2) + 0.6), p, p);
      g.fillOval(x + (w + p) / 2,
                 y - (int) ((double) (p / 2) + 0.6), p, p);
    }

  }

  /**
   * Both ends sit h_h[0] above y and the midpoint sits h_h[1] above y. For a circumflex the ends
   * are on y and the apex is at y - ascent. A caron swaps them.
   */
  static void drawHAT(CharInfo ci, Graphics g, boolean reverse) {
    int x = ci.x;
    int y = ci.y;
    int w = ci.w;
    int asc = ci.ascent;

    int[] h_h = {0, asc};
    if (reverse) {
      h_h[0] = asc;
      h_h[1] = 0;
    }

    g.drawLine(x, y - h_h[0], x + w / 2, y - h_h[1]);
    g.drawLine(x + w, y - h_h[0], x + w / 2, y - h_h[1]);

    if (ci.p > 4) {
      g.drawLine(x, y + 1 - h_h[0], x + w / 2, y + 1 - h_h[1]);
      g.drawLine(x + w / 2, y + 1 - h_h[1], x + w, y + 1 - h_h[0]);
    }

  }

  /**
   * Uses the same dispatch order as paint. Only the block route goes through the image pool.
   */
  public static Image getCharImage(ExtendedChar sc, Color fg_color,
                                   Color bg_color, java.awt.Component observer) {
    if (sc.is_system)
      return getFontCharImage(sc, fg_color, bg_color, observer);
    if (sc.getBlock() > 0)
      return getImageCharImage(sc, fg_color, bg_color, observer);
    else
      return getGraphicsCharImage(sc, fg_color, bg_color, observer);
  }

  static void drawBRACE(CharInfo ci, int orient, Graphics g) {
    int h = ci.h;
    int x = ci.x;
    int y = ci.y + h - ci.ascent;
    int w = ci.w;

    // For h = 40 and p = 12: width = 7, line_h = min(4, 7) = 4 and top_h = 16.
    int width = (ci.p + 3) / 2;
    int line_h = (h / 10 > width) ? width : h / 10;
    int top_h = h / 2 - line_h;
    int x_loc = w / 2;
    int top_x = 0;
    int low_x = 0;

    int end_x1 = 0;

    // For orient 0 the ends curl right to 3w/4 + 1 and the tip points left at w/4 - 1. The other
    // orientation mirrors this.
    if (orient == 0) {
      end_x1 = (int) (w * 3 / 4 + 1);
      low_x = (int) (w * 1 / 4 - 1);
    } else {
      low_x = (int) (w * 3 / 4 + 1);
      end_x1 = (int) (w * 1 / 4 - 1);
    }

    // This brace thickens from p > 3, unlike the other symbols, drawing a copy one pixel to the
    // right.
    int count = (ci.p > 3) ? 2 : 1;
    for (int i = 0; i < count; i++) {
      // Draw curly
      g.drawLine(x + x_loc + i, y - h + line_h, x + end_x1 + i, y - h);  // (((
      g.drawLine(x + x_loc + i, y - h + top_h, x + x_loc + i, y - h + line_h); // ||
      g.drawLine(x + low_x + i, y - h / 2, x + x_loc + i, y - h + top_h); // (
      g.drawLine(x + x_loc + i, y - line_h, x + low_x + i, y - h / 2); // )
      g.drawLine(x + x_loc + i, y - top_h, x + x_loc + i, y - line_h); // ||
      g.drawLine(x + end_x1 + i, y, x + x_loc + i, y - line_h); // ))))
    }

  }

  /**
   * Draws with the character's system Font, with its baseline at y.
   */
  static void font_paint(Graphics g, ExtendedChar sc, int x, int y) {
    char[] arr = new char[1];
    arr[0] = sc.getChar();
    g.setFont(sc.getFont());
    g.drawChars(arr, 0, 1, x, y);

  }

  /**
   * Here y is the image's top edge, not the baseline.
   */
  static void image_paint(Graphics g, ExtendedChar sc, int x, int y,
                          Color fg_color, Color bg_color,
                          java.awt.Component observer) {
    g.drawImage(getImageCharImage(sc, fg_color, bg_color, observer), x, y, observer);
  }

}
