/*
 * Symbol font block 4; the constructor fills fontinfo, while SymFont measures and draws each
 * character with a system font that can display it, when that character is first looked up.
 */
package welmefen.symfonts;

/** Symbol font block 4. */
public final class sym4 extends SymFont {

  public sym4() {
    // Six rows of six fields, all set below to empty strings, so a reader of fontinfo never meets
    // a null entry.
    fontinfo= new String[6][6];
    fontinfo[0][0]=""; fontinfo[0][1]=""; fontinfo[0][2]=""; fontinfo[0][3]=""; fontinfo[0][4]=""; fontinfo[0][5]="";
    fontinfo[1][0]=""; fontinfo[1][1]=""; fontinfo[1][2]=""; fontinfo[1][3]=""; fontinfo[1][4]=""; fontinfo[1][5]="";
    fontinfo[2][0]=""; fontinfo[2][1]=""; fontinfo[2][2]=""; fontinfo[2][3]=""; fontinfo[2][4]=""; fontinfo[2][5]="";
    fontinfo[3][0]=""; fontinfo[3][1]=""; fontinfo[3][2]=""; fontinfo[3][3]=""; fontinfo[3][4]=""; fontinfo[3][5]="";
    fontinfo[4][0]=""; fontinfo[4][1]=""; fontinfo[4][2]=""; fontinfo[4][3]=""; fontinfo[4][4]=""; fontinfo[4][5]="";
    fontinfo[5][0]=""; fontinfo[5][1]=""; fontinfo[5][2]=""; fontinfo[5][3]=""; fontinfo[5][4]=""; fontinfo[5][5]="";
  } }
