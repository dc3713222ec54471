/*
 * Caches fonts and per-character metrics for layout that mixes AWT TimesRoman system fonts with
 * symbol fonts supplied by classes in dormevel.symfonts. Shared static tables are keyed by
 * strings: FontTable holds Font or ExtendedFont objects, MetricsTable holds AWT FontMetrics or
 * ExtendedFontMetrics, and ClassTable holds one instance per symbol class. register builds a key
 * with getKey, fills the tables on first use of that key, then stores size information in the
 * character. setPointSizes and findPointSizes pick text sizes from those recorded at class load
 * and map them to symbol size levels. initialize sets whether symbol images are also loaded and
 * should run before the first registration.
 */
package dormevel.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

import dormevel.constants.CharConstants;
import dormevel.symfonts.SymFont;

public final class FontBroker implements CharConstants {
    static final Hashtable FontTable = new Hashtable();
    static final Hashtable ClassTable = new Hashtable();
    static final Hashtable MetricsTable = new Hashtable();
    static boolean load_gifs = false;
    static int[] system_sizes = new int[9];
    static int[] realsizes = new int[9];
    // The trailing 0 stops the symbol size searches
    static int[] symbolsizes = {19, 15, 12, 9, 7, 0};
    static int numfonts = 0;

    static {
	// This sets up the appropriate system fonts for you on the running machine
	int[] pointsizes = {36, 30, 24, 18, 16, 14, 12, 10, 8};
	
	Font F;
	Font F2;

	// Each size is recorded, largest first, so realsizes stays in descending order and numfonts
	// counts the entries; the size searches below depend on that order.
	for(int i=0; i<pointsizes.length; i++) {
	    F = new Font("TimesRoman", Font.PLAIN, pointsizes[i]);
	    F2 = new Font("TimesRoman", Font.ITALIC,pointsizes[i]);
	    if( F != null && F2 != null) {
		realsizes[numfonts] = pointsizes[i];
		numfonts++;
	    }
	}

	if (numfonts==0)
	    System.out.println("No System Fonts!");
    }

    // This needs to be called before the first time we get a font
    public static synchronized void initialize(boolean gifs) {
	// Should we load the symbol fonts as real fonts or not?
	load_gifs = gifs;
    }

    // Method used with load_gifs option - dynamic load of a symbol font
    static void loadFont(String key) {
	ExtendedFont EF;

	// The symbol class is only fetched from ClassTable here, not created, so loadMetric must
	// already have run for the same key; register calls them in that order.
	String classname = "dormevel.symfonts."+key.substring(0,key.indexOf("-"));
	SymFont MC = (SymFont)ClassTable.get(classname);
	EF = MC.getFontImage(Integer.parseInt(key.substring(key.indexOf("p")+1)));

	FontTable.put(key, EF);
    }

    // Method to determine the pointsize of font and symbols to use for a series of chars
    public static void setPointSizes(int num, int pointsize[], int symbollevel[], Component comp) {
	int charsize = 0;
	int[] z = new int[3];
	int i;
	Font F;
	
	// Find the right size off the sizes we know the system can do
	for (i=0; num<realsizes[i] && i<numfonts-1; i++);
	pointsize[0] = realsizes[i];
    
	// Pick a superscript/subscript size
	switch ( numfonts - i - 1 ) {
	case 0:
	    pointsize[1] = pointsize[2] = realsizes[i];
	    break;
	case 1:
	    pointsize[1] = pointsize[2] = realsizes[i+1];
	    break;
	case 2:
	    pointsize[1] = realsizes[i+1];
	    pointsize[2] = realsizes[i+2];
	    break;
	case 3:
	    pointsize[1] = realsizes[i+2];
	    pointsize[2] = realsizes[i+3];
	    break;
	default:
	    pointsize[1] = realsizes[i+2];
	    pointsize[2] = realsizes[i+4];
	    break;  
	}
	
	for ( i=0 ; i<3 ; i++ ) {
	    // Determine proper symbol for sub,super,normal
	    F = new Font("TimesRoman", Font.PLAIN, pointsize[i]);
	    // 63% of the ascent is the height a symbol should match at this level.
	    z[i] = (int)(0.63*comp.getFontMetrics(F).getAscent());
	}
	
	// num is reused as an index into symbolsizes and is not reset between levels; the trailing 0
	// ends each scan. A z of 13 passes 19 and 15 and stops at 12, index 2, giving level 4.
	for ( i=0, num=0 ; i<3 ; i++ ) {
	    while ( symbolsizes[num] > z[i] )
		num++;
	    symbollevel[i] = 6-num;
	}
    }

    public static void findPointSizes(int num, int pointsize[], Component comp) {
	Font F;
	int i;

	// Find the right point size
	for ( i=0 ; num<realsizes[i] && i<numfonts-1 ; i++ )
	    ;
	pointsize[0]=realsizes[i];
    
	F = new Font("TimesRoman", Font.PLAIN, pointsize[0]);
	int z = (int)(0.63*comp.getFontMetrics(F).getAscent());
	for ( num=0 ; symbolsizes[num]>z ; num++ );
	// Slot 1 receives a symbol level, not a point size.
	pointsize[1] = 6-num;
  
    }

