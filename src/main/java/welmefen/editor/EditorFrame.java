/*
 * Builds the stand-alone editor window around one author editor panel and its menu, and keeps
 * every preference in a Properties table read once from disk during construction. Getters fall
 * back to the constant defaults when a key is absent or defaults are asked for; the toolbar and
 * editing setters write the file at once and push the new values to the panel.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import welmefen.app.AuthorConfigurationInfo;
import welmefen.app.AuthorEditorPanel;
import welmefen.app.Handler;
import welmefen.constants.InfoConstants;
import welmefen.constants.UIConstants;
import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;
import welmefen.util.JAboutBox;
import welmefen.util.VersionInfo;

/**
 * The main window of the stand-alone editor: an author editor panel with the editor's menu bar.
 * It keeps the editing, toolbar and export preferences in the product's preferences file.
 */
public class EditorFrame extends Frame implements EditTopWindow {

    // default preferences
    private static final String DEFAULT_TOOLBAR = "#standard";
    private static final int DEFAULT_SPACEBAR = DormeVelInputHandler.ITAFTEROPERAND;
    private static final boolean DEFAULT_AUTOSTRETCHY = true;
    private static final boolean DEFAULT_AUTOITALICS = true;
    private static final boolean DEFAULT_UPPERGREEKNORMAL = true;
    private static final boolean DEFAULT_AUTOFUNCTIONS = false;
    private static final boolean DEFAULT_DDDOUBLESTRUCK = false;

    private EditorFramePanel editorPanel;
    private DormeVelEditorMenu editorMenu;
    private JAboutBox aboutBox;

    /**
     * Holds every key: toolbar, toolbarfile, spacebar, the five flags and any export keys; it
     * stays empty until loadPreferences finds a file.
     */
    private Properties prefs = new Properties();

