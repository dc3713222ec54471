package dormevel.fonts;

import java.awt.Component;
import java.awt.Font;

public class ExtendedChar {


  public final char getChar() {
    return char_code;
  }

  public final int getBlock() {
    return font_block;
  }

  public final void setAscent(int ascent) {
    fi.ascent = ascent;
  }

  public final void setDescent(int descent) {
    fi.descent = descent;
  }

  public final int getAscent() {
    return fi.ascent;
  }

  public ExtendedChar(char c, int block) {
    char_code = c;
    font_block = block;
    if (font_block != 0)
      is_system = false;
  }

  public final int getDescent() {
    return fi.descent;
  }

  public String toString() {
    return "Char val = " + (int) char_code + " fb = " + font_block;
  }

  public void setFont(Font fn, Component comp) {
    this.fn = fn;
    FontBroker.register(this, comp);
    fi.p = this.fn.getSize();
  }

  public final Font getFont() {
    return fn;
  }

  public final CharInfo getCharInfo() {
    return fi;
  }

  public final void setHeight(int h) {
    fi.h = h;
  }

  public final int getSize() {
    return fi.p;
  }

  public final int getHeight() {
    return fi.h;
  }

  public final void setWidth(int w) {
    fi.w = w;

  }

  public final int getWidth() {
    return fi.w;
  }

  final void setExtendedFont(ExtendedFont fn) {
    this.efn = fn;
  }

  public final ExtendedFont getExtendedFont() {
    return efn;
  }


  char char_code = '\u0000';
  Font fn = null;
  ExtendedFont efn = null;
  int font_block;
  CharInfo fi = new CharInfo();
  public boolean is_system = true;
}
