package welmefen.fonts;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import welmefen.util.AlertBox;
import welmefen.util.ApplicationInfo;

/** 
 *  This class manages a Hastable used for storing the
 *  named styles.
 */
public class StylesManager {

	public static final String AUTOMATIC = "automatic"; // keyword to indicate the JVM default

	/**
	 * Maps a style label to a three-element array of family, weight and style. Styles loaded from
	 * file use an empty element for automatic.
	 */
	static final Hashtable LabelsTable = new Hashtable();

	/**
	 * An existing label is replaced. The array is stored as is, and getFontFromLabel and
	 * getFontSpec return that same array.
	 */
	public static synchronized void registerFontLabel(String label, String family, String weight, String style)
	{
		String[] spec = new String[3];
		spec[0] = family;
		spec[1] = weight;
		spec[2] = style;
		LabelsTable.put(label, spec);	
	}

	/**
	 * Get the font corresponding to a given label.
	 * The returned array has three elements: [family, weight, style]
	 */   
	public static synchronized String[] getFontFromLabel(String label)
	{
		// get from hash table
		return (String[])LabelsTable.get(label);
	}

	public static synchronized Enumeration getFontLabels()
	{                   
		return LabelsTable.keys();
	}

	/** 
	 *  Remove a style from the Hashtable of styles.
	 */
	public static synchronized void removeFontStyle(String style_name)
	{
		// remove from the hash table
		LabelsTable.remove(style_name);
	}

	/**
	 *  Resolves the named styles created in the style map into discrete 
	 *  font declarations in the string passed in.
	 */
	public static String resolveNamedStyles(String equation) {                

		String resolvedEquation = "";
		String styleID = "";
		String remaining = equation;
		String fontfamily ="";
		String fontweight ="";
		String fontstyle ="";
		String familySpecs ="";
		String weightSpecs ="";
		String styleSpecs ="";
		String eq ="";
		int index = 0;
		int qpos = 0;
		int c4 = 0;
		
		// Each pass copies the text up to the tag that holds "class", rewrites that tag and
		// restarts on the text after it. A match at offset 0 ends the loop. index+7 skips class="
		// so for <mi class="big"> styleID is "big".
		while ((index = equation.indexOf("class", index)) > 0) {
			
			// find closing quote, a double quote if there is one, else a single quote
			qpos = equation.indexOf('"', index+7);
			if (qpos < 0) qpos = equation.indexOf("'", index+7);
			styleID = equation.substring(index+7, qpos);
			// find the actual equation
			int tagStart = equation.lastIndexOf('<', index);
			int tagEnd = equation.indexOf('>', index);
			eq = equation.substring(tagStart,tagEnd+1);
			remaining = equation.substring(tagEnd+1, equation.length());
			// c4 is always 0 and equation is the unscanned rest, so this copies the text before
			// the tag.
			resolvedEquation = resolvedEquation + equation.substring(c4, tagStart);
			if (classIsNamedStyle(styleID)) {
				String[] resultSpecs;
				resultSpecs = getFontSpec(styleID);
				fontfamily = resultSpecs[0];
				fontweight = resultSpecs[1];
				fontstyle = resultSpecs[2];

				// remove class
				String[] tuple = extractAttribute(eq, "class");
				eq = tuple[0];
			}

			String[] tuple = extractAttribute(eq,"fontfamily");
			if (classIsNamedStyle(styleID) && tuple[0] != "") {
		  		eq = tuple[0];
		  		familySpecs = tuple[1];
			}

			tuple = extractAttribute(eq,"fontweight");
			if (classIsNamedStyle(styleID) && tuple[0] != "") {
		  		eq = tuple[0];
		  		weightSpecs = tuple[1];
			}
			tuple = extractAttribute(eq,"fontstyle");
			if (classIsNamedStyle(styleID) && tuple[0] != "") {
		  		eq = tuple[0];
		  		styleSpecs = tuple[1];
			}

			// The closing '>' is dropped so attributes can be appended. It is added back below.
			resolvedEquation = resolvedEquation + eq.substring(0, eq.length()-1);
			if (classIsNamedStyle(styleID)) {
				// A non-empty registered value takes precedence. Otherwise the value taken from
				// the tag's own attribute is used.
				if (fontfamily != "") {
					resolvedEquation = resolvedEquation + " fontfamily=\""+fontfamily+"\"";
				}
				else if (familySpecs != "") {
					resolvedEquation = resolvedEquation + " fontfamily=\""+familySpecs+"\"";
				}              
				if (fontweight != "") {
					resolvedEquation = resolvedEquation + " fontweight=\""+fontweight+"\"";
				}
				else if (weightSpecs != "") {
					resolvedEquation = resolvedEquation + " fontweight=\""+weightSpecs+"\"";
				}              
				if (fontstyle != "") { 
					resolvedEquation = resolvedEquation + " fontstyle=\""+fontstyle+"\"";
				}
				else if (styleSpecs != "") {
					resolvedEquation = resolvedEquation + " fontstyle=\""+styleSpecs+"\"";
				}              
			}
			resolvedEquation = resolvedEquation + ">";
			equation = remaining;
			index = 0;
		}
		// When nothing matches, remaining still holds the whole input, and it is returned
		// unchanged.
		resolvedEquation = resolvedEquation + remaining;
		return resolvedEquation;
	}

