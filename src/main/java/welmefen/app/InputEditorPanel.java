package welmefen.app;

import java.awt.BorderLayout;

import welmefen.editor.InputEditorJMenu;

/**
 * InputEditorPanel is a subclass of EditorPanel used by the input editor.
 * @see EditorPanel
 */
public class InputEditorPanel extends EditorPanel {

	/**
	 * The configuration info of this panel.
	 */
	private InputConfigurationInfo configInfo;
	private InputEditorJMenu editorMenu;
	String current_parent = "";
	String prev_parent = "";

	/**
	 * The InputEditorPanel constructor creates an InputConfigurationInfo
	 * instance.
	 */
	public InputEditorPanel() {
		super();
		// Building the configuration also sets the shared HelpInfo editor type to 0 as a side
		// effect.
		configInfo = new InputConfigurationInfo();
	}

	public InputEditorPanel(Handler myHandler) {
		super(myHandler);
		configInfo = new InputConfigurationInfo();
	}

	public void setConfigurationInfo(InputConfigurationInfo ci) {
		// This only stores the reference. The given object's constructor has already set the
		// editor type.
		configInfo = ci;
	}

	/**
	 * Returns the ConfigurationInfo instance.
	 */
	public InputConfigurationInfo getConfigurationInfo() {
		return configInfo;
	}

	/*
	 * Returns the height of the MathML expression at the top level based on the
	 * eq.root box, with padding 1 and baseline alignment.
	 */
	public int getAppletHeight() {
		// Padding and vertical alignment are overridden only for the measurement and put back
		// afterwards.
		int pd = eq.getPadding();
		String va = eq.getVAlign();
		eq.setPadding(1);
		eq.setVAlign("baseline");
		eq.generatingImage = true;
		int h = eq.getPreferredHeight();
		eq.setPadding(pd);
		eq.setVAlign(va);
		// generatingImage is reset to false, not to whatever value it held before the call.
		eq.generatingImage = false;
		return h;
	}

	/*
	 * similar as the getAppletHeight() call, however, allows for customizing the
	 * pointsize for the rendered image
	 */
	public int getAppletHeight(int pointsize) {
		int ps = eq.getPointSize();
		int zf = eq.getZoomFactor();
		int pd = eq.getPadding();
		String va = eq.getVAlign();
		// Zoom is forced to 100 so the height reflects the requested point size alone, unscaled by
		// the current zoom.
		eq.setPointSize(pointsize);
		eq.setZoomFactor(100);
		eq.setPadding(1);
		eq.setVAlign("baseline");
		eq.generatingImage = true;
		// The layout is redone so the measured height uses the new point size. The second layout
		// below restores the original one.
		eq.root.layout();
		int h = eq.getPreferredHeight();
		eq.setPointSize(ps);
		eq.setZoomFactor(zf);
		eq.setPadding(pd);
		eq.setVAlign(va);
		eq.generatingImage = false;
		eq.root.layout();
		return h;
	}

	/**
	 * Returns the current status indicating whether the input handler
	 * automatically converts the user-entered common functions into
	 * the presentation MathML infix-function form.
	 * @return true if input handler automatically converts
	 * common functions.
	 */
	public boolean getAutoFunctions() {
		return autoFunctions;
	}

	/**
	 * Sets the flag to indicate whether the input handler automatically
	 * converts the user-entered common functions into the presentation
	 * MathML infix-function form.
	 */
	public void setAutoFunctions(boolean flag) {
		// The flag is kept on the panel even when the handler or equation is missing; each
		// existing one is updated as well.
		autoFunctions = flag;
		if (ih != null) {
			ih.setAutoFunctions(flag);
		}
		if (eq != null) {
			eq.setAutoFunctions(flag);
		}
	}

	/**
	 * Returns the help URL.
	 * @return String representing the help URL.
	 */
	public String getHelpURL() {
		return helpURL;
	}

	/**
	 * Sets the help URL.
	 */
	public void setHelpURL(String url) {
		helpURL = url;
	}

