package welmefen.editor;

import java.awt.Font;

/**
 * The menu of an author editor panel, as the panel sees it: the panel enables and disables its
 * items as the undo state, clipboard, selection and cursor position change.
 */
public interface EditorMenuInterface {
    /**
     * Each menu item has a disable and an enable method that the panel calls as its state changes.
     */
    public void disableUndoMenu();
    public void enableUndoMenu();
    public void disablePasteMenu();
    public void enablePasteMenu();
    public void disableCutMenu();
    public void enableCutMenu();
    public void disableCopyMenu();
    public void enableCopyMenu();
    public void disableAllMenus();
    public void enableAllMenus();
    /**
     * Has no matching enable; updateProperties enables the items that fit a selection.
     */
    public void disableProperties();
    /**
     * Enables the properties items that apply to the given selection.
     */
    public void updateProperties(SelectionAttributes attributes);
    /**
     * Updates the insert items for the class name of the cursor's parent box and of the previous
     * one.
     */
    public void update(String className, String parentClassName);
    /**
     * Receives the font the menu items are set in.
     */
    public void initMenu(Font menuFont);
}
