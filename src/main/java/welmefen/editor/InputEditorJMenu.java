/*
 * Builds and drives the Swing menu bar of the equation editor and attaches it to whichever JFrame
 * or JDialog was passed to the constructor. initMenu must run first. It fills the File, Edit,
 * optional Insert and Help menus, and records each item's position in int fields. The
 * enable/disable helpers and update later use those fields to find items by index. Every item
 * reports to actionPerformed, which matches the item's label and forwards the request to the
 * InputEditorPanel, either through its eq* methods or through a numeric command ID. The panel's
 * configuration decides whether the bar, and the Insert menu, exist at all.
 */
package welmefen.editor;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.InputEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;
import welmefen.util.VersionInfo;

public class InputEditorJMenu implements ActionListener, CommandIDConstants {
    /**
     * Only one of editorFrame and editorDialog is set, depending on the constructor used, and the
     * other stays null. initMenu and the Help dispatch both test which one is present.
     */
    protected JFrame editorFrame;
    protected JDialog editorDialog;
    protected InputEditorPanel editorPanel;

    /**
     * Owned by this object and installed on the window in initMenu, which also adds the top-level
     * menus to it in a fixed order.
     */
    protected JMenuBar menubar = new JMenuBar();
    protected JMenu fileMenu = new JMenu("File"), editMenu = new JMenu("Edit"), insertMenu = new JMenu("Insert"), helpMenu = new JMenu("Help");

    /**
     * Positions of items inside editMenu, assigned in makeEditMenu. Separators take a position
     * too, so with Undo at 0 and a separator at 1, Cut lands at 2, Copy at 3 and Paste at 4.
     */
    protected int UNDO_MENU, CUT_MENU, COPY_MENU, PASTE_MENU;

    /**
     * Positions of the Layouts and Scripts submenus inside insertMenu: 0 and 1, as built by
     * makeInsertMenu.
     */
    protected int LAYOUTS_MENU, SCRIPTS_MENU;
    /**
     * Positions inside the Layouts submenu, set only when the Insert menu is built. The order is
     * Fraction 0, Square Root 1, Radical 2, Text 3, Expression Group 4 and Parenthesized
     * Expression 5.
     */
    protected int MROW_MENU, MFRAC_MENU, MSQRT_MENU, MROOT_MENU;
    /**
     * Positions inside the Scripts submenu run from Subscript at 0 to Under- and Overscript at 8,
     * in the order the items are added.
     */
    protected int MSUB_MENU, MSUP_MENU, MSUBSUP_MENU, MPRESUB_MENU, MPRESUP_MENU, MPRESUBSUP_MENU, MUNDER_MENU, MOVER_MENU, MUNDEROVER_MENU;
    protected int MTEXT_MENU, PAREN_MENU;

    public InputEditorJMenu(JFrame editorFrame, InputEditorPanel editorPanel) {
        this.editorFrame = editorFrame;
        this.editorPanel = editorPanel;
    }

    public InputEditorJMenu(JDialog editorDialog, InputEditorPanel editorPanel) {
        this.editorDialog = editorDialog;
        this.editorPanel = editorPanel;
    }

