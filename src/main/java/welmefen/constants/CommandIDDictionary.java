/*
 * Maps command name strings to integer command ids through one shared, public Hashtable that the
 * static initializer fills once when the class loads; getCommandID then reads from it and turns a
 * missing key into -1. The table is public and mutable, so other code can add or remove entries at
 * runtime and later lookups will see those changes. Hashtable methods are synchronized, so single
 * get and put calls from different threads do not corrupt the table.
 */
package welmefen.constants;

import java.util.Hashtable;

/**
 * <p>The command id table, indexed by the command string, returns the id. 
 * 
 */
public class CommandIDDictionary implements CommandIDConstants {
  /**
   * Stores the commandId as keyed by an associated String. 
   */
  public static final Hashtable CommandIDTable = new Hashtable(81);

  /**
   * The initializer method for the <code>CommandIDDictionary</code> class. 
   */
  static {
    // The 81 given at construction is only a starting capacity: with the default load factor of
    // 0.75 the table rehashes once it holds more than 60 entries, which happens while these 129
    // puts run. Each key appears once, so the order of the puts does not change any result; a
    // repeated key would silently replace the earlier value.
    CommandIDTable.put("CUT", new Integer(92));
    CommandIDTable.put("COPY", new Integer(93));
    CommandIDTable.put("PASTE", new Integer(94));
    CommandIDTable.put("UNDO", new Integer(95));
    CommandIDTable.put("BIGGER", new Integer(96));
    CommandIDTable.put("SMALLER", new Integer(97));
    // This id is far outside the 0 to 208 span used by every other entry, so the ids cannot be
    // treated as indexes into a small array.
    CommandIDTable.put("SHOWSYMBOLPALETTE", new Integer(666));
    // Both SHOWEDITORHELP and HELP, added last, map to 99, so an id alone does not identify a
    // unique command string and the table cannot be inverted one-to-one.
    CommandIDTable.put("SHOWEDITORHELP", new Integer(99));
    CommandIDTable.put("SHOWABOUT", new Integer(120));
    CommandIDTable.put("SHOWAPPLETOPTIONS", new Integer(121));
    CommandIDTable.put("SHOWADVANCEDPROPS", new Integer(122));
    CommandIDTable.put("SHOWIMAGEOPTIONS", new Integer(123));
    CommandIDTable.put("SHOWMATHMLOPTIONS", new Integer(124));
    CommandIDTable.put("COPYAPPLETTAG", new Integer(125));
    CommandIDTable.put("COPYASMATHML", new Integer(126));
    CommandIDTable.put("COPYIMAGETAG", new Integer(127));
    CommandIDTable.put("SHOWCLIPBOARD", new Integer(128));
    CommandIDTable.put("SAVEASAPPLET", new Integer(129));
    CommandIDTable.put("SAVEASIMAGE", new Integer(130));
    CommandIDTable.put("SAVEASMATHML", new Integer(131));
    CommandIDTable.put("SHOWFONTPROPS", new Integer(132));
    CommandIDTable.put("SHOWOPPROPS", new Integer(133));
    CommandIDTable.put("SHOWMATRIXPROPS", new Integer(134));
    CommandIDTable.put("SHOWLAYOUTPROPS", new Integer(135));
    CommandIDTable.put("SHOWACTIONPROPS", new Integer(136));
    CommandIDTable.put("SHOWGENERALPREFS", new Integer(137));
    CommandIDTable.put("SHOWINSERTSYMBOL", new Integer(138));
    CommandIDTable.put("SHOWINSERTMMULTI", new Integer(140));
    CommandIDTable.put("CHECKSYNTAX", new Integer(98));
    // LAYOUTPALETTE maps to 0, so 0 is a valid result of getCommandID and only -1 marks an unknown
    // name.
    CommandIDTable.put("LAYOUTPALETTE", new Integer(0));
    CommandIDTable.put("FRAC", new Integer(7));
    CommandIDTable.put("SQRT", new Integer(8));
    CommandIDTable.put("ROOT", new Integer(9));
    // Ids are not assigned in put order: SUB through UNDEROVER take 1 to 6 after FRAC, SQRT and
    // ROOT have already taken 7 to 9.
    CommandIDTable.put("SUB", new Integer(1));
    CommandIDTable.put("SUP", new Integer(2));
    CommandIDTable.put("SUBSUP", new Integer(3));
    CommandIDTable.put("UNDER", new Integer(4));
    CommandIDTable.put("OVER", new Integer(5));
    CommandIDTable.put("UNDEROVER", new Integer(6));
    CommandIDTable.put("MAKEMSTYLE", new Integer(11));
    CommandIDTable.put("MAKEMROW", new Integer(10));
    CommandIDTable.put("MAKETOGGLE", new Integer(202));
    CommandIDTable.put("MAKELINK", new Integer(203));
    CommandIDTable.put("MAKEMOUSEOVER", new Integer(204));
    CommandIDTable.put("MAKEMI", new Integer(205));
    CommandIDTable.put("MAKEMN", new Integer(206));
    CommandIDTable.put("MAKEMO", new Integer(207));
    CommandIDTable.put("MAKEMTEXT", new Integer(12));
    CommandIDTable.put("PRESUP", new Integer(87));
    CommandIDTable.put("PRESUB", new Integer(88));
    CommandIDTable.put("PRESUBSUP", new Integer(89));
    // FENCEPALETTE takes 13 and its bracket commands PARENS through NORMBARS follow at 14 to 21;
    // TRIGPALETTE and MATRIXPALETTE below lay out their members the same way.
    CommandIDTable.put("FENCEPALETTE", new Integer(13));
    CommandIDTable.put("PARENS", new Integer(14));
    CommandIDTable.put("BRACKETS", new Integer(15));
    CommandIDTable.put("BRACES", new Integer(16));
    CommandIDTable.put("ANGLES", new Integer(17));
    CommandIDTable.put("ABSBARS", new Integer(18));
    CommandIDTable.put("CEILS", new Integer(19));
    CommandIDTable.put("FLOORS", new Integer(20));
    CommandIDTable.put("NORMBARS", new Integer(21));
    CommandIDTable.put("ACCENTPALETTE", new Integer(22));
    CommandIDTable.put("BAR", new Integer(23));
    CommandIDTable.put("RAY", new Integer(24));
    CommandIDTable.put("VEC", new Integer(25));
    CommandIDTable.put("PRIME", new Integer(26));
    CommandIDTable.put("DOT", new Integer(27));
    CommandIDTable.put("DDOT", new Integer(28));
    CommandIDTable.put("TILDE", new Integer(29));
    CommandIDTable.put("HAT", new Integer(30));
    CommandIDTable.put("LINE", new Integer(31));
    CommandIDTable.put("CUB", new Integer(72));
    CommandIDTable.put("TRIGPALETTE", new Integer(32));
    CommandIDTable.put("SIN", new Integer(33));
    CommandIDTable.put("COS", new Integer(34));
    CommandIDTable.put("TAN", new Integer(35));
    CommandIDTable.put("SEC", new Integer(36));
    CommandIDTable.put("CSC", new Integer(37));
    CommandIDTable.put("COT", new Integer(38));
    CommandIDTable.put("ARCCOS", new Integer(39));
    CommandIDTable.put("ARCSIN", new Integer(40));
    CommandIDTable.put("ARCTAN", new Integer(41));
    CommandIDTable.put("MATRIXPALETTE", new Integer(42));
    CommandIDTable.put("MATRIX1X2", new Integer(43));
    CommandIDTable.put("MATRIX2X1", new Integer(44));
    CommandIDTable.put("MATRIX2X2", new Integer(45));
    CommandIDTable.put("MATRIX3X3", new Integer(46));
    CommandIDTable.put("MATRIXNXM", new Integer(47));
    CommandIDTable.put("CALCPALETTE", new Integer(48));
    CommandIDTable.put("DERIVATIVEPALETTE", new Integer(70));
    CommandIDTable.put("INTEGRALPALETTE", new Integer(69));
    CommandIDTable.put("VECTORCALCPALETTE", new Integer(71));
    CommandIDTable.put("DDX", new Integer(49));
    CommandIDTable.put("DELDELX", new Integer(50));
    CommandIDTable.put("INDEFINT", new Integer(51));
    CommandIDTable.put("DEFINT", new Integer(52));
    CommandIDTable.put("SUM", new Integer(53));
    // SHORTSUM's 208 continues the 202 to 207 run of the MAKE commands above rather than the 53 to
    // 56 run of its neighbours.
    CommandIDTable.put("SHORTSUM", new Integer(208));    
    CommandIDTable.put("LOWSUM", new Integer(54));
    CommandIDTable.put("PROD", new Integer(55));
    CommandIDTable.put("LOWPROD", new Integer(56));
    CommandIDTable.put("LIMIT", new Integer(57));
    CommandIDTable.put("DIV", new Integer(58));
    CommandIDTable.put("GRAD", new Integer(59));
    CommandIDTable.put("CURL", new Integer(60));
    CommandIDTable.put("LOGBASE", new Integer(90));
    CommandIDTable.put("THINSPACE", new Integer(83));
    CommandIDTable.put("THINNEGSPACE", new Integer(84));
    CommandIDTable.put("INVISIBLETIMES", new Integer(85));
    CommandIDTable.put("APPLYFUNCTION", new Integer(86));
    CommandIDTable.put("LOGICPALETTE", new Integer(61));
    CommandIDTable.put("RELATIONPALETTE", new Integer(62));
    CommandIDTable.put("OPERATORPALETTE", new Integer(63));
    CommandIDTable.put("SYMBOLPALETTE", new Integer(64));
    CommandIDTable.put("LCGREEKPALETTE", new Integer(65));
    CommandIDTable.put("UCGREEKPALETTE", new Integer(66));
    CommandIDTable.put("ARROWPALETTE", new Integer(67));
    CommandIDTable.put("SETTHEORYPALETTE", new Integer(68));
    CommandIDTable.put("DOTPALETTE", new Integer(73));
    CommandIDTable.put("VARIANTPALETTE", new Integer(74));
    CommandIDTable.put("EXARRPALETTE", new Integer(75));
    CommandIDTable.put("EQUIVPALETTE", new Integer(76));
    CommandIDTable.put("EXRELPALETTE", new Integer(77));
    CommandIDTable.put("EXOPPALETTE", new Integer(78));
    CommandIDTable.put("TRIANGLEPALETTE", new Integer(79));
    CommandIDTable.put("BOXPALETTE", new Integer(80));
    CommandIDTable.put("DASHPALETTE", new Integer(81));
    CommandIDTable.put("INVISIBLECHARSPALETTE", new Integer(82));
    CommandIDTable.put("TOOLBOX", new Integer(91));
    CommandIDTable.put("HELP", new Integer(99));
  }

  /**
   * Return the commandId for this particular String. 
   * @param  id the string for which the int commandId is required
   * @return the int commandId for the argumented String, or -1 if unknown
   */
  public static int getCommandID(String id) {
    // Lookup uses String.equals, so names are case-sensitive: "FRAC" finds 7 while "frac" returns
    // -1. Hashtable rejects a null key with a NullPointerException, so a null id throws here
    // rather than returning -1.
    Object cmdId = CommandIDTable.get(id);
    if (cmdId == null) {
      return -1;
    }else {
      // The cast holds because the initializer stores only Integer values; an entry of another
      // type later put into the public table would make this throw ClassCastException.
      return ((Integer)cmdId).intValue();
    }
  }
}
