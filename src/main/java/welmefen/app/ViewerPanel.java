package welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.constants.ColorDictionary;
import welmefen.editor.BrowserControl;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

public class ViewerPanel extends Panel implements Serializable {
	protected Handler handler = null;
	protected PEquation eq = null; // rendering of the MathML markup
	protected Parser parser;      // loaded by name from welmefen.parser
	protected ErrorHandler err;   // handle the errors during parsing

	// fields that correspond to Viewer's attributes
	protected String parserName = null,
	       markup     = "<math></math>",
	       sourceFile = null,
	       macros     = "",
	       macroFile  = null,
	       bgColor    = null,
	       fgColor    = null,
	       fontFamily = null,
	       align      = "center",
	       valign     = "baseline";
	protected boolean controls  = false,
        linebreak = false,
        allowCut  = false,
        overflow  = false,
        sourceIsUrl = false,
        macroIsUrl = false;
	protected int padding = 0,
	       pointsize = 18;

	protected boolean isInitialized = false;

	/**
	 * Constructor.
	 */
	public ViewerPanel() {
		// Parameters are passed to the handler only after the delegating constructor has set the
		// handler field and created eq.
		this(new Handler());
		handler.setParameters(this, null);
	}

	/**
	 * ViewerPanel and PEquation constructor
	 */
	public ViewerPanel(Handler h) {
		handler = h;
		err = new ErrorHandler(new StringBuffer());
		eq = new PEquation(h);
		FontBroker.initialize(true);
		if (handler.getComponent() instanceof BrowserControl)
			eq.setBrowserControl((BrowserControl)handler.getComponent());
		addKeyListener(eq);
		addMouseListener(eq);
		addMouseMotionListener(eq);
	}

