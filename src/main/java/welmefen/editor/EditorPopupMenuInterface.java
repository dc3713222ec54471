package welmefen.editor;

import java.awt.Component;
import java.awt.Font;

/**
 * This is the interface for the popup menu. 
 */
public interface  EditorPopupMenuInterface {
    public void disablePasteMenu();
    public void enablePasteMenu();
    public void disableSaveMenu();
    public void enableSaveMenu();
    public void updateSaveMenu(String aText);
	public void disableUndoMenu();
	public void enableUndoMenu();
    public void disableCutMenu();
    public void enableCutMenu();
    public void disableCopyMenu();
    public void enableCopyMenu();
	public void disableProperties();
	/**
	 * Shows the given selection's attributes in the menu's properties items.
	 */
	public void updateProperties(SelectionAttributes props);
	/**
	 * Sets the item named menuItem to value. The shown code does not fix which names are accepted.
	 */
	public void update(String menuItem, String value);

    /**
     * Method for initializing the popup menu.
     * 
     * @param aFont The font to use for the labels.
     */
    public void initMenu(Font aFont);

    /**
     * This method displays the popup menu for the component invoking the menu.
     * 
     * @param aComponent The <code>Component</code> the menu is to be attached to.
     * @param x The x coordinate.
     * @param y The y coordinate.
     */
    public void show(Component aComponent, int x, int y);
}
