/*
 * Builds the AWT menu bar of an author editor (File, Edit, Insert, Properties, an optional
 * Preferences, and Help), registers this object as the listener of its items, and turns each
 * chosen item into a call on the shared AuthorEditorPanel. A constructor stores the owning Frame
 * or Dialog and the panel. initMenu must then run once before any other method, because it creates
 * the items and records their positions in the index fields. The enable, disable and update
 * methods look items up by those positions to grey them out as the selection changes.
 * actionPerformed dispatches on each item's action command string, so the labels and the dispatch
 * tests must stay in step.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import welmefen.app.AuthorConfigurationInfo;
import welmefen.app.AuthorEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.MAction;
import welmefen.schema.MO;
import welmefen.schema.MSpace;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;
import welmefen.util.VersionInfo;

/**
 * Class to implement the menu or menubar for the author editor.  Menu(s) contain
 * <code>MenuItem</code>s for different operations.
 *
 * @see java.awt.MenuBar
 * @see java.awt.Menu
 * @see java.awt.MenuItem
 *
 */
public class AuthorEditorMenu implements ActionListener, CommandIDConstants, EditorMenuInterface {
    // frames for "normal" mode
    protected Frame editorFrame;
    /**
     * Only the field for the constructor that ran is set and the other stays null; the Help
     * command opens help against whichever one is set.
     */
    protected Dialog editorDialog;
    protected AuthorEditorPanel editorPanel;

    // index for the submenus
    protected int UNDO_MENU;
    /**
     * Each ..._MENU index, UNDO_MENU included, is a position inside the menu that directly holds
     * the item, not in the bar. It is taken as getItemCount()-1 right after the add, so separators
     * count: the Edit menu gives Undo 0, separator 1, Cut 2, Copy 3, Paste 4. Adding an item
     * earlier in a menu shifts every later index.
     */
    protected int CUT_MENU;
    protected int COPY_MENU;
    protected int PASTE_MENU;
    protected int LAYOUTS_MENU;
    protected int SPACE_LIKE_MENU;
    protected int SCRIPTS_MENU;
    protected int MROW_MENU;
    protected int MFRAC_MENU;
    protected int MSQRT_MENU;
    protected int MROOT_MENU;
    protected int MSUB_MENU;
    protected int MSUP_MENU;
    protected int MSUBSUP_MENU;
    protected int MMULTI_MENU;
    protected int MUNDER_MENU;
    protected int MOVER_MENU;
    protected int MUNDEROVER_MENU;
    protected int MTABLE_MENU;
    protected int SYMBOL_MENU;
    protected int MSTYLE_MENU;
    protected int MTEXT_MENU;
    protected int MPHANTOM_MENU;
    protected int MSPACE_MENU;
    protected int PAREN_MENU;
    protected int SUM_MENU;
    protected int PRODUCT_MENU;
    protected int INTEGRAL_MENU;
    protected int DEF_INTEGRAL_MENU;
    protected int ACTION_MENU;
    protected int FONT_PROP_MENU;
    protected int OP_PROP_MENU;
    protected int LAYOUT_PROP_MENU;
    protected int TABLE_PROP_MENU;
    protected int MSPACE_PROP_MENU;
    protected int ACTION_PROP_MENU;
    protected int COMMON_ATTR_MENU;

    // handle regular menu
    protected MenuBar menubar = new MenuBar();

    // list of first-level menus
    protected Menu fileMenu = new Menu("File");
    protected Menu editMenu = new Menu("Edit");
    protected Menu insertMenu = new Menu("Insert");
    protected Menu propertiesMenu = new Menu("Properties");
    protected Menu preferencesMenu = new Menu("Preferences");
    protected Menu helpMenu = new Menu("Help");

    /**
     * Names and configuration labels for predefined toolbars.
     */
    protected String[] PREDEFINED_TOOLBAR_NAMES;
    /**
     * Parallel arrays filled by initPredefinedToolbar: entry i of the names matches entry i of the
     * labels, and both stay null until that method runs.
     */
    protected String[] PREDEFINED_TOOLBAR_LABELS;

