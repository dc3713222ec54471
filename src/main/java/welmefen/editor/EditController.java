/*
 * Callbacks the editor uses to have its host toggle undo and paste menus, repaint, regain focus,
 * show status text and report emptiness.
 */
package welmefen.editor;

public interface EditController {

    public void enableUndoMenu();

    public void disableUndoMenu();

    public void enablePasteMenu();

    public void disablePasteMenu();

    public void updateAll();

    public void repaintEquation();

    public void repaintAll();

    public void renewFocus();

    public void showStatusline(String statusline);

    public boolean isEquationEmpty();
}