	/**
	 * Hides the toolbar.
	 */
	public void hideToolbar() {
		// Without a toolbar, this only records the request in hideToolbar and removes nothing.
		if (toolbar == null) {
			hideToolbar = true;
			return;
		}
		// tbShown prevents removing the toolbar twice; validate() redoes the layout after removal.
		if (tbShown == true) {
			remove(toolbar);
			validate();
			repaint();
			tbShown = false;
		}
		renewFocus();
	}

	/**
	 * Shows the toolbar.
	 */
	public void showToolbar() {
		// This does nothing when there is no toolbar, and it never clears hideToolbar.
		if (toolbar != null && tbShown == false) {
			add(toolbar, BorderLayout.NORTH);
			validate();
			repaint();
			tbShown = true;
		}
		renewFocus();
	}

	/**
	 * Gets a boolean value indicating whether a system display style will be rendered.
	 * @return A boolean value. If true, a system display style will be rendered. If false,
	 * a system inline style will be rendered.
	 */
	public boolean getDisplayStyle() {
		// attribute 21 is displaystyle
		if (eq.root.getAttributeAsString((short) 21)
				.equals("true")) {
			// Only the exact string "true" counts. The value comes from the root's attribute, not
			// from the displayStyle field.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets a boolean value indicating whether a system display style will be rendered.
	 * @param flag A boolean value. If true, a system display style will be rendered.
	 * If false, a system inline style will be rendered.
	 */
	public void setDisplayStyle(boolean flag) {
		// The string is kept even when eq is null, but it is written to the root's attribute only
		// when eq exists.
		if (flag == true) {
			displayStyle = "true";
		} else {
			displayStyle = "false";
		}
		if (eq != null) {
			eq.root.attributeEnvironment.setAttribute((short) 21,
					displayStyle);
		}
	}

	/**
	* Sets the editorMenu parameter in the InputEditorPanel subclass.
	* @param editorMenu reference to edit menu
	*/
	public void setEditorMenu(InputEditorJMenu editorMenu) {
		this.editorMenu = editorMenu;
	}

	/**
	* Gets the editorMenu parameter in the InputEditorPanel subclass.
	* @return editorMenu
	*/
	public InputEditorJMenu getEditorMenu() {
		return editorMenu;
	}

	public void disableUndoMenu() {
		// The superclass behaviour runs first, then the change is mirrored to editorMenu if one
		// has been set.
		super.disableUndoMenu();
		if (editorMenu != null) {
			editorMenu.disableUndoMenu();
		}
	}

	public void enableUndoMenu() {
		super.enableUndoMenu();
		if (editorMenu != null) {
			editorMenu.enableUndoMenu();
		}
	}

	public void disablePasteMenu() {
		super.disablePasteMenu();
		if (editorMenu != null) {
			editorMenu.disablePasteMenu();
		}
	}

	public void enablePasteMenu() {
		super.enablePasteMenu();
		if (editorMenu != null) {
			editorMenu.enablePasteMenu();
		}
	}

	/**
	* Disables all menus of the editor menu.
	*/
	public void disableAllMenus() {
		// Unlike the undo and paste methods, this does not call the superclass.
		if (editorMenu != null) {
			editorMenu.disableAllMenus();
		}
	}

	/**
	* Enables all menus of the editor menu.
	*/
	public void enableAllMenus() {
		if (editorMenu != null) {
			editorMenu.enableAllMenus();
		}
	}

	public void updateMenu() {
		super.updateMenu();
		if (editorMenu != null) {
			// Cut and copy are enabled only while there is a selection.
			if (eq.haveSelection == false) {
				editorMenu.disableCutMenu();
				editorMenu.disableCopyMenu();
			}
			else {
				editorMenu.enableCutMenu();
				editorMenu.enableCopyMenu();
			}
			// At the top level current_parent keeps its last value, so prev_parent and
			// current_parent can end up equal.
			prev_parent = current_parent;
			if (!eq.isAtTop())
				current_parent = eq.getECursor().getBox().getParent()
						.getClass().getName();
			editorMenu.update(current_parent, prev_parent);
		}
	}

	/**
	* Resets the clipboard and state and clears the current equation.
	*/
	public void eqNew() {
		// The clipboard and state are reset before the equation is cleared.
		resetClipboard();
		resetState();
		clearCurrentEquation();
	}

	/**
	* Destroys the cursor and disposes the editor window.
	*/
	public void eqQuit() {
		// The cursor is destroyed before the window is disposed.
		eq.getECursor().destroy();
		window.dispose();
	}

	/**
	 * Returns escaped MathML string.
	 */
	public String getEscapedMathML() {
		return getEscapedMathML(false);
	}

	/**
	 * Returns escaped Content MathML string.
	 */
	public String getEscapedContentMathML() {
		return getEscapedMathML(true);
	}

	/**
	 * Returns escaped Presentation MathML string. If representContentMathML is true, returns escaped Content MathML string if
	 * available; otherwise, returns escaped Presentation MathML string.
	 * @param representContentMathML Boolean value; if true, the returned MathML string is Content MathML; otherwise, the returned MathML
string is Presentation MathML.
	 */
	public String getEscapedMathML(boolean representContentMathML) {
		String str;
		if (representContentMathML) {
			// Content and Presentation output differ only in the first argument, and escaped and
			// packed output differ only in the second.
			str = getFormattedMathML(2,
					2, false, "", 0);
		}
		else {
			str = getFormattedMathML(0,
					2, false, "", 0);
		}
		return str;
	}

	/**
	 * Returns double-escaped MathML string.
	 */
	public String getDoubleEscapedMathML() {
		return getDoubleEscapedMathML(false);
	}

	/**
	 * Returns double-escaped Content MathML string.
	 */
	public String getDoubleEscapedContentMathML() {
		return getDoubleEscapedMathML(true);
	}

	/**
	 * Returns double-escaped Presentation MathML string. If representContentMathML is true, returns double-escaped Content MathML string if
	 * available; otherwise, returns double-escaped Presentation MathML string.
	 * @param representContentMathML Boolean value; if true, the returned MathML string is Content MathML; otherwise, the returned MathML
string is Presentation MathML.
	 */
	public String getDoubleEscapedMathML(boolean representContentMathML) {
		// The arguments match getPackedMathML, so the extra escaping comes only from escapeAll. It
		// is reset to false afterwards, not to its previous value.
		eq.escapeAll = true;
		String str;
		if (representContentMathML) {
			str = getFormattedMathML(2,
					1, false, "", 0);
		}
		else {
			str = getFormattedMathML(0,
					1, false, "", 0);
		}
		eq.escapeAll = false;
		return str;
	}

	/**
	 * Returns MathML string.
	 */
	public String getPackedMathML() {
		return getPackedMathML(false);
	}

	/**
	 * Returns Content MathML string.
	 */
	public String getPackedContentMathML() {
		return getPackedMathML(true);
	}

	/**
	 * Returns Presentation MathML string. If representContentMathML is true, returns Content MathML string if available; otherwise,
	 * returns Presentation MathML string.
	 * @param representContentMathML Boolean value; if true, the returned MathML string is Content MathML; otherwise, the returned MathML
	 * is Presentation MathML.
	 */
	public String getPackedMathML(boolean representContentMathML) {
		String str;
		if (representContentMathML) {
			str = getFormattedMathML(2,
					1, false, "", 0);
		}
		else {
			str = getFormattedMathML(0,
					1, false, "", 0);
		}
		return str;
	}

	/**
	 * Returns the MathML string including the cursor location.
	 */
	public String getMathMLWithCursor() {
		int markupType = 1;
		int printType = 0;
		boolean addNamespace = false;
		String namespacePrefix = "";
		int charForm = 0;
		boolean cursorLocation = true;
		boolean omitEmpty = false;
		boolean escapeNonAscii = false;
		// This calls eq's overload directly because it is the one that takes the cursorLocation
		// flag.
		String str = eq.getFormattedMathML(markupType, printType, addNamespace,
				namespacePrefix, charForm, omitEmpty, cursorLocation,
				escapeNonAscii);
		return str;
	}
}