    /**
     * Kept by initMenu so that code running after the menus are built can reuse the same font.
     */
    protected Font menuFont;

    /**
     * Read from the panel at construction and may be null; makePreferenceMenu treats null as
     * permission to show the general item.
     */
    private AuthorConfigurationInfo configInfo;

    /**
     * Creates an <code>AuthorEditorMenu</code> object which attaches the
     * menubar to an EditorFrame object.
     */
    public AuthorEditorMenu(Frame editorFrame, AuthorEditorPanel editorPanel) {
        // Frame mode: initMenu later installs the bar on this frame. The panel must not be null,
        // because its configuration is read right away.
        this.editorFrame = editorFrame;
        this.editorPanel = editorPanel;
        configInfo = this.editorPanel.getAuthorConfigInfo();
    }

    /**
     * Creates an <code>AuthorEditorMenu</code> object which attaches the
     * menubar to an EditorDialog object.
     */
    public AuthorEditorMenu(Dialog editorDialog, AuthorEditorPanel editorPanel) {
        // Dialog mode: initMenu installs the bar only when a frame is set, so here the bar stays
        // reachable only through the fields and getPropertiesMenu.
        this.editorDialog = editorDialog;
        this.editorPanel = editorPanel;
      configInfo = this.editorPanel.getAuthorConfigInfo();
    }

    /**
     * Fills each top-level menu, wiring its listeners, before adding it to the bar in display
     * order. Call it only once: the Menu fields are shared, so a second call would append every
     * item and listener again.
     */
    public void initMenu(Font menuFont) {
        if (editorFrame != null)
            editorFrame.setMenuBar(menubar);

        // keep the font it uses, we may need it later when we display the dialogs
        menubar.setFont(menuFont);
        this.menuFont = menuFont;

        makeFileMenu(menuFont);
        menubar.add(fileMenu);

        makeEditMenu(menuFont);
        menubar.add(editMenu);

        makeInsertMenu(menuFont);
        menubar.add(insertMenu);

        makePropertyMenu(menuFont);
        menubar.add(propertiesMenu);

        makePreferenceMenu(menuFont);
        // Preferences is left off the bar when the configuration hides its only item, so an empty
        // menu is never shown.
        if (preferencesMenu.getItemCount() > 0) {
            menubar.add(preferencesMenu);
        }

        makeHelpMenu(menuFont);
        menubar.add(helpMenu);

        // Help was already added above; this call only marks it as the bar's designated help menu.
        menubar.setHelpMenu(helpMenu);
    }

    /**
     * Initializes the File menu.
     * New, Quit
     */
    protected void makeFileMenu(Font font) {

        fileMenu.setFont(font);

        // Plain shortcuts use the platform's menu modifier key; Quit's plain Q stays distinct from
        // the Shift+Q used by Square Root.
        MenuShortcut mainWinKey = new MenuShortcut(KeyEvent.VK_N);
        MenuItem mainWinItem = new MenuItem("New", mainWinKey);
        fileMenu.add(mainWinItem);

        fileMenu.addSeparator();

        MenuShortcut quitKey = new MenuShortcut(KeyEvent.VK_Q);
        MenuItem quitItem = new MenuItem("Quit", quitKey);
        fileMenu.add(quitItem);

        // Passing the full item count wires every entry, the separator included, to this listener.
        setupSubMenu(fileMenu, font, fileMenu.getItemCount());
    }

