package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/** Defines the behavior of &lt;mtext&gt; */
public class MText extends MN {

 //========= MEMBER VARIABLES ======================================

 /** whether this element is in text mode */
 private boolean textMode = true;

 //========= CONSTRUCTORS ===========================================

 public MText(Box p) {
  super(p);

  // internal data
  type = 2;
  kind = KIND_MTEXT;
  is_spacelike = true;
 }

 public MText() {
  super();
  type = 2;
  kind = KIND_MTEXT;
  is_spacelike = true;
 }

 public MText(Equation eqn) {
  super(eqn);
  type = 2;
  kind = KIND_OTHER;
  is_spacelike = true;
 }

 //========= PUBLIC METHODS =========================================

 public void size() {
  super.size();
  // Keeps the element spacelike whatever super.size() set.
  is_spacelike = true;
 }

 /**
  * In line-break mode a line is only ever broken after a whitespace character, or, when there is
  * none, inside the string with a continuation mark. Each break is appended to my_view.breaks, and
  * offsetx/offsety are shifted so that later content continues on the next row.
  */
 public void paint(Graphics g, int aleft, int atop) {
  paintBackground(g, aleft, atop);
  int W = my_view.getDisplayWidth();

  if (my_view.linebreak) { // can use logical rows and strings in text mode
   // scan position used to decide where the lines break
   int scan_x = aleft + left + my_view.offsetx;
   // paint position of the current line
   int x = scan_x;
   int line_start_x = x;
   int range_start = 0; //end of previous line
   int last_whitespace = 0; // choppable whitespace
   int linewidth = 0;

   // continuation mark drawn at a forced break
   ExtendedChar comma = FontMapper.get('\\');
   comma.setFont(fn, my_view.getHandler().getComponent());

   for (int i = 0; i < data.length; i++) {
    ExtendedChar c = data[i];
    int lsb = 0;
    // Only the first character gets its left side bearing.
    if (i == 0)
     lsb = c.getLSB();
    // Stores the index after the whitespace so the space stays on the ending line; whitespace in
    // the final character is never a break point.
    if (isWhiteSpace(c) && i < data.length - 1) last_whitespace = i + 1;

    // Break before character i when it would pass W with room left for the mark. With
    // breakLookAhead > 0, also break when less than breakLookAhead of this element remains and the
    // look-ahead would pass W. The last character never forces a break if it fits without the
    // mark.
    if (((breakLookAhead > 0) && (width + aleft + left +
     my_view.offsetx - (scan_x + lsb)) < breakLookAhead && (
      (scan_x + lsb + comma.getWidth() + c.getAdvance()) +
      breakLookAhead > W)
     || (scan_x + lsb + comma.getWidth() + c.getAdvance()) > W)
     && ((scan_x + lsb + c.getAdvance() > W) || (i != data.length - 1))) {
     boolean draw_mark = false;
     // No whitespace since the line start: for i > 1 the line ends before character i and gets a
     // mark. Otherwise nothing is painted and only the row advances.
     if (last_whitespace <= range_start) {
      // no whitespace to break at: break inside the string and mark it
      if (i > 1) {
       last_whitespace = i;
       draw_mark = true;
      } else {
       last_whitespace = 0;
       draw_mark = false;
      }
     }
     for (int j = range_start; j < last_whitespace; j++) {
      ExtendedChar pc = data[j];
      lsb = 0;
      if (j == 0)
       lsb = pc.getLSB();
      if (reverse_video) {
       CharRender.paint(g, pc, x + lsb, atop + top +
        my_view.offsety + ascent,
        bgcolor, fgcolor, my_view.getHandler().getComponent());
      } else {
       CharRender.paint(g, pc, x + lsb, atop + top +
        my_view.offsety + ascent, fgcolor, bgcolor,
        my_view.getHandler().getComponent());
      }
      x += pc.getAdvance() + lsb;
     }
     if (draw_mark) {
      if (reverse_video) {
       CharRender.paint(g, comma,
        x, atop + top +
        my_view.offsety + ascent,
        bgcolor, fgcolor,
        my_view.getHandler().getComponent());
      } else {
       CharRender.paint(g, comma,
        x, atop + top
        + my_view.offsety + ascent,
        fgcolor, bgcolor,
        my_view.getHandler().getComponent());
      }
     }

     linewidth += x - line_start_x;
     Integer I = new Integer((x - my_view.offsetx));
     my_view.breaks.addElement(I);

     int handoff_w = x - my_view.indent;
     // Moves the origin left by the painted width so the following content, here and in later
     // siblings, lands at my_view.indent on the next row, which is root height plus 5 lower.
     my_view.offsetx -= handoff_w;
     my_view.offsety += 5 + my_view.root.getHeight();
     // scan_x is shifted by the same amount so it stays in the new line's coordinates.
     scan_x -= handoff_w;
     x = my_view.indent;
     line_start_x = x;
     range_start = last_whitespace;

     rvPaint(g, aleft + left + my_view.offsetx +
      linewidth, atop + top + my_view.offsety,
      width - (linewidth), height);
    }
    scan_x += c.getAdvance() + lsb;
   } // for i

   // draw the remainder of characters
   for (int i = range_start; i < data.length; i++) {
    ExtendedChar c = data[i];
    int lsb = 0;
    if (i == 0)
     lsb = c.getLSB();
    // A red 3-pixel bar at the right edge marks characters that still pass W.
    if (x + c.getAdvance() > W && my_view.overflowMarkers) {
     g.setColor(Color.red);
     g.fillRect(W - 2, atop + top +
      my_view.offsety + 1, 3, height + 2);
    } // case: show overflow markers; handle overLength strings

    if (reverse_video) {
     CharRender.paint(g, c, x + lsb, atop + top +
      my_view.offsety + ascent, bgcolor, fgcolor,
      my_view.getHandler().getComponent());
    } else {
     CharRender.paint(g, c, x + lsb, atop + top +
      my_view.offsety + ascent, fgcolor, bgcolor,
      my_view.getHandler().getComponent());
    }
    x += c.getAdvance() + lsb;
   }
  } else { // can't use linebreaks -- handle extra-long mtext strings
   int x = aleft + left + my_view.offsetx;
   for (int i = 0; i < data.length; i++) {
    ExtendedChar c = data[i];
    int lsb = 0;
    if (i == 0)
     lsb = c.getLSB();
    if (x + c.getAdvance() > W && my_view.overflowMarkers) {
     g.setColor(Color.red);
     g.fillRect(W - 2, atop + top + my_view.offsety + 1, 3,
      height + 2);
    } // case: show overflow markers; handle overLength strings
    if (reverse_video) {
     CharRender.paint(g, c, x + lsb, atop + top + my_view.offsety +
      ascent, bgcolor, fgcolor,
      my_view.getHandler().getComponent());
    } else {
     CharRender.paint(g, c, x + lsb, atop + top + my_view.offsety +
      ascent, fgcolor, bgcolor,
      my_view.getHandler().getComponent());
    }
    x += c.getAdvance() + lsb;
   } // for i
  } // if-then-else
  absleft = aleft + left;
  abstop = atop + top;
 } // paint