	/**
	 *  Helper function for resolveNamedStyles().                
	 */
	public static String[] extractAttribute(String equation, String attr) {
		// Returns the tag without the attribute plus the attribute's value, or the tag and "" when
		// attr is absent or at offset 0. It expects attr="value" with no spaces around '=' and a
		// space before attr, which index-1 removes. <mi fontweight="bold"> gives <mi> and "bold".
		String resolvedEquation = "";
		String specs = "";
		String result[] ={"",""};
		int index = 0;
		int e = 0;
		char c = '"'; // Just in case there's really stupid XML out there with one single quote on one end of the fontspec and a double quote on the other
		
		if((index = equation.indexOf(attr)) > 0){
	
			int len = attr.length();
			// Whichever quote opens the value, single or double, is also the one that closes it.
			c = equation.charAt(index+len+1);
			e = equation.indexOf(c, index+len+2);
			specs = equation.substring(index+len+2, e);
			resolvedEquation = equation.substring(0, index-1);
			resolvedEquation = resolvedEquation + equation.substring(e+1, equation.length());

			result[0] = resolvedEquation;
			result[1] = specs;
			return result;
		} 
		else {
			resolvedEquation = equation;
			result[0] = resolvedEquation;
			result[1] = "";
			return result;
		}                                
	}