    static void loadMetric(String key) {
	SymFont MC=null;
	String classname;

	// the key = fontroot + -p[pointsize]
	// Extract font root and point size from the key
	classname = "dormevel.symfonts."+key.substring(0,key.indexOf("-"));
	// The bare root sym shares the symm1 class.
	if ( classname.equals("dormevel.symfonts.sym"))
	    classname = "dormevel.symfonts.symm1";
	
	if ( ! ClassTable.containsKey(classname)){
	    try {
		MC = (SymFont)Class.forName(classname).newInstance();
		ClassTable.put(classname, MC);
	    }

	    catch (Exception e) {
		System.out.println("Couldn't get .tab file "+key);
		System.out.println(e);
		e.printStackTrace();
	    }
	}
	else
	    MC = (SymFont)ClassTable.get(classname);
	
	ExtendedFontMetrics tmp = MC.getFontMetric(Integer.parseInt(
								key.substring(key.indexOf("p")+1)));

	// Install it into the table
	MetricsTable.put(key, tmp);

    }

    // Keys have the form name-p[size]-s[style]
    public static synchronized Font getFont(String key) {
	Font F = (Font)FontTable.get(key);
	if (F == null) {

	    // Extract parameters from key
	    int dash = key.indexOf("-p");
	    int sdash = key.indexOf("-s");
	    String name = key.substring(0,dash);
	    int size = 0;
	    int style = 0;
	    // A key TimesRoman-p12-s2 gives size 12 and style 2; if parsing fails, any value not yet
	    // parsed stays 0.
	    try {
		size = Integer.parseInt(key.substring(dash+2, sdash));
		style = Integer.parseInt(key.substring(sdash+2));
	    } catch(NumberFormatException ne) {
	    }

	    F = new Font(name, style, size);
	    FontTable.put(key, F);
	}

	return F;
    }

    static String getKey(ExtendedChar EC) {
    	String key;
    	Font F=EC.getFont();
    	
    	// System keys follow getFont's name-p-s form so getFont can rebuild the font; symbol keys
    	// use the block number and size.
    	if (EC.is_system) {
    		key = F.getName()+"-p"+F.getSize()+"-s"+F.getStyle();
    	}
    	else {
    		key = "sym"+EC.getBlock()+"-p"+F.getSize();
    	}
    	return key;
    }
   
    public static synchronized void register(ExtendedChar EC, Component comp) {
		String key = getKey(EC);
		FontMetrics FM;
		ExtendedFontMetrics EFM;
		
		CharInfo CI = new CharInfo();
		
		// Metrics are built once per key; later characters of the same font only read the tables.
		if (! MetricsTable.containsKey(key)) {
		    if (EC.is_system) {
			Font F = EC.getFont();
			if (FontTable.get(key) == null) FontTable.put(key,F);
			FM = comp.getFontMetrics(F);
			MetricsTable.put(key,FM);
		    }
		    else {
		    	loadMetric(key);
		    	if (EC.font_block != -1 && load_gifs) loadFont(key);
		    }
		}
	
		// Get the proper table stuff
		if (EC.is_system) {
		    FM = (FontMetrics)MetricsTable.get(key);
    	    // The last character of a system key is the style digit; 2 or more means Font.ITALIC
    	    // is set, which drives the italic f adjustments below.
    	    int block = Integer.parseInt(key.substring(key.length()-1));
		    char C = EC.getChar();
		    // Ascent is 90% of the font's, and letters without ascenders get 70% of that: an
		    // ascent of 20 becomes 18, then 12.
		    CI.ascent = (int)(0.9*FM.getAscent());
		    
		    switch (C) {
		      case 'a' :
		      case 'c' :
		      case 'e' :
		      case 'g':
		      case 'm':
		      case 'n':
		      case 'o':
		      case 'p':
		      case 'q':
		      case 'r':
		      case 's':
		      case 'u':
		      case 'v':
		      case 'w':
		      case 'x':
		      case 'y':
		      case 'z':
		      	  CI.ascent = (int)(0.7*CI.ascent);
		      	  break;
		      default:
		    }
		    // Only descenders and brackets get the full descent; Q gets a fifth of it, f gets it
		    // only when italic, and everything else gets 0.
		    switch (C) {
		      case 'g' :
		      case 'j' :
		      case 'p' :
		      case 'q' :
		      case 'y' :
		      case '(' :
		      case ')' :
		      case '[' :
		      case ']' :
		      case '{' :
		      case '}' :
		          CI.descent = FM.getDescent();
		          break;
		      case 'Q':
		      	  CI.descent = (int)(0.2*FM.getDescent());
		      	  break;
		      case 'f' :
		      	  if (block >= 2) CI.descent = FM.getDescent();
		      	  break;
		      default:
		      	  CI.descent=0;
		    }
		    CI.h = CI.ascent + CI.descent;
		    CI.w = FM.charWidth(C);
		    // From charWidth, d is widened by 20% and italic f by 60%.
		    if (C == 'd') CI.w = (int)(1.2*CI.w);
		    if (C == 'f' && block >= 2) CI.w = (int)(1.6*CI.w);
		    EC.fi = CI;
		}
		else {
		    EFM=(ExtendedFontMetrics)MetricsTable.get(key);
		    EC.fi = EFM.getInfo(EC);
		    EC.setExtendedFont((ExtendedFont)FontTable.get(key));
	    }
    }
}
