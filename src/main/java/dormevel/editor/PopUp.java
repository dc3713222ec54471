/*
 * Builds a MathML equation editor applet: a toolbar of image buttons on top, an editable equation
 * component in the centre and, on Mac systems, a title field with a submit button at the bottom.
 * init reads HTML parameters (hidden buttons, colours, starting equation, language, display-style
 * operators), then ui_init builds the widgets and eq_init creates the equation and its input
 * handler. Toolbar clicks, control-key shortcuts and palette buttons all end in template
 * insertions, cut/copy/paste, undo or point-size changes on the shared eq, clipboard and ptsize
 * state. Public methods let page scripts read or replace the MathML, render it to an image and
 * measure it at any point size.
 */
package dormevel.editor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import dormevel.Key;
import dormevel.app.Handler;
import dormevel.constants.AttributeConstants;
import dormevel.constants.ColorDictionary;
import dormevel.fonts.CharRender;
import dormevel.fonts.FontBroker;
import dormevel.parser.Parser;
import dormevel.schema.Box;
import dormevel.schema.MRow;
import dormevel.util.ErrorHandler;
import dormevel.util.OutputHandler;

/**
 * "DormeVel Popup Editor"
 *
 * the various start(), init(), handle(), etc. methods for the applet; most of init() just reads the HTML parameters to set up the appropriate version of the editor
 *
 */
public class PopUp extends Applet implements EditController, AttributeConstants {

	/**
	 * Applet and toolbar background colours; init replaces them from the bgcolor and dkbgcolor
	 * parameters before ui_init paints with them, and being static they are shared by every
	 * instance in the same VM.
	 */
	public static Color mycolor = new Color(255, 245, 197);
	public static Color mycolordark = new Color(153, 153, 102);

	protected Handler handler = new Handler();
	private Parser parser = null;
	PaletteFrame pf;
	HelpFrame hf;
	boolean showImageLoadingStatus = true;

	URL documentBase;

	//starts at 24-point
	int ptsize = 2;
	/**
	 * Point sizes picked by ptsize, largest first, so decreasing ptsize enlarges the equation;
	 * index 2 gives the initial 24 points, and ptsize is always clamped to 0..8.
	 */
	int[] sizes = {36, 30, 24, 18, 16, 14, 12, 10, 8};

	private Box clipboard = null;
	private InputHandler ih = null;
	GridBagLayout gridbag = null;
	GridBagConstraints constraints = null;

	Font editorfont = new Font("Courier", Font.PLAIN, 12);
	Font menufont = new Font("TimesRoman", Font.BOLD, 14);

	//SHOW ALL BUTTONS
	boolean[] buttonList = new boolean[22];

	TextField mac_t;

	private String current_parent = "";
	private String prev_parent = "";

	protected EEquation eq;

	private boolean PopUpLicense = false;

	final static int ENGLISH = 0;
	final static int FRENCH = 1;
	int lang = ENGLISH;

	//use the text-style sum and product templates by default
	boolean displayStyleOps = false;

	////////////////////////
	// Applet control functions

	/**
	 * deal with Applet context support
	 *
	 * the applet has started to stop -- get rid of any references that COULD possibly avoid getting garbage collected
	 *
	 */
	public void stop() {
		// Disposing the palette frame and clearing the reference makes button 20 build a fresh
		// frame on its next click.
		if (pf != null) {
			pf.hide();
			pf.dispose();
			pf = null;
		}

		CharRender.cleanup();
		System.gc();
	}

	public void enableUndoMenu() {}
	public void disableUndoMenu() {}

	/**
	 * focus has changed, tell the editing object to work on its cursor (assume there is one) ...
	 *
	 */
	public void renewFocus() {
		eq.requestFocus();
	}

	private void update_menu() {}

	/**
	 * return the pointsize
	 *
	 * @return called by JavaScript to return the current point size of the top-level root box
	 *
	 */
	public int getPointsize() {
		return sizes[ptsize];
	}

	/**
	 * return the preferred Ascent
	 *
	 * @return the current preferred ascent of the top-level root box
	 *
	 */
	public int preferredAscent() {
		return eq.root.getAscent();
	}

	/**
	 * return the preferred Ascent at a new point-size
	 *
	 * @return the current preferred ascent of the top-level root box at a specific point-size (set by String)
	 *
	 */
	public int preferredAscent(String str) {
		int pts = 18;
		try {
			pts = Integer.parseInt(str);
		}
		catch (Exception e) {}
		return preferredAscent(pts);
	}

	/**
	 * return the preferred Ascent at a new point-size
	 *
	 * @return the current preferred ascent of the top-level root box at a specific point-size (set by int)
	 *
	 */
	public int preferredAscent(int pts) {
		// Lays the equation out at the requested size, reads the ascent, then puts the current
		// size from sizes[ptsize] back so the display is left as it was.
		int ps = sizes[ptsize];
		eq.setPointSize(pts);
		eq.root.layout();
		int ret = eq.root.getAscent();
		eq.setPointSize(ps);
		return ret;
	}