    /**
     * The action command of these items is their label text, since none is set explicitly; it is
     * matched against prefixes or whole words. Nothing happens unless the configuration allows the
     * menu. Tests run top to bottom and the first match wins, so "Select All" reaches the "Select"
     * branch.
     */
    public void actionPerformed(ActionEvent e) {
        if (!editorPanel.getConfigurationInfo().getMenuAvailable()) {
            return;
        }

        // Highlighting is switched off before every command, including commands that match no
        // branch.
        editorPanel.highlightSyntax(false);

        String action = e.getActionCommand();

        if (action.startsWith("New")) {
            editorPanel.eqNew();
        } else if (action.equals("Quit")) {
            editorPanel.eqQuit();
        } else if (action.startsWith("Undo")) {
            editorPanel.eqUndo();
        } else if (action.startsWith("Cut")) {
            editorPanel.eqCut();
        } else if (action.equals("Copy")) {
            editorPanel.eqCopy();
        } else if (action.startsWith("Paste")) {
            editorPanel.eqPaste();
        } else if (action.startsWith("Select")) {
            // Commands without a dedicated eq* method go through processCommandID with the number
            // shown, and the panel decides what each number does.
            editorPanel.processCommandID(212);
        } else if (action.startsWith("About")) {
            editorPanel.processCommandID(120);
        } else if (action.endsWith("Help")) {
            // Help is opened over whichever of the frame or dialog this menu was built for; if
            // both are null, nothing is shown.
            if (editorFrame != null) {
                showHelp(editorFrame);
            } else if (editorDialog != null) {
                showHelp(editorDialog);
            }
        } else if (editorPanel.getConfigurationInfo().getInsertMenuAvailable()) {
            if (action.startsWith("Expression Group")) {
                editorPanel.processCommandID(10);
            } else if (action.startsWith("Fraction")) {
                editorPanel.processCommandID(7);
            } else if (action.startsWith("Square Root")) {
                editorPanel.processCommandID(8);
            } else if (action.startsWith("Radical")) {
                editorPanel.processCommandID(9);
            } else if (action.startsWith("Subscript")) {
                editorPanel.processCommandID(1);
            } else if (action.startsWith("Superscript")) {
                editorPanel.processCommandID(2);
            } else if (action.startsWith("Sub- and Superscript")) {
                editorPanel.processCommandID(3);
            } else if (action.startsWith("Subprescript")) {
                editorPanel.processCommandID(88);
            } else if (action.startsWith("Superprescript")) {
                editorPanel.processCommandID(87);
            } else if (action.startsWith("Sub- and Superprescript")) {
                editorPanel.processCommandID(89);
            } else if (action.startsWith("Underscript")) {
                editorPanel.processCommandID(4);
            } else if (action.startsWith("Overscript")) {
                editorPanel.processCommandID(5);
            } else if (action.startsWith("Under- and Overscript")) {
                editorPanel.processCommandID(6);
            } else if (action.startsWith("Text")) {
                editorPanel.processCommandID(12);
            } else if (action.startsWith("Parenthesized Expression")) {
                editorPanel.processCommandID(14);
            }
        }
    }

    /**
     * The Edit helpers look items up by stored index, so they are valid only after makeEditMenu
     * has run. If initMenu returned early because the menu is unavailable, editMenu holds no items
     * for these indices.
     */
    public void disablePasteMenu() {
        editMenu.getItem(PASTE_MENU).setEnabled(false);
    }

    public void enablePasteMenu() {
        editMenu.getItem(PASTE_MENU).setEnabled(true);
    }

    public void disableUndoMenu() {
        editMenu.getItem(UNDO_MENU).setEnabled(false);
    }

    public void enableUndoMenu() {
        editMenu.getItem(UNDO_MENU).setEnabled(true);
    }

    public void disableCutMenu() {
        editMenu.getItem(CUT_MENU).setEnabled(false);
    }

    public void enableCutMenu() {
        editMenu.getItem(CUT_MENU).setEnabled(true);
    }

    public void disableCopyMenu() {
        editMenu.getItem(COPY_MENU).setEnabled(false);
    }

    public void enableCopyMenu() {
        editMenu.getItem(COPY_MENU).setEnabled(true);
    }

    /**
     * Only the top-level menus are toggled. Each item keeps its own enabled flag, so
     * enableAllMenus brings back the earlier Undo, Cut, Copy and Paste states unchanged.
     */
    public void disableAllMenus() {
        for (int i = 0; i < menubar.getMenuCount(); i++) {
            menubar.getMenu(i).setEnabled(false);
        }
    }

    public void enableAllMenus() {
        for (int i = 0; i < menubar.getMenuCount(); i++) {
            menubar.getMenu(i).setEnabled(true);
        }
    }

    /**
     * Meant to be called once. Each make* method appends new items to the menus held in fields, so
     * a repeated call would add them again.
     */
    public void initMenu(Font font) {
            // This code assumes that the menubar is *not* being shared.
            if (! editorPanel.getConfigurationInfo().getMenuAvailable()) {
                return;
            }

            if (editorFrame != null) {
                editorFrame.setJMenuBar(menubar);
            } else if (editorDialog != null) {
                editorDialog.setJMenuBar(menubar);
            }

            menubar.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
            menubar.setFont(font);
            menubar.setBorderPainted(false);

            makeFileMenu(font);
            makeEditMenu(font);

            // Help is built here but added after the optional Insert menu, so it stays the last
            // menu in the bar.
            makeHelpMenu(font);

            menubar.add(fileMenu);
            menubar.add(editMenu);

            // The Insert menu is both built and added only under this flag. update and
            // actionPerformed check the same flag before touching it.
            if (editorPanel.getConfigurationInfo().getInsertMenuAvailable()) {
                makeInsertMenu(font);
                menubar.add(insertMenu);
            }

            menubar.add(helpMenu);
    }