	/**
	 *  Determine whether this string corresponds to a named style
	 */                
	public static boolean classIsNamedStyle(String styleID) {

		// Gives the same result as LabelsTable.containsKey(styleID).
		Enumeration alllabels = getFontLabels();

		while (alllabels.hasMoreElements()) {
			if(((String)alllabels.nextElement()).equals(styleID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 *  Get the fontfamily, fontweight, and fontstyle for the class, if any.
	 */                
	public static String[] getFontSpec(String styleID) {
		// This is returned when no label matches. A match returns the stored array itself.
		String result2[]={"", "", ""};
		String label = "";
		Enumeration alllabels = getFontLabels(); 

		while (alllabels.hasMoreElements()) {
			label = (String)alllabels.nextElement();
			if(label.equals(styleID)) {
				result2 = getFontFromLabel(label);
			}
		}
		return result2;
	}

	/**
	 * This function reads in the stylesheet file from the preferences
	 * directory and registers those styles.
	 */                        
	public static void readStyles()   {

		String filename = "";

		// With no preferences directory, nothing is loaded. The two parts are joined with no
		// separator inserted.
		if (ApplicationInfo.getPrefDir()!=null) {
			filename = ApplicationInfo.getPrefDir() + ApplicationInfo.getStylesFileName();
			loadStylesFromFile(filename);
		}
	}
	
	/**
	 * This function writes out the stylesheet file to the preferences directory
	 */	
	public static void writeStyles()   {
		PrintWriter file = null;
		boolean error = false;
		String fontspec[] = {"", "", ""};

		String eol = System.getProperty("line.separator");

		try {
			file = new PrintWriter(new FileOutputStream(ApplicationInfo.getPrefDir()+ApplicationInfo.getStylesFileName()));

			file.print("<styles>");

			// write out all the styles into an XML file:
			Enumeration alllabels = getFontLabels();

			while (alllabels.hasMoreElements()) {
				String lbl = (String)alllabels.nextElement();
				file.print("<style>"+eol);
					file.print("   "+"<label>"+lbl+"</label>"+eol);
					file.print("   "+"<fontspec>"+eol);
					fontspec = getFontFromLabel(lbl);
					// In memory an empty value means automatic. The file stores the keyword
					// "automatic" instead, and loading converts it back.
					file.print("      "+"<fontfamily>" + convertAUTOEmpty(fontspec[0]) + "</fontfamily>"+eol);
					file.print("      "+"<fontweight>" + convertAUTOEmpty(fontspec[1]) + "</fontweight>"+eol);
					file.print("      "+"<fontstyle>" + convertAUTOEmpty(fontspec[2]) + "</fontstyle>"+eol);
					file.print("   "+"</fontspec>"+eol);
				file.print("</style>"+eol);                               
			}
			file.print("</styles>"+eol);

			file.flush();
			file.close();
		}
		catch (Exception e) {
			// Any failure is printed and then reported in an alert box that names the file.
			error = true;
			System.out.println(e);
		}

		if (error) {      
			showAlertBox("Error", "Can't save styles file: " + ApplicationInfo.getPrefDir() + ApplicationInfo.getStylesFileName());
		}
	}

	/** This function reads data from an external stylesheet file
	 *  and registers these styles. It replaces any styles
	 *  that have the same name with the new ones being read in.
	 */
	private static void loadStylesFromFile(String filename)        {

		BufferedReader is = null;
		String stylefile = "";

		try {
			is = new BufferedReader(new FileReader(filename));

			String inline;        
      
			// Lines are joined with nothing between them. The tokenizer splits only on '<' and
			// '>', so line breaks in the file do not matter.
			while ((inline = is.readLine())!= null) {
				stylefile = stylefile + inline;
			}                                              

		}
		catch (FileNotFoundException e) {
			// A missing or unreadable file leaves stylefile empty, so nothing is registered.
			System.out.println(e);
		}
		catch (Exception e) {
			System.out.println(e);
		}


		String label = "";
		String name = "";
		String ff = StylesManager.AUTOMATIC;
		String fw = StylesManager.AUTOMATIC;
		String fs = StylesManager.AUTOMATIC;

		// Tokens are tag names and the text between tags. Indentation becomes tokens of its own,
		// which match no test below.
		StringTokenizer strtok = new StringTokenizer(stylefile, ">" + "<");

		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();

			if (token.equals("style")) {
				name  = "";
				ff = StylesManager.AUTOMATIC;
				fw = StylesManager.AUTOMATIC;
				fs = StylesManager.AUTOMATIC;
			}              

			if (token.equals("label")) {
				name = strtok.nextToken(); 
			}

			if (token.equals("fontfamily")) {
				ff = strtok.nextToken(); 
				// For an empty element the next token is the closing tag, which is treated as
				// automatic.
				if (ff.equals("/fontfamily")){ 
					ff = StylesManager.AUTOMATIC; 
				}  
			}

			if (token.equals("fontweight")) {
				fw = strtok.nextToken(); 
				if (fw.equals("/fontweight")){ 
					fw = StylesManager.AUTOMATIC; 
				}
			}

			if (token.equals("fontstyle")) {
				fs = strtok.nextToken(); 
				if (fs.equals("/fontstyle")){ 
					fs = StylesManager.AUTOMATIC; 
				}
			}

			// A style is registered only at </style> and only if it has a label. A later style
			// with the same label replaces the earlier one.
			if (token.equals("/style")) {
				if (name != "") {
					registerFontLabel(name, convertAUTOEmpty(ff),convertAUTOEmpty(fw), convertAUTOEmpty(fs));
				}
			}
		}      	                                      
	}
	
	/**
	 * Convert labels between "AUTOMATIC" and "", as needed
	 */
	public static String convertAUTOEmpty(String str)
	{
		// Maps "automatic" to "" and "" to AUTOMATIC, so applying it twice gives back the input.
		// null passes through.
		if (str == null)
			return null;
		if (str.equals("automatic"))
			return "";
		else if (str.length() == 0)
			return StylesManager.AUTOMATIC;
		else
			return str;
	}
	

	private static void showAlertBox(String title, String text) {
		// Each alert gets a new Frame as its owner.
		AlertBox box = new AlertBox(new Frame(), title, text);
		box.setVisible( true );
	} 
}