	/**
	 * return the currently-drawn MathML in canonical form
	 *
	 * @return the currently-drawn MathML in canonical form
	 *
	 */
	public String getMathML() {
		StringBuffer out = new StringBuffer();
		OutputHandler h = new OutputHandler(out);
		// Prints the whole root tree through an OutputHandler that appends into the buffer.
		eq.root.print("", h);
		return out.toString();
	}

	/**
	 * sets the currently-drawn MathML to the MathML string, and deselects any current selection
	 *
	 */
	public void setMathML(String mathml) {
		try {
			// Undo information is stored before the old tree is dropped, so the replacement can be
			// undone.
			eq.storeUndoInfo();
			// These lines erase the current contents and place the cursor at the start of the blank display
			eq.root = new Box(eq);
			MRow tmp = new MRow(eq.root);
			eq.root.addChild(tmp);

			eq.initBG();
			Cursor c = eq.getECursor();
			c.setBox(tmp);
			c.setAtEnd(false);
			c.setAddTemplate(true);
			eq.setTextMode(1);
			eq.setTainted(false);
			eq.atTop = true;
			// Add the string to the new equation at the cursor
			eqInsertEquation(mathml);
			// Tunnelling after the insert moves the cursor into the new content before the
			// repaint.
			c.tunnel();
			re_paint();
			eq.requestFocus();
		}
		catch (Exception e) {
			System.out.println("Problem with JavaScript setMathML call:" + e);
			e.printStackTrace();
		}
	}

	public void eqCopy() {
		enablePasteMenu();
		// With no selection, the box under the cursor is copied instead; the clipboard always
		// holds a copy, so later edits do not change it.
		Box b = eq.root.copySelected();
		if (b != null) {
			clipboard = b;
		}
		else {
			clipboard = eq.getECursor().getBox().getCopy();
		}
	}

	public void update_all () {}

	public void eqCut() {
		eq.storeUndoInfo();
		enablePasteMenu();
		// cutSelected returns the removed subtree or null when nothing is selected; the null case
		// falls through to deleting the box under the cursor.
		Box b = eq.root.cutSelected();
		if (b != null) {
			Box par;
			if ((b.getParent().getParent() == null) && (b.getParent().getNumChildren() == 0)) {
				//if the top-level box was emptied, put a fresh row template into it
				eq.getECursor().setBox(b.getParent());
				eq.getECursor().setAtEnd(false);
				eq.InsertBox(Template.makeMRow(b.getParent(), eq));
			}
			clipboard = b;
			// Templates inside the cut subtree are unregistered from the equation before the
			// parent is checked for missing children.
			eq.recursiveRmTemplate(b);
			par = b.getParent();
			String cl = par.getClass().getName();
			// The parent's minimum child count is looked up by class name; repair is how many
			// slots the cut left empty, e.g. a fraction needing 2 children that now has 1 gives
			// repair 1.
			Integer ii = (Integer)EEquation.minChildren.get(cl);
			int needKids = ii.intValue();
			int numkids = par.getNumChildren();
			int repair = needKids - numkids;
			if (repair > 0) {
				String type = par.getClass().getName();
				// For these layout schemata each empty slot is refilled with a row holding a
				// template, placed at the cut index onward so the children keep their positions;
				// any other parent gets a bare template at the cut index.
				if ("dormevel.schema.MFrac".equals(type)  ||
					"dormevel.schema.MSqrt".equals(type)  ||
					"dormevel.schema.MRoot".equals(type)  ||
					"dormevel.schema.MSub".equals(type)   ||
					"dormevel.schema.MSup".equals(type)   ||
					"dormevel.schema.MSubsup".equals(type) ||
					"dormevel.schema.MUnder".equals(type) ||
					"dormevel.schema.MOver".equals(type) ||
					"dormevel.schema.MUnderover".equals(type) ) {
					for (int i = 0; i < repair; i++) {
						MRow mrow = new MRow(par);
						par.insertChildAt(mrow, b.box_id + i);

						// Insert the template in the appropriate spot.
						Template t = new Template(mrow);
						mrow.addChild(t);
						eq.addTemplate(t);
						eq.setCurrentTemplate(t);
					}
				}
				else {
					Template t = new Template(par);
					par.insertChildAt(t, b.box_id);
					eq.addTemplate(t);
					eq.setCurrentTemplate(t);
				}
			}
			// Move the cursor to an appropriate box
			Box goto_me = par.getChild(b.box_id);

			// fall back to the previous sibling, then to the parent
			if (goto_me == null) {
				goto_me = b.getParent().getChild(b.box_id-1);
			}
			if (goto_me == null) {
				goto_me = b.getParent();
			}
			// We have to deal with the special case of putting the cursor at the end of a list.
			if (goto_me.box_id == (b.getParent().getNumChildren() - 1)) {
				eq.getECursor().setAtEnd(true);
			}
			eq.getECursor().setBox(goto_me);

			eq.getECursor().tunnel();
		}
		else {
			clipboard = eq.getECursor().getBox();
			eq.getECursor().delete();
		}
		((DormeVelInputHandler)ih).state_change();
		re_paint();
	}

	/**
	 * Runs right after a template is inserted: moves the cursor one step left, tunnels, refreshes
	 * the input handler state and redraws only the equation.
	 */
	void goto_template() {
		eq.getECursor().moveLeft();
		eq.getECursor().tunnel();
		((DormeVelInputHandler)ih).state_change();
		re_paint_eq();
	}