    protected void makeFileMenu(Font font) {
        setupTopMenu(fileMenu, font);

        JMenuItem item = new JMenuItem("New");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        fileMenu.add(item);

        fileMenu.addSeparator();

        item = new JMenuItem("Quit");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        fileMenu.add(item);

        // Passing the full item count styles every entry and registers this object as its
        // listener. The separator at index 1 is skipped inside setupSubMenu.
        setupSubMenu(fileMenu, font, fileMenu.getItemCount());
    }

    protected void makeEditMenu(Font font) {

        setupTopMenu(editMenu, font);

        JMenuItem undo = new JMenuItem("Undo");
        undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
        editMenu.add(undo);
        // The index is taken as count minus one right after the add, so it is the position of the
        // item just appended.
        UNDO_MENU = editMenu.getItemCount() - 1;

        editMenu.addSeparator();

        JMenuItem cut = new JMenuItem("Cut");
        cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        editMenu.add(cut);
        CUT_MENU = editMenu.getItemCount() - 1;

        JMenuItem copy = new JMenuItem("Copy");
        copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        editMenu.add(copy);
        COPY_MENU = editMenu.getItemCount() - 1;

        JMenuItem paste = new JMenuItem("Paste");
        paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        editMenu.add(paste);
        PASTE_MENU = editMenu.getItemCount() - 1;

        JMenuItem selectAll = new JMenuItem("Select All");
        selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
        editMenu.add(selectAll);

        // These calls read UNDO_MENU, CUT_MENU and COPY_MENU, so they must come after those fields
        // are set. Paste is left enabled, and Select All has no index field.
        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();

        setupSubMenu(editMenu, font, editMenu.getItemCount());
    }

    protected void makeInsertMenu(Font font) {
        setupTopMenu(insertMenu, font);

        JMenu menu = new JMenu("Layouts");
        JMenuItem item = new JMenuItem("Fraction");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        menu.add(item);
        MFRAC_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Square Root");
        // Modifier masks are summed: CTRL_MASK 2 plus SHIFT_MASK 1 gives 3, meaning Ctrl+Shift+Q.
        // This stays distinct from the plain Ctrl+Q used by Quit.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
        menu.add(item);
        MSQRT_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Radical");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
        menu.add(item);
        MROOT_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Text");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        menu.add(item);
        MTEXT_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Expression Group");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        menu.add(item);
        MROW_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Parenthesized Expression");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
        menu.add(item);
        PAREN_MENU = menu.getItemCount() - 1;

        // The submenu's items are styled and registered before the submenu itself is added to
        // Insert.
        setupSubMenu(menu, font, menu.getItemCount());

        insertMenu.add(menu);
        // Layouts becomes item 0 of insertMenu, and Scripts, added next, becomes item 1.
        LAYOUTS_MENU = insertMenu.getItemCount() - 1;

        menu = new JMenu("Scripts");
        item = new JMenuItem("Subscript");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
        menu.add(item);
        MSUB_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Superscript");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        menu.add(item);
        MSUP_MENU = menu.getItemCount() - 1;

        // This item and the remaining script items get no accelerator and are reachable only
        // through the menu.
        item = new JMenuItem("Sub- and Superscript");
        menu.add(item);
        MSUBSUP_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Subprescript");
        menu.add(item);
        MPRESUB_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Superprescript");
        menu.add(item);
        MPRESUP_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Sub- and Superprescript");
        menu.add(item);
        MPRESUBSUP_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Underscript");
        menu.add(item);
        MUNDER_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Overscript");
        menu.add(item);
        MOVER_MENU = menu.getItemCount() - 1;

        item = new JMenuItem("Under- and Overscript");
        menu.add(item);
        MUNDEROVER_MENU = menu.getItemCount() - 1;

        setupSubMenu(menu, font, menu.getItemCount());

        insertMenu.add(menu);
        SCRIPTS_MENU = insertMenu.getItemCount() - 1;

        // This pass also registers this object on the two submenu entries themselves.
        setupSubMenu(insertMenu, font, insertMenu.getItemCount());
    }

