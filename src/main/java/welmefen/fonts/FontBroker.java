/*
 * Caches AWT fonts, symbol fonts and their metrics in two static tables keyed by strings from
 * getKey, and fills each ExtendedChar's CharInfo. ExtendedChar.setFont assigns the font and then
 * calls register, which on the first use of a key stores the AWT FontMetrics (system chars) or
 * loads a SymFont and its ExtendedFontMetrics (symbol chars). It then replaces the char's
 * CharInfo, either computed by setFontInfo from the font-wide metrics plus per-letter width,
 * bearing and advance tweaks, or taken from the symbol metrics. The static block sets jvmHack
 * once, which picks between two sets of tweak tables and scales ascents. The remaining methods
 * give direct cache access and derive sub- and superscript point sizes.
 */
package welmefen.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

import welmefen.symfonts.SymFont;
import welmefen.util.SystemInfo;

/**
 * Caches fonts and font metrics and computes character metrics
 */
public final class FontBroker {
    // Only one cache for metrics
    /**
     * Table of available fonts
     */
    final static Hashtable FontTable = new Hashtable();
    /**
     * Table of FontMetrics, both system and extended fonts
     */
    final static Hashtable MetricsTable = new Hashtable();
    /**
     * Boolean describing whether the gifs should be loaded
     */
    static boolean load_gifs = false;
    static int numfonts = 0;

    /**
     * jvmHack holds JVM0 unless the static block below matches; setFontInfo and getAscent branch
     * on it.
     */
    final static int JVM0 = 0; //default
    final static int JVM1 = 1; //Sun JVM 1.2.x or 1.3.x other than 1.3.0_01
    static int jvmHack = 0;
    
    static {
    	// Matches version strings 1.2.x and 1.3.x except exactly 1.3.0_01; for example "1.3.1"
    	// selects JVM1, while "1.4.2" keeps JVM0.
    	if ( SystemInfo.JAVA_VENDOR.startsWith("sun") && 
    		(SystemInfo.JAVA_VERSION.startsWith("1.2") ||
    		(SystemInfo.JAVA_VERSION.startsWith("1.3") && !SystemInfo.JAVA_VERSION.equals("1.3.0_01")	))  )
    	{
    		jvmHack = JVM1;
    	}
    }
    /**
     * Initializes the FontBroker by setting whether the gifs should be loaded
     * @param lg
     */
    public synchronized static void initialize(boolean lg) {
	// Only affects chars registered after this call; already registered chars keep or lack their
	// image.
	load_gifs = lg;
    }

    /**
     * Registers ExtendedChar
     * 
     * @param c ExtendedChar to be registered
     * @param comp component used to obtain font metrics
     */
    public synchronized static void register(ExtendedChar c, Component comp) {
	// For example "Serif-p12-s2" for a system char or "sym3-p12" for a symbol char, so the char's
	// font must be set before this call.
	String key = getKey(c);
	Font fn;
	CharInfo fi = new CharInfo();
	
	// If we need the metrics, get them.
	if (!MetricsTable.containsKey(key)) {
		if(c.is_system){
			fn = c.getFont(); // Font instance associated with char
			// The first Font stored under a key stays; later fonts with the same key are not
			// stored.
			if(FontTable.get(key) == null){
			    FontTable.put(key,fn);
			}
			
			// The component is only needed here, on the first registration of a system key.
			FontMetrics fm = comp.getFontMetrics(fn);
			MetricsTable.put(key,fm);
		}else {
			loadMetric(key);
		}
	}
	
	// Compute the char info for system fonts, otherwise take it from the extended metrics
	if(c.is_system){
		// setFontInfo reads the metrics from the table, so it must run after the caching step
		// above.
		setFontInfo(c);
	}else{
		// The symbol metrics supply the whole CharInfo, replacing the char's existing one.
		fi = ((ExtendedFontMetrics)MetricsTable.get(key)).getInfo(c);
		c.fi = fi;
		// The SymFont is found under the class-name key that loadMetric stored it with.
		if (c.font_block != -1 && load_gifs)
			c.setCharImage(((SymFont)FontTable.get(getSymFontKey(key))).getCharImage(c, comp));	
	}
    }