    /**
     * Initializes the Edit menu.
     * Undo, clip operations, select all, clipboard display
     *
     */
    protected void makeEditMenu(Font font) {
        editMenu.setFont(font);

        MenuShortcut undo = new MenuShortcut(KeyEvent.VK_U);
        MenuItem undoItem = new MenuItem("Undo", undo);
        editMenu.add(undoItem);
        // The index is read right after the add, so it points at Undo (0) before the separator is
        // appended.
        UNDO_MENU = editMenu.getItemCount()-1;

        editMenu.addSeparator();

        MenuShortcut cut = new MenuShortcut(KeyEvent.VK_X);
        MenuItem cutItem = new MenuItem("Cut", cut);
        editMenu.add(cutItem);
        CUT_MENU = editMenu.getItemCount()-1;

        MenuShortcut copy = new MenuShortcut(KeyEvent.VK_C);
        MenuItem copyItem = new MenuItem("Copy", copy);
        editMenu.add(copyItem);
        COPY_MENU = editMenu.getItemCount()-1;

        MenuShortcut paste = new MenuShortcut(KeyEvent.VK_V);
        MenuItem pasteItem = new MenuItem("Paste", paste);
        editMenu.add(pasteItem);
        PASTE_MENU = editMenu.getItemCount()-1;

        MenuShortcut selectAll = new MenuShortcut(KeyEvent.VK_A);
        MenuItem selectAllItem = new MenuItem("Select All", selectAll);
        editMenu.add(selectAllItem);

        editMenu.addSeparator();

        MenuItem clipboard = new MenuItem("Show System Clipboard");
        editMenu.add(clipboard);

        // at first, disable undo, cut, copy menus
        disableUndoMenu();
        // These disable calls rely on the indexes recorded just above, so they must follow the
        // adds.
        disableCutMenu();
        disableCopyMenu();

        setupSubMenu(editMenu, font, editMenu.getItemCount());
    }

