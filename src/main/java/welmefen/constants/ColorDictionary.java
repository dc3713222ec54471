/*
 * Translates between color names or '#' hex text and java.awt.Color objects, using two static
 * name-to-hex tables filled once in a static initializer. resolveColor goes from text to Color:
 * hex forms are parsed directly, and otherwise the lowercased name is looked up in ColorTable and
 * then in AdditionalColorTable. getKeyword goes the other way. It turns a Color into six lowercase
 * hex digits and searches the same two tables, in the same order, for a name with that value,
 * falling back to '#' plus the digits. The tables are static and shared, and both methods depend
 * on them holding lowercase keys and lowercase six-digit values.
 */
package welmefen.constants;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**This class aids in resolving colornames to colors.  It contains
 * two hash tables for complete HTML3.2 color support.  It is also
 * possible for the user to give the hex code of a color starting
 * with a pound sign.
 */
public class ColorDictionary {
    /**
     * Keys are lowercase names and values are six lowercase hex digits without '#'. resolveColor
     * parses these values with radix 16, and getKeyword compares them as text. This table is
     * searched before AdditionalColorTable in both directions.
     */
    public static final Hashtable ColorTable = new Hashtable(16);
    /**
     * Same key and value form as ColorTable, but consulted only after it, so a name or value
     * present in both tables is answered from ColorTable.
     */
    public static final Hashtable AdditionalColorTable = new Hashtable(125);
    public static final Hashtable attribTable = new Hashtable(16);


// HTML3.2 Colors