    // Look up the actual font metrics
   @SuppressWarnings("deprecation")
private static void setFontInfo(ExtendedChar c) 
    { 
    	// Rebuilds the same key register used, to reach the cached FontMetrics.
    	String key = getKey(c);
		CharInfo fi = new CharInfo();
		char gc = c.getChar();
		FontMetrics fm = (FontMetrics) MetricsTable.get(key);
	    // Ascent and descent are font-wide values, so every char starts from the same numbers.
	    int acD = fm.getAscent();//biggest acent of any char
	    int dsD = fm.getDescent(); // largest descender
	    int adV = fm.charWidth(gc);
		
		// For example a font ascent of 20 gives 17.
		fi.ascent= (int)(acD * 0.85 );
		
		fi.w = adV;
		int grk = 0;
		// The last digit of the key is the font style; styles 2 and 3 are italic
		int symbknr = Integer.parseInt(key.substring(key.length()-1));
		if (symbknr >=2){ grk = 1;}
		
		boolean sansSerif = c.getFont().getFamily().toLowerCase().startsWith("sansserif");
		
		// Continuing the example, 17 becomes 14 (14.94 truncated) on JVM1.
		if (jvmHack == JVM1) {
			fi.ascent = (int)(fi.ascent * 0.879);
		}
		// lowercase letters without an ascender
		switch (gc){
			// Letters with no ascender keep 72% of the ascent, e.g. 14 becomes 10.
			case 'a' : case 'v' : case 's' : case 'c' : case 'o' : case 'u' : case 'm' : case 'w' :
			case 'z' : case 'x' : case 'n' : case 'r' : case 'e' : case 'p' : case 'q' : case 'y' :
			case 'g' : 
				fi.ascent = (int)(fi.ascent * .72);
				break;
		}
		// Only descending letters, brackets, parentheses and the comma get the full font descent;
		// all other chars get 0, and 'f' gets it only in italic serif.
		switch (gc){
    		case 'p' :case 'y' :case 'g' : case 'q' : case 'j' : case ')' :
    		case '{' :case '(' :case '}' :case ']' :case '[' :case ',' :       
                            fi.descent = dsD;
                              break; 
			case 'Q': fi.descent = dsD;break;
			
			case 'f' :if ((grk == 1) && !sansSerif)
                            {fi.descent = dsD;}break;
			
			              default : fi.descent = 0;
			                         break;
    	}

		// Italic sans widths scale the AWT width and a negative lsb shifts the glyph left; for 'd'
		// with adV 20, w becomes 21 and lsb -1. Cases that only set lsb use fi.w, which here is
		// still adV.
		if((grk == 1) && sansSerif)
		{ switch (gc)
            {  
			  	case 'f' : {{fi.w = (int)((double)(adV)* 1.5);}break;} 
                case 'r' : {{fi.w = (int)((double)(adV)* 1.25);}break;}
                case 'i' : {{fi.w = (int)((double)(adV)*1.15);}break;}
           		case 't' : {{fi.w =(int)((double)(adV)*1.15);}{fi.lsb = -(int)((double)fi.w*0.09);}break;}
                case 'l' : {{fi.w = (int)((double)(adV)*1.13);}break;}
				case 'j' : {{fi.w =(int)((double)(adV)*1.75);}{if (jvmHack != JVM1) {fi.lsb = (int)((double)fi.w*0.39);}}break;}
                case 'd' : {{fi.w =(int)((double)(adV)*1.05);}{fi.lsb = -(int)((double)fi.w*0.05);}break;}
				case 'y' : {{fi.w =(int)((double)(adV)*1.06);}break;}
				case 'e' : case 'a' :  {{fi.w =(int)((double)(adV)*.95);}{fi.lsb =
											      -(int)((double)fi.w*0.06);}break;}
			   	case 'o' :  {{fi.w =(int)((double)(adV)*.95);}{fi.lsb = 
					                  -(int)((double)fi.w*0.06);}break;}
			    case 'v' : {{fi.w = (int)((double)(adV)*1.028);}{fi.lsb =
										    -(int)((double)fi.w*0.11);}break;}
				case 'w' : {{fi.w = (int)((double)(adV)*1.04);}{fi.lsb =  
					                      -(int)((double)fi.w*0.08);}break;}
				case 'G' : {{fi.w = (int)((double)(adV)*0.9);}{fi.lsb =  
					                  -(int)((double)fi.w*0.11);}break;}
				case 'X' : {{fi.w = (int)((double)(adV)*1.11);}break;}
				case 'Q' : {{fi.w = (int)((double)(adV)*0.9);}{fi.lsb =
					                  -(int)((double)fi.w*0.1);}break;}
				case 'C' : {{fi.w = (int)((double)(adV)*0.91);}{fi.lsb = 
					                 -(int)((double)fi.w*0.11);}break;}
				case 'O' : {{fi.w = (int)((double)(adV)*0.9);}{fi.lsb =
                                     -(int)((double)fi.w*0.1);}break;}
				case 'U' : {{fi.w = (int)((double)(adV)*0.95);}{fi.lsb = 
				                     -(int)((double)fi.w*0.11);}break;}
				case 'W' : {{fi.w = (int)((double)(adV)*1.06);}{fi.lsb =
					                   -(int)((double)fi.w*0.09);}break;}
	    		case 'P' : {{fi.w = (int)((double)(adV)*1.063);}{fi.lsb =
					                    -(int)((double)fi.w*0.02);}break;}
				case 'V' : {{fi.lsb =
					                    -(int)((double)fi.w*0.17);}break;}  
				case 'S' : {{fi.w = (int)((double)(adV)*0.92);}{fi.lsb =
					                    -(int)((double)fi.w*0.1);}break;}
				case 'Y' : {{fi.lsb =
					                    -(int)((double)fi.w*0.15);}break;} 
				case 'g' :  {{fi.lsb =
					                    -(int)((double)fi.w*0.05);}break;}  
				case 'q' :  {{fi.lsb =
					                    -(int)((double)fi.w*0.05);}break;}  
				case 'u' :  {{fi.lsb =
					                    -(int)((double)fi.w*0.05);}break;}  
				case 's' : {{fi.lsb =  
					                     -(int)((double)fi.w*0.06);}break;}  
				case 'c' : {{fi.lsb = 
                                     -(int)((double)fi.w*0.06);}break;}
				case 'T' : {{fi.lsb = -(int)((double)fi.w*0.19);}break;}
   			}
		}
		// On JVM1 the italic serif table replaces fi.w outright, with any unlisted char reset to
		// adV; italic sans keeps the widths set above.
		if (jvmHack == JVM1) {
			if (grk == 1) {
				if (!sansSerif)
				{
					switch (gc) {
						case 'l' : case 'd' : case 'i' :
						case 't' : case 'g' : case 'k' : case 'z' :
						case 'x' :
							fi.w = (int)((double)(adV)*1.17);
							break;
						case 'J' : case 'X' :
							fi.w = (int)((double)(adV)*1.3);
							break;
						case 'I' :
							fi.w = (int)((double)(adV)*1.3);
							break;
						case 'B' : case 'C' : case 'D' : case 'O' : case 'Q' : case 'R' :
						case 'P' :
							fi.w = (int)((double)(adV)*1.08);
							break;
						case 'c' : case 'r' :
							fi.w = (int)((double)(adV)*1.08);
							break;
						case 'E' : case 'F' : case 'H' : case 'K' : case 'M' :
						case 'N' : case 'S' : case 'T' : case 'U' : case 'V' :
						case 'W' : case 'Y' : case 'Z' :
							fi.w = (int)((double)(adV)*1.18);
							break;
						case 'p' : case 'y' :
							fi.w = (int)((double)(adV)*1.25);
							break;
						case 'f' :
							fi.w = (int)((double)(adV)*2.3);
							break;
						case 'j' :
							fi.w = (int)((double)(adV)*1.86);
							break;
						default :
							fi.w = adV;
					}
				}
			}
			else if (!sansSerif)
				{
				if (gc == 'f')
				{
					fi.w = (int)((double)(adV)*1.38);
				}
				else if ( gc == 'j') fi.w = (int)((double)(adV)*1.22);
			}

			// The advance starts equal to the width and is cut for overhanging italics and 'f';
			// for example an italic serif 'f' with adV 10 gets w 23 and aw 23 - 4 = 19.
			fi.aw = fi.w;
			if (grk == 1) {
				switch (gc) {
					case 'i': case 'j':
						if (sansSerif) {
							fi.aw = fi.aw - (int)((double)(fi.w)*0.2);
						} else {
							fi.aw = fi.aw - (int)((double)(fi.w)*0.3);
						}
						break;
					case 'f':
						fi.aw = fi.aw - (int)((double)(fi.w)*0.2);
						break;
				}
			} else {
				if (gc == 'f')
				{
					fi.aw = fi.aw - (int)((double)(fi.w)*0.25);
				}
			}
		} else {
			// In the italic serif table the capitals take lsb from the old width before widening,
			// e.g. 'I' with w 10 gets lsb 1 then w 13, while the lowercase cases widen first, e.g.
			// 'f' with w 10 becomes 24 with lsb 6.
			if (grk == 1) {
				if (!sansSerif)
				{
					switch (gc) {
						case 'A' :
							fi.lsb = (int)((double)fi.w*0.15);
							break;
						case 'C' :
							fi.lsb = -(int)((double)fi.w*0.05);
							break;
						case 'F' : case 'K' : case 'T' : case 'U' :
							fi.w = fi.w + (int)((double)(fi.w)*0.15);
							break;
						case 'H' : case 'S' : case 'Z' :
							fi.w = fi.w + (int)((double)(fi.w)*0.1);
							break;
						case 'I' :
							fi.lsb = (int)((double)fi.w*0.1);
							fi.w = fi.w + (int)((double)(fi.w)*0.3);
							break;
						case 'J' :
							fi.lsb = (int)((double)fi.w*0.16);
							fi.w = fi.w + (int)((double)(fi.w)*0.4);
							break;
						case 'M' : case 'N' :
							fi.lsb = (int)((double)fi.w*0.1);
							fi.w = fi.w + (int)((double)(fi.w)*0.25);
							break;
						case 'V' :
							fi.lsb = -(int)((double)fi.w*0.1);
							fi.w = fi.w + (int)((double)(fi.w)*0.12);
							break;
						case 'W' :
							fi.lsb = -(int)((double)fi.w*0.1);
							fi.w = fi.w + (int)((double)(fi.w)*0.05);
							break;
						case 'X' :
							fi.lsb = (int)((double)fi.w*0.18);
							fi.w = fi.w + (int)((double)(fi.w)*0.35);
							break;
						case 'Y' :
							fi.lsb = -(int)((double)fi.w*0.1);
							fi.w = fi.w + (int)((double)(fi.w)*0.08);
							break;
						case 'd':
							fi.w = (int)((double)(fi.w)*1.2);
							break;
						case 'f':
							fi.w = (int)((double)(fi.w)*2.4);
							fi.lsb = (int)((double)(fi.w)*0.27);
							break;
						case 'j':
							fi.w = (int)((double)(fi.w)*1.7);
							fi.lsb = (int)((double)(fi.w)*0.39);
							break;
						case 'p':
							fi.w = (int)((double)(fi.w)*1.3);
							fi.lsb = (int)((double)(fi.w)*0.2);
							break;
						case 'x':
							fi.w = (int)((double)(fi.w)*1.1);
							fi.lsb = (int)((double)(fi.w)*0.1);
							break;
						case 'y':
							fi.w = (int)((double)(fi.w)*1.3);
							fi.lsb = (int)((double)(fi.w)*0.2);
							fi.lsb = (int)((double)(fi.w)*0.15);
							break;
					}
				}
			}
			else if (gc == 'j') {
				fi.lsb = (int)((double)fi.w*0.3);
			} else if (gc == 'f') {
				if (!sansSerif)
				{
					fi.w = (int)((double)fi.w*1.4);
				}
			}
			// For example an upright serif 'f' with adV 10 gets w 14 and aw 14 - 3 = 11.
			fi.aw = fi.w;
			if (grk == 1) {
				switch (gc) {
					case 'y': case 'p':
						fi.aw = fi.aw - (int)((double)(fi.w)*0.25);
						break;
					case 'q':
						fi.aw = fi.aw - (int)((double)(fi.w)*0.15);
						break;
					case 'x': case 'w':
						fi.aw = fi.aw - (int)((double)(fi.w)*0.1);
						break;
					case 'i': case 'j':
						fi.aw = fi.aw - (int)((double)(fi.w)*0.5);
						break;
					case 'f':
						if (sansSerif) {
							fi.aw = fi.aw - (int)((double)(fi.w)*0.4);
						} else {
							fi.aw = fi.aw - (int)((double)(fi.w)*0.65);
						}
						break;
				}
			} else {
				if (gc == 'f')
				{
					if (sansSerif) {
						fi.aw = fi.aw - (int)((double)(fi.w)*0.1);
					} else {
						fi.aw = fi.aw - (int)((double)(fi.w)*0.25);
					}
				}
			}
		}
		// Adds a fixed three pixels of ascent when the OS name starts with "mac" or "sun".
		if (SystemInfo.OS_NAME.startsWith("mac") || SystemInfo.OS_NAME.startsWith("sun")) {
			fi.ascent += 3;
		}	
	// Height is ascent plus descent, e.g. 10 + 0 = 10 for an 'a'.
	fi.h = fi.ascent + fi.descent;
		// The point size is left 0 here; ExtendedChar.setFont sets it on this new CharInfo after
		// register returns.
		c.fi = fi;
	
	}// end method