    /**
     * Initializes the Insert menu.
     * Insert elements, layouts, expressions
     * layouts:  MFRAC, MSQRT, MROOT, MSTYLE, MTEXT, MROW, PAREN
     */
    protected void makeInsertMenu(Font font) {
        insertMenu.setFont(font);

        Menu layout = new Menu("Layouts");

        // Indexes in this block are positions within the Layouts submenu: Fraction 0 through
        // Parenthesized Expression 6.
        MenuShortcut mfrac = new MenuShortcut(KeyEvent.VK_F);
        MenuItem mfracItem = new MenuItem("Fraction", mfrac);
        layout.add(mfracItem);
        MFRAC_MENU = layout.getItemCount()-1;

        // The second argument true makes the shortcut require Shift, so Shift+Q, Shift+R and
        // Shift+P do not clash with plain Q (Quit), R (Expression Group) and P (Superscript).
        MenuShortcut msqrt = new MenuShortcut(KeyEvent.VK_Q, true);
        MenuItem msqrtItem = new MenuItem("Square Root", msqrt);
        layout.add(msqrtItem);
        MSQRT_MENU = layout.getItemCount()-1;

        MenuShortcut mroot = new MenuShortcut(KeyEvent.VK_R, true);
        MenuItem mrootItem = new MenuItem("Radical", mroot);
        layout.add(mrootItem);
        MROOT_MENU = layout.getItemCount()-1;

        MenuShortcut style = new MenuShortcut(KeyEvent.VK_Y);
        MenuItem styleItem = new MenuItem("Style Change", style);
        layout.add(styleItem);
        MSTYLE_MENU = layout.getItemCount()-1;

        MenuShortcut text = new MenuShortcut(KeyEvent.VK_T);
        MenuItem textItem  = new MenuItem("Text", text);
        layout.add(textItem);
        MTEXT_MENU = layout.getItemCount()-1;

        MenuShortcut mrow = new MenuShortcut(KeyEvent.VK_R);
        MenuItem mrowItem = new MenuItem("Expression Group", mrow);
        layout.add(mrowItem);
        MROW_MENU = layout.getItemCount()-1;

        MenuShortcut paren = new MenuShortcut(KeyEvent.VK_P, true);
        MenuItem parenItem = new MenuItem("Parenthesized Expression ", paren);
        // The label ends with a space; the action command drops it, and actionPerformed matches
        // that string.
        parenItem.setActionCommand("Parenthesized Expression");
        layout.add(parenItem);
        PAREN_MENU = layout.getItemCount()-1;

        // The submenu's items are wired before it is nested; the later setupSubMenu on insertMenu
        // also registers on the Layouts Menu object itself, since a Menu is a MenuItem.
        setupSubMenu(layout, font, layout.getItemCount());

        insertMenu.add(layout);
        // This is the submenu's position in Insert (0); update casts the entry at this index back
        // to Menu to reach MROW_MENU and its siblings.
        LAYOUTS_MENU = insertMenu.getItemCount()-1;

        Menu mspace = new Menu("Space-like");

        // actionPerformed matches this item with startsWith("MSpace"), which it tests only after
        // "MSpace Properties", so the two items stay apart.
        MenuItem mspaceItem = new MenuItem("MSpace...");
        mspace.add(mspaceItem);
        MSPACE_MENU = mspace.getItemCount()-1;

        MenuItem mphantomItem = new MenuItem("MPhantom");
        mspace.add(mphantomItem);
        MPHANTOM_MENU = mspace.getItemCount()-1;

        setupSubMenu(mspace, font, mspace.getItemCount());
        insertMenu.add(mspace);
        SPACE_LIKE_MENU = insertMenu.getItemCount()-1;

        Menu scripts = new Menu("Scripts");

        MenuShortcut msub = new MenuShortcut(KeyEvent.VK_B);
        MenuItem subItem = new MenuItem("Subscript", msub);
        scripts.add(subItem);
        MSUB_MENU = scripts.getItemCount()-1;

        MenuShortcut msup = new MenuShortcut(KeyEvent.VK_P);
        MenuItem supItem = new MenuItem("Superscript", msup);
        scripts.add(supItem);
        MSUP_MENU = scripts.getItemCount()-1;

        // The label starts with "Sub-", not "Subscript", so it reaches its own branch in
        // actionPerformed.
        MenuItem subsupItem = new MenuItem("Sub- and Superscript");
        scripts.add(subsupItem);
        MSUBSUP_MENU = scripts.getItemCount()-1;

        MenuItem multiscriptsItem = new MenuItem("Multiscripts...");
        scripts.add(multiscriptsItem);
        MMULTI_MENU = scripts.getItemCount()-1;

        MenuItem underItem = new MenuItem("Underscript");
        scripts.add(underItem);
        MUNDER_MENU = scripts.getItemCount()-1;

        MenuItem overItem = new MenuItem("Overscript");
        scripts.add(overItem);
        MOVER_MENU = scripts.getItemCount()-1;

        MenuItem underoverItem = new MenuItem("Under- and Overscript");
        scripts.add(underoverItem);
        MUNDEROVER_MENU = scripts.getItemCount()-1;

        setupSubMenu(scripts, font, scripts.getItemCount());
        insertMenu.add(scripts);
        SCRIPTS_MENU = insertMenu.getItemCount()-1;

        MenuItem symbolItem = new MenuItem("Symbol...");
        insertMenu.add(symbolItem);
        SYMBOL_MENU = insertMenu.getItemCount()-1;

        // Matched by startsWith("Table"), which actionPerformed tests after "Table Properties".
        MenuItem tableItem = new MenuItem("Table...");
        insertMenu.add(tableItem);
        MTABLE_MENU = insertMenu.getItemCount()-1;

        insertMenu.addSeparator();

        Menu action = new Menu("Actions");

        ACTION_MENU = insertMenu.getItemCount()-1;

        // The action items get no index fields, so update and updateProperties never change their
        // state.
        MenuItem toggleItem = new MenuItem("Toggle...");
        action.add(toggleItem);

        MenuItem statuslineItem = new MenuItem("Statusline...");
        action.add(statuslineItem);

        MenuItem highlightItem = new MenuItem("Highlight...");
        action.add(highlightItem);

        MenuItem linkItem = new MenuItem("Link...");
        action.add(linkItem);

        action.addSeparator();

        MenuItem mouseItem = new MenuItem("Mouseover...");
        action.add(mouseItem);

        MenuItem nestedActionItem = new MenuItem("Nested Actions...");
        action.add(nestedActionItem);

        setupSubMenu(action, font, action.getItemCount());
        insertMenu.add(action);

        // Wires the Insert entries, the submenus and the Symbol and Table items; the items inside
        // the submenus were already wired above.
        setupSubMenu(insertMenu, font, insertMenu.getItemCount());
    }

