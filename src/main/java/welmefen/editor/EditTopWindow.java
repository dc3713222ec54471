package welmefen.editor;

import java.awt.Color;

import welmefen.app.AuthorEditorPanel;

/**
 * The top window of an author editor. It keeps the toolbar and editing preferences that the
 * preference and insert dialogs read and change; a getter given true returns the default value
 * instead of the current one.
 */
public interface EditTopWindow {
    /**
     * These colours let dialogs match the window's scheme.
     */
    public Color getSchemeColor();
    public Color getSchemeColorDark();
    public String getToolbarName(boolean defaults);
    public String getToolbarConfigFile(boolean defaults);
    public int getSpacebarBehavior(boolean defaults);
    public boolean getAutoStretchy(boolean defaults);
    public boolean getAutoItalics(boolean defaults);
    public boolean getUpperGreekNormal(boolean defaults);
    public boolean getAutoFunctions(boolean defaults);
    public boolean getDifferentialDDoubleStruck(boolean defaults);
    /**
     * Asks for a toolbar configuration file; returns its path, or null if none was chosen.
     */
    public String loadToolbarConfigFile();
    public void setToolbarPreferences(String name, String file);
    /**
     * All six preferences are set in one call. A dialog must pass every value, including the ones
     * it did not change.
     */
    public void setEditingPreferences(int spacebar, boolean autoStretchy, boolean autoItalics,
                                      boolean autoFunctions, boolean upperGreekNormal,
                                      boolean ddDoubleStruck);
    public AuthorEditorPanel getEditorPanel();
}
