package dormevel.editor;

/****************************************************************************
 * <br>Purpose:    This interface defines the method requirements for synchronization
 *               between the behaviour of the Editor and the Editor's associated MenuBar
 * <br>
 ****************************************************************************/
public interface EditController {
    /**
     * Undo menu entries are toggled through these calls; the rest request focus or repainting.
     */
    public void enableUndoMenu();
    public void disableUndoMenu();
    public void renewFocus();
    public void re_paint_eq();
    public void re_paint();
    public void update_all();
}
