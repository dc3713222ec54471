/*
 * Builds the File, Edit and Preferences menus for the stand-alone editor and routes their commands
 * to the editor panel. makeFileMenu records the Save item's position in SAVE_MENU, and
 * updateSaveMenu and the enable/disable helpers index into that position. makeEditMenu stores the
 * Undo, Cut, Copy and Paste positions in inherited fields in the same way. actionPerformed drops
 * every command while the frame reports its about box showing. Otherwise it matches the command
 * label by prefix and passes anything unmatched to the superclass.
 */
package welmefen.editor;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import welmefen.app.AuthorEditorPanel;

public class DormeVelEditorMenu extends AuthorEditorMenu {

	/**
	 * Kept so isMenuEnabled can ask this frame whether its about box is showing.
	 */
	private EditorFrame editorFrame;

	/**
	 * Index of the Save item within fileMenu; it stays 0 until makeFileMenu has run, so
	 * updateSaveMenu depends on that call coming first.
	 */
	protected int SAVE_MENU;

	public DormeVelEditorMenu(EditorFrame frame, AuthorEditorPanel panel)
	{
		super(frame, panel);
		editorFrame = frame;
	}

	/**
	 * Special File menu for the stand-alone version of the editor
	 */
	protected void makeFileMenu(Font f)
	{
		fileMenu.setFont(f);

		// Standard file menu items
		MenuShortcut m = new MenuShortcut(KeyEvent.VK_N);
		MenuItem mi = new MenuItem("New", m);
		fileMenu.add(mi);
		fileMenu.addSeparator();
		m = new MenuShortcut(KeyEvent.VK_O);
		mi = new MenuItem("Open MathML...", m);
		fileMenu.add(mi);
		m = new MenuShortcut(KeyEvent.VK_S);
		mi = new MenuItem("Save", m);
		fileMenu.add(mi);
		// Separators count as items, so New (0), separator (1), Open (2) and Save (3) make
		// SAVE_MENU 3.
		SAVE_MENU = fileMenu.getItemCount() - 1;
		fileMenu.addSeparator();

		fileMenu.add(new MenuItem("Save As HTML Applet..."));
		fileMenu.add(new MenuItem("Save As Image..."));
		fileMenu.add(new MenuItem("Save As MathML..."));

		fileMenu.addSeparator();

		m = new MenuShortcut(KeyEvent.VK_Q);
		mi = new MenuItem("Quit", m);
		fileMenu.add(mi);

		// Save starts disabled and is enabled only when updateSaveMenu receives a nonempty
		// filename.
		disableSaveMenu();

		setupSubMenu(fileMenu, f, fileMenu.getItemCount());
	}
	
	/**
	 * Standard editor Edit menu
	 */
	protected void makeEditMenu(Font f)
	{
		editMenu.setFont(f);
		MenuShortcut m = new MenuShortcut(KeyEvent.VK_U);
		MenuItem mi = new MenuItem("Undo", m);
		editMenu.add(mi);
		// Undo is item 0. The separator takes 1, so Cut lands at 2, Copy at 3 and Paste at 4.
		UNDO_MENU = editMenu.getItemCount() - 1;
		editMenu.addSeparator();

		// Edit menu items
		m = new MenuShortcut(KeyEvent.VK_X);
		mi = new MenuItem("Cut", m);
		editMenu.add(mi);
		CUT_MENU = editMenu.getItemCount() - 1;
		m = new MenuShortcut(KeyEvent.VK_C);
		mi = new MenuItem("Copy", m);
		editMenu.add(mi);
		COPY_MENU = editMenu.getItemCount() - 1;
		m = new MenuShortcut(KeyEvent.VK_V);
		mi = new MenuItem("Paste", m);
		editMenu.add(mi);
		PASTE_MENU = editMenu.getItemCount() - 1;
		m = new MenuShortcut(KeyEvent.VK_A);
		mi = new MenuItem("Select All", m);
		editMenu.add(mi);

		// Copy Special menu
		Menu copySpecial = new Menu("Copy Special");
		copySpecial.add(new MenuItem("Copy As HTML Applet Tag..."));
		copySpecial.add(new MenuItem("Copy As HTML Image Tag..."));
		copySpecial.add(new MenuItem("Copy As MathML..."));
		copySpecial.addSeparator();
		copySpecial.add(new MenuItem("Copy MathPlayer Declaration"));
		copySpecial.add(new MenuItem("Copy Math Stylesheet Declaration"));
		copySpecial.add(new MenuItem("Copy Firefox Declaration"));
		setupSubMenu(copySpecial, f, copySpecial.getItemCount());
		editMenu.add(copySpecial);

		editMenu.addSeparator();
		editMenu.add(new MenuItem("Show System Clipboard"));

		// Paste and Select All are left enabled, unlike Undo, Cut and Copy.
		disableUndoMenu();
		disableCutMenu();
		disableCopyMenu();

		setupSubMenu(editMenu, f, editMenu.getItemCount());
	}