    protected void makeHelpMenu(Font font) {
        setupTopMenu(helpMenu, font);

        // The labels include the product name. actionPerformed matches them only by their "About"
        // prefix and "Help" suffix, so the name can vary without breaking dispatch.
        JMenuItem help = new JMenuItem(VersionInfo.getProduct() + " Editor Help");
        helpMenu.add(help);

        helpMenu.addSeparator();

        JMenuItem about = new JMenuItem("About " + VersionInfo.getProduct() + " Editor");
        helpMenu.add(about);

        setupSubMenu(helpMenu, font, helpMenu.getItemCount());
    }

    // Styles the first numItems entries of the menu and registers this as their listener.
    protected void setupSubMenu(JMenu menu, Font font, int numItems) {
        // Clamps numItems to the actual count, so a larger value from a caller cannot index past
        // the end.
        if (numItems > menu.getItemCount()) {
            numItems = menu.getItemCount();
        }

        for (int i = 0; i < numItems; i++) {
            JMenuItem item = menu.getItem(i);
            // JMenu.getItem returns null for a separator, so separators are skipped rather than
            // styled.
            if (item != null) {
                item.setFont(font);
                item.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
                item.addActionListener(this);
            }
        }
    }

    protected void setupTopMenu(JMenu menu, Font font) {
        menu.setFont(font);
        menu.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
        // The popup is a separate component from the menu header, so its background is set on its
        // own.
        menu.getPopupMenu().setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
    }


    /**
     * tagName and parentTagName are compared with fully qualified class names. Cut and Copy follow
     * the document's haveSelection flag. For inserts, a container parent first disables every
     * layout and script item, then a container current element enables them again. So a parent of
     * welmefen.schema.MRow with a current welmefen.schema.MTd ends enabled. If neither name
     * matches, the items keep whatever state the previous call left.
     */
    public void update(String tagName, String parentTagName) {
            if (! editorPanel.getMathMLDocument().haveSelection) {
                disableCutMenu();
                disableCopyMenu();
            } else {
                enableCutMenu();
                enableCopyMenu();
            }

            // Without the Insert menu, insertMenu has no submenus and the stored indices were
            // never set, so the method returns before looking them up.
            if (! editorPanel.getConfigurationInfo().getInsertMenuAvailable()) {
                return;
            }

// Disable the layout and script items when the parent is a container element
            if (parentTagName.equals("welmefen.schema.MRow") ||
                parentTagName.equals("welmefen.schema.MStyle") ||
                parentTagName.equals("welmefen.schema.Box") ||
                parentTagName.equals("welmefen.schema.MTd")) {
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).setEnabled(false);

                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUB_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUP_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUBSUP_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).setEnabled(false);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).setEnabled(false);
            }

// Enable them again when the current element is a container element
            if (tagName.equals("welmefen.schema.MRow") ||
                tagName.equals("welmefen.schema.MStyle") ||
                tagName.equals("welmefen.schema.Box") ||
                tagName.equals("welmefen.schema.MTd")) {
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).setEnabled(true);

                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUB_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUP_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUBSUP_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).setEnabled(true);
                ((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).setEnabled(true);

                ((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).setEnabled(true);
            }
    }

    /**
     * Help type 0 opens the JavaHelp viewer at a fixed ID over the given window. Type 1 opens a
     * HelpFrame with "EditorMain", and any other value opens a HelpFrame with an empty string.
     */
    private void showHelp(Window window) {
        if (HelpInfo.getHelpType() == 0) {
            try {
                HelpInfo.getJavaHelpObject().showID("O606", "javax.help.MainWindow", "Main_Window", window);
            }
            catch (Exception exception) {
                System.err.println("Problem opening help: " + exception);
            }
        }
        else if (HelpInfo.getHelpType() == 1) {
            new HelpFrame(editorPanel, "EditorMain");
        }
        else {
            new HelpFrame(editorPanel, "");
        }
    }
}
