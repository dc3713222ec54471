package welmefen.fonts;

import java.io.InputStream;
import java.io.StreamTokenizer;
import java.util.Hashtable;

public class ExtendedFontMetrics {

  Hashtable info;

  public ExtendedFontMetrics(Hashtable apps2) {
    info = apps2;
  }

  public void load(InputStream is) {
    StreamTokenizer st = new StreamTokenizer(is);
    st.commentChar('#');
    try {
      st.nextToken();
      // Each record is six numbers: character code, horizontal offset, vertical offset, ascent,
      // descent and width. A parse error ends loading silently, keeping the records already read.
      while (st.ttype != st.TT_EOF) {
        CharInfo ci = new CharInfo();
        char c = (char) st.nval;

        // The offsets placed a glyph in a whole-font strip image; each glyph now has its own
        // image, so they are read past.
        st.nextToken();

        st.nextToken();

        st.nextToken();
        ci.ascent = (int) st.nval;

        st.nextToken();
        ci.descent = (int) st.nval;

        st.nextToken();
        ci.w = (int) st.nval;
        ci.h = ci.ascent + ci.descent;
        ci.aw = ci.w;

        info.put(new Character(c), ci);

        st.nextToken();
      }
    } catch (Exception e) {
    }
  }

  public CharInfo getInfo(ExtendedChar sc) {
    // A copy is returned because callers write draw positions into it. A character with no entry
    // raises NullPointerException.
    return ((CharInfo) info.get(new Character(sc.getChar()))).copy();
  }
}