	/**
	 * Special Preferences menu for the stand-alone version of the editor
	 */
	protected void makePreferenceMenu(Font f)
	{
		preferencesMenu.setFont(f);

		preferencesMenu.add(new MenuItem("Applet Export..."));
		preferencesMenu.add(new MenuItem("Image Export..."));
		preferencesMenu.add(new MenuItem("MathML Export..."));
		preferencesMenu.addSeparator();
		preferencesMenu.add(new MenuItem("General Editing..."));

		setupSubMenu(preferencesMenu, f, preferencesMenu.getItemCount());
	}

	// Look for menu commands that we handle here and pass on the others
	public void actionPerformed(ActionEvent ev)
	{
		// While the about box is up, commands the superclass would handle are dropped too, because
		// the check comes before the delegation.
		if (!isMenuEnabled())
			return;

		String command = ev.getActionCommand();
		 
		// File menu commands
		if (command.startsWith("Open MathML")) {
			editorPanel.eqOpen();
		}
		else if (command.startsWith("Save As HTML Applet")) {
			// Each export or copy action is reduced to a numeric command ID that the panel
			// dispatches on.
			editorPanel.processCommandID(129);
		}
		else if (command.startsWith("Save As Image")) {
			editorPanel.processCommandID(130);
		}
		else if (command.startsWith("Save As MathML")) {
			editorPanel.processCommandID(131);
		}
		else if (command.startsWith("Save")) {
			editorPanel.eqSave();
		}

		// Edit menu commands
		else if (command.startsWith("Copy As MathML")) {
			editorPanel.processCommandID(126);
		}
		else if (command.startsWith("Copy As HTML Image")) {
			editorPanel.processCommandID(127);
		}
		else if (command.startsWith("Copy As HTML Applet")) {
			editorPanel.processCommandID(125);
		}

		// Show various browser declarations in system clipboard    
		else if (command.startsWith("Copy MathPlayer Declaration")) {
			editorPanel.processCommandID(209);
		}        
		else if (command.startsWith("Copy Math Stylesheet Declaration")) {
			editorPanel.processCommandID(210);
		}  
		else if (command.startsWith("Copy Firefox Declaration")) {
			editorPanel.processCommandID(211);
		} 
		
		else if (command.startsWith("Image Export")) {
			editorPanel.processCommandID(123);
		}
		else if (command.startsWith("MathML Export")) {
			editorPanel.processCommandID(124);
		}
		else if (command.startsWith("Applet Export")) {
			editorPanel.processCommandID(121);
		}
		else {
			// Labels handled nowhere above, such as New, Quit, Undo, Cut, Copy, Paste, Select All
			// and Show System Clipboard, fall through to here.
			super.actionPerformed(ev);
		}
	}

	protected boolean isMenuEnabled()
	{
		if (editorFrame.isAboutBoxShowing())
			return false;

		return true;
	}

	public void updateSaveMenu(String filename)
	{
		// An empty filename gives the label "Save ", which still starts with "Save" and so still
		// dispatches to eqSave.
		fileMenu.getItem(SAVE_MENU).setLabel("Save " + filename);
		// if filename is empty, then document is new and not modified yet
		// so disable the Save menu until it has some content
		if (filename.length() > 0) {
			enableSaveMenu();
		}
		else {
			disableSaveMenu();
		}
	}

	private void disableSaveMenu()
	{
		fileMenu.getItem(SAVE_MENU).setEnabled(false);
	}

    private void enableSaveMenu()
    {
        fileMenu.getItem(SAVE_MENU).setEnabled(true);
    }
        
}