	/**
	 * Overide Component's paint method
	 */
	public void paint(Graphics g) {
		// The equation is resized on every paint to the handler's size, not this panel's, so the
		// handler must already be laid out.
		eq.setSize(handler.getSize().width,
				handler.getSize().height);

		// Setup is deferred to the first paint so that setters called before display only store
		// values; initEquation then applies them all at once. isInitialized is set after redraw,
		// so a failure in init is retried on the next paint.
		if (!isInitialized) { // Equation initialization
			initEquation();
			eq.redraw();
			isInitialized = true;
		}

		eq.paint(g);
	}
	// initialize the Equation, only once
	private void initEquation () {
		// set the attributes in the equation
		eq.setPadding(padding);
		eq.setPointSize(pointsize);
		eq.setLinebreak(linebreak);
		eq.setOverflow(overflow);
		eq.setControls(controls);
		eq.setAllowCut(allowCut);
		eq.setAlign(align);
		eq.setVAlign(valign);
		eq.setBackground(getBackground());
		eq.setForeground(getForeground());
		eq.initBG();
		eq.initFG();
		eq.initFontFamily(fontFamily);
		// get the colors, if not set
		if (bgColor==null && getBackground()!=null)
			bgColor = ColorDictionary.getKeyword(getBackground());
		if (fgColor==null && getForeground()!=null)
			fgColor = ColorDictionary.getKeyword(getForeground());

		// files named before display are read now, as the setters read them after display
		try {
			String s = (sourceFile == null) ? null : convertToString(sourceIsUrl ? (Object) new URL(sourceFile) : new File(sourceFile));
			if (s != null) markup = s.trim();
			s = (macroFile == null) ? null : convertToString(macroIsUrl ? (Object) new URL(macroFile) : new File(macroFile));
			if (s != null) macros += s;
		} catch (MalformedURLException e) {
			System.out.println("Malformed URL:" + e);
		}

		// try detect the parser by the markup string
		if (parserName==null || parserName.equals(""))
			parserName = detectMarkupType(markup);

		// init parser
		try {
			// The parser class is loaded by name from the package welmefen.parser.<name>.<name>, so
			// parserName must match both the subpackage and the class name exactly, e.g. "mathml"
			// loads welmefen.parser.mathml.mathml.
			parser = (Parser) Class.forName("welmefen.parser."+parserName+"."+parserName).newInstance();
			parser.init(handler);
		} catch (Exception e) {
			Frame f1 = new Frame("Error");
			Component l1 = new Label("Invalid parser name: "+parserName, Label.CENTER);
			l1.setBackground(Color.red);
			f1.add(l1);
			f1.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					f1.dispose();
				}
			});
			f1.setSize(200,100);
			f1.setLocation(700,100);
			f1.setResizable(false);
			f1.setVisible(true);
			System.out.println("Invalid parser name: "+parserName);
		}
		// parser the markup & macros to MathML format
		try {
			// If the parser could not be created above, parser is still null here; the resulting
			// exception is caught and printed, and the equation stays empty.
			parser.parse(markup, macros, eq.markupRoot, err);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		eq.registerActions();    // register Equation Actions
		eq.registerControls(true);// always show ControlBox for the first time

	}



	// overide Component Methods
	public Dimension getPreferredSize() {
		// Preferred size is the equation's minimum size, so layouts never give the panel more than
		// it needs.
		return eq.getMinimumSize();
	}
	public Dimension getMinimumSize() {
		return eq.getMinimumSize();
	}

	public int getPreferredAscent(){
		return eq.getPreferredAscent();
	}

	public int getPreferredHeight(){
		return eq.getPreferredHeight();
	}
	public int getPreferredWidth(){
		return eq.getPreferredWidth();
	}




	/**
	 * the parserName
	 */
	public String getParserName()	{
		return parserName;
	}

	/**
	 * set the parserName
	 */
	public void setParserName(String pN)	{
		// Before the first paint only the name is stored; initEquation loads the parser later.
		if (!isInitialized) {
			this.parserName = pN;
			return;
		}
		// With no explicit name, a request for the type already detected from the markup only
		// records the name and keeps the current parser.
		if (parserName==null || parserName.equals("")) {
			if (detectMarkupType(markup).equals(pN)) {
				parserName = pN;
				return;
			}
		} else if (parserName.equals(pN))
			return;

		// init parser
		try {
			parser = (Parser) Class.forName("welmefen.parser."+pN+"."+pN).newInstance();
			parser.init(handler);
			parserName = pN;
		} catch (Exception e) {
			Frame f1 = new Frame("Error");
			Component l1 = new Label("Invalid parser name: "+pN, Label.CENTER);
			l1.setBackground(Color.red);
			f1.add(l1);
			f1.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					f1.dispose();
				}
			});
			f1.setSize(200,100);
			f1.setLocation(700, 100);
			f1.setResizable(false);
			f1.setVisible(true);
			System.out.println("Invalid parser name: "+pN);
		}

		// setMathML returns early for unchanged markup, so the markup is cleared first to make it
		// re-parse with the new parser.
		String m = markup;
		markup = "";
		setMathML(m);
	}


	/**
	 * the MathML format source, in a String
	 */
	public String getMathML()	{
		// Arguments (0, 0, false, "", 0, false) request the whole document with default
		// formatting; only the last flag differs in the selection variant.
		return eq.getFormattedMathML(0, 0, false, "", 0, false);
	}

	/**
	 * the Formatted MathML format source, in a String
	 */
	public String getFormattedMathML(int markupType, int printType, boolean addNamespace, String namespacePrefix, int charForm){
		return eq.getFormattedMathML(markupType, printType, addNamespace, namespacePrefix, charForm, false);
	}
	public String getFormattedMathMLSelection(int markupType, int printType, boolean addNamespace, String namespacePrefix, int charForm){
		return eq.getFormattedMathML(markupType, printType, addNamespace, namespacePrefix, charForm, true);
	}


	/**
	 * set the MathML format source, in a String
	 */
	public void setMathML(String m)	{
		// Markup is stored trimmed, and the equality checks elsewhere compare against trimmed
		// text.
		m = m.trim();
		if (!isInitialized) {
			markup = m;
			return;
		}
		if (markup.equals(m))
			return;

		// When no parser name is set, the parser is swapped only if the detected type changes. A
		// failed load leaves the previous parser in place.
		if (parserName==null || parserName.equals("")) {
			String oldType = detectMarkupType(markup),
	        newType = detectMarkupType(m);
			if (!newType.equals(oldType))
				try {
					parser = (Parser) Class.forName("welmefen.parser."+newType+"."+newType).newInstance();
					parser.init(handler);
				} catch (Exception e) {}
		}
		// Create a brand-new Equation model
		eq.setRoot(new Box(eq), new ContentBox(eq));
		eq.initFG();
		eq.initBG();

		// parser
		try {
			// markup is updated inside the try before parse, so it keeps the new text even when
			// parsing throws.
			markup = m;
			parser.parse(markup, macros, eq.markupRoot, err);
		} catch (Exception e) {
			e.printStackTrace(); // for user's debug
		}

		eq.registerActions();
		eq.redraw();
		repaint();
	}



	/**
	 * The macros definitions, which also contains the package names.
	 */
	public String getMacros()	{
		return macros;
	}

	/**
	 * set the macros definitions, which can also contains the package names.
	 */
	public void setMacros(String m)	{
		if (!isInitialized) {
			macros = m;
			return;
		}
		// macros starts as "" and is compared directly, so passing null here after initialization
		// throws NullPointerException.
		if (macros.equals(m))
			return;

		// Create a brand-new Equation model
		eq.setRoot(new Box(eq), new ContentBox(eq));
		eq.initFG();
		eq.initBG();

		try {
			macros = m;
			parser.parse(markup, macros, eq.markupRoot, err);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace(); // for user's debug
		}

		eq.registerActions();
		eq.redraw();
		repaint();
	}

	/**
	 * a string representing the name of a file that contains a macro file for WebTeX-style markup.
	 * <P>The contents of the macro file are appended to the macros.
	 */
	public String getMacroFile() {
		return macroFile;
	}

	/**
	 * set the name of a file that contains a macro file for WebTeX-style markup.
	 */
	public void setMacroFile(String mf) {
		setMacroFile(mf, false);
	}
	public void setMacroFile(String mf, boolean isUrl) {
		if (!isInitialized) {
			macroFile = mf;
			macroIsUrl = isUrl;
			return;
		}

		// Only a repeat of the same file is skipped. Each new file's contents are appended to
		// macros, so earlier files' macros stay in effect.
		if (macroFile != null && macroFile.equals(mf))
			return;

		// Create a brand-new Equation model
		eq.setRoot(new Box(eq), new ContentBox(eq));
		eq.initFG();
		eq.initBG();

		try {
			macroFile = mf;
			// The cast to Object lets the conditional mix URL and File; convertToString dispatches
			// on the runtime type.
			String content = convertToString(isUrl ? (Object) new URL(macroFile) : new File(macroFile));
			// convertToString returns null on open failures, and then nothing is appended.
			if (content != null)
				macros += content;
			parser.parse(markup, macros, eq.markupRoot, err);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace(); // for user's debug
		}

		eq.registerActions();
		eq.redraw();
		repaint();
	}


	/**
	 * URL of the source file, which is a string representing the name of a file
	 * that contains the source as a String.
	 */
	public String getSourceFile()	{
		return sourceFile;
	}
	/**
	 * set the URL of the source file that contains the source as a String.
	 */
	public void setSourceFile(String url){
		setSourceFile(url, false);
	}
	public void setSourceFile(String file, boolean isUrl){
		if (!isInitialized) {
			sourceFile = file;
			sourceIsUrl = isUrl;
			return;
		}

		String src = null;
		File sfile = null; URL url = null;
		if (!isUrl) { // a ordinary File
			sfile = new File(file);
			// A missing file is silently ignored: sourceFile and markup remain unchanged.
			if ( sfile!=null && sfile.exists()) {
				sourceFile = file;
				src = convertToString(sfile);
				if (src==null || src.equals(""))
					System.out.println("Can't load the source from the file: "+file);
				else
					if (!markup.equals(src.trim()))
						setMathML(src);
			}
		}else // URL
			try {
				url = new URL(file);
				sourceFile = file;
				src = convertToString(url);
				if (src==null || src.equals(""))
					System.out.println("Can't load the source from the URL: "+file);
				else
					if (!markup.equals(src.trim()))
						setMathML(src);
			} catch (MalformedURLException e) {
				System.out.println("Malformed URL:" + e);
			}
	}


	/**
	 * the horizontal alignment
	 */
	public String getAlign() {
		return align;
	}
	/**
	 * set the alignment of this formatted text object in its parent frame.
	 */
	public void setAlign(String a) {
		align = a;
		if (isInitialized) {
			eq.setAlign(align);
			eq.redraw();
			repaint();
		}
	}

	/**
	 * the vertical alignment
	 */
	public String getVAlign() {
		return valign;
	}
	/**
	 * set the vertical alignment of this formatted text object
	 */
	public void setVAlign(String va) {
		valign = va;
		if (isInitialized) {
			eq.setVAlign(valign);
			eq.redraw();
			repaint();
		}
	}


	/**
	 * the backgroundColor
	 */
	public String getBackgroundColor() {
		return bgColor;
	}
	/**
	 * set the backgroundColor
	 */
	public void setBackgroundColor(String c) {
		bgColor = c;
		// The color name is resolved to an AWT Color and passed to super, which bypasses this
		// class's setBackground override so the given name is kept instead of being replaced by a
		// keyword.
		super.setBackground(ColorDictionary.resolveColor(c));
		if (isInitialized) {
			eq.initBG();
			eq.redraw();
			repaint();
		}
	}

	/**
	 * the foregroundColor
	 */
	public String getForegroundColor() {
		return fgColor;
	}
	/**
	 * set the foregroundColor
	 */
	public void setForegroundColor(String c) {
		fgColor = c;
		super.setForeground(ColorDictionary.resolveColor(c));
		if (isInitialized) {
			eq.initFG();
			eq.redraw();
			repaint();
		}
	}
	/**
	 * overide the public void java.awt.Component.setBackground(java.awt.Color)
	 */
	public void setBackground (Color c) {
		// bgColor is derived from the Color, so the String and Color forms stay consistent
		// whichever setter is used.
		bgColor = ColorDictionary.getKeyword(c);
		super.setBackground(c);
		if (isInitialized) {
			eq.initBG();
			eq.redraw();
			repaint();
		}
	}
	/**
	 * overide the public void java.awt.Component.setForeground(java.awt.Color)
	 */
	public void setForeground (Color c) {
		fgColor = ColorDictionary.getKeyword(c);
		super.setForeground(c);
		if (isInitialized) {
			eq.initFG();
			eq.redraw();
			repaint();
		}
	}


	/**
	 * equation white space around the contents
	 */
	public int getPadding() {
		return padding;
	}
	public void setPadding(int p) {
		padding = p;
		if (isInitialized) {
			eq.setPadding(padding);
			eq.redraw();
			repaint();
		}
	}

	/**
	 * equation point size in pixel
	 */
	public int getPointsize() {
		return pointsize;
	}
	/**
	 * set the equation point size in pixel
	 */
	public void setPointsize(int s) {
		pointsize = s;
		if (isInitialized) {
			eq.setPointSize(pointsize);
			eq.redraw();
			repaint();
		}
	}


	/**
	 * allow line breaking, default is false
	 */
	public boolean getLinebreak() {
		return linebreak;
	}
	/**
	 * Determines whether line breaking is allowed.
	 */
	public void setLinebreak(boolean b) {
		linebreak = b;
		if (isInitialized) {
			eq.setLinebreak(linebreak);
			eq.redraw();
			repaint();
		}
	}

	/**
	 * display the equation Control Box. default is false.
	 */
	public boolean getControls() {
		return controls;
	}
	/**
	 * Determines whether equation function Controls are displayed.
	 */
	public void setControls(boolean b) {
		controls = b;
		if (isInitialized) {
			eq.setControls(controls);
			// false keeps the control box from being forced visible, unlike the first-time
			// registration in initEquation.
			eq.registerControls(false);
		}
	}

	/**
	 * allow cut,copy function. default is disallow
	 */
	public boolean getAllowCut() {
		return allowCut;
	}
	/**
	 * Determines whether the cut,copy menu is displayed in Controls.
	 * Default is false
	 */
	public void setAllowCut(boolean b) {
		allowCut = b;
		if (isInitialized) {
			eq.setAllowCut(allowCut);
			eq.redraw();
			repaint();
		}
	}


	/**
	 * allow scroll when the markup expression is longer than the view. default is false
	 */
	public boolean getOverflow() {
		return overflow;
	}
	/**
	 * When true, causes a scroll bar to be displayed when
	 * the equation is longer than the panel allocated for the equation.
	 * <p>Default is false
	 */
	public void setOverflow(boolean b) {
		overflow = b;
		if (isInitialized) {
			eq.setOverflow(overflow);
			eq.redraw();
			repaint();
		}
	}


	// I18N

	/**
	 * fontFamily for symbols beyond ASCII.
	 */
	public String getFontFamily() {
		return fontFamily;
	}
	/**
	 * set the fontFamily for i18n characters
	 */
	public void setFontFamily(String f) {
		fontFamily = f;
		if (isInitialized) {
			eq.initFontFamily(fontFamily);
			eq.redraw();
			repaint();
		}
	}


	/**
	 * Return the equation model, which can be manupulated directly.
	 * @return A <code>Equation</code> model
	 */
	public Equation getMathMLDocument(){
		return eq;
	}

	// convert the local File or URL file to a String
	private String convertToString(Object src) {

		// Each line is re-terminated with OutputHandler.NEWLINE, so original line endings are
		// normalized and a final newline is always added.
		StringBuffer sb = new StringBuffer();

		InputStream in = null;

		BufferedReader br = null;
		String line = null;

		if (src instanceof File)
			try {
				in = new FileInputStream((File) src);
			} catch (FileNotFoundException e) {
				System.out.println("Can't find or open file: "+(File)src); return null;
			} catch (SecurityException e) {
				System.out.println("Security manager denied the access to this file");
				return null;
			}
		else if (src instanceof URL)
			try {
				in = ((URL)src).openStream();
			} catch (IOException e) {
				System.out.println("Can't open the input stream from this URL: "+(URL)src); return null;
			}
		else {
			System.out.println("You can only load source from a File or a URL");
			return null;
		}

		// The stream is neither closed here nor by the reader. A read error mid-file returns the
		// lines read so far, not null.
		if (in!=null) {
			br = new BufferedReader(new InputStreamReader(in));
			// read the file in line/row-based
			try {
				while ((line = br.readLine()) != null) {
					sb.append(line+OutputHandler.NEWLINE);
				}
			} catch (IOException e) { System.out.println("Can't read from the input stream"); }
		}
		return sb.toString();
	}


	// detect the markup type, MathML or WebTeX
	private String detectMarkupType(String editableMarkup) {
		StringBuffer sb = new StringBuffer(); // ascii mathml;
		sb.append(editableMarkup+"                    ");
		// Padding with 20 spaces guarantees substring(0,20) never throws, so empty or short markup
		// still works; "" becomes 20 spaces, which clean to "", which is detected as webtex.
		StringBuffer sb1 = new StringBuffer(sb.substring(0,20));
		StringBuffer sb2 = new StringBuffer();

		// clean it
		for (int i=0; i<sb1.length(); i++) {
			char c = sb1.charAt(i);
			// Whitespace, including char 160 (non-breaking space), is removed from the first 20
			// chars only, so "<m:math" indented by many spaces may be truncated before the tag is
			// seen.
			if (c=='\n'||c=='\r'||c==' '||c=='\t'||c==160)
				continue;
			sb2.append(c);
		}

		String str = sb2.toString();
		if (str.startsWith("<math"))
			return "mathml";
		else if (str.startsWith("<"))
			if (str.indexOf(":")<str.indexOf("math") && str.indexOf("math")<str.indexOf(">"))
				return "mathml";
		return "webtex";
	}

} // end class