 private boolean isWhiteSpace(ExtendedChar c) {
  char ch = c.getChar();
  // Character.isWhitespace does not accept U+00A0, so it is listed here.
  return ((ch == '\u2009') || (ch == '\u00a0') ||
   (ch == '\u2003') || (ch == '\uf365') || (ch == '\uf380') ||
   (ch == '\uf382') || (ch == '\uf383') || (ch == '\uf384') || Character.isWhitespace(ch));
 }

 /** Overrides setData; updates the text mode afterwards. */
 public void setData() {
  super.setData();
  updateTextMode();
 }

 //////////////////// SPACING DATA //////////////////////////////

 /** Returns the text mode of the current element */
 public boolean isTextMode() {
  return textMode;
 }

 /** Sets text mode of the current element */
 public void setTextMode(boolean value) {
  // A single spacing character always forces text mode off, whatever value is passed.
  if (isSpacingChar()) {
   textMode = false;
  } else {
   textMode = value;
  }
 }

 public void updateTextMode() {
  if (isSpacingChar()) {
   setTextMode(false);
  }
 }

 public boolean isSpacingChar() {
  if (udata.length() == 1) {
   char c = udata.charAt(0);
   if ((c == '\u200a') || // hair space
    (c == '\u2009') || // thin space
    (c == '\u205f') || // medium mathematical space
    (c == '\uf365') ||
    (c == '\u2003') || // em space
    (c == '\u00a0') || // nbsp
    (c == '\uf380') ||
    (c == '\uf385') ||
    (c == '\uf386') ||
    (c == '\ufeff') || // zero width no-break space
    (c == '\uf388') ||
    (c == '\uf389') ||
    (c == '\u200b')) // zero width space
    return true;

  }
  return false;
 }

 /** Returns true if it's a condition keyword in an mrow */
 public boolean isConditionKeyword() {
  // Null adata counts as a keyword; otherwise only text starting with "if" or "otherwise".
  if (this.adata != null && !this.adata.startsWith("if") && !this.adata.startsWith(
   "otherwise")) {
   return false;
  }
  return true;
 }

 public String unicodeData(int kp) {
   String s = super.unicodeData(kp);

    // Only one leading and one trailing space are replaced: " a " becomes "&nbsp;a&nbsp;", and " "
    // becomes "&nbsp;".
    if (kp == 0) {
      // leading and trailing spaces are written as &nbsp;
      if (s.startsWith(" ")) {
        s = "&nbsp;" + s.substring(1);
      }

      if (s.endsWith(" ")) {
        s = s.substring(0, s.length() - 1) + "&nbsp;";
      }
    }
   return s;
  }
}