	/**
	 * makes the DormeVel Editor insert an equation at the cursor position.
	 *
	 */
	public void insertMathMLAtCursor(String mathml) {
		try {
			eq.storeUndoInfo();
			eqInsertEquation(mathml);
			eq.requestFocus();
		}
		catch (Exception e) {
			System.out.println("Problem with JavaScript insertMathMLAtCursor call:" + e);
			e.printStackTrace();
		}
	}

	public void eqUndo() {
		eq.undo();
		re_paint();
	}

	public void ui_init () {
		setFont(editorfont);
		setBackground(mycolor);

		// Both toolbar strips are decoded in full and waited for with a MediaTracker, since they
		// must be loaded before being cut into per-button images.
		Image offImage = Toolbar.decode(getToolkit(), "off");
		Image onImage = Toolbar.decode(getToolkit(), "on");

		/**
		 * make sure we really got the images we expected!
		 *
		 */
		MediaTracker tracker = new MediaTracker(this);
		try {
			tracker.addImage(offImage, 0);
			tracker.addImage(onImage, 1);
			tracker.waitForAll();
		}
		catch (InterruptedException e) {
			// Ignore interruption
		}
		if (tracker.isErrorAny()) {
			/**
			 * Image decoding failed.
			 *
			 */
			System.out.println("ERROR creating toolbar images");
		}

		int j;

		// cut the toolbar strips into one image per button
		Image[] offImagesClipped = new Image[22];
		Image[] onImagesClipped = new Image[22];

		// Buttons 0 to 13 are 25 by 23 pixels taken from x = 25*j + 1 of each strip, e.g. button 3
		// starts at x 76; button 14 then takes the 28 pixels from x 351, drawn over the dark
		// colour.
		for (j = 0; j < 14; ++j) {
			offImagesClipped[j] = handler.getComponent().createImage(25, 23);
			offImagesClipped[j].getGraphics().drawImage(offImage, -25 * j - 1, 0, this);
			onImagesClipped[j] = handler.getComponent().createImage(25, 23);
			onImagesClipped[j].getGraphics().drawImage(onImage, -25 * j - 1, 0, this);
		}

		offImagesClipped[14] = handler.getComponent().createImage(28, 23);
		Graphics g = offImagesClipped[14].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0, 0, 28, 23);
		g.drawImage(offImage, -351, 0, this);

