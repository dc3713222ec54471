/*
 * Modal AWT dialog that edits the toolbar and editing preferences of an EditTopWindow. initUI
 * builds rows only for the sections the AuthorConfigurationInfo includes, setting a matching
 * xxxEnabled flag for each and picking the first included control as the focus target. Each show
 * reloads the controls from the editor window through updateValues and setValues. OK reads back
 * the enabled sections, pushes them to the window and repaints the equation; Cancel and closing
 * the window reload the window's current values; Restore Defaults loads the window's default
 * editing values without applying them. The owner passed to any constructor must be an
 * EditTopWindow, because it is cast.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.AuthorConfigurationInfo;
import welmefen.constants.UIConstants;
import welmefen.util.AlertBox;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;

/**
 * The dialog is its own ActionListener for the four buttons and the browse button, and its own
 * ItemListener only for the auto-italic checkbox.
 */
public class AuthorGeneralPreferenceDialog extends Dialog implements ActionListener, ItemListener {

    protected Panel mainPanel = new Panel();

    /**
     * Decides which sections initUI builds; it is read only there, so the set of sections is fixed
     * for the dialog's lifetime.
     */
    private AuthorConfigurationInfo configInfo = null;

    // Editing Preferences
    private Label spacebar_label = new Label("Pressing Spacebar will insert: ");
    /**
     * Item indexes 0 to 3 are the spacebar behavior values: setValues selects by that int and
     * okButtonClicked reads the index back as the same int.
     */
    private Choice spacebar_choice = new Choice();
    private Checkbox paren_checkbox = new Checkbox("Make parentheses stretchy by default");
    private Checkbox autoitalic_checkbox = new Checkbox("Make single-character variables italic by default");
    private Checkbox greek_checkbox = new Checkbox("Make uppercase Greek letters normal by default");
    private Checkbox autofunctions_checkbox = new Checkbox("Recognize common functions");
    private Checkbox doublestruck_checkbox = new Checkbox("Render differential d in double struck");

    // Toolbar Preferences
    private Label toolbar_label = new Label("Toolbar:");
    /**
     * Item order 0 to 4 must match the index-to-name mapping in setValues and okButtonClicked,
     * where index 4 means a custom toolbar read from a config file.
     */
    Choice toolbar_choice = new Choice();
    private Panel config_panel = new Panel();
    Label configfile_label = new Label("Config file:");
    /**
     * Enabled together with its label and the browse button only while the custom toolbar is
     * selected.
     */
    TextField toolbar_configfile = new TextField(32);
    Button browse_input = new Button("...");

    private Panel button_panel = new Panel();
    protected Button ok = new FixedSizeButton("OK");
    protected Button cancel = new FixedSizeButton("Cancel");
    protected Button defaults = new FixedSizeButton("Restore Defaults");
    protected Button help = new FixedSizeButton("Help");

    /**
     * Source of every value shown and target of every value applied; initUI uses it, so it must be
     * set before initUI runs.
     */
    private EditTopWindow editorWindow;

    // The component to be focused by default.
    private Component firstFocusable;

    /**
     * This flag and the five below become true only when initUI adds that section. setValues skips
     * the controls of sections that are not shown. okButtonClicked sends false or 0 for them
     * instead of reading their controls.
     */
    private boolean toolbarEnabled = false;

    private boolean spacebarEnabled = false;
    private boolean parenEnabled = false;
    private boolean autoitalicEnabled = false;
    private boolean greekEnabled = false;
    private boolean autofunctionsEnabled = false;
    private boolean ddEnabled = false;

    /**
     * Shared by both owner-only constructors. Which sections it turns on depends on
     * AuthorConfigurationInfo's no-argument state.
     */
    private static final AuthorConfigurationInfo DEFAULT_CONFIG = new AuthorConfigurationInfo();

    public AuthorGeneralPreferenceDialog(Frame aFrame) {
        this(aFrame, DEFAULT_CONFIG);
    }

    public AuthorGeneralPreferenceDialog(Frame aFrame, AuthorConfigurationInfo config) {
        super(aFrame, "General Editing Preferences", true);
        this.configInfo = config;
        // Throws ClassCastException if the frame is not an EditTopWindow; the assignment precedes
        // initUI because initUI reads the scheme color and the current values from it.
        editorWindow = (EditTopWindow) aFrame;
        initUI();
    }

    public AuthorGeneralPreferenceDialog(Dialog aDialog) {
        this(aDialog, DEFAULT_CONFIG);
    }