    /**
     * Initializes the Property dialog menu
     * MathML attributes
     *
     */
    protected void makePropertyMenu(Font font) {
        propertiesMenu.setFont(font);

        // The order here sets the indexes: Font 0, Operator 1, Layout 2, Table 3, MSpace 4, Action
        // 5, Common 6. updateProperties addresses MSpace by the literal 4.
        MenuItem fontItem = new MenuItem("Font Properties...");
        propertiesMenu.add(fontItem);
        FONT_PROP_MENU = propertiesMenu.getItemCount()-1;

        MenuItem opItem = new MenuItem("Operator Properties...");
        propertiesMenu.add(opItem);
        OP_PROP_MENU = propertiesMenu.getItemCount()-1;

        MenuItem layoutItem = new MenuItem("Layout Properties...");
        propertiesMenu.add(layoutItem);
        LAYOUT_PROP_MENU = propertiesMenu.getItemCount()-1;

        MenuItem tableItem = new MenuItem("Table Properties...");
        propertiesMenu.add(tableItem);
        TABLE_PROP_MENU = propertiesMenu.getItemCount()-1;

        MenuItem mspaceItem = new MenuItem("MSpace Properties...");
        propertiesMenu.add(mspaceItem);
        MSPACE_PROP_MENU = propertiesMenu.getItemCount()-1;

        MenuItem actionItem = new MenuItem("Action Properties...");
        propertiesMenu.add(actionItem);
        ACTION_PROP_MENU = propertiesMenu.getItemCount()-1;

        MenuItem commonItem = new MenuItem("Common Attributes...");
        propertiesMenu.add(commonItem);
        COMMON_ATTR_MENU = propertiesMenu.getItemCount()-1;

        setupSubMenu(propertiesMenu, font, propertiesMenu.getItemCount());
    }


    /**
     * Initializes the Preference menu
     * General Editing
     *
     */
    protected void makePreferenceMenu(Font font) {
        preferencesMenu.setFont(font);

        // the configuration decides whether the general item is shown
        if ((configInfo == null) || (configInfo.includeGeneralPref()))  {
            MenuItem generalItem = new MenuItem("General Editing...");
            preferencesMenu.add(generalItem);
        }
        setupSubMenu(preferencesMenu, font, preferencesMenu.getItemCount());
    }

    /**
     * Initializes the Help menu.
     * Help, About
     */
    protected void makeHelpMenu(Font font) {
        helpMenu.setFont(font);

        // The label begins with the product name and ends with " Editor Help", so actionPerformed
        // matches it with endsWith("Help").
        MenuItem helpItem = new MenuItem(VersionInfo.getProduct() + " Editor Help");
        helpMenu.add(helpItem);
        helpMenu.addSeparator();
        // The About label starts with "About", and actionPerformed tests that before the Help
        // branch.
        MenuItem aboutItem = new MenuItem("About " + VersionInfo.getProduct() + " Editor");
        helpMenu.add(aboutItem);

        setupSubMenu(helpMenu, font, helpMenu.getItemCount());
    }