		onImagesClipped[14] = handler.getComponent().createImage(28, 23);
		g = onImagesClipped[14].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0, 0, 28, 23);
		g.drawImage(onImage, -351, 0, this);

		// Buttons 15 to 18 start at x = 25*j + 4, e.g. 379 for button 15, which is where button
		// 14's 28 pixels end; buttons 19, 20 and 21 then take 28, 43 and 25 pixels from x 479, 507
		// and 550, so the full toolbar is 575 pixels wide.
		for (j = 15; j < 19; ++j) {
			offImagesClipped[j] = handler.getComponent().createImage(25, 23);
			offImagesClipped[j].getGraphics().drawImage(offImage, -25 * j - 4, 0, this);
			onImagesClipped[j] = handler.getComponent().createImage(25, 23);
			onImagesClipped[j].getGraphics().drawImage(onImage, -25 * j - 4, 0, this);
		}

		offImagesClipped[19] = handler.getComponent().createImage(28, 23);
		g = offImagesClipped[19].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0, 0, 28, 23);
		g.drawImage(offImage, -479, 0, this);

		onImagesClipped[19] = handler.getComponent().createImage(28, 23);
		g = onImagesClipped[19].getGraphics();
		g.setColor(mycolordark);
		g.fillRect(0, 0, 28, 23);
		g.drawImage(onImage, -479, 0, this);

		offImagesClipped[20] = handler.getComponent().createImage(43, 23);
		offImagesClipped[20].getGraphics().drawImage(offImage, -507, 0, this);
		onImagesClipped[20] = handler.getComponent().createImage(43, 23);
		onImagesClipped[20].getGraphics().drawImage(onImage, -507, 0, this);

		offImagesClipped[21] = handler.getComponent().createImage(25, 23);
		offImagesClipped[21].getGraphics().drawImage(offImage, -550, 0, this);
		onImagesClipped[21] = handler.getComponent().createImage(25, 23);
		onImagesClipped[21].getGraphics().drawImage(onImage, -550, 0, this);

		SimpleImageButton client;

		setLayout(new BorderLayout());

		TPanel p = new TPanel(this);
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.setBackground(mycolordark);

		add(p, "North");

		// Only buttons still enabled in buttonList are added; each carries its index, which
		// ImageButtonAdapter.processID uses to pick the action.
		for (int i = 0; i < 22; ++i) {
			if (buttonList[i]) {
				client = new SimpleImageButton(i, offImagesClipped[i], onImagesClipped[i]);
				client.addMouseListener(new ImageButtonAdapter(this, this));
				p.add(client);
			}
		}

		// eq_init must run before the root is touched, because it creates the EEquation; the empty
		// row and a cursor in it give the editor its initial blank, editable state.
		eq_init();
		clipboard = null;
		disablePasteMenu();
		disableUndoMenu();
		MRow mr2 = new MRow(eq.root);
		eq.root.addChild(mr2);
		Cursor c = new Cursor(mr2);
		c.setEEquation(eq);
		eq.setCursor(c);

		add(eq, "Center");

		// Add a text field for titles when on Mac
		String osname = System.getProperty("os.name");
		if (osname.toLowerCase().startsWith("mac")) {
			Panel panel = new Panel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
			panel.setBackground(mycolordark);
			Label title_l = new Label("Title: ");
			panel.add(title_l);
			mac_t = new TextField(30);
			String title = getParameter("title");
			if (title != null) {
				mac_t.setText(title);
			}
			panel.add(mac_t);
			Button button = new Button("submit");
			panel.add(button);
			button.addMouseListener(new MacButtonAdapter(this, this));
			add(panel, "South");
		}
	}

	/**
	 * Accepts #rrggbb, #rgb or a keyword from ColorDictionary, case-insensitively for keywords;
	 * returns null for null, unknown or malformed input so callers keep their defaults.
	 */
	Color resolveColor(String color) {
		if (color == null) return null;
		Color result = null;
		try {
			if ((color.length() == 7) && color.startsWith("#")) {
				result = new Color(Integer.parseInt(color.substring(1), 16));
			}
			else if ((color.length() == 4) && color.startsWith("#")) {
				// The short form is widened by putting a zero after each digit, e.g. "#f80"
				// becomes "f08000" before being parsed as hex.
				color = color.charAt(1) + "" + '0' + color.charAt(2) + '0' + color.charAt(3) + '0';
				result = new Color(Integer.parseInt(color, 16));
			}
			else if (ColorDictionary.ColorTable.containsKey(color.toLowerCase())) {
				result = new Color(Integer.parseInt(
					(String)ColorDictionary.ColorTable.get(color.toLowerCase()), 16));
			}
		}
		catch (Exception e) {
			System.out.println("Color Format Error: use color=#rrggbb or color=keyword");
		}
		return result;
	}

	public void start () {
		if (PopUpLicense) eq.requestFocus();
	}

	public void disablePasteMenu() {}
	public void enablePasteMenu() {}

	/**
	 * Used for templates that start with a symbol: after stepping back and tunnelling, the cursor
	 * moves one step right and tunnels again, then state and display are refreshed.
	 */
	void goto_template_after_symbol() {
		eq.getECursor().moveLeft();
		eq.getECursor().tunnel();
		eq.getECursor().moveRight();
		eq.getECursor().tunnel();
		((DormeVelInputHandler)ih).state_change();
		re_paint_eq();
	}

	public Image getEquationImage() {
		return getEquationImage(sizes[ptsize], "#ffffff");
	}

	public Image getEquationImage(int ps) {
		return getEquationImage(ps, "#ffffff");
	}

	/**
	 * Renders the equation offscreen at point size ps on the given background colour, falling back
	 * to white when the colour does not resolve.
	 */
	public Image getEquationImage(int ps, String color) {
		int old_ptsize = sizes[ptsize];
		eq.setPointSize(ps);

		Color use_color = resolveColor(color);

		if (use_color == null) {
			use_color = Color.white;
			// The background is pushed onto attribute slot 17, the slot init fills from the
			// bgcolor parameter, and is popped after painting so the on-screen attributes return
			// to their earlier state.
			eq.root.attribute_stack[17].push("#ffffff");
		}
		else {
			eq.root.attribute_stack[17].push(color);
		}

		eq.root.setLeft(eq.leftMargin);

		eq.root.layout();
		eq.redraw();

		// The image is 2 pixels larger than the root in each direction; the root is shifted left
		// by leftMargin and down by 1 so its box starts inside the image rather than at the
		// editor's margin.
		Image img = eq.getHandler().getComponent().createImage(eq.root.getWidth() + 2, eq.root.getHeight() + 2);
		Graphics gc = img.getGraphics();
		gc.setColor(use_color);
		gc.fillRect(0, 0, eq.root.getWidth() + 2, eq.root.getHeight() + 2);
		gc.setColor(Color.black);

		try {
			eq.root.offsetx = -eq.leftMargin;
			eq.root.offsety = 1;
			eq.root.paint(gc, 0, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		gc.dispose();

		// pop the stack
		eq.root.attribute_stack[17].pop();

		// The saved point size is restored and the on-screen equation redrawn after rendering at
		// the requested size.
		eq.setPointSize(old_ptsize);
		re_paint_eq();
		return img;
	}

	//add in some common sense bindings for Control-Key combinations
	private boolean control_shortcut_handler(Event e) {
		// Returns true when the key code maps to a command, false otherwise so handleEvent reports
		// the event as unhandled; several commands accept two key codes.
		switch (e.key) {
			case 6:
			case 47:
				// Control-F
				eq.storeUndoInfo();
				eq.InsertBox(Template.makeMFrac(eq.getECursor().getParent(), eq));
				goto_template();
				break;
			case 2:
			case 31:
				// Control-B
				eq.storeUndoInfo();
				eq.InsertBox(Template.makeMSub(eq.getECursor().getParent(), eq));
				goto_template();
				break;
			case 24:
				// Control-X
				eqCut();
				break;
			case 3:
				// Control-C
				eqCopy();
				break;
			case 22:
				// Control-V
				eqPaste();
				break;
			case 18:
				// Control-R (Shift gives a root)
				if(e.shiftDown()) {
					eq.storeUndoInfo();
					eq.InsertBox(Template.makeMRoot(eq.getECursor().getParent(), eq));
					goto_template();
				}
				else {
					eq.storeUndoInfo();
					eq.InsertBox(Template.makeMRow(eq.getECursor().getParent(), eq));
					goto_template();
				}
				break;
			case 17:
				// Control-Q (shift gives radical)
				if (e.shiftDown()) {
					eq.storeUndoInfo();
					eq.InsertBox(Template.makeMSqrt(eq.getECursor().getParent(), eq));
					goto_template();
				}
				break;
			case 30:
				// Control-^
				eq.storeUndoInfo();
				eq.InsertBox(Template.makeMSup(eq.getECursor().getParent(), eq));
				goto_template();
				break;
			case 16:
				// Control-P (gets exponents, Shift gives parens)
				if (e.shiftDown()) {
					eq.storeUndoInfo();
					eq.InsertBox(Template.makeParen(eq.getECursor().getParent(), eq));
					goto_template_after_symbol();
					re_paint_eq();
				}
				else {
					eq.storeUndoInfo();
					eq.InsertBox(Template.makeMSup(eq.getECursor().getParent(), eq));
					goto_template();
				}
				break;
			case 45:
				// Control--
				ptsize = ++ptsize > 8 ? 8 : ptsize;
				eq.setPointSize(sizes[ptsize]);
				re_paint();
				break;
			case 43:
				// Control-+
				ptsize = --ptsize < 0 ? 0 : ptsize;
				eq.setPointSize(sizes[ptsize]);
				re_paint();
				break;
			case 26:
				// Control-Z
				eqUndo();
				break;
			default:
				return false;
		}
		return true;
	}

	public void eqPaste() {
		if (clipboard != null) {
			eq.storeUndoInfo();
			// The clipboard box itself is inserted, so it is replaced by a copy at the end;
			// otherwise a second paste would insert the same tree again.
			eq.InsertBox(clipboard);
			eq.getECursor().setBox(clipboard);
			eq.redraw();
			eq.repaint();
			// When the pasted tree contains templates they are registered and the cursor jumps to
			// the current one.
			boolean addedOne = pasteTemplates(clipboard);
			if(addedOne) {
				eq.gotoCurrentTemplate();
			}
			clipboard = clipboard.getCopy();
			((DormeVelInputHandler)ih).state_change();
		}
	}

	/**
	 * returns the MathML with URL-sensitive characters escaped and whitespace between tags dropped
	 *
	 * @return the encoded String
	 *
	 */
	public String getEscapedMathML() {
		// Prints the MathML, then percent-encodes + & ? = < > and drops whitespace that follows a
		// '>' before the next '<', e.g. "<mi> x </mi>" becomes "%3Cmi%3Ex%3C/mi%3E", while spaces
		// inside tags are kept.
		StringBuffer out = new StringBuffer();
		StringBuffer ret = new StringBuffer();
		OutputHandler h = new OutputHandler(out);
		eq.root.print("", h);
		//is it in the text part?  yes if the last bracket seen was a >
		boolean text_state = false;

		for (int i = 0; i < out.length(); i++) {
			if (out.charAt(i) == '<') text_state = false;
			if (out.charAt(i) == '>') text_state = true;

			if (out.charAt(i) == '+') ret.append("%2B");
			else if (out.charAt(i) == '&') ret.append("%26");
			else if (out.charAt(i) == '?') ret.append("%3F");
			else if (out.charAt(i) == '=') ret.append("%3D");
			else if (out.charAt(i) == '<') ret.append("%3C");
			else if (out.charAt(i) == '>') ret.append("%3E");
			else if (Character.isWhitespace(out.charAt(i)) && text_state) {}
			else ret.append(out.charAt(i));
		}
		return ret.toString();
	}

	//returns the bounding box width of the equation
	public int preferredWidth() {
		return eq.root.getWidth();
	}

	public int preferredWidth(String str) {
		int pts = 18;
		try {
			pts = Integer.parseInt(str);
		}
		catch (Exception e) {}
		return preferredWidth(pts);
	}

	/**
	 * Same temporary point-size switch as preferredAscent(int), reading the width instead.
	 */
	public int preferredWidth(int pts) {
		int ps = sizes[ptsize];
		eq.setPointSize(pts);
		eq.root.layout();
		int ret = eq.root.getWidth();
		eq.setPointSize(ps);
		return ret;
	}

	//puts in mathml at the current cursor location
	public void eqInsertEquation(String eqn) {
		// Parsed content is built inside a scratch box whose parent is the cursor's box when that
		// box is top-level, otherwise the cursor's parent; its children are then inserted at the
		// cursor one by one, in order.
		Box b = null;

		try {

			if (eq.getECursor().getBox().getParent() == null) {
				b = new Box(eq.getECursor().getBox());
			}
			else {
				b = new Box(eq.getECursor().getParent());
			}

			// Parse the string to put at the cursor.
			parser.parse(eqn, null, b, new ErrorHandler());

		}
		catch (Exception e) {}

		// Add the created boxes to the equation
		for (int i = 0; i < b.children.size(); i++) {
			eq.InsertBox(b.getChild(i));
		}
	}

	/**
	 * Replaces the equation component with a fresh blank one; the old component is removed first
	 * so the centre region holds only the new one, and the gridbag constraints are reapplied when
	 * a gridbag is in use.
	 */
	public void eqNew() {
		if (eq != null) remove(eq);
		clipboard = null;
		disablePasteMenu();
		disableUndoMenu();
		eq_init();
		MRow mr = new MRow(eq.root);
		eq.root.addChild(mr);
		Cursor c = new Cursor(mr);
		c.setEEquation(eq);
		eq.setCursor(c);
		if (gridbag != null) gridbag.setConstraints(eq, constraints);
		add(eq, "Center");
		validate();
		re_paint();
	}


	/**
	 *
	 * redraws the equation on the offscreen buffer
	 *
	 */
	public void re_paint_eq() {
		eq.redraw();
		eq.repaint();
		update_menu();
	}

	/**
	 * Redraws the equation buffer and then repaints the whole applet, including the toolbar.
	 */
	public void re_paint() {
		re_paint_eq();
		repaint();
	}

	//pastes in a subtree, if there's a template, move the cursor there
	private boolean pasteTemplates(Box b) {
		int size = b.getNumChildren();
		boolean changed = false;
		for(int i = size -1; i >= 0; i--) {
			Box child = b.getChild(i);
			if(pasteTemplates(child)) {
				changed = true;
			}  
		}

		if("dormevel.editor.Template".equals(b.getClass().getName())) {
			System.out.println("pasting template");
			eq.addTemplate((Template)b);
			eq.setCurrentTemplate((Template)b);
			changed = true;
		}  
		return changed;  
	}  

	//returns mathml, but does not bother with whitespace
	public String getPackedMathML() {
		//whitespace doesn't show up inside tokens
		StringBuffer out = new StringBuffer();
		StringBuffer ret = new StringBuffer();
		OutputHandler h = new OutputHandler(out);
		eq.root.print("", h);
		//is it in the text part?  yes if the last bracket seen was a >
		boolean text_state = false;

		for (int i = 0; i < out.length(); i++) {
			if (out.charAt(i) == '<') text_state = false;
			if (out.charAt(i) == '>') text_state = true;
			if (Character.isWhitespace(out.charAt(i)) && text_state) {}
			else ret.append(out.charAt(i));
		}
		return ret.toString();
	}

	//returns a height that fits the equation centred on its baseline
	public int appletHeight() {
		// A height that fits the equation centred on its baseline: twice the larger of ascent and
		// descent plus 2, e.g. ascent 20 and descent 8 give 42.
		return 2 * (eq.root.getAscent() > eq.root.getDescent() ?
				eq.root.getAscent() : eq.root.getDescent()) + 2;
	}

	public int appletHeight(String str) {
		int pts = 18;
		try {
			pts = Integer.parseInt(str);
		}
		catch (Exception e) {}
		return appletHeight(pts);
	}

	/**
	 * Same as appletHeight() but laid out at pts; the current size is put back before returning.
	 */
	public int appletHeight(int pts) {
		int ps = sizes[ptsize];
		eq.setPointSize(pts);
		eq.root.layout();
		int h = eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent() : eq.root.getDescent();
		int ret = 2 * h + 2;
		eq.setPointSize(ps);
		return ret;
	}

	//return the bounding box height of the equation
	public int preferredHeight() {
		return eq.root.getHeight();
	}

	/**
	 * A value that is not an integer falls back to 18 points, as in the other String overloads.
	 */
	public int preferredHeight(String str) {
		int pts = 18;
		try {
			pts = Integer.parseInt(str);
		}
		catch (Exception e) {}
		return preferredHeight(pts);
	}

	/**
	 * The order matters: the parser is loaded before any MathML is inserted, colours are resolved
	 * before ui_init paints with them, and the eq parameter is read only after ui_init has created
	 * the equation.
	 */
	public void init() {
		// read in the document base
		documentBase = getDocumentBase();

		handler.setParameters(this);
		handler.setDefaultStatus(Key.getStatusLine());

		FontBroker.initialize(true);

		// add in the parser
		try {
			// The MathML parser is loaded by name; if the class is missing, init returns before
			// any UI is built.
			parser = (Parser)(Class.forName("dormevel.parser.mathml.mathml").newInstance());
			parser.init(handler);
		}
		catch (InstantiationException e) {
			System.out.println(e);
		}
		catch (IllegalAccessException e) {
			System.out.println(e);
		}
		catch (ClassNotFoundException e) {
			System.out.println(e);
			return;
		}

		// Reset the buttonSet
		for (int i = 0; i < buttonList.length; i++) {
			buttonList[i] = true;
		}

		// Button indices are collected from digit runs and applied at each whitespace character or
		// the final character, e.g. "3 14 20" hides buttons 3, 14 and 20; other characters are
		// skipped, so "3,14" is read as 314, which lies outside the 22 buttons and is ignored.
		String remove_buttons = getParameter("remove_buttons");
		if (remove_buttons != null) {
			String patch = "";
			for (int i = 0; i < remove_buttons.length(); i++) {
				char ch = remove_buttons.charAt(i);
				if (Character.isDigit(ch)) {
					patch = patch + ch;
				}
				if ((i == remove_buttons.length() - 1) || Character.isWhitespace(ch)) {
					try {
						int press = Integer.parseInt(patch);
						buttonList[press] = false;
						patch = "";
					}
					catch (Exception e) {}
				}
			}
		}

		Color bgcolor = resolveColor(getParameter("bgcolor"));
		mycolor = bgcolor == null ? mycolor : bgcolor;

		Color dkbgcolor = resolveColor(getParameter("dkbgcolor"));
		mycolordark = dkbgcolor == null ? mycolordark : dkbgcolor;

		ui_init();
		String eqn;

		if ((eqn = getParameter("eq")) != null) {
			eqInsertEquation(eqn);
			eq.getECursor().tunnel();
		}

		String fgcolor = getParameter("fgcolor");
		// The raw fgcolor and bgcolor parameter strings, possibly null, are set on the first child
		// of the root, in attribute slots 4 and 17.
		eq.root.getChild(0).setAttribute(4, fgcolor);
		String bgColorParam = getParameter("bgcolor");
		eq.root.getChild(0).setAttribute(17, bgColorParam);

		String langParam = getParameter("lang");
		// A language value other than "french", in any case, leaves the English default in place.
		if (langParam == null) {
			lang = ENGLISH;
		}
		else if (langParam.toLowerCase().equals("french")) {
			lang = FRENCH;
		}

		//test for any mention of DisplayStyle ops
		String displayStyle = getParameter("displaystyle");
		displayStyleOps = false;
		if (displayStyle != null && displayStyle.toLowerCase().equals("true")) {
			displayStyleOps = true;
		}

		validate();
		re_paint();

		show();
	}

	/**
	 * Each call builds a new EEquation at 24 points with a new input handler bound to it,
	 * replacing the previous ones in eq and ih.
	 */
	private void eq_init() {
		eq = new EEquation(handler);
		eq.leftMargin = 10;
		eq.fixed_size = true;
		eq.setAllowCut(true);
		eq.setBackground(Color.white);

		//starts at 24-point
		eq.setPointSize(24);
		eq.initBG();

		ih = new DormeVelInputHandler(this, eq);
		eq.setInputHandler(ih);
	}

	/**
	 * Height counterpart of preferredWidth(int), with the same save and restore of the point size.
	 */
	public int preferredHeight(int pts) {
		int ps = sizes[ptsize];
		eq.setPointSize(pts);
		eq.root.layout();
		int ret = eq.root.getHeight();
		eq.setPointSize(ps);
		return ret;
	}

	/**
	 * Palette button actions are checked first, then any key press with Control held goes to the
	 * shortcut table, and only then are other key events aimed at the equation passed to the input
	 * handler; anything else returns false.
	 */
	public boolean handleEvent(Event e) {
		if ((e.target instanceof PaletteButton) && (e.id == Event.ACTION_EVENT)) {
			eq.storeUndoInfo();
			eqInsertEquation(((PaletteButton)e.target).output);
			((DormeVelInputHandler)ih).state_change();
		}
		else if (e.controlDown() && (e.id == Event.KEY_PRESS)) {
			return control_shortcut_handler(e);
		}
		else if ((e.target == eq) && ((e.id == Event.KEY_ACTION) || (e.id == Event.KEY_PRESS))) {
			return ih.handleEvent(e);
		}
		return false;
	}



	/**
	 * menubar may become a multi-line menu if there's not enough room
	 *
	 */
	static class TPanel extends Panel {

		final PopUp owner;

		TPanel(PopUp caller) {
			owner = caller;
		}

		/**
		 * Chooses the toolbar height from the parent's width so wrapped buttons stay visible: one
		 * 23-pixel row at 574 pixels or more, and one more row below each of 574, 298, 200, 150
		 * and 125, e.g. width 250 gives 69.
		 */
		public Dimension getPreferredSize() {
			Dimension parent_size = getParent().getSize();
			// one more 23-pixel row for each narrower width step
			int row_height = (parent_size.width < 574) ? 46 : 23;
			row_height = parent_size.width < 298 ? 69 : row_height;
			row_height = parent_size.width < 200 ? 92 : row_height;
			row_height = parent_size.width < 150 ? 115 : row_height;
			row_height = parent_size.width < 125 ? 138 : row_height;
			return new Dimension(parent_size.width, row_height);
		}
	}

	static class ImageButtonAdapter extends MouseAdapter {

		final PopUp owner;
		EditController my_component;

		/**
		 * Focus goes back to the equation before the action runs, so keyboard input keeps reaching
		 * it after a toolbar click.
		 */
		public void mouseClicked(MouseEvent e) {
			SimpleImageButton source = (SimpleImageButton)e.getSource();

			// try to maintain focus of EEquation so we can keep handling
			// keyboard events ...we'll just throw focus back to the
			// EEquation...
			owner.eq.requestFocus();

			processID(source.button_id);
		}

		public ImageButtonAdapter(PopUp caller, EditController my_component) {
			owner = caller;
			this.my_component = my_component;
		}

		void processID(int button_id) {
			switch (button_id) {
				case 0:
					owner.eq.InsertBox(Template.makeMFrac(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 1:
					owner.eq.InsertBox(Template.makeMSqrt(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 2:
					owner.eq.InsertBox(Template.makeMRoot(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 3:
					owner.eq.InsertBox(Template.makeMSub(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 4:
					owner.eq.InsertBox(Template.makeMSup(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 5:
					owner.eq.InsertBox(Template.makeMSubsup(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 6:
					owner.eq.InsertBox(Template.makeMUnder(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 7:
					owner.eq.InsertBox(Template.makeMOver(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 8:
					owner.eq.InsertBox(Template.makeMUnderover(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 9:
					// Sum and product use the display-style templates only when the displaystyle
					// parameter was "true".
					if (owner.displayStyleOps) {
						owner.eq.InsertBox(Template.makeShortDisplaySum(owner.eq.getECursor().getParent(), owner.eq));
					}
					else {
						owner.eq.InsertBox(Template.makeShortSum(owner.eq.getECursor().getParent(), owner.eq));
					}
					owner.goto_template_after_symbol();
					break;
				case 10:
					if (owner.displayStyleOps) {
						owner.eq.InsertBox(Template.makeShortDisplayProduct(owner.eq.getECursor().getParent(), owner.eq));
					}
					else {
						owner.eq.InsertBox(Template.makeShortProduct(owner.eq.getECursor().getParent(), owner.eq));
					}
					owner.goto_template_after_symbol();
					break;
				case 11:
					owner.eq.InsertBox(Template.makeShortIntegral(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template_after_symbol();
					break;
				case 12:
					owner.eq.InsertBox(Template.makeMTable(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template();
					break;
				case 13:
					owner.eq.InsertBox(Template.makeParen(owner.eq.getECursor().getParent(), owner.eq));
					owner.goto_template_after_symbol();
					break;
				case 14:
					owner.eqCut();
					break;
				case 15:
					owner.eqCopy();
					break;
				case 16:
					owner.eqPaste();
					break;
				case 17:
					owner.eqUndo();
					break;
				// Button 18 enlarges the equation by decreasing ptsize, clamped at 0; button 19
				// shrinks it by increasing ptsize, clamped at 8.
				case 18:
					owner.ptsize = --owner.ptsize < 0 ? 0 : owner.ptsize;
					owner.eq.setPointSize(owner.sizes[owner.ptsize]);
					owner.re_paint();
					break;
				case 19:
					owner.ptsize = ++owner.ptsize > 8 ? 8 : owner.ptsize;
					owner.eq.setPointSize(owner.sizes[owner.ptsize]);
					owner.re_paint();
					break;
				case 20:
					// The palette and help frames are created on first use and then reused; the
					// palette gets the editor as its controller, the current colours and the
					// language.
					if (owner.pf == null) {
						owner.pf = new PaletteFrame(my_component, mycolor, mycolordark, owner.lang);
					}
					owner.pf.show();
					break;
				case 21:
					if (owner.hf == null) {
						owner.hf = new HelpFrame(owner.lang);
					}
					owner.hf.show();
					break;
				default:
					break;
			}
		}

	}

	static class MacButtonAdapter extends MouseAdapter {

		final PopUp owner;
		String baseURL = null;
		URL u = null;
		Applet my_applet;

		public MacButtonAdapter(PopUp app, Applet my_applet) {
			owner = app;
			this.my_applet = my_applet;
			// The target URL is read once from the url parameter; clicks do nothing when it is
			// missing or empty.
			baseURL = app.getParameter("url");
		}

		public void mouseClicked(MouseEvent evt) {
			if ((baseURL == null) || "".equals(baseURL)) return;
			try {
				String test = "?";
				// The query is appended with '?' unless the base already holds a '?' after its
				// first character, in which case it goes on with '&'.
				if (baseURL.indexOf("?") > 0) test = "&";
				String new_url = test + "eq=" + owner.getEscapedMathML();

				//Add Title,
				StringBuffer title1 = new StringBuffer(owner.mac_t.getText());
				StringBuffer title2 = new StringBuffer();
				// Changing Title String.
				for (int i = 0; i < title1.length(); i++) {
					if (title1.charAt(i) == '+') {
						title2.append("%2B");
					}
					else if (title1.charAt(i) == '&') {
						title2.append("%26");
					}
					else if (title1.charAt(i) == '?') {
						title2.append("%3F");
					}
					else if (title1.charAt(i) == '=') {
						title2.append("%3D");
					}
					else if (title1.charAt(i) == '<') {
						title2.append("%3C");
					}
					else if (title1.charAt(i) == '>') {
						title2.append("%3E");
					}
					else if (title1.charAt(i) == ' ') {
						title2.append("%20");
					}
					else {
						title2.append(title1.charAt(i));
					}
				}

				String new_url2 = "&title=" + title2.toString();
				u = new URL(baseURL + new_url + new_url2);
				// The browser is asked to open base + "?eq=..." + "&title=..."; any failure while
				// building or opening the URL is silently ignored.
				my_applet.getAppletContext().showDocument(u);
			}
			catch (Exception e) {}
		}

	}

}