    private static void loadMetric(String key) {
		// Maps the metrics key to the symbol font's class name, which also serves as its FontTable
		// key.
		String fontkey = getSymFontKey(key);
		SymFont ef = null;
		
		ef = (SymFont)FontTable.get(fontkey);
		// One SymFont instance per block is created by reflection and shared by all point sizes of
		// that block.
		if (ef == null) {
				try {
		    		ef = (SymFont)(Class.forName(fontkey).newInstance()); 
		    		FontTable.put(fontkey,ef); 
				}catch (Exception e){
		    		 System.out.println(new StringBuffer().append("Couldn't instantiate symfont for ").append(key).toString());
				}
		}

		// Takes the size after the first 'p', so "sym3-p12" gives 12.
		int pt = Integer.parseInt(key.substring(key.indexOf("p")+1));
		ExtendedFontMetrics efm = ef.getFontMetric(pt);
		// Cached under the full key, so each block and size pair is loaded once.
		MetricsTable.put(key,efm);
    }

    static String getKey(ExtendedChar c) {
        Font f = c.getFont();
        String stylename;
        // Symbol keys leave out the style, so all styles of one block and size share one entry.
        if (c.is_system) {
            stylename =
                new StringBuffer().append(f.getName()).append("-p").append(f.getSize()).append("-s").append(f.getStyle()).toString();
        } else {
            stylename =
                new StringBuffer().
                    append("sym").
                    append(c.getBlock()).
                    append("-p").
                    append(f.getSize()).
                    toString();
        }
        return stylename;
    }