    /**
     * Each enable and disable helper looks its item up by the index recorded in makeEditMenu, so
     * initMenu must have run first.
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

    // disable all first level menus
    public void disableAllMenus() {
        // Only the top-level menus change. The items keep their own enabled flags, so
        // enableAllMenus brings back the earlier item states.
        for (int i=0; i<menubar.getMenuCount(); i++) {
            menubar.getMenu(i).setEnabled(false);
        }
    }

    // enable all first level menus
    public void enableAllMenus() {
        for (int i=0; i<menubar.getMenuCount(); i++) {
            menubar.getMenu(i).setEnabled(true);
        }
    }

    public void disableProperties() {
        // Greys every Properties item; updateProperties later turns each one back on to match the
        // selection.
        for (int i=0; i<propertiesMenu.getItemCount(); i++) {
            propertiesMenu.getItem(i).setEnabled(false);
        }
    }

    /**
     * Each branch sets its item explicitly on or off, so the result does not depend on the earlier
     * state. attributes must not be null. A null top disables Common Attributes; since instanceof
     * is false on null, Operator and MSpace go off too, and Action unless actionContainer is set.
     */
    public void updateProperties(SelectionAttributes attributes) {
        if (attributes.top != null) {
            propertiesMenu.getItem(COMMON_ATTR_MENU).setEnabled(true);
        } else {
            propertiesMenu.getItem(COMMON_ATTR_MENU).setEnabled(false);
        }

        // Font Properties needs text or an operator somewhere in the selection.
        if (!attributes.hasText && !attributes.hasOp)
            propertiesMenu.getItem(FONT_PROP_MENU).setEnabled(false);
        else
            propertiesMenu.getItem(FONT_PROP_MENU).setEnabled(true);

        // Operator Properties needs exactly one selected top, and it must be an MO.
        if (attributes.top instanceof MO && attributes.hasSingleTop())
            propertiesMenu.getItem(OP_PROP_MENU).setEnabled(true);
        else
            propertiesMenu.getItem(OP_PROP_MENU).setEnabled(false);

        // Layout Properties is on when the selection holds a row, a fraction, an underscript or an
        // overscript.
        if (!attributes.hasRow && !attributes.hasFrac && !attributes.hasUnder
                && !attributes.hasOver)
            propertiesMenu.getItem(LAYOUT_PROP_MENU).setEnabled(false);
        else
            propertiesMenu.getItem(LAYOUT_PROP_MENU).setEnabled(true);

        // set Table Properties .. to be enabled if a table row is selected
        // also
        if (!attributes.hasMatrix && !attributes.hasMTr)
            propertiesMenu.getItem(TABLE_PROP_MENU).setEnabled(false);
        else
            propertiesMenu.getItem(TABLE_PROP_MENU).setEnabled(true);

        // the MSpace only has width but no position field
        if (attributes.top instanceof MSpace) {
            // Index 4 is the MSpace Properties item in the order makePropertyMenu adds items.
            propertiesMenu.getItem(4).setEnabled(true);
        } else {
            propertiesMenu.getItem(4).setEnabled(false);
        }

        // On for a selected MAction, or when the selection sits inside an action container.
        if ((attributes.top instanceof MAction) || (attributes.actionContainer != null)) {
          propertiesMenu.getItem(ACTION_PROP_MENU).setEnabled(true);
        } else {
          propertiesMenu.getItem(ACTION_PROP_MENU).setEnabled(false);
        }
    }