    static {
        // aqua and fuchsia share their values with cyan and magenta in the second table, so
        // getKeyword of 00ffff returns "aqua" and of ff00ff returns "fuchsia", because this table
        // is searched first.
        ColorTable.put("black", "000000");
        ColorTable.put("green", "008000");
        ColorTable.put("silver", "c0c0c0");
        ColorTable.put("lime", "00ff00");
        ColorTable.put("gray", "808080");
        ColorTable.put("olive", "808000");
        ColorTable.put("white", "ffffff");
        ColorTable.put("yellow", "ffff00");
        ColorTable.put("maroon", "800000");
        ColorTable.put("navy", "000080");
        ColorTable.put("red", "ff0000");
        ColorTable.put("blue", "0000ff");
        ColorTable.put("purple", "800080");
        ColorTable.put("teal", "008080");
        ColorTable.put("fuchsia", "ff00ff");
        ColorTable.put("aqua", "00ffff");

        // Keys added here must stay lowercase, since resolveColor lowercases its input before the
        // lookup; a key containing an uppercase letter could never be matched.
        AdditionalColorTable.put("aliceblue", "f0f8ff");
        AdditionalColorTable.put("antiquewhite", "faebd7");
        AdditionalColorTable.put("aquamarine", "7fffd4");
        AdditionalColorTable.put("azure", "f0ffff");
        AdditionalColorTable.put("beige", "f5f5dc");
        AdditionalColorTable.put("bisque", "ffe4c4");
        AdditionalColorTable.put("blanchedalmond", "ffebcd");
        AdditionalColorTable.put("blueviolet", "8a2be2");
        AdditionalColorTable.put("brown", "a52a2a");
        AdditionalColorTable.put("burlywood", "deb887");
        AdditionalColorTable.put("cadetblue", "5f9ea0");
        AdditionalColorTable.put("chartreuse", "7fff00");
        AdditionalColorTable.put("chocolate", "d2691e");
        AdditionalColorTable.put("coral", "ff7f50");
        AdditionalColorTable.put("cornflowerblue", "6495ed");
        AdditionalColorTable.put("cornsilk", "fff8dc");
        AdditionalColorTable.put("crimson", "dc143c");
        AdditionalColorTable.put("cyan", "00ffff");
        AdditionalColorTable.put("darkblue", "00008b");
        AdditionalColorTable.put("darkcyan", "008b8b");
        AdditionalColorTable.put("darkgoldenrod", "b8860b");
        AdditionalColorTable.put("darkgray", "a9a9a9");
        AdditionalColorTable.put("darkgreen", "006400");
        AdditionalColorTable.put("darkkhaki", "bdb76b");
        AdditionalColorTable.put("darkmagenta", "8b008b");
        AdditionalColorTable.put("darkolivegreen", "556b2f");
        AdditionalColorTable.put("darkorange", "ff8c00");
        AdditionalColorTable.put("darkorchid", "9932cc");
        AdditionalColorTable.put("darkred", "8b0000");
        AdditionalColorTable.put("darksalmon", "e9967a");
        AdditionalColorTable.put("darkseagreen", "8fbc8f");
        AdditionalColorTable.put("darkslateblue", "483d8b");
        AdditionalColorTable.put("darkslategray", "2f4f4f");
        AdditionalColorTable.put("darkturquoise", "00ced1");
        AdditionalColorTable.put("darkviolet", "9400d3");
        AdditionalColorTable.put("deeppink", "ff1493");
        AdditionalColorTable.put("deepskyblue", "00bfff");
        AdditionalColorTable.put("dimgray", "696969");
        AdditionalColorTable.put("dodgerblue", "1e90ff");
        AdditionalColorTable.put("firebrick", "b22222");
        AdditionalColorTable.put("floralwhite", "fffaf0");
        AdditionalColorTable.put("forestgreen", "228b22");
        AdditionalColorTable.put("gainsboro", "dcdcdc");
        AdditionalColorTable.put("ghostwhite", "f8f8ff");
        AdditionalColorTable.put("gold", "ffd700");
        AdditionalColorTable.put("goldenrod", "daa520");
        AdditionalColorTable.put("greenyellow", "adff2f");
        AdditionalColorTable.put("honeydew", "f0fff0");
        AdditionalColorTable.put("hotpink", "ff69b4");
        AdditionalColorTable.put("indianred", "cd5c5c");
        AdditionalColorTable.put("indigo", "4b0082");
        AdditionalColorTable.put("ivory", "fffff0");
        AdditionalColorTable.put("khaki", "f0e68c");
        AdditionalColorTable.put("lavender", "e6e6fa");
        AdditionalColorTable.put("lavenderblush", "fff0f5");
        AdditionalColorTable.put("lawngreen", "7cfc00");
        AdditionalColorTable.put("lemonchiffon", "fffacd");
        AdditionalColorTable.put("lightblue", "add8e6");
        AdditionalColorTable.put("lightcoral", "f08080");
        AdditionalColorTable.put("lightcyan", "e0ffff");
        AdditionalColorTable.put("lightgoldenrodyellow", "fafad2");
        AdditionalColorTable.put("lightgreen", "90ee90");
        AdditionalColorTable.put("lightgrey", "d3d3d3");
        AdditionalColorTable.put("lightpink", "ffb6c1");
        AdditionalColorTable.put("lightsalmon", "ffa07a");
        AdditionalColorTable.put("lightseagreen", "20b2aa");
        AdditionalColorTable.put("lightskyblue", "87cefa");
        AdditionalColorTable.put("lightslategray", "778899");
        AdditionalColorTable.put("lightsteelblue", "b0c4de");
        AdditionalColorTable.put("lightyellow", "ffffe0");
        AdditionalColorTable.put("limegreen", "32cd32");
        AdditionalColorTable.put("linen", "faf0e6");
        AdditionalColorTable.put("magenta", "ff00ff");
        // maroon also appears in ColorTable with the same value, so both a lookup of the name and
        // a search for 800000 are answered from ColorTable.
        AdditionalColorTable.put("maroon", "800000");
        AdditionalColorTable.put("mediumaquamarine", "66cdaa");
        AdditionalColorTable.put("mediumblue", "0000cd");
        AdditionalColorTable.put("mediumorchid", "ba55d3");
        AdditionalColorTable.put("mediumpurple", "9370db");
        AdditionalColorTable.put("mediumseagreen", "3cb371");
        AdditionalColorTable.put("mediumslateblue", "7b68ee");
        AdditionalColorTable.put("mediumspringgreen", "00fa9a");
        AdditionalColorTable.put("mediumturquoise", "48d1cc");
        AdditionalColorTable.put("mediumvioletred", "c71585");
        AdditionalColorTable.put("midnightblue", "191970");
        AdditionalColorTable.put("mintcream", "f5fffa");
        AdditionalColorTable.put("mistyrose", "ffe4e1");
        AdditionalColorTable.put("moccasin", "ffe4b5");
        AdditionalColorTable.put("navajowhite", "ffdead");
        AdditionalColorTable.put("oldlace", "fdf5e6");
        AdditionalColorTable.put("olivedrab", "6b8e23");
        AdditionalColorTable.put("orange", "ffa500");
        AdditionalColorTable.put("orangered", "ff4500");
        AdditionalColorTable.put("orchid", "da70d6");
        AdditionalColorTable.put("palegoldenrod", "eee8aa");
        AdditionalColorTable.put("palegreen", "98fb98");
        AdditionalColorTable.put("paleturquoise", "afeeee");
        AdditionalColorTable.put("palevioletred", "db7093");
        AdditionalColorTable.put("papayawhip", "ffefd5");
        AdditionalColorTable.put("peachpuff", "ffdab9");
        AdditionalColorTable.put("peru", "cd853f");
        AdditionalColorTable.put("pink", "ffc0cb");
        AdditionalColorTable.put("plum", "dda0dd");
        AdditionalColorTable.put("powderblue", "b0e0e6");
        AdditionalColorTable.put("rosybrown", "bc8f8f");
        AdditionalColorTable.put("royalblue", "4169e1");
        AdditionalColorTable.put("saddlebrown", "8b4513");
        AdditionalColorTable.put("salmon", "fa8072");
        AdditionalColorTable.put("sandybrown", "f4a460");
        AdditionalColorTable.put("seagreen", "2e8b57");
        AdditionalColorTable.put("seashell", "fff5ee");
        AdditionalColorTable.put("sienna", "a0522d");
        AdditionalColorTable.put("skyblue", "87ceeb");
        AdditionalColorTable.put("slateblue", "6a5acd");
        AdditionalColorTable.put("slategray", "708090");
        AdditionalColorTable.put("snow", "fffafa");
        AdditionalColorTable.put("springgreen", "00ff7f");
        AdditionalColorTable.put("steelblue", "4682b4");
        AdditionalColorTable.put("tan", "d2b48c");
        AdditionalColorTable.put("thistle", "d8bfd8");
        AdditionalColorTable.put("tomato", "ff6347");
        AdditionalColorTable.put("turquoise", "40e0d0");
        AdditionalColorTable.put("violet", "ee82ee");
        AdditionalColorTable.put("wheat", "f5deb3");
        AdditionalColorTable.put("whitesmoke", "f5f5f5");
        AdditionalColorTable.put("yellowgreen", "9acd32");
    }//end initializer

/**Process a color name and return a Color object.  Return null
 * on error.
 */
    public static Color resolveColor(String tempColor) {

   // A null name returns null at once, without the console message printed on the other failure
   // paths.
   if(tempColor == null) return null;

        // Stays null unless a branch below succeeds, so an unknown name or a failed parse returns
        // null.
        Color newColor = null;

        try {
            // Full form '#rrggbb': the six digits after '#' are parsed in base 16, and Color(int)
            // takes red from bits 16-23, green from 8-15 and blue from 0-7, fully opaque. For
            // example, '#ff8000' gives (255,128,0), and uppercase digits parse as well.
            if (tempColor.length() == 7 && tempColor.startsWith("#")) {
                newColor = new Color(Integer.parseInt(tempColor.substring(1),
                        16));
            } else  if (tempColor.length() == 4 && tempColor.startsWith("#")) {
                // Short form '#rgb' is widened by writing each digit twice, so '#f80' becomes
                // 'ff8800', which is then parsed like the full form.
                String newTempColor = "";
                for (int k = 1; k < 4; k++) {
                    newTempColor += tempColor.charAt(k);
                    newTempColor += tempColor.charAt(k);
                }//end loop through chars
                tempColor = newTempColor;
                newColor = new Color(Integer.parseInt(tempColor, 16));
            } else if (ColorTable.containsKey(tempColor.toLowerCase())) {
                newColor = new Color(Integer.parseInt((String)ColorTable.get(
                        tempColor.toLowerCase()), 16));
            } else if (AdditionalColorTable.containsKey(tempColor.toLowerCase())) {
                newColor = new Color(Integer.parseInt((String)AdditionalColorTable.get(
                        tempColor.toLowerCase()), 16));
            } else {
                // Unknown names end here, including any '#' string whose length is neither 4 nor
                // 7, such as '#12345'. The message goes to standard output and null is returned.
                System.out.println("Color Format Error: unknown keyword");
            }
        } catch (Exception colorex) {
            // Non-hex digits make parseInt throw NumberFormatException, which is caught here
            // before newColor is assigned. The method therefore returns null instead of throwing,
            // and callers must check for null.
            System.out.println(
                    "Color Format Error: use color=#rrggbb or color=keyword");
        }//end catch
        return newColor;
    }//end resolveColor

/** Process a Color object and return a color name String. Returns
 * hexadecimal text or null on error.
 */
    public static String getKeyword(Color tempColor) {
        String word;
        String RRaw, GGaw, BBaw;

        // toHexString of a 0-255 channel gives one or two lowercase digits, and a single digit is
        // left-padded so that each channel takes exactly two, e.g. red 8 gives '08'. The alpha
        // channel is ignored.
        RRaw = Integer.toHexString(tempColor.getRed());
        if (RRaw.length() == 1)
            RRaw = "0" + RRaw;
        GGaw = Integer.toHexString(tempColor.getGreen());
        if (GGaw.length() == 1)
            GGaw = "0" + GGaw;
        BBaw = Integer.toHexString(tempColor.getBlue());
        if (BBaw.length() == 1)
            BBaw = "0" + BBaw;
        // word is always six lowercase digits, the same form as the table values; Color(0,128,0)
        // gives '008000'.
        word = RRaw + GGaw + BBaw;

        //loop thru the color keyword-tables to find the color name
        if (ColorTable.contains(word)) {
            // Hashtable.contains tests values, not keys, so this branch runs when some name maps
            // to word, and the keys are then scanned to find it. Hashtable key order is
            // unspecified, so if several keys in one table shared a value, the name returned would
            // not be fixed.
            Enumeration colorList = ColorTable.keys();
            while (colorList.hasMoreElements()) {
                String next = (String)colorList.nextElement();
                Object nextval = ColorTable.get(next);
                if (nextval.equals(word)) {
                    return next;
                }
            }
        } else if (AdditionalColorTable.contains(word)) {
            // Reached only when ColorTable holds no name for this value; e.g. Color(255,165,0)
            // gives 'ffa500' and returns 'orange'.
            Enumeration colorList = AdditionalColorTable.keys();
            while (colorList.hasMoreElements()) {
                String next = (String)colorList.nextElement();
                Object nextval = AdditionalColorTable.get(next);
                if (nextval.equals(word)) {
                    return next;
                }
            }
        }//end else if
        else {
            // When neither table has the value, the hex text is returned with '#' prefixed, e.g.
            // Color(18,52,86) gives '#123456'. resolveColor accepts this form back.
            return "#" + word;
        }//end else
        // Reached only when a table reported the value but the key scan finished without a match.
        return null;
    }//end getKeyword


}