    public AuthorGeneralPreferenceDialog(Dialog aDialog, AuthorConfigurationInfo config) {
        super(aDialog, "General Editing Preferences", true);
        this.configInfo = config;
        // Same cast and ordering as the Frame constructor, for a dialog owner.
        editorWindow = (EditTopWindow) aDialog;
        initUI();
    }

    //*********************************************************************************************
    // implementation
    //*********************************************************************************************

    private void initUI() {
        setBackground(editorWindow.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);

        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints mainGBC = new GridBagConstraints();

        // Toolbar row: the label takes one cell, the choice ends at RELATIVE and the config-file
        // panel takes the REMAINDER, so all three share one grid row.
        if (configInfo.includeToolbarConfig()) {
            toolbar_choice.addItem("standard");
            toolbar_choice.addItem("extra symbols");
            toolbar_choice.addItem("basic");
            toolbar_choice.addItem("web safe");
            toolbar_choice.addItem("custom");
            mainGBC.insets = new Insets(3, 3, 3, 3);
            mainGBC.weightx = 1.0;
            mainGBC.weighty = 1.0;
            mainGBC.anchor = GridBagConstraints.WEST;
            mainGBC.gridwidth = 1;
            mainPanel.add(toolbar_label, mainGBC);
            mainGBC.gridwidth = GridBagConstraints.RELATIVE;
            mainPanel.add(toolbar_choice, mainGBC);

            // Keeps the file controls usable only for the custom entry while the user changes the
            // selection; programmatic select() calls do not reach this listener.
            toolbar_choice.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    String label = toolbar_choice.getSelectedItem();
                    if (label != null && label.equals("custom")) {
                        toolbar_configfile.setEnabled(true);
                        configfile_label.setEnabled(true);
                        browse_input.setEnabled(true);
                    } else {
                        toolbar_configfile.setEnabled(false);
                        configfile_label.setEnabled(false);
                        browse_input.setEnabled(false);
                    }
                }
            });

            config_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            config_panel.add(configfile_label);
            config_panel.add(toolbar_configfile);
            config_panel.add(browse_input);
            // The browse button is handled in actionPerformed, which asks the editor window for a
            // file.
            browse_input.addActionListener(this);

            mainGBC.anchor = GridBagConstraints.EAST;
            mainGBC.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(config_panel, mainGBC);

            // The toolbar section is built first, so when present it always gets the initial
            // focus.
            firstFocusable = toolbar_choice;    // to the be the focusable component
            toolbarEnabled = true;
        }

        // The spacebar label ends its cell with RELATIVE and the choice takes the REMAINDER, so
        // the pair forms one row.
        if (configInfo.includeSpacebar()) {
            spacebar_choice.addItem("Invisible times after an operand, space otherwise");
            spacebar_choice.addItem("Invisible times always");
            spacebar_choice.addItem("Space always");
            spacebar_choice.addItem("Nothing");
            mainGBC.insets = new Insets(6, 6, 3, 6);
            mainGBC.weightx = 1.0;
            mainGBC.weighty = 1.0;
            mainGBC.anchor = GridBagConstraints.WEST;
            mainGBC.gridwidth = GridBagConstraints.RELATIVE;
            mainPanel.add(spacebar_label, mainGBC);
            mainGBC.anchor = GridBagConstraints.EAST;
            mainGBC.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(spacebar_choice, mainGBC);

            // never set so default to spacebar
            if (firstFocusable == null)
                firstFocusable = spacebar_choice;
            spacebarEnabled = true;
        }

        // Each checkbox takes the REMAINDER and sits on its own row; like the blocks below, it
        // becomes the focus target only if no earlier section was built.
        if (configInfo.includeParenthesesStretchy()) {
            mainGBC.anchor = GridBagConstraints.WEST;
            mainGBC.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(paren_checkbox, mainGBC);

            // never set so default 
            if (firstFocusable == null)
                firstFocusable = paren_checkbox;   // to the be the focusable component
            parenEnabled = true;
        }

        if (configInfo.includeAutoItalic()) {
            mainGBC.anchor = GridBagConstraints.WEST;
            mainGBC.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(autoitalic_checkbox, mainGBC);

            // never set so default 
            if (firstFocusable == null)
                firstFocusable = autoitalic_checkbox;   // to the be the focusable component
            autoitalicEnabled = true;
        }

        if (configInfo.includeGreekUppercase()) {
            mainGBC.anchor = GridBagConstraints.WEST;
            mainGBC.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(greek_checkbox, mainGBC);

            // never set so default 
            if (firstFocusable == null)
                firstFocusable = greek_checkbox;   // to the be the focusable component
            greekEnabled = true;
        }

        if (configInfo.includeCommonFunctions()) {
            mainGBC.anchor = GridBagConstraints.WEST;
            mainGBC.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(autofunctions_checkbox, mainGBC);

            // never set so default 
            if (firstFocusable == null)
                firstFocusable = autofunctions_checkbox;   // to the be the focusable component
            autofunctionsEnabled = true;
        }

        if (configInfo.includeRenderDDdoublestruck()) {
            mainGBC.anchor = GridBagConstraints.WEST;
            mainGBC.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(doublestruck_checkbox, mainGBC);

            // never set so default 
            if (firstFocusable == null)
                firstFocusable = doublestruck_checkbox;   // to the be the focusable component
            ddEnabled = true;
        }

        // Button row: OK, Cancel and Restore Defaults keep zero weight, while Help takes all extra
        // width and anchors EAST, so it sits at the right edge.
        button_panel.setLayout(new GridBagLayout());
        GridBagConstraints buttonGBC = new GridBagConstraints();
        buttonGBC.insets = new Insets(3, 6, 6, 3);
        buttonGBC.weightx = 0.0;
        buttonGBC.weighty = 0.0;
        buttonGBC.gridwidth = 1;
        buttonGBC.anchor = GridBagConstraints.CENTER;
        button_panel.add(ok, buttonGBC);
        buttonGBC.insets = new Insets(3, 3, 6, 3);
        button_panel.add(cancel, buttonGBC);
        button_panel.add(defaults, buttonGBC);
        buttonGBC.insets = new Insets(3, 3, 6, 6);
        buttonGBC.gridwidth = GridBagConstraints.REMAINDER;
        buttonGBC.anchor = GridBagConstraints.EAST;
        buttonGBC.weightx = 1.0;
        buttonGBC.weighty = 1.0;
        button_panel.add(help, buttonGBC);

        // never set so just use cancel 
        if (firstFocusable == null)
            firstFocusable = cancel;   // to the be the focusable component

        // Pressing Enter while a button has focus runs the same handler as its action event; the
        // three listeners below do the same for their buttons.
        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    okButtonClicked();
                }
            }
        });

        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    cancelButtonClicked();
                }
            }
        });

        defaults.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    defaultsButtonClicked();
                }
            }
        });

        help.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    helpButtonClicked();
                }
            }
        });

        ok.addActionListener(this);
        cancel.addActionListener(this);
        defaults.addActionListener(this);
        help.addActionListener(this);

        // Only the auto-italic checkbox is watched, because the uppercase Greek checkbox's enabled
        // state depends on it.
        autoitalic_checkbox.addItemListener(this);

        // The preference rows stretch horizontally across the dialog, and the button row below
        // them keeps zero weight.
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(new GridBagLayout());
        gbc.insets = new Insets(0, 4, 0, 4);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        add(mainPanel, gbc);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        add(button_panel, gbc);

        // Packing after every conditional row is added sizes the dialog to the sections actually
        // present; it is then fixed with setResizable(false).
        pack();

        setResizable(false);

        // Closing through the window frame behaves exactly like Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelButtonClicked();
            }
        });

        // The false argument asks the window for its current values, not its defaults.
        setValues(editorWindow.getToolbarName(false), editorWindow.getToolbarConfigFile(false),
                editorWindow.getSpacebarBehavior(false),
                editorWindow.getAutoStretchy(false),
                editorWindow.getAutoItalics(false),
                editorWindow.getUpperGreekNormal(false),
                editorWindow.getAutoFunctions(false),
                editorWindow.getDifferentialDDoubleStruck(false));
    }

    //*********************************************************************************************
    // listeners
    //*********************************************************************************************

    public void actionPerformed(ActionEvent evnt) {

        // Dispatch compares the event source by identity, so each button must be the same instance
        // that was registered.
        if (evnt.getSource() == ok) {
            okButtonClicked();
        } else if (evnt.getSource() == cancel) {
            cancelButtonClicked();
        } else if (evnt.getSource() == help) {
            helpButtonClicked();
        } else if (evnt.getSource() == defaults) {
            defaultsButtonClicked();
        } else if (evnt.getSource() == browse_input) {
            // A null result leaves the config file text as it was.
            String inputfile = editorWindow.loadToolbarConfigFile();
            if (inputfile != null) {
                toolbar_configfile.setText(inputfile);
            }
        }
    }

    /**
     * Turning auto-italic off forces uppercase Greek to normal (checked) and locks that checkbox.
     * Turning it on unlocks the Greek checkbox but keeps its state. Only user toggles reach here,
     * because AWT setState does not fire item events.
     */
    public void itemStateChanged(ItemEvent evnt) {
        if (evnt.getSource() == autoitalic_checkbox) {
            if (autoitalic_checkbox.getState()) {
                greek_checkbox.setEnabled(true);
            } else {
                greek_checkbox.setState(true);
                greek_checkbox.setEnabled(false);
            }
        }
    }

    //*********************************************************************************************
    // implementation
    //*********************************************************************************************

    public void updateValues() {
        // Reloads the window's current values into the controls; show calls this before every
        // display.
        setValues(editorWindow.getToolbarName(false), editorWindow.getToolbarConfigFile(false),
                editorWindow.getSpacebarBehavior(false),
                editorWindow.getAutoStretchy(false),
                editorWindow.getAutoItalics(false),
                editorWindow.getUpperGreekNormal(false),
                editorWindow.getAutoFunctions(false),
                editorWindow.getDifferentialDDoubleStruck(false)
                );
    }

    /**
     * Writes values into the controls of shown sections only. When the toolbar section is shown,
     * toolbarName must be non-null because equals is called on it.
     */
    private void setValues(String toolbarName, String toolbarConfigfile,
            int spacebarBehavior,
            boolean autoStretchy,
            boolean autoItalics,
            boolean upperGreekNormal,
            boolean autoFunctions,
            boolean differentialDDoubleStruck) {
        int toolbar;

        // Names with a leading # map to indexes 0 to 3, and any other name maps to 4 (custom). For
        // example, "#basic" gives 2 and selects the "basic" item.
        if (toolbarEnabled) {
            if (toolbarName.equals("#standard")) {
				toolbar = 0;
            } else if (toolbarName.equals("#extrasymbols")) {
				toolbar = 1;
            } else if (toolbarName.equals("#basic")) {
				toolbar = 2;
            } else if (toolbarName.equals("#websafe")) {
				toolbar = 3;
            } else {
				toolbar = 4;
			}

            // Choice.select does not fire the item listener, so the file controls' enabled state
            // is set directly below.
            toolbar_choice.select(toolbar);
            toolbar_configfile.setText(toolbarConfigfile);
            if (toolbarName != null && toolbarName.equals("custom")) {
                toolbar_configfile.setEnabled(true);
                configfile_label.setEnabled(true);
                browse_input.setEnabled(true);
            } else {
                toolbar_configfile.setEnabled(false);
                configfile_label.setEnabled(false);
                browse_input.setEnabled(false);
            }
		}

        // Choice.select(int) throws IllegalArgumentException outside 0 to 3, so the window's
        // spacebar value must stay in that range.
        if (spacebarEnabled)
            spacebar_choice.select(spacebarBehavior);

        if (parenEnabled)
            paren_checkbox.setState(autoStretchy);

        if (autoitalicEnabled)
            autoitalic_checkbox.setState(autoItalics);

        if (greekEnabled)
            greek_checkbox.setState(upperGreekNormal);

        if (autofunctionsEnabled)
            autofunctions_checkbox.setState(autoFunctions);

        if (ddEnabled) {
            doublestruck_checkbox.setState(differentialDDoubleStruck);
        }
    }

    /**
     * Applies the toolbar first, then all editing preferences, then repaints the equation and
     * closes the dialog.
     */
    protected void okButtonClicked() {
        if (toolbarEnabled) {
			String toolbarName = "";
			int index = toolbar_choice.getSelectedIndex();
			String configfile = toolbar_configfile.getText();
			// A custom toolbar without a file shows an alert and returns before anything is
			// applied, leaving the dialog open for correction.
			if (index == 4 && configfile.length() == 0) {
				AlertBox alert = new AlertBox(this, "Alert", "Configuration file missing");
				alert.setVisible(true);
				return;
			}

			// Inverse of the name-to-index mapping in setValues; the custom entry is saved as
			// "custom" without a leading #.
			switch (index) {
				case 0:
					toolbarName = "#standard";
					break;
				case 1:
					toolbarName = "#extrasymbols";
					break;
				case 2:
					toolbarName = "#basic";
					break;
				case 3:
					toolbarName = "#websafe";
					break;
				case 4:
					toolbarName = "custom";
					break;
			}
			// The toolbar preferences are applied right away, separately from the editing
			// preferences below.
			editorWindow.setToolbarPreferences(toolbarName, configfile);
		}

        // Stays 0 when the spacebar section is hidden; otherwise indexes 0 to 3 pass through
        // unchanged.
        int spacebarBehavior = 0;

        if (spacebarEnabled) {
            switch (spacebar_choice.getSelectedIndex()) {
                case 0:
                    spacebarBehavior = 0;
                    break;
                case 1:
                    spacebarBehavior = 1;
                    break;
                case 2:
                    spacebarBehavior = 2;
                    break;
                case 3:
                    spacebarBehavior = 3;
                    break;
            }
        }

        // Hidden sections send false here and in the blocks below, not the window's previous
        // value.
        boolean autoStretchy = false;
        if (parenEnabled)
            autoStretchy = paren_checkbox.getState();

        boolean autoItalics = false;
        if (autoitalicEnabled)
            autoItalics = autoitalic_checkbox.getState();

        boolean upperGreekNormal = false;
        if (greekEnabled)
            upperGreekNormal = greek_checkbox.getState();

        boolean autoFunctions = false;
        if (autofunctionsEnabled)
            autoFunctions = autofunctions_checkbox.getState();

        boolean differentialDDoubleStruck = false;
        if (ddEnabled)
            differentialDDoubleStruck = doublestruck_checkbox.getState();

        // The argument order differs from setValues: autoFunctions comes before upperGreekNormal
        // here, so keep each order when editing either call.
        editorWindow.setEditingPreferences(spacebarBehavior,
                autoStretchy,
                autoItalics,
                autoFunctions,
                upperGreekNormal,
                differentialDDoubleStruck);

        // Repaint to see the changes take effect.
        editorWindow.getEditorPanel().forceRepaintEquation();

        // Hiding the modal dialog lets the blocked super.show() call in show return.
        hide();
    }

    /**
     * Reloads the controls from the window so discarded edits are overwritten.
     */
    protected void cancelButtonClicked() {
        setValues(editorWindow.getToolbarName(false), editorWindow.getToolbarConfigFile(false),
                editorWindow.getSpacebarBehavior(false),
                editorWindow.getAutoStretchy(false),
                editorWindow.getAutoItalics(false),
                editorWindow.getUpperGreekNormal(false),
                editorWindow.getAutoFunctions(false),
                editorWindow.getDifferentialDDoubleStruck(false));

        hide();
    }

    protected void defaultsButtonClicked() {

        // Re-enables the Greek checkbox because the setState calls in setValues will not trigger
        // itemStateChanged to do it.
        if (!greek_checkbox.isEnabled())
            greek_checkbox.setEnabled(true);

        // The toolbar keeps its current values (false), while the editing preferences load the
        // window's defaults (true); nothing is applied until OK.
        setValues(editorWindow.getToolbarName(false), editorWindow.getToolbarConfigFile(false),
                editorWindow.getSpacebarBehavior(true),
                editorWindow.getAutoStretchy(true),
                editorWindow.getAutoItalics(true),
                editorWindow.getUpperGreekNormal(true),
                editorWindow.getAutoFunctions(true),
                editorWindow.getDifferentialDDoubleStruck(true));
    }

    /**
     * Help type 0 opens a JavaHelp topic and type 1 opens a HelpFrame for the general-preference
     * key; any other type opens a HelpFrame with an empty key.
     */
    protected void helpButtonClicked() {
        if (HelpInfo.getHelpType() == 0) {    // JavaHelp
            try {
                // Any exception from the help system is only printed to stderr, so the dialog
                // stays usable.
                HelpInfo.getJavaHelpObject().showID("O8329", "javax.help.MainWindow", "Main_Window", this);
            } catch (Exception iv) {
                System.err.println("Problem opening help: " + iv);
            }
        } else if (HelpInfo.getHelpType() == 1) {
            new HelpFrame(editorWindow.getEditorPanel(), this, "GeneralPreference");
        } else {
            new HelpFrame(editorWindow.getEditorPanel(), this, "");
        }
    }

    /**
     * Put focus to the first component that gets focus.
     */
    private void renewFocus() {
        // firstFocusable is never null after initUI, which falls back to the Cancel button when no
        // section is built.
        firstFocusable.requestFocus();
    }

    /**
     * Values are reloaded on every show, so edits that were cancelled or dismissed never persist.
     * Focus is requested once the dialog is visible; show() blocks until the modal dialog closes.
     */
    public void show() {
        updateValues();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                renewFocus();
            }
        });
        super.show();
    }
    
}