    static String getSymFontKey(String key) {
        // e.g. sym3-p12 maps to welmefen.symfonts.sym3.
        String macName = new StringBuffer().append("welmefen.symfonts.").append(key.substring(0,key.indexOf("-"))).toString();
        // A block part of just "sym" maps to the symm1 class.
        if (macName.equals("welmefen.symfonts.sym")) {
            macName = "welmefen.symfonts.symm1";
        }
        return macName;
    }

    // get font and check font cache
    public synchronized static Font getFont(String key) {
        Font f;
        f = (Font)FontTable.get(key);
        if (f == null) {
            int i = key.indexOf("-p");
            int j = key.indexOf("-s");
            String name = key.substring(0,i);
            int size = 0;
            int style = 0;
            try {
                size = Integer.parseInt(key.substring(i + 2, j));
                style = Integer.parseInt(key.substring(j + 2));
            } catch (NumberFormatException e) {
                System.out.println("invalid number format in font key");
            }
            f = new Font(name,style,size);
            FontTable.put(key,f);        
        }
        return f;
    }

    // determine the default point sizes
	public static void setPointSizes(int c, int[] ps) {
		if (c > 18){
			// For example c = 24 gives 24, 17 and 12.
			ps[0] = c;					         // original default point size
			ps[1] = (int)((double)ps[0] * 0.71); // first level supscript/subscript point size 
			ps[2] = (int)((double)c * 0.5041);   // second level super/subscript point size (0.71 squared)
		}else if (c > 12){
			// For example c = 14 gives 14, 11 and 10.
			ps[0] = c;					           // original default point size
			ps[1] = (int)((double)ps[0] * 0.85);   // first level supscript/subscript point size 
			ps[2] = (int)((double)c * 0.7224999999999999);   // second level super/subscript point size (0.85 squared)
		} else { 
	    	// For example c = 10 gives 10, 9 and 8.
	    	ps[0] = c;        // original default point size
	    	ps[1] = (int)((double)ps[0] * 0.92); // first level supscript/subscript point size 
	    	ps[2] = (int)((double)c * 0.85); // second level super/subscript point size
		}
    }
    
    /**
     * The component is ignored; results equal the two-argument form.
     */
    public static void setPointSizes(int c, int[] ps, Component comp) {
    	setPointSizes(c, ps);
    }

    /**
     * Only ps[0] is written; ps[1] and ps[2] keep their previous values.
     */
    public static void findPointSizes(int c, int[] ps, Component comp) {
    	ps[0] = c;        // original default point size
    }

    public synchronized static FontMetrics getFontMetrics(String key) {
        // Returns null for a key never registered.
        return (FontMetrics)MetricsTable.get(key);
    }

    public synchronized static void registerFontMetrics(String key, FontMetrics fm) {
        // Overwrites any cached entry; register then skips fetching metrics for this key.
        MetricsTable.put(key,fm);
    }

	public static int getAscent(FontMetrics fm) {
		int result = fm.getAscent();
		// Applies the same 0.879 JVM1 scaling setFontInfo uses, e.g. 20 becomes 17.
		if (jvmHack == JVM1) {
			result = (int)((double)result * 0.879);
		}
		return result;
    }

    public static int getDescent(FontMetrics fm) {
		return fm.getDescent();
    }

    public static int getMWidth(FontMetrics fm) {
        return fm.charWidth('M');
    }

} // class FontBroker