    public EditorFrame() {
        super(VersionInfo.getProductAndVersion() + " Editor");
        setFont(UIConstants.FRAME_FONT);
        // Preferences must be loaded before the panel is set up, because the toolbar and editing
        // settings below read them.
        loadPreferences();

        Handler handler = new Handler();
        editorPanel = new EditorFramePanel(handler, this);
        // The handler and the panel refer to each other, so the handler gets the panel only after
        // the panel exists.
        handler.setParameters(editorPanel, null);
        editorPanel.setAuthorConfigInfo(new AuthorConfigurationInfo());

        setLayout(new BorderLayout());
        add(editorPanel.getContentPane(this), BorderLayout.CENTER);

        editorMenu = new DormeVelEditorMenu(this, editorPanel);
        editorMenu.initMenu(UIConstants.MENU_FONT);
        editorPanel.setEditorMenu(editorMenu);

        // With no preferences file these are the standard toolbar and an empty config file path.
        editorPanel.setToolbarNameAndConfig(getToolbarName(false), getToolbarConfigFile(false));
        applyEditingPreferences();

        // Closing the window quits, as the Quit command does; the program ends once it is gone.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                editorPanel.eqQuit();
            }
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });

        setSize(640, 400);
    }

    /**
     * Starts the stand-alone editor.
     */
    public static void main(String[] args) {
        // Runs before the frame is built, whose title is taken from VersionInfo.
        DSIProductInfo.setVersionInfo(1, InfoConstants.LATEST);

        EditorFrame frame = new EditorFrame();
        frame.setVisible(true);
        // The panel is told it is shown only after setVisible, then brought up to date.
        frame.editorPanel.notifyComponentShown();
        frame.editorPanel.updateAll();

        // A file named on the command line is opened.
        if (args.length > 0) {
            frame.editorPanel.openFile(args[0]);
        }
    }

    public DormeVelEditorMenu getEditorMenu() {
        return editorMenu;
    }

    public AuthorEditorPanel getEditorPanel() {
        return editorPanel;
    }

    public boolean isAboutBoxShowing() {
        return aboutBox != null && aboutBox.isShowing();
    }

    public void showAboutBox() {
        // The box is created on first use and reused afterwards, re-centred on the frame each
        // time.
        if (aboutBox == null) {
            aboutBox = new EditorAboutBox(this);
        }
        aboutBox.setLocationRelativeTo(this);
        aboutBox.setVisible(true);
    }

    // -------------------------------
    // preferences
    // -------------------------------

    public Color getSchemeColor() {
        return editorPanel.myColor;
    }

    public Color getSchemeColorDark() {
        return editorPanel.myColorDark;
    }

    public String getToolbarName(boolean defaults) {
        return defaults ? DEFAULT_TOOLBAR : prefs.getProperty("toolbar", DEFAULT_TOOLBAR);
    }

    public String getToolbarConfigFile(boolean defaults) {
        return defaults ? "" : prefs.getProperty("toolbarfile", "");
    }

    public int getSpacebarBehavior(boolean defaults) {
        // The stored text is parsed as a decimal integer; with no key, the default's own text is
        // parsed.
        return defaults ? DEFAULT_SPACEBAR
            : Integer.parseInt(prefs.getProperty("spacebar", "" + DEFAULT_SPACEBAR));
    }

    public boolean getAutoStretchy(boolean defaults) {
        return getFlag(defaults, "autostretchy", DEFAULT_AUTOSTRETCHY);
    }

    public boolean getAutoItalics(boolean defaults) {
        return getFlag(defaults, "autoitalics", DEFAULT_AUTOITALICS);
    }

    public boolean getUpperGreekNormal(boolean defaults) {
        return getFlag(defaults, "uppergreeknormal", DEFAULT_UPPERGREEKNORMAL);
    }

    public boolean getAutoFunctions(boolean defaults) {
        return getFlag(defaults, "autofunctions", DEFAULT_AUTOFUNCTIONS);
    }

    public boolean getDifferentialDDoubleStruck(boolean defaults) {
        return getFlag(defaults, "dddoublestruck", DEFAULT_DDDOUBLESTRUCK);
    }

    public String loadToolbarConfigFile() {
        // The AWT file dialog is modal, so setVisible returns only after the user picks a file or
        // cancels; cancelling leaves getFile null.
        FileDialog fd = new FileDialog(this, "Toolbar Configuration File", FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getFile() == null) {
            return null;
        }
        // The chosen directory and file name are joined into one path.
        return new File(fd.getDirectory(), fd.getFile()).getPath();
    }

    public void setToolbarPreferences(String name, String file) {
        prefs.setProperty("toolbar", name);
        prefs.setProperty("toolbarfile", file);
        // Saved before the toolbar is rebuilt; validate then lays the frame out again around the
        // new toolbar.
        savePreferences();
        editorPanel.rebuildToolbar(name, file);
        validate();
    }

    public void setEditingPreferences(int spacebar, boolean autoStretchy, boolean autoItalics,
                                      boolean autoFunctions, boolean upperGreekNormal,
                                      boolean ddDoubleStruck) {
        // Numbers and booleans are stored as their string forms, such as "2" and "true", which the
        // getters parse back.
        prefs.setProperty("spacebar", "" + spacebar);
        prefs.setProperty("autostretchy", "" + autoStretchy);
        prefs.setProperty("autoitalics", "" + autoItalics);
        prefs.setProperty("autofunctions", "" + autoFunctions);
        prefs.setProperty("uppergreeknormal", "" + upperGreekNormal);
        prefs.setProperty("dddoublestruck", "" + ddDoubleStruck);
        savePreferences();
        applyEditingPreferences();
    }

    /**
     * Returns an export preference (kept in the same file), or def if it was never set.
     */
    public String getExportPreference(String key, String def) {
        return prefs.getProperty(key, def);
    }

    public void setExportPreference(String key, String value) {
        // Changes only the in-memory table; it reaches disk with the next savePreferences call.
        prefs.setProperty(key, value);
    }

    private boolean getFlag(boolean defaults, String key, boolean def) {
        // Only the exact text "true" counts as set: a stored "TRUE" or "yes" reads as false, and a
        // missing key falls back to def.
        return defaults ? def : "true".equals(prefs.getProperty(key, "" + def));
    }

    /**
     * Reads the stored values, not the defaults, and passes four of the settings to the panel; it
     * runs at start-up and after each editing change.
     */
    private void applyEditingPreferences() {
        editorPanel.setSpacebarBehavior(getSpacebarBehavior(false));
        editorPanel.setAutoStretchy(getAutoStretchy(false));
        editorPanel.setAutoItalics(getAutoItalics(false));
        editorPanel.setAutoFunctions(getAutoFunctions(false));
    }

    private File getPreferencesFile() {
        String dir = ApplicationInfo.getPrefDir();
        // An unset or empty preferences directory falls back to the user's home directory.
        if (dir == null || dir.length() == 0) {
            dir = ApplicationInfo.USER_HOME;
        }
        return new File(dir, ApplicationInfo.getPrefFileName());
    }

    private void loadPreferences() {
        File f = getPreferencesFile();
        // With no file yet, the table stays empty and every getter returns its default.
        if (!f.exists()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            prefs.load(in);
            in.close();
        } catch (IOException e) {
            // A read error is only reported; the editor goes on with whatever the table holds.
            System.err.println("Can't read preferences: " + f);
        }
    }

    public void savePreferences() {
        File f = getPreferencesFile();
        try {
            // Each save overwrites the file with the whole table, export keys included; a write
            // error is only reported.
            FileOutputStream out = new FileOutputStream(f);
            prefs.store(out, VersionInfo.getProductAndVersion() + " Editor preferences");
            out.close();
        } catch (IOException e) {
            System.err.println("Can't write preferences: " + f);
        }
    }

    /**
     * The editor's About box: the product name and version drawn on a plain image.
     */
    private static class EditorAboutBox extends JAboutBox {

        EditorAboutBox(Frame parent) {
            super(parent);
            setTitle("About " + VersionInfo.getProduct() + " Editor");
        }

        protected void loadImage() {
            // Draws a 320 by 120 white image with the product line at baseline 50 and a note at
            // 90, then stores it as the logo.
            BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 320, 120);
            g.setColor(Color.black);
            g.setFont(new Font("Serif", Font.BOLD, 18));
            g.drawString(VersionInfo.getProductAndVersion() + " Editor", 20, 50);
            g.setFont(new Font("SansSerif", Font.PLAIN, 11));
            g.drawString("Press Escape to close.", 20, 90);
            g.dispose();
            logoImage = img;
        }
    }
}