    /**
     * Compares fully qualified class names against four container classes. The first block
     * disables the insert items when the parent is one of them; the second enables them when the
     * class itself is one. Enabling runs second, so for className MRow and parentClassName MStyle
     * the items end enabled. When neither name matches, every item keeps its state. A null
     * argument throws from equals.
     */
    public void update(String className, String parentClassName) {
        if (parentClassName.equals("welmefen.schema.MRow") ||
                parentClassName.equals("welmefen.schema.MStyle") ||
                parentClassName.equals("welmefen.schema.Box") ||
                parentClassName.equals("welmefen.schema.MTd")) {
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MSTYLE_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(SUM_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(PRODUCT_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(INTEGRAL_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(DEF_INTEGRAL_MENU).setEnabled(false);

            ((Menu)insertMenu.getItem(SPACE_LIKE_MENU)).getItem(MSPACE_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(SPACE_LIKE_MENU)).getItem(MPHANTOM_MENU).setEnabled(false);

            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MMULTI_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).setEnabled(false);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).setEnabled(false);

            // MTABLE_MENU is a position in the Insert menu itself, so it needs no submenu cast.
            insertMenu.getItem(MTABLE_MENU).setEnabled(false);
        }
        if (className.equals("welmefen.schema.MRow") ||
                className.equals("welmefen.schema.MStyle") ||
                className.equals("welmefen.schema.Box") ||
                className.equals("welmefen.schema.MTd")) {
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MSTYLE_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(SUM_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(PRODUCT_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(INTEGRAL_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(DEF_INTEGRAL_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SPACE_LIKE_MENU)).getItem(MSPACE_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SPACE_LIKE_MENU)).getItem(MPHANTOM_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MMULTI_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).setEnabled(true);
            ((Menu)insertMenu.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).setEnabled(true);
            insertMenu.getItem(MTABLE_MENU).setEnabled(true);
        }
    }

    /**
     * Returns at once when isMenuEnabled is false; otherwise syntax highlighting is switched off
     * first, even for commands that match no branch. The tests run in order and the first match
     * wins, so longer labels must come before shorter prefixes they share: "MSpace Properties"
     * before "MSpace", "Table Properties" before "Table".
     */
    public void actionPerformed(ActionEvent e) {
        if (!isMenuEnabled())
            return;

        editorPanel.highlightSyntax(false);

        // The command is the item label unless setActionCommand replaced it, as for the
        // parenthesized expression.
        String command = e.getActionCommand();

        if (command.startsWith("New")) {
            editorPanel.eqNew();
        } else if (command.equals("Quit")){
            editorPanel.eqQuit();
        } else if (command.startsWith("Undo")){
            editorPanel.eqUndo();
        } else if (command.startsWith("Cut")){
            editorPanel.eqCut();
        } else if (command.equals("Copy")){
            editorPanel.eqCopy();
        } else if (command.startsWith("Paste")){
            editorPanel.eqPaste();
        } else if (command.startsWith("Select")) {
            editorPanel.processCommandID(212);
        } else if (command.startsWith("Font Properties")) {
            editorPanel.processCommandID(132);
        } else if (command.startsWith("Operator Properties")) {
            editorPanel.processCommandID(133);
        } else if (command.startsWith("Table Properties")) {
            editorPanel.processCommandID(134);
        } else if (command.startsWith("Layout Properties")) {
            editorPanel.processCommandID(135);
        } else if (command.startsWith("MSpace Properties")) {
            editorPanel.processCommandID(141);
        } else if (command.startsWith("Common Attributes")) {
            editorPanel.processCommandID(142);
        } else if (command.startsWith("Action Properties")) {
            editorPanel.processCommandID(136);
        } else if (command.startsWith("Show System Clipboard")) {
            editorPanel.processCommandID(128);
        } else if (command.startsWith("General")) {                // popup the general editing dialog
            editorPanel.processCommandID(137);
        }else if (command.startsWith("About")) {
            editorPanel.processCommandID(120);
        } else if (command.endsWith("Help")) {
          // Only one window field is set, so the frame test decides which owner the help is shown
          // against.
          if (editorFrame != null) {
              showHelp(editorFrame);
          } else if (editorDialog != null) {
              showHelp(editorDialog);
          }
        } else if (command.startsWith("Expression Group")) {
            editorPanel.processCommandID(10);
        } else if (command.startsWith("MPhantom")) {
            editorPanel.processCommandID(216);
        } else if (command.startsWith("MSpace")) {
            editorPanel.processCommandID(217);
        } else if (command.startsWith("Fraction")) {
            editorPanel.processCommandID(7);
        } else if (command.startsWith("Square Root")) {
            editorPanel.processCommandID(8);
        } else if (command.startsWith("Radical")) {
            editorPanel.processCommandID(9);
        } else if (command.startsWith("Subscript")) {
            editorPanel.processCommandID(1);
        } else if (command.startsWith("Superscript")) {
            editorPanel.processCommandID(2);
        } else if (command.startsWith("Sub- and Superscript")) {
            editorPanel.processCommandID(3);
        } else if (command.startsWith("Multiscripts")) {
            editorPanel.processCommandID(140);
        } else if (command.startsWith("Underscript")) {
            editorPanel.processCommandID(4);
        } else if (command.startsWith("Overscript")) {
            editorPanel.processCommandID(5);
        } else if (command.startsWith("Under- and Overscript")) {
            editorPanel.processCommandID(6);
        } else if (command.startsWith("Table")) {
            editorPanel.processCommandID(47);
        } else if (command.startsWith("Symbol")) {
            editorPanel.processCommandID(138);
        } else if (command.startsWith("Style Change")) {
            editorPanel.processCommandID(11);
        } else if (command.startsWith("Text")) {
            editorPanel.processCommandID(12);
        } else if (command.startsWith("Parenthesized Expression")) {
            editorPanel.processCommandID(14);
        } else if (command.startsWith("Toggle")) {
            editorPanel.processCommandID(202);
        } else if (command.startsWith("Statusline")) {
            editorPanel.processCommandID(213);
        } else if (command.startsWith("Highlight")) {
            editorPanel.processCommandID(214);
        } else if (command.startsWith("Link")) {
            editorPanel.processCommandID(203);
        } else if (command.startsWith("Mouseover")) {
            editorPanel.processCommandID(204);
        } else if (command.startsWith("Nested")) {
            editorPanel.processCommandID(215);
        }
    }

    /**
     * Returns the live Menu held by the bar, so a caller's changes show up in the menu bar
     * directly.
     */
    public Menu getPropertiesMenu() {
        return propertiesMenu;
    }

    /**
     * Sets the font and adds this listener to the first menuSize entries; menuSize is clamped to
     * the item count, so a larger value cannot index past the end. Each call adds the listener
     * again, so calling it twice on one menu would fire actionPerformed twice per click.
     */
    protected void setupSubMenu(Menu thisMenu, Font font, int menuSize) {
        if (menuSize > thisMenu.getItemCount())
            menuSize = thisMenu.getItemCount();

        for (int i=0; i<menuSize; i++) {
            MenuItem mi = thisMenu.getItem(i);

            // Entries that come back null are skipped.
            if (mi != null) {
                mi.setFont(font);
                mi.addActionListener(this);
            }
        }
    }

    /**
     * Hook for actionPerformed: returning false makes it ignore every menu event.
     */
    protected boolean isMenuEnabled() {
        return true;
    }

    /**
     * Must run before toolbarNameToLabel or toolbarLabelToName, which read these arrays' length.
     */
    protected void initPredefinedToolbar() {
        PREDEFINED_TOOLBAR_NAMES = new String[] {
            "Standard", "Basic", "Extra symbols", "Web safe"
        };

        PREDEFINED_TOOLBAR_LABELS = new String[] {
            "#standard", "#basic", "#extrasymbols", "#websafe"
        };
    }

    /**
     * Finds a label (in the configuration file) that corresponds to the
     * toolbar name.  If there is no such pre-defined label, it returns
     * the name itself.
     *
     * @param name  the name of the toolbar
     * @return      the corresponding label (or the name if there is no such
     *              label)
     */
    protected String toolbarNameToLabel(String name) {
        // Linear search with exact equals: "Basic" gives "#basic", an unknown "Custom" comes back
        // unchanged, and null matches nothing and is returned as null.
        for (int i=0; i<PREDEFINED_TOOLBAR_NAMES.length; i++)
            if (PREDEFINED_TOOLBAR_NAMES[i].equals(name))
                return PREDEFINED_TOOLBAR_LABELS[i];

        return name;
    }

    /**
     * Finds the toolbar name that corresponds to the toolbar label (in the
     * configuration file).  If there is no such pre-defined label, it returns
     * the label itself.
     *
     * @param label the label of the toolbar
     * @return      the corresponding name (or the label if there is no such
     *              name)
     */
    protected String toolbarLabelToName(String label) {
        // Inverse of toolbarNameToLabel over the same parallel arrays: "#websafe" gives "Web
        // safe", and any other label comes back unchanged.
        for (int i=0; i<PREDEFINED_TOOLBAR_LABELS.length; i++)
            if (PREDEFINED_TOOLBAR_LABELS[i].equals(label))
                return PREDEFINED_TOOLBAR_NAMES[i];

        return label;
    }

    private void showHelp(Window window) {
        // Help type 0 opens a JavaHelp main window owned by the given window; any exception is
        // caught and printed, so a help failure does not escape the menu handler. Type 1 opens a
        // HelpFrame with "EditorMain", and any other type opens one with an empty string.
        if (HelpInfo.getHelpType() == 0) {
            // java help
            try {
                HelpInfo.getJavaHelpObject().showID("O606", "javax.help.MainWindow",
                                                "Main_Window", window);
            } catch (Exception ex) {
                System.err.println("Problem opening help: " + ex);
            }
        } else if (HelpInfo.getHelpType() == 1) {
            // own help frame
            new HelpFrame(editorPanel, "EditorMain");
        } else {
            // none of the above
            new HelpFrame(editorPanel, "");
        }
    }
}
