package welmefen.app;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import netscape.security.PrivilegeManager;

import welmefen.action.Message;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.TNormalizationException;
import welmefen.constants.UIConstants;
import welmefen.editor.AWTScrollPane;
import welmefen.editor.BlinkAdaptor;
import welmefen.editor.BrowserControl;
import welmefen.editor.ConfigCallback;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.Cursor;
import welmefen.editor.DormeVelScrollPane;
import welmefen.editor.CursorLocationEvent;
import welmefen.editor.CursorLocationListener;
import welmefen.editor.EditController;
import welmefen.editor.EditorPopupMenuInterface;
import welmefen.editor.ProcessCommand;
import welmefen.editor.PromptLine;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.SimpleHelpFrame;
import welmefen.editor.StatuslinePanel;
import welmefen.editor.SymbolPaletteDialog;
import welmefen.editor.Template;
import welmefen.editor.DormeVelInputHandler;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.Normalizer;
import welmefen.util.AlertBox;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.BrowserLauncher;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 *  Panel hosting the DormeVel equation editor: the toolbar, the equation
 *  area and, depending on the mode, a status line and a prompt line.
 *
 *  @see Handler
 */


public class EditorPanel extends Panel
    implements EditController, ClipboardOwner,
               AttributeConstants, CommandIDConstants,
               ConfigCallback, EditorComponent, Serializable {
 
    protected Handler     handler;
    protected DormeVelInputHandler     ih;
    protected EEquation   eq;
    private Parser                  parser;
    private Cursor                  cursor;
    private BlinkAdaptor            blinker;

    // index into SIZES
    protected int                   ptsize = 4;

    /**
     * Sizes in descending order. ptsize indexes this array, so a smaller index means a larger
     * size. The default index 4 gives 24, matching DEFAULT_POINTSIZE.
     */
    public static final int
    SIZES[] = new int[]   {72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};

    public static final int DEFAULT_POINTSIZE = 24;

    protected Box                   clipboard;
    protected Clipboard             systemClipboard;

     // values describing the platform-specific vendor
    private static final int VENDOR_NETSCAPE   = 1;
    private static final int VENDOR_MICROSOFT  = 2;
    private static final int VENDOR_OTHER      = 0;

    // vendor information for JVM
    private int                     vendor;

    // flag indicating state of Highlight Syntax
    private boolean                 syntaxFlag = false;
    private boolean                 syntaxOK = false;
    private Box                     safeRoot;

    protected ConfigToolbar         toolbar;
    protected ConfigToolbarParser   tbp;

    protected DormeVelScrollPane    scrollpane;
    protected StatuslinePanel       statusline;
    protected PromptLine            promptline;

    private   SymbolPaletteDialog   symbolPaletteDialog;
    private SimpleHelpFrame         helpFrame;

    protected SelectionAttributes   sAttribs = new SelectionAttributes();

    private String         toolbarConfigString =
        "<tb>" +
        "<incl name=#standard/>" +
        "</tb>";

    protected String       helpURL = "";
    private String         mathmlString = null;

    protected Window       window;
    
    private boolean        isAdvanced;

    private GridBagConstraints gbc;

    public  Color          myColor = UIConstants.MAIN_PANEL_BACKGROUND;
    public  Color          myColorDark = UIConstants.BUTTON_PANEL_BACKGROUND;
    public static final Color DEFAULT_FOREGROUND = Color.black;
    public static final Color DEFAULT_BACKGROUND = Color.white;

    /**
     * Key codes accepted in the same Ctrl shortcut cases as VK_COMMA, VK_MINUS and VK_PERIOD.
     */
    private static final int MS_COMMA                   = 188;
    private static final int MS_UNDERSCORE              = 189;
    private static final int MS_PERIOD                  = 190;

    protected int mode = 0;
    public static final int TOOLBAR_ONLY = 0;
    public static final int TOOLBAR_AND_STATUSLINE = 1;
    public static final int ALL_MODE = 2;
    
    // don't add toolbar until the component is made visible
    protected boolean hideToolbar = false;
    // true while the toolbar is added to the panel
    protected boolean tbShown = false;

    // the design view (set up by a subclass in initDesignViewUI) has the
    // toolbar above its own panel, laid out by a BorderLayout
    private boolean designView = false;
    protected Panel designViewPanel;

    // -------------------------------
    // deferred properties
    // -------------------------------
    
    private boolean        autoItalics = true;
    private boolean        autoStretchy = true;
    private int            spacebarBehavior  = 0;
    protected boolean      autoFunctions = false;
    // "true" or "false" once set; null leaves the equation's own displaystyle
    protected String       displayStyle = null;

    /**
     * Always holds a value rounded by setPointSize(). The default 24 is SIZES[4], matching the
     * default ptsize.
     */
    private int            pointSize = 24;
    private Color          eqBackground = null;
    private Color          eqForeground = null;

    private boolean unsignedClipboardEnabled = false;
    
    private boolean scrollbarDisabled = false;
    
    
    /**
     * Constructor.
     */
    public EditorPanel () {
        // setParameters() comes after this(...) because the argument list of this(...) can't refer
        // to this.
        this(new Handler(), TOOLBAR_ONLY);
        handler.setParameters(this, null);
    }
    

    /**
     * Constructor.
     * @param handler an instance of Handler or a derived class to control the
     * EditorPanel's creation, destruction, and callbacks to the host browser.
     */
    public EditorPanel (Handler handler) {
        this(handler, TOOLBAR_ONLY);
    }

    
    /**
     * Constructor.
     * @param mode should be one of TOOLBAR_ONLY, TOOLBAR_AND_STATUSLINE, and ALL_MODE.
     */
    public EditorPanel (int mode) {
        this(new Handler(), mode);
        handler.setParameters(this, null);
    }

    
    /**
     * Constructor.
     * @param handler an instance of Handler or a derived class to control the
     * EditorPanel's creation, destruction, and callbacks to the host browser.
     * @param mode should be one of TOOLBAR_ONLY, TOOLBAR_AND_STATUSLINE, and ALL_MODE.
     */
    public EditorPanel (Handler handler, int mode) {
        this(handler, mode, null, null);
    }

    
    /**
     * Constructor.
     * @param handler an instance of Handler or a derived class to control the
     * EditorPanel's creation, destruction, and callbacks to the host browser.
     * @param mode should be one of TOOLBAR_ONLY, TOOLBAR_AND_STATUSLINE, and ALL_MODE.
     * @param myColor background color
     * @param myColorDark dark background color
     */
    public EditorPanel (Handler handler, int mode, Color myColor, Color myColorDark) {
        this.handler = handler;
        handler.setEditorPanel(this);
        this.mode = mode;

        FontBroker.initialize(true);
        
        parser = new mathml();
        parser.init(handler);

        // detect the JVM vendor
        if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
            vendor = VENDOR_NETSCAPE;
        } else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft") != -1) {
            vendor = VENDOR_MICROSOFT;
        } else {
            vendor = VENDOR_OTHER;
        }

        // set colors
        if (this.myColor.getRGB() == Color.white.getRGB()) {
            this.myColor = new Color(212, 208, 200);
        }
        if (myColor != null) {this.myColor = myColor;}
        if (myColorDark != null) {this.myColorDark = myColorDark;}

        // set up UI
        initUI();
    }

    
    /**
     * Returns this component, to be placed in a frame's content pane.
     */
    public Component getContentPane(Frame window) {
        // The window stored here owns the symbol palette and the alert boxes. AlertBox casts it to
        // Frame.
        this.window = window;
        return this;
    }

    
    /**
     * Returns this component, to be placed in a window's content pane.
     */
    public Component getContentPane(Window window) {
        this.window = window;
        return this;
    }

    /**
     * Builds the toolbar and starts editing.  Must be called once the
     * component is shown, and before getCurrentEquation() or
     * setCurrentEquation() are used.
     */
    public void notifyComponentShown () {
        // Order matters: toolbar, then editing, then blinker. If hideToolbar() was called earlier,
        // the toolbar is skipped, and showToolbar() then does nothing because toolbar stays null.
        if (!hideToolbar) {
            addToolbar(window);
        }

        startEditing();

        startCursorBlinker();
    }
    
    /**
     * Must be called immediately before destroying an EditorPanel component.
     */
    public void notifyComponentHidden () {

        // Afterwards eq is null, so drawCursor() and eraseCursor() return early. The blinker is
        // destroyed but the field keeps it.
        if (symbolPaletteDialog != null) {
            symbolPaletteDialog.dispose();
            symbolPaletteDialog = null;
        }

        if (helpFrame != null) {
            helpFrame.dispose();
            helpFrame = null;
        }

        if (toolbar != null) {
            toolbar.clear();
            toolbar = null;
        }
        
        if (eq != null) {
            eq.destroy();
            eq = null;
        }

        if (blinker != null) {
            blinker.destroy();
        }
        
        ih = null;
    }

    /**
     * Returns the EquationProvider representing the current equation
     * being edited by this EditorPanel instance, or null if unable to
     * procure the equation due to an exception.
     * @return an equation instance corresponding to the current equation
     * contained in the EditorPanel, or null.
     */
    public EquationProvider getCurrentEquation() {
        // Built from presentation MathML, the current SIZES entry and the resolved colors. Returns
        // null on EquationException.
        String markup = getMathML(false);

        int pointSize = getPointSize();
        java.awt.Color fgcolor = ColorDictionary.resolveColor(getEquationForeground());
        java.awt.Color bgcolor = ColorDictionary.resolveColor(getEquationBackground());

        EquationProvider equationProvider = null;

        try {
            equationProvider = DEquationFactory.instantiateEquationProvider(markup,
                                                                            pointSize,
                                                                            fgcolor,
                                                                            bgcolor,
                                                                            handler.getComponent());
        } catch (EquationException e) {
            System.out.println("can't get the current equation");
            e.printStackTrace();
        }
        
        return equationProvider;
    }

    /**
     * Sets the current equation in the equation panel from a user-created
     * or equation-provider-supplied EquationProvider instance.
     */
    public void setCurrentEquation(EquationProvider ep) {
        // Works only after notifyComponentShown(). ep.cloneEquation() must return a DEquation, or
        // the cast throws.
        if (eq == null) {
            System.out.println("setCurrentEquation() must be called after EditorPanel being visible");
            return;
        }

        if (ep == null) {
            System.out.println("can't set equation to null");
            return;
        }

        Equation clonedEquation = (DEquation) ep.cloneEquation();

        if (clonedEquation != null) {
            // Undo info is stored before the cloned root is added.
            eq.storeUndoInfo();
            eq.appendChild(clonedEquation.root.cloneNode(true));
            updateEquationProperties(ep.getFontPointSize(), ep.getForegroundColor(), ep.getBackgroundColor());

            // With templates present, the cursor starts at the first one.
            if (eq.getNumTemplates() > 0) {
                eq.setCurrentTemplateIndex(0);
                eq.gotoCurrentTemplate();
            }
        }
    }

    /**
     * Clears out the current equation from the equation panel.
     */
    public void clearCurrentEquation() {
        // Requires eq, so it can only run after notifyComponentShown(). Colors reset to black on
        // white, and the taint flag is cleared.
        Box newRoot = new Box(eq);
        newRoot.addChild(new MRow(newRoot));
        eq.appendChild(newRoot);
    
        updateColors(DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
        repaintAll();
        eq.requestFocus();
        eq.setTainted(false);
    }

    /**
     * Sets the point size and the foreground and background colors of
     * the equation.
     * @param pointSize the font point size of the equation tree
     * @param fgcolor the foreground color to use in drawing the equation
     * @param bgcolor the background color to use in drawing the equation
     */
    public void updateEquationProperties(int pointSize, Color fgcolor, Color bgcolor) {
        // convertPointSize() rounds the size and also updates ptsize, which getPointSize() and the
        // size commands read.
        eq.setPointSize(convertPointSize(pointSize));
        updateColors(fgcolor, bgcolor);
        repaintAll();
    }

    private void updateColors(Color fgcolor, Color bgcolor) {
        eq.setForeground(fgcolor);
        eq.setBackground(bgcolor);
        eq.initFG(fgcolor);
        eq.initBG(bgcolor);
    }

    protected void startEditing () {
        // Until this runs, eq is null, and many methods either return early or store values for
        // later.
        eq = new EEquation(handler);
        ih = new DormeVelInputHandler(this, eq);
        eq.setInputHandler(ih);

        if (handler.getComponent() instanceof BrowserControl) {
            eq.setBrowserControl((BrowserControl)handler.getComponent());
        }

        scrollpane.add(eq);

        /* A Dialog among the parents of the EditorPanel means the
         * panel is placed in a dialog; the scrollpane is then given
         * a small initial size.
         */
        Component c = getParent();

        while (c != null && !(c instanceof Dialog))
            c = c.getParent();

        // Only a Dialog found among the ancestors shrinks the scrollpane to 60x40.
        if (c != null && c instanceof Dialog)
            scrollpane.getScrollPane().setSize(60,40);
        
        // The root starts with a single empty MRow holding the cursor. isEquationEmpty() reads the
        // root's first child.
        MRow mrow = new MRow(eq.root);
        eq.root.addChild(mrow);        
        cursor = new Cursor(mrow);
        cursor.setEEquation(eq);
        eq.setECursor(cursor);

        // Must follow setECursor(), because the listener is attached to eq.getECursor().
        registerCursorListener();
        
        eq.setLeftMargin(10);
        eq.setPadding(3);
        eq.setAllowCut(true);
        eq.setVAlign("edit");
        eq.setLinebreak(false);

        // Values set before the component was shown are applied here.
        eq.setPointSize (pointSize);
        
        eq.setAutoItalics(autoItalics);
        ih.setAutoStretchy(autoStretchy);
        ih.setSpacebarBehavior(spacebarBehavior);
        ih.setAutoFunctions(autoFunctions);
        eq.setAutoFunctions(autoFunctions);
        if (displayStyle != null) {
            eq.root.attributeEnvironment.setAttribute((short) 21, displayStyle);
        }

        if (this.eqBackground != null) {
            eq.setBackground(eqBackground);
        } else {
            eq.setBackground(DEFAULT_BACKGROUND);
        }

        if (this.eqForeground != null) {
            eq.setForeground(eqForeground);
        } else {
            eq.setForeground(DEFAULT_FOREGROUND);
        }

        // Markup stored by an earlier setMathML() replaces the empty MRow; otherwise the empty
        // equation is drawn. The panel must have a parent at this point.
        if (mathmlString == null) {
            eq.initFG();
            eq.initBG();
            eq.redraw();
            getParent().repaint();
        } else {
            setMathML(mathmlString);       
        }
    }

    private void registerCursorListener() {
        // Attaches to the cursor eq holds at the time of the call, which is why eqUndo() calls
        // this again.
        eq.getECursor().addCursorLocationListener(
            new CursorLocationListener() {
                public void cursorLocationChanged(CursorLocationEvent evt) {

                    // An empty equation is never scrolled.
                    if (isEquationEmpty()) {
                        return;
                    }
                
                    Rectangle cursorLocation = evt.getCursorLocation();

                    Rectangle visibleRectangle = new Rectangle (scrollpane.getScrollPosition(),
                                                                scrollpane.getViewportSize());

                    // With a negative viewport width or height nothing is scrolled.
                    if (visibleRectangle.height < 0 || visibleRectangle.width < 0) {return;}

                    Adjustable horizontalAdjustable = scrollpane.getHAdjustable();
                    Adjustable verticalAdjustable   = scrollpane.getVAdjustable();

                    boolean adjust = false;

                    // shift right
                    if (cursorLocation.x + cursorLocation.width >=
                        visibleRectangle.x + visibleRectangle.width) {
                        // When the cursor's right edge reaches or passes the view's right edge,
                        // scrolling puts that edge mid-view. Example: view at x 0 and 200 wide,
                        // cursor at x 250 and 2 wide. Since 252 >= 200, the scroll goes to 252 -
                        // 100 = 152.
                        horizontalAdjustable.setValue (cursorLocation.x +
                                                       cursorLocation.width -
                                                       visibleRectangle.width/2);
                        adjust = true;
                    } else if (cursorLocation.x <= visibleRectangle.x) {
                        // When the cursor is at or left of the view's left edge, it is scrolled to
                        // mid-view. It scrolls to 0 instead when it lies within half a view of the
                        // start. Example with width 200: cursor x 50 is below 100, so scroll to 0;
                        // cursor x 300 scrolls to 200.
                        if (cursorLocation.x < visibleRectangle.width/2) {
                            horizontalAdjustable.setValue (0);
                        } else {
                            horizontalAdjustable.setValue (cursorLocation.x -
                                                           visibleRectangle.width/2);
                        }
                        adjust = true;
                    }

                    // shift down
                    if (cursorLocation.y + cursorLocation.height >=
                        visibleRectangle.y + visibleRectangle.height) {
                        // Same rule vertically, using the view height.
                        verticalAdjustable.setValue(cursorLocation.y +
                                                    cursorLocation.height -
                                                    visibleRectangle.height/2);
                        adjust = true;
                    } else if (cursorLocation.y <= visibleRectangle.y) {
                        if (cursorLocation.y < visibleRectangle.height/2) {
                            verticalAdjustable.setValue (0);
                        } else {
                            verticalAdjustable.setValue (cursorLocation.y -
                                                         visibleRectangle.height/2);
                        }
                        adjust = true;
                    }

                    // Relayout and repaint happen only when a scroll value was set.
                    if (adjust) {
                        scrollpane.doLayout();
                        scrollpane.repaint();
                    }
                }
            }
            );        
    }

    /**
     * Java 1.1 and 1.2 use MSBlinkAdaptor, later versions SunBlinkAdaptor. The class is loaded by
     * name, and any failure leaves blinker null.
     */
    private void startCursorBlinker () {
        // no blinker in Netscape with Java 1.1
        if (SystemInfo.JAVA_VENDOR.startsWith("netscape")) {
            if (SystemInfo.JAVA_VERSION.startsWith("1.1")) {
                return;
            }             
        }

        // initiate the version-specific cursor blinker
        if (SystemInfo.JAVA_VERSION.startsWith("1.1") || 
            SystemInfo.JAVA_VERSION.startsWith("1.2")) {
            try {
                blinker = (BlinkAdaptor) 
                    Class.forName("welmefen.editor.MSBlinkAdaptor").newInstance();
                blinker.setOwner(this);
            } catch (Exception ex) {}
        } else {
            try {
                blinker = (BlinkAdaptor) 
                    Class.forName("welmefen.editor.SunBlinkAdaptor").newInstance();
                blinker.setOwner(this);
            } catch (Exception ex) {}
        }
    }

    /**
     * Does nothing before startEditing() or after notifyComponentHidden().
     */
    public void drawCursor () {
        if (null == eq) {return;}
        eq.getECursor().repaint(true);
        repaint();
    }

    public void eraseCursor () {
        if (null == eq) {return;}
        eq.getECursor().repaint(false);
        repaint();        
    }

    /**
     * Gets the string describing the toolbar configuration.
     * @return a String containing the toolbar string describing the current
     * toolbar configuration.
     */
    public String getToolbarString () {
        return toolbarConfigString;
    }

    public void setToolbarString (String toolbarString) {
        this.toolbarConfigString = toolbarString;
    }

    /**
     * Sets the toolbar configuration from a named toolbar, or from a
     * configuration file when the name is "custom".
     * @param name the name of the toolbar
     * @param location the configuration file, used with "custom"
     */
    public void setToolbarNameAndConfig (String name, String location) {
        String template = "";

        // An empty name, or "custom" without a location, leaves the toolbar string unchanged.
        if ((name == null) || (name.length() == 0)) {
            return;
        }

        if (name.equals("custom") &&
            ((location == null) || (location.length() == 0))) {
            return;
        }

        if (name.equals("custom")) {
            try {
                BufferedReader reader =
                    new BufferedReader(new FileReader(location));
                String str;
                // Lines are joined with no separator.
                while ((str = reader.readLine()) != null) {
                    template += str;
                }
                reader.close();
            } catch (Exception ex) {
                String str = "Can't read configuration file: " + location + "\n"
                    + "Revert to standard toolbar";
                new AlertBox((Frame)window, "Error", str).setVisible(true);
                // After a read error the alert is shown and the toolbar string stays as it was.
                return;
            }
        } else if (name.equals("#websafe")) {
            // "#websafe" is wrapped with size=s. A name missing from the dictionary puts the text
            // null between the tags.
            template = "<tb size=s>" +
                (String) ConfigToolbarParser.dictionary.get(name) + "</tb>";
        } else {
            template = "<tb>" +
                (String) ConfigToolbarParser.dictionary.get(name) +
                "</tb>";
        }

        setToolbarString(template);
    }

    /**
     * Removes the current toolbar and builds a new one from a named
     * configuration or, for "custom", from a configuration file.  If the
     * file can't be read, the standard configuration is used instead.
     * @param name a String naming the configuration
     * @param location a String naming the file containing an XML
     * configuration.
     * @return true if the configuration file could not be read or the
     * toolbar could not be built, false otherwise.
     */
    public boolean rebuildToolbar (String name, String location) {
        // remove old toolbar

        remove (toolbar);
        // Requires an existing toolbar, so this only works after notifyComponentShown().
        toolbar.clear();

        // rebuild and add new toolbar
        toolbar = new ConfigToolbar(this, window, myColor);
        // True when the file couldn't be read or when the build failed.
        boolean retVal = configureToolbar(name, location);

        if (mode == TOOLBAR_ONLY || designView) {
            add(toolbar, BorderLayout.NORTH);
        } else {
            // A fresh GridBagConstraints places the toolbar on row 0, above the rows that initUI()
            // laid out.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(toolbar, gbc);
        }
        
        doLayout();
        toolbar.doLayout();
        toolbar.repaint();
        scrollpane.doLayout();
        scrollpane.repaint();

        return retVal;
    }

    /**
     * Closes any open toolbar submenus.
     */
    public void hideToolbarSubMenus () {
        if (toolbar != null) {
            toolbar.hideAllSubMenus();
            toolbar.setMenuOpenMode(false);
        }
    }

    /**
     * Computes the width needed to display the toolbar in its current configuration.
     * @return Value corresponding to the horizontal width, in pixels, which will 
     * completely contain the toolbar as it is rendered.
     */
    public int getPreferredToolbarWidth() {
        if (tbp == null) {
            tbp = new ConfigToolbarParser();
        }

        return tbp.computeToolbarWidth(this.toolbarConfigString);
    }
    
    // PRIVATE METHODS FOR TOOLBAR MANIPULATION //
    private void addToolbar (Window window) {
        // Build the toolbar elements to match the String-based template
        toolbar = new ConfigToolbar(this, window, myColor);
        tbShown = true;
        
        if (mode == TOOLBAR_ONLY || designView) {
            add(toolbar, BorderLayout.NORTH);
        } else {
            // Reuses the gbc from initUI(), which exists only in the two grid modes. Row 0 is left
            // free there for the toolbar.
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add (toolbar, gbc);
        }
        
        if (toolbarConfigString == null) {
            toolbarConfigString =
                "<tb>" +
                "<incl name=#standard/>" +
                "</tb>";
        }

        if (tbp == null) {
            tbp = new ConfigToolbarParser();
        }

        // A configuration that fails to build falls back to the standard one.
        try {
            tbp.buildToolbar(toolbarConfigString, toolbar);
        } catch (Exception ex) {
            toolbarConfigString =
                "<tb>" +
                "<incl name=#standard/>" +
                "</tb>";
            tbp.buildToolbar(toolbarConfigString, toolbar);
        }

        doLayout();
        toolbar.doLayout();
        toolbar.repaint();
    }

    // returns true if the configuration could not be read or built
    private boolean configureToolbar (String name, String location) {
        boolean retVal = false;

        String template = "";

        // the string location is set; open it, read it
        if ((name.equals("custom")) && 
            ((location != null && location.length() > 0))) {
            try {
                BufferedReader reader =
                    new BufferedReader(new FileReader(location));
                String str;
                while((str = reader.readLine()) != null) {
                    template += str;
                }
                reader.close();
            } catch (Exception e) {
                String str = "Can't read configuration file: " + location + "\n"
                    + "Revert to standard toolbar";
                new AlertBox((Frame)window, "Error", str).setVisible(true);
                template = (String) ConfigToolbarParser.dictionary.get("#standard");
                retVal = true;
            }
        } else if (name.equals("#websafe")) {
            template = "<tb size=s>"
                + (String) ConfigToolbarParser.dictionary.get(name)
                + "</tb>";
        } else {
            template = "<tb>"
                + (String) ConfigToolbarParser.dictionary.get(name)
                + "</tb>";
        }

        if (tbp == null) {
            tbp = new ConfigToolbarParser();
        }

        // Either a read failure or a false from buildToolbar() makes the result true.
        retVal |= !tbp.buildToolbar(template, toolbar);
        return retVal;
    }
    
    /**
     * Hides the DormeVel EquationEditor toolbar.
     */
    public void hideToolbar() {
        // Before the toolbar exists only the flag is set, and notifyComponentShown() then never
        // builds it.
        if (toolbar == null) {
            hideToolbar = true;
            return;
        }
        
        remove(toolbar);
        validate();
        repaint();
    }
    
    /**
     * Shows the DormeVel EquationEditor toolbar (if hidden)
     */
    public void showToolbar() {
        if (toolbar == null) {
            return;
        }
        
        if (mode == TOOLBAR_ONLY || designView) {
            add(toolbar, BorderLayout.NORTH);
        } else {
            // gbc still holds the row 0 constraints set by addToolbar()
            add(toolbar, gbc);
        }
        validate();
        repaint();
    }

    /**
     * Sets enabled/disabled state of the DormeVel EquationEditor toolbar.
     */
    public void setToolbarEnabled(boolean state) {
        if (toolbar != null)
            toolbar.setEnabled(state);        
    }

    /**
     * Returns the enabled/disabled state of the DormeVel EquationEditor toolbar.
     */
    public boolean isToolbarEnabled() {
        if (toolbar != null) {
            return toolbar.isEnabled();
        } else {
            // No toolbar counts as enabled.
            return true;
        }
    }

    // file commands, no-ops here
    public void eqNew    () {}
    public void eqOpen   () {}
    public void eqSave   () {}
    public void eqQuit   () {}

    /**
     * Undoes the last structural change made to the equation tree.
     */
    public void eqUndo   () {
        eq.undo();
        // Re-attaches the scroll listener to whatever cursor eq holds after the undo.
        registerCursorListener();
        repaintAll();
    }

    /**
     * Cuts the selection from the equation, changes the internal clipboard's
     * contents to the just-cut selection, and changes the system clipboard's
     * contents (if possible) to match the DormeVel clipboard contents.
     */
    public void eqCut    () {

        // The tags must be read while the selection still exists. With no tags, nothing is cut.
        String tags = getMathMLTags(true);
        
        if ((tags == null) || (tags.length() == 0)) {return;}

        // set the Undo information to be current
        // to current content of equation
        eq.storeUndoInfo();
        Box cutBox = eq.root.cutSelected();

        if (cutBox == null) {
            return;
        }

        // The system clipboard gets the tags after convertNewline() with "\n". Without a system
        // clipboard, and only if enabled, the tags are shown in a 400x400 output window instead.
        if (haveClipboard()) {
            String mathml = OutputHandler.convertNewline(tags, "\n");
            StringSelection ss = new StringSelection(mathml);
            systemClipboard.setContents(ss, this);
        } else if (unsignedClipboardEnabled) {
            OutputHandler oh = new OutputHandler(myColor,
                                                 VersionInfo.getProduct() +
                                                 " MathML Output");
            oh.print(tags);
            oh.setSize(400, 400);
            oh.setLocation(200,150);
            oh.setVisible(true);
        }        
        
        // set selection stuff to null and clear any highlighting
        eq.root.clearSelection();
        cutBox.clearSelection();
        // The cut box itself becomes the internal clipboard once its selection marks are cleared.
        clipboard = cutBox;
        enablePasteMenu();
        eq.removeAllTemplates(cutBox);

        // get the new position for cursor
        Box newCursor = eq.insertNecessaryTemplates(cutBox);
        // The cursor target is tried in this order: a template from insertNecessaryTemplates(),
        // the previous sibling, the sibling now at the cut box's old index, and finally the
        // parent.
        if (newCursor == null) {
            newCursor = cutBox.getParent().getChild(cutBox.box_id-1);
        }

        if (newCursor == null) {
            newCursor = cutBox.getParent().getChild(cutBox.box_id);
        }

        if (newCursor == null) {
            newCursor = cutBox.getParent();
        }

        // set the cursor position
        eq.getECursor().setBox(newCursor);
        // When the target is an MTr, tunnel() moves the cursor down into it.
        if (newCursor instanceof MTr) {
            eq.getECursor().tunnel();
        }

        // normalize for adjacent ContentElements of same markup
        eq.mergeBoxes();

        // if cutBox was the first child, go to the leftmost position
        if (cutBox.box_id == 0) {
            eq.getECursor().setPositionInBox ( 0 );
        } else {
            eq.getECursor().tunnel();
        }

        repaintAll();
        eq.setTainted(true);
    }

    /**
     * Copies the selection to the internal clipboard and changes the system
     * clipboard's contents (if possible) to match the Copy operation's results.
     */
    public void eqCopy () {
        // The tags are read before copySelected(). They go to the system clipboard even when
        // copySelected() returns null; the internal clipboard then keeps its old content.
        String tags = getMathMLTags(true);

        Box copyBox = eq.root.copySelected();

        if (copyBox != null) {
            clipboard = copyBox;
            enablePasteMenu();
        }

        if (haveClipboard()) {
            String mathml = OutputHandler.convertNewline(tags, "\n");
            StringSelection ss = new StringSelection(mathml);
            systemClipboard.setContents(ss, this);
        } else if (unsignedClipboardEnabled) {
            OutputHandler oh = new OutputHandler(myColor,
                                                 VersionInfo.getProduct() +
                                                 " MathML Output");
            oh.print(tags);
            oh.setSize(400, 400);
            oh.setLocation(200,150);
            oh.setVisible(true);
        }
    }

    /**
     * Pastes the contents of the internal clipboard into the equation, or,
     * if it is empty, the MathML <code>&lt;math&gt;</code> element found in
     * the text of the system clipboard.
     */
    public void eqPaste() {

        // The internal clipboard wins. The system clipboard is read only when it is null, for
        // example after lostOwnership() or resetClipboard().
        if (clipboard != null) {
            // The field is replaced by a getCopy() of itself, and that copy is what gets inserted.
            // The next paste calls getCopy() again.
            clipboard = clipboard.getCopy();
            eq.storeUndoInfo();
            boolean caret = true;

            // A selection is deleted first. caret records whether that happened, and pasteMatrix()
            // depends on it.
            if (eq.haveSelection) {
                eq.getECursor().backSpace();
                caret = false;
            }

            // Read before splitBox(). A single pasted box of type 2, other than kind 8, takes
            // these attributes when splitBox() returns true.
            AttributeLinkList parAttributes =
                eq.getECursor().getBox().getAttributeList();
            boolean reference = eq.splitBox();

            if (clipboard instanceof MTable) {
                pasteMatrix(caret);
            } else {
                Vector cboxes;

                // A plain Box (class exactly welmefen.schema.Box, not a subclass) with one child is
                // unwrapped to that child's children. A box of kind 3 gives its own children.
                // Anything else is inserted as one box.
                if (clipboard.getClass().getName().equals("welmefen.schema.Box") &&
                    clipboard.getNumChildren() == 1) {
                    cboxes = clipboard.getChild(0).children;
                } else {
                    if (clipboard.kind == 3) {
                        cboxes = clipboard.children;
                    } else {
                        cboxes = new Vector();
                        cboxes.addElement(clipboard);

                        // take over the attributes of the split box
                        if (reference && (clipboard.type == 2) &&
                            (clipboard.kind != 8)) {
                            clipboard.setAttributeList(parAttributes);
                        }
                    }
                }
                
                // Merging runs only after the first and the last insertion. A single box triggers
                // one merge, at i == 0.
                for (int i=0; i<cboxes.size(); i++) {
                    eq.insertBox((Box) cboxes.elementAt(i));
                    // normalize
                    if (i == 0 || i == cboxes.size() - 1) {
                        eq.mergeBoxes();
                    }
                }
            }

            // Templates inside the pasted content are registered with the equation.
            eq.addAllTemplates(clipboard);            
            eq.root.clearSelection();
            repaintAll();
            eq.setTainted(true);
        } else {
            String mathml = null;

            if (haveClipboard()) {
                try {
                    Transferable data = systemClipboard.getContents(this);
                    // Only string data is taken. Any failure leaves mathml null, and nothing is
                    // pasted.
                    mathml = (String) data.getTransferData(DataFlavor.stringFlavor);
                } catch (Exception ce) {}
            }

            if ((mathml != null) && (mathml.length() > 0)) {

                Box result = null;
                ContentBox cb = null;
                // Kept so the code can tell afterwards whether the paste added templates.
                // tabTemplateBoxes() runs only in that case.
                int oldNumTemplates = eq.getNumTemplates();

                try {
                    // extract the math element from the clipboard text
                    String mathMLMarkup = extractMathML(mathml);
                    if ((mathMLMarkup == null) || (mathMLMarkup.length() <= 0)) {
                        return;
                    }

                    // An empty equation, or a selection whose leftmost box is the root, is
                    // replaced whole through setMathML().
                    if (this.isEquationEmpty() || eq.leftmostSelection == eq.root) {
                        // case where equation is empty or highlight
                        setMathML(mathMLMarkup);
                        eq.setTainted(true);
                    } else {
                        // The markup is parsed into a detached Box/ContentBox pair, linked to each
                        // other, under the cursor's parent.
                        result = new Box(eq.getECursor().getParent());
                        cb = new ContentBox(eq.getECursor().getParent(), (short) 0, 0);
                        cb.empty = false;
                        cb.ppeer = result;
                        result.cpeer = cb;

                        // The parse runs before storeUndoInfo() and before the selection is
                        // deleted. A failed parse therefore leaves the equation and the undo state
                        // as they were.
                        parser.parse(mathMLMarkup, null, cb, new ErrorHandler(myColor));

                        BoxUtilities.resetContentPeers(result);

                        eq.storeUndoInfo();

                        if (eq.haveSelection) {
                            eq.getECursor().backSpace();
                        }

                        AttributeLinkList parAttributes =
                            eq.getECursor().getBox().getAttributeList();
                        boolean reference = eq.splitBox();

                        Vector cboxes = new Vector();
                        Box child = null;

                        if (result.getClass().getName().equals("welmefen.schema.Box")) {
                            result.getAttributeList();
                            
                            // This unwraps only when the single kind-3 child itself has exactly
                            // one child. eqInsert() unwraps any single kind-3 child.
                            if ((result.getNumChildren() == 1) &&
                                (result.getChild(0).kind == 3) &&
                                (result.getChild(0).getNumChildren() == 1)) {
                                result.getChild(0).getAttributeList();
                                cboxes = result.getChild(0).children;
                            } else {
                                cboxes = result.children;
                            }
                        } else {
                            cboxes.addElement(result);
                        }
                        
                        if (cboxes.size() == 1) {
                            child = (Box) cboxes.elementAt(0);

                            // take over the attributes of the split box
                            if (reference && (child.type == 2) &&
                                (child.kind != 8)) {
                                child.setAttributeList(parAttributes);
                            }
                        }

                        for (int i=0; i<cboxes.size(); i++) {
                            eq.insertBox((Box) cboxes.elementAt(i));

                            // normalize
                            if (i == 0 || i == cboxes.size() - 1)
                                eq.mergeBoxes();
                        }
                      
                        // normalize for a missing math element
                        Normalizer.insertWrappers(eq.root);

                        if ((eq.getNumTemplates()-oldNumTemplates) > 0) {                            
                            eq.tabTemplateBoxes();
                        }

                        repaintAll();
                        eq.setTainted(true);
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    // replace selection with external content
    private void eqInsert(String tags) {
        // An empty equation is replaced whole, as in eqPaste().
        if (this.isEquationEmpty()) {           
            setMathML(tags);
            this.eq.setTainted(true);
            return;
        }

        Box result = null;
        ContentBox cb = null;

        try {
            // When the cursor box has no parent, that box itself becomes the parent of the parsed
            // content.
            if (eq.getECursor().getBox().getParent() == null) {
                result = new Box(eq.getECursor().getBox());
                cb = new ContentBox(eq.getECursor().getBox(), (short) 0, 0);
            } else {
                result = new Box(eq.getECursor().getParent());
                cb = new ContentBox(eq.getECursor().getParent(), (short) 0, 0);
            }
            cb.empty = false;
            cb.ppeer = result;
            result.cpeer = cb;

            // A parse failure returns before storeUndoInfo(), so the equation is left unchanged.
            parser.parse(tags, null, cb, new ErrorHandler(myColor));
        } catch (ParseException pr) {
            System.out.println("Parse Exception");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        BoxUtilities.resetContentPeers(result);

        eq.storeUndoInfo();
        
        // attributes of the box being split
        AttributeLinkList parAttributes =
            eq.getECursor().getBox().getAttributeList();
        boolean reference = eq.splitBox();
        
        Vector cboxes = new Vector();
        Box child = null;

        if (result.getClass().getName().equals("welmefen.schema.Box")) {
            result.getAttributeList();

            if ((result.getNumChildren() == 1) && (result.getChild(0).kind == 3)) {
                child = result.getChild(0);
                child.getAttributeList();
                cboxes = result.getChild(0).children;
            } else {
                cboxes = result.children;
            }
        } else {
            cboxes.addElement(result);
        }

        if (cboxes.size() == 1) {
            child = (Box) cboxes.elementAt(0);

            if (reference && (child.type == 2) &&
                (child.kind != 8)) {
                child.setAttributeList(parAttributes);
            }
        }

        for (int i=0; i<cboxes.size(); i++) {
            eq.insertBox((Box) cboxes.elementAt(i));
            
            eq.setTextMode(1);

            // normalize
            if (i == 0 || i == cboxes.size() - 1) {
                eq.mergeBoxes();
            }
        }
        // normalize for a missing math element
        Normalizer.insertWrappers(eq.root);

        // Unlike in eqPaste(), tabTemplateBoxes() runs whether or not templates were added.
        eq.tabTemplateBoxes();
        eq.setTainted(true);

        // A root left holding one empty MRow puts the equation in the at-top state, as setMathML()
        // does.
        if ((eq.root.getNumChildren() == 1) &&
            (eq.root.getChild(0) instanceof MRow) &&
            (eq.root.getChild(0).getNumChildren() == 0)) {
            eq.setAtTop(true);
        }
    }

    /**
     * Clears internal undo information about the equation state.
     */
    public void eqClearUndoInfo() {
        eq.clearUndoInfo();
    }

    /**
     * Pastes a copied table into the matrix containing the cursor, as
     * columns, as rows, or into empty cells that fit it.  If the cursor
     * is not in a matrix, the table is inserted as a box.
     * @param caret true if no selection was deleted before pasting
     */
    private void pasteMatrix(boolean caret) {
        Object[] table = inMatrix(eq.getECursor().getBox());

        if (table != null) {
            // The width is read from the first clipboard row only, so every row is taken to hold
            // cbcols cells.
            int cbrows = clipboard.getNumChildren();
            int cbcols = clipboard.getChild(0).getNumChildren();
            int row = ((Integer) table[0]).intValue();
            int col = ((Integer) table[1]).intValue();
            int numRows = ((Integer) table[2]).intValue();
            int numCols = ((Integer) table[3]).intValue();
            Box matrix = (Box) table[4];
            
            // Column paste happens when the clipboard has as many rows as the matrix. A one-row
            // clipboard qualifies only when no selection was deleted (caret). After a deletion, a
            // one-row clipboard goes on to the row check and the cell check.
            if ((cbrows == numRows) && (caret || (cbrows != 1))) {
                // When a selection was deleted and cutLastCol() reports true, the insertion column
                // moves one to the right.
                if (eq.getECursor().cutLastCol() && !caret) {
                    col++;
                }

                for (int i=0; i<cbrows; i++) {
                    // Columns are inserted from last to first at the same index, so they end up in
                    // clipboard order. Example: with clipboard columns A and B and col 2, B goes
                    // in at 2, then A goes in at 2 and pushes B to 3.
                    for (int j=cbcols-1; j>=0; j--) {
                        matrix.getChild(i).insertChildAt(clipboard.getChild(i).getChild(j), col);
                    }
                }
            } else if (cbcols == numCols) {
                // Same shift rule for rows, using cutLastRow().
                if (eq.getECursor().cutLastRow() && !caret) {
                    row++;
                }

                // Rows are inserted last to first at one index, for the same ordering reason as
                // the columns.
                for (int i=cbrows-1; i>=0; i--) {
                    matrix.insertChildAt(clipboard.getChild(i), row);
                }
            } else {
                boolean enough = true;
                // Cell paste: the clipboard must fit inside the matrix starting at (row, col), and
                // every target cell must hold exactly one Template. Example: in a 3x3 matrix with
                // the cursor at row 1, column 1, a 2x2 clipboard fits because 2 <= 3-1. From row 2
                // it does not fit.
                if ((cbrows > numRows-row) || (cbcols > numCols-col)) {
                    enough = false;
                } else {
                    for (int i=0; i<cbrows; i++) {
                        for (int j=0; j<cbcols; j++) {
                            Box cell = matrix.getChild(row+i).getChild(col+j);
                            if ((cell.getNumChildren() != 1) ||
                                             (!(cell.getChild(0) instanceof Template))) {
                                enough = false;
                            }
                        }
                    }
                }

                if (enough) {
                    for (int i=0; i<cbrows; i++) {
                        for (int j=0; j<cbcols; j++) {
                            Box cell = matrix.getChild(row+i).getChild(col+j);
                            Box cbcell = clipboard.getChild(i).getChild(j);
                            // The placeholder Template leaves both the cell and the equation's
                            // template list before the clipboard cell's children are moved in.
                            Box ghost = cell.removeChildAt(0);
                            eq.removeTemplate((Template) ghost);
                            for (int r=0; r<cbcell.getNumChildren(); r++) {
                                cell.addChild(cbcell.getChild(r));
                            }
                        }
                    }
                } else {
                    // Nothing in the matrix is changed. The cursor still moves to (row, col)
                    // below.
                    new AlertBox((Frame) window, "Error",
                                 "Can't paste: rows and columns don't fit availabe space.").setVisible(true);
                }
            }

            // Whichever path ran, the cursor goes into the cell at (row, col), including any shift
            // from the cutLast checks.
            eq.getECursor().setBox(matrix.getChild(row).getChild(col));
            eq.getECursor().tunnel();
        } else {
            eq.insertBox(clipboard);
        }
    }

    // Find out if the passed box is inside a table cell, and return the
    // necessary information if so:
    // position:       [0,1] row and column of the cell, [2,3] number of rows
    //                 and columns of the table, [4] matrix box
    Object[] inMatrix(Box b) {
        // Reaching the top without finding an MTd gives null, meaning the box is in no table cell.
        if (b == null) {
            return null;
        }

        // The first MTd found while walking up wins, so in nested tables the innermost cell is
        // used. The cell's parent is taken as its row and the row's parent as the matrix. box_id
        // serves as the index within the parent, so a cell that is the third child of the second
        // row gives row 1, column 2. The column count is that of the cursor's own row.
        if (b instanceof MTd) {
            Object[] position = new Object[5];
            position[1] = new Integer(b.box_id);
            position[0] = new Integer(b.getParent().box_id);
            position[2] = new Integer(b.getParent().getParent().getNumChildren());
            position[3] = new Integer(b.getParent().getNumChildren());
            position[4] = b.getParent().getParent();
            return position;
        }

        return inMatrix(b.getParent());
    }

    // --------------------------------------------------------------------------------
    // Handler methods for ClipboardOwner interface
    // --------------------------------------------------------------------------------
    
    /**
     * Lost System Clipboard ownership notice.  Drops the cached reference
     * to the system Clipboard and sets the DormeVel clipboard to null.
     */
    public void lostOwnership (Clipboard clip, Transferable tr) {
        // Losing the system clipboard also drops the internal one, so the next paste reads the
        // system clipboard.
        systemClipboard = null;
        clipboard = null;
    }

    public void resetClipboard () {
        clipboard = null;
        disableUndoMenu();
    }

    public Clipboard getSystemClipboard () {
        if (haveClipboard()) {
            return systemClipboard;
        } else {
            return null;
        }
    }

    protected boolean haveClipboard() {
        // The Clipboard is fetched once and cached. lostOwnership() clears the cache, so the next
        // call asks for the vendor privilege and fetches it again.
        if (systemClipboard == null) {
            switch (vendor) {
            case VENDOR_NETSCAPE:
                try {
                    // A refused privilege under VENDOR_NETSCAPE only prints a message.
                    // getSystemClipboard() is still tried, and a SecurityException then yields
                    // false.
                    PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
                } catch (Exception e) {
                    new ErrorHandler(myColor).print("User denied access to system clipboard." );
                }
                break;
            case VENDOR_MICROSOFT:
                PolicyEngine.assertPermission(PermissionID.UI);
                break;
            default:
                break;
            }

            try {
                systemClipboard = this.getToolkit().getSystemClipboard();
            } catch (SecurityException e) {
                return false;
            }
        }

        return (systemClipboard != null);
    }

    // menu and status line hooks, no-ops here
    public void enableUndoMenu() {}

    public void disableUndoMenu() {}

    public void enablePasteMenu() {}

    public void disablePasteMenu() {}

    public void disableAllMenus() {}

    public void enableAllMenus() {}

    public void updateMenu() {}

    public void updateAll() {}

    public void updateProperties() {}

    public void updateStatusline() {}

    public void showStatusline (String message) {}

    public void repaintAll() {
        if (eq != null) {
            repaintEquation();
            updateAll();
            repaint();
        }   
    }

    public void repaintEquation() {
        if (eq != null) {
            eq.redraw();
            eq.repaint();
        }
    }

    public void renewFocus() {
        if (eq != null) {
            eq.requestFocus();
        }
    }

    public boolean isEquationEmpty() {
        // Empty means the first root child is an MRow with no children, or with only a Template.
        // Requires eq.
        Box firstChild = eq.root.getChild(0);
        
        if (!(firstChild instanceof MRow)) {
            return false;
        } else if (firstChild.getNumChildren() == 0) {
            return true;
        } else if ((firstChild.getNumChildren() == 1) &&
                   (firstChild.getChild(0) instanceof Template)) {
            return true;
        } else {
            return false;
        }
    }

    public void processCommandID(int cmd) {
        processCommandID(cmd, "");
    }

    public void processCommandID(int cmd, char c) {
        processCommandID(cmd, c+"");
    }

    public void processCommandID(int cmd, String args) {
        // Every command goes to ProcessCommand first. The switch below adds the handling this
        // panel does itself.
        ProcessCommand.process(cmd, args, eq, this);

        switch(cmd) {
        case 95:
            eqUndo();
            break;
        case 212:
            // select all
            highlight(eq.root);
            repaintAll();
            break;
        case 92:
            eqCut();
            break;
        case 93:
            eqCopy();
            break;
        case 94:
            eqPaste();
            break;
        case 96:
            // larger point size
            ptsize = (--ptsize < 0) ? 0 : ptsize;

            eq.setPointSize(SIZES[ptsize]);
            repaintEquation();
            break;
        case 97:
            // smaller point size, down to SIZES[8]
            ptsize = (++ptsize > 8) ? 8 : ptsize;

            eq.setPointSize(SIZES[ptsize]);
            repaintEquation();
            break;
        case 65:
            // symbol palette
            if (symbolPaletteDialog == null) {
            
                // Created once, owned by the host window from getContentPane(), and shown again on
                // later requests.
                Window owner = this.getHostWindow();
                if (owner instanceof Frame) {
                    symbolPaletteDialog = new SymbolPaletteDialog(this,
                                                                  (Frame) owner);
                } else if (owner instanceof Dialog) {
                    symbolPaletteDialog = new SymbolPaletteDialog(this,
                                                                  (Dialog) owner);
                } else {
                    break;
                }
                    
                symbolPaletteDialog.pack();
            }

            symbolPaletteDialog.show();
            break;
        case 98:
            // syntax highlighting
            if (syntaxFlag)
                this.highlightSyntax(false);
            else
                this.highlightSyntax(true);
            break;
        case 99:
            // help
            if (!"".equals(helpURL)) {
                try {
                    URL url = new URL(helpURL);

                    // find the parent applet to display in a new window
                    Component c = this;

                    // Inside an applet the page opens in a new browser window through the
                    // AppletContext. Outside one, BrowserLauncher opens it.
                    while (!(c instanceof Applet) && c != null) {
                        c = c.getParent();
                    }

                    if (c != null) {
                        AppletContext ac = ((Applet) c).getAppletContext();

                        // Under VENDOR_NETSCAPE the connect privilege is requested first. A
                        // refusal only prints a message, and showDocument() is still called.
                        if ( vendor == VENDOR_NETSCAPE ) {
                            try {
                                PrivilegeManager.enablePrivilege("UniversalConnect");
                      
                            } catch (Exception e) {
                                System.out.println("couldn't get permission for URL connect");  
                            }
                        }

                        ac.showDocument(url, "_blank");
                    } else {
                        try {
                            BrowserLauncher.openURL(helpURL);
                        } catch (IOException io) {                        
                            new ErrorHandler(Color.lightGray).print("Couldn't find help file");
                        }
                    }
                } catch (MalformedURLException e) {                    
                    if (helpFrame == null) {
                        helpFrame = new SimpleHelpFrame(myColor);
                        helpFrame.setLocation(new Point(150, 100));
                    }
                    helpFrame.setVisible(true);
                }
            } else {
                if (helpFrame == null) {
                    helpFrame = new SimpleHelpFrame(myColor);
                    helpFrame.setLocation(new Point(150, 100));
                }
                helpFrame.setVisible(true);
            }

            break;
        default:
            break;
        }
    }


    /**
     * Insert a box into the equation tree.
     * @param b A MathML Box instance corresponding to the toolbar item to be
     * inserted in the equation tree at the cursor insertion point.
     */
    public void insertBoxFromToolbar(Box b) {
        insertBoxFromToolbar (b, false);
    }
    
    /**
     * Insert a box into the equation tree at the insertion point.
     * @param b A MathML Box instance corresponding to the toolbar item to be
     * inserted in the equation tree at the cursor insertion point.
     * @param replace Determines if the selection is moved into the template
     * of the inserted box, or deleted before inserting.
     */
    public void insertBoxFromToolbar(Box b, boolean replace) {
        if (syntaxFlag) {
            // An insertion while the check is shown first restores the kept tree, in the same way
            // a key press does.
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box oldCursor = eq.getECursor().getBox();
            Box newCursor = oldCursor.getBackPtr();
            eq.getECursor().setBox(newCursor, eq.getECursor().getPositionInBox());
            syntaxFlag = false;
        }

        eq.storeUndoInfo();

        Box removedSelection = null;
        Template currentTemplate = null;

        // With replace, the current template is saved before the selection is cut, and after
        // insertion the cut selection fills that template. Without replace, the selection is only
        // deleted.
        if (eq.haveSelection) {
            if (replace) {
                currentTemplate = eq.getCurrentTemplate();
                removedSelection = eq.root.cutSelected();
                eq.getECursor().deleteBox(removedSelection);
            } else {
                eq.getECursor().backSpace();
            }
        }

        AttributeLinkList parAttributes =
            eq.getECursor().getBox().getAttributeList();
        // When splitBox() returns true, the inserted box takes the split box's attributes, read
        // just before the split.
        boolean reference = eq.splitBox();

        if (reference) {
            b.setAttributeList(parAttributes);
        }

        eq.insertBox(b);
        eq.mergeBoxes();

        if (replace && (removedSelection != null)) {
            eq.setCurrentTemplate(currentTemplate);
            eq.replaceCurrentTemplate(removedSelection);
            eq.root.clearSelection();
        }
        
        // Moves into the inserted box's template only if it has one.
        if (BoxUtilities.hasTemplate(b)) {
            eq.gotoCurrentTemplate();
        }

        repaintAll();
        renewFocus();
    }
    
    /** 
     * Moves the insertion point to the current template.
     */
    public void gotoTemplate () {
        eq.gotoCurrentTemplate();

        repaintAll();
        renewFocus();
    }

    /**
     * Inserts a combining character (such as a combining accent) after the
     * character before the cursor in a token box.
     * @param combining the combining character, as text or an entity reference
     * @return false, and nothing is inserted, if the cursor is not in a token
     * box, is before its first character, or follows a character that already
     * carries a combining character.
     */
    public boolean insertCombining(String combining) {
        Cursor ec = eq.getECursor();
        Box box = ec.getBox();
        int pos = ec.getPositionInBox();

        if (box.type != 2 || pos <= 0 || pos > box.udata.length() ||
            Character.getType(box.udata.charAt(pos - 1)) == Character.NON_SPACING_MARK) {
            return false;
        }

        eq.storeUndoInfo();
        ec.setPositionInBox(pos + box.insertData(combining, pos));
        eq.setTainted(true);

        repaintAll();
        renewFocus();
        return true;
    }

    /**
     * Lays out and repaints the whole equation, so that changed editing
     * preferences show at once.
     */
    public void forceRepaintEquation() {
        if (eq != null) {
            eq.redraw();
            eq.repaint();
        }
        repaint();
    }

    /**
     * Hook for showing a prompt string; ignored here.
     */
    public void setPromptString (String str) {}

    /**
     * Process keyboard input received from the host windowing system.
     */
    public void processKeyPress(int keyCode, char keyChar, boolean shiftDown,
                                boolean altDown, boolean ctrlDown,
                                boolean metaDown) {
        // check for conditions for leaving syntax highlight on exit
        if (syntaxFlag &&
            (keyCode != KeyEvent.VK_UP) &&
            (keyCode != KeyEvent.VK_DOWN) &&
            (keyCode != KeyEvent.VK_LEFT) &&
            (keyCode != KeyEvent.VK_RIGHT) &&
            (keyCode != KeyEvent.VK_HOME) &&
            (keyCode != KeyEvent.VK_END) &&
            (keyCode != KeyEvent.VK_TAB)) {
          // Arrows, Home, End and Tab keep the check view. Any other key first restores the kept
          // tree and maps the cursor back, so the key acts on the real equation rather than on the
          // marked copy.
          eq.setRoot(safeRoot, new ContentBox(eq));
          Box oldCursor = eq.getECursor().getBox();
          Box newCursor = oldCursor.getBackPtr();
          eq.getECursor().setBox(newCursor, eq.getECursor().getPositionInBox());
          syntaxFlag = false;
        }

        // Ctrl takes precedence over Meta. F1 runs the help command 99.
        if (ctrlDown) {
            processControlShortcut(keyCode, shiftDown);
        } else if (metaDown) {
            processMetaShortcut(keyCode);
        } else if (keyCode == KeyEvent.VK_F1) {
            processCommandID(99);
        } else if (keyCode == KeyEvent.VK_F4
                   && altDown
                   && SystemInfo.OS_NAME.startsWith("windows")) {
            // Alt+F4 on Windows ends the whole JVM, not just this panel.
            System.exit(0);
        } else {
            ih.processEvent(keyCode, keyChar, shiftDown);
        }
    }

    /**
     * Process a key event received from the host windowing system.
     */
    public void processKeyPress(KeyEvent e) {
        int keyCode = e.getKeyCode();
        
        // check for conditions for leaving syntax highlight on exit
        if (syntaxFlag &&
            (keyCode != KeyEvent.VK_UP) &&
            (keyCode != KeyEvent.VK_DOWN) &&
            (keyCode != KeyEvent.VK_LEFT) &&
            (keyCode != KeyEvent.VK_RIGHT) &&
            (keyCode != KeyEvent.VK_HOME) &&
            (keyCode != KeyEvent.VK_END) &&
            (keyCode != KeyEvent.VK_TAB)) {
            // Same rule as in processKeyPress(int, char, ...).
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box oldCursor = eq.getECursor().getBox();
            Box newCursor = oldCursor.getBackPtr();
            eq.getECursor().setBox(newCursor, eq.getECursor().getPositionInBox());
            syntaxFlag = false;
        }

        if (e.isControlDown()) {
            processControlShortcut(e);
        } else if (e.isMetaDown()) {
            processMetaShortcut(e);
        } else if (keyCode == KeyEvent.VK_F1) {
            processCommandID(99);
        } else if (keyCode == KeyEvent.VK_F4 &&
                   e.isAltDown() &&
                   SystemInfo.OS_NAME.startsWith("windows")) {
            System.exit(0);
        }   else {
            ih.processEvent(e);
        }
        // Consumed after every branch, so the source's default handling is skipped.
        e.consume();
    }

    protected void processControlShortcut (int keyCode, boolean shiftDown) {
        switch (keyCode) {
            // equation navigation
        case KeyEvent.VK_END:
            eq.getECursor().moveEquationEnd();
            repaintAll();
            break;
        case KeyEvent.VK_HOME:
            eq.getECursor().moveEquationHome();
            repaintAll();
            break;
            // point size
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_COMMA:
        case MS_COMMA:
            // Ctrl+Left or comma moves the index up, to at most 10 (8 pt). Ctrl+Right or period
            // moves it down, to no less than 0 (72 pt).
            ptsize = (++ptsize > 10) ? 10 : ptsize;

            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_PERIOD:
        case MS_PERIOD:
            ptsize = (--ptsize < 0) ? 0 : ptsize;

            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
            // subscript
        case KeyEvent.VK_MINUS:
        case MS_UNDERSCORE:
            // Shift+minus inserts a subscript. Ctrl+minus without Shift does nothing.
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
            }
            break;
            // fraction
        case KeyEvent.VK_SLASH:
        case KeyEvent.VK_F:
            insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(), eq), true);
            break;
            // parentheses
        case KeyEvent.VK_0:
        case KeyEvent.VK_9:
            insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(), eq), true);
            break;
            // superscript
        case KeyEvent.VK_6:
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(), eq), true);
            }
            break;
            // page navigation
        case KeyEvent.VK_A:
            highlight(eq.root);
            repaintAll();
            break;
            // subscript
        case KeyEvent.VK_B:
            insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_C:
            eqCopy();
            break;
        case KeyEvent.VK_H:
        case KeyEvent.VK_J:
        case KeyEvent.VK_L:
            // put the current box into a script template
            if (!eq.isAtTop()) {
                Box currentBox = eq.getECursor().getBox();
                Box currentParent = currentBox.getParent();
                int currentPosition = currentBox.box_id;

                MSubsup sSup;

                if (keyCode == KeyEvent.VK_H) {
                    sSup = Template.makeMSup(eq.getECursor().getParent(), eq);
                } else if (keyCode == KeyEvent.VK_L) {
                    sSup = Template.makeMSub(eq.getECursor().getParent(), eq);
                } else {
                    sSup = Template.makeMSubsup(eq.getECursor().getParent(), eq);
                }

                eq.getECursor().highlight(currentBox);
                insertBoxFromToolbar(sSup, true);
            }            
            break;
        case KeyEvent.VK_I:
            insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.getECursor().getParent(), eq), true);
            break;
            // file
        case KeyEvent.VK_N:
            eqNew();
            break;
        case KeyEvent.VK_O:
            eqOpen();
            break;
        case KeyEvent.VK_P:
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(), eq), true);
            }

            break;
        case KeyEvent.VK_Q:
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeMSqrt(eq.getECursor().getParent(), eq), true);
            } else {
                eqQuit();
            }

            break;
        case KeyEvent.VK_R:
            if (shiftDown) {
                insertBoxFromToolbar(Template.makeMRoot(eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMRow(eq.getECursor().getParent(), eq), true);
            }

            break;
        case KeyEvent.VK_S:
            eqSave();
            break;
        case KeyEvent.VK_T:
            // Only Ctrl+T passes replace false, so a selection is deleted rather than wrapped.
            insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(), eq));
            break;
        case KeyEvent.VK_U:
            eqUndo();
            break;
        case KeyEvent.VK_V:
            eqPaste();
            break;
        case KeyEvent.VK_X:
            eqCut();
            break;
        case KeyEvent.VK_Y:
            insertBoxFromToolbar(Template.makeMStyle(eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_Z:
            eqUndo();
            break;
        default:
            break;
        }
    }

    protected void processMetaShortcut (int keyCode) {
        // Meta shortcuts act only when the OS name starts with "mac".
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            switch (keyCode) {
                // file
            case KeyEvent.VK_N:
                eqNew();
                break;
            case KeyEvent.VK_O:
                eqOpen();
                break;
            case KeyEvent.VK_S:
                eqSave();
                break;
            case KeyEvent.VK_W:
            case KeyEvent.VK_Q:
                eqQuit();
                break;
                // edit
            case KeyEvent.VK_Z:
                eqUndo();
                break;
            case KeyEvent.VK_X:
                eqCut();
                break;
            case KeyEvent.VK_C:
                eqCopy();
                break;
            case KeyEvent.VK_V:
                eqPaste();
                break;
                // page navigation
            case KeyEvent.VK_A:
                highlight(eq.root);
                repaintAll();
                break;
            }
        }
    }

    /**
     * Same bindings as processControlShortcut(int, boolean). Keep the two in step.
     */
    protected void processControlShortcut (KeyEvent e) {
        int keyCode = e.getKeyCode();
      
        switch (keyCode) {
            // equation navigation
        case KeyEvent.VK_END:
            eq.getECursor().moveEquationEnd();
            repaintAll();
            break;
        case KeyEvent.VK_HOME:
            eq.getECursor().moveEquationHome();
            repaintAll();
            break;
            // point size
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_COMMA:
        case MS_COMMA:
            ptsize = (++ptsize > 10) ? 10 : ptsize;

            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_PERIOD:
        case MS_PERIOD:
            ptsize = (--ptsize < 0) ? 0 : ptsize;

            eq.setPointSize(SIZES[ptsize]);
            repaintAll();
            break;
            // subscript
        case KeyEvent.VK_MINUS:
        case MS_UNDERSCORE:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
            }
            break;
            // fraction
        case KeyEvent.VK_SLASH:
        case KeyEvent.VK_F:
            insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(), eq), true);
            break;
            // parentheses
        case KeyEvent.VK_0:
        case KeyEvent.VK_9:
            insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(), eq), true);
            break;
            // superscript
        case KeyEvent.VK_6:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(), eq), true);
            }
            break;
            // page navigation
        case KeyEvent.VK_A:
            highlight(eq.root);
            repaintAll();
            break;
            // subscript
        case KeyEvent.VK_B:
            insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_C:
            eqCopy();
            break;
        case KeyEvent.VK_H:
        case KeyEvent.VK_J:
        case KeyEvent.VK_L:
            // put the current box into a script template
            if (!eq.isAtTop()) {
                Box currentBox = eq.getECursor().getBox();
                Box currentParent = currentBox.getParent();
                int currentPosition = currentBox.box_id;

                MSubsup sSup;

                if (keyCode == KeyEvent.VK_H) {
                    sSup = Template.makeMSup(eq.getECursor().getParent(), eq);
                } else if (keyCode == KeyEvent.VK_L) {
                    sSup = Template.makeMSub(eq.getECursor().getParent(), eq);
                } else {
                    sSup = Template.makeMSubsup(eq.getECursor().getParent(), eq);
                }

                eq.getECursor().highlight(currentBox);
                insertBoxFromToolbar(sSup, true);
            }            
            break;
        case KeyEvent.VK_I:
            insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.getECursor().getParent(), eq), true);
            break;
            // file
        case KeyEvent.VK_N:
            eqNew();
            break;
        case KeyEvent.VK_O:
            eqOpen();
            break;
        case KeyEvent.VK_P:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(), eq), true);
            }

            break;
        case KeyEvent.VK_Q:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeMSqrt(eq.getECursor().getParent(), eq), true);
            } else {
                eqQuit();
            }

            break;
        case KeyEvent.VK_R:
            if (e.isShiftDown()) {
                insertBoxFromToolbar(Template.makeMRoot(eq.getECursor().getParent(), eq), true);
            } else {
                insertBoxFromToolbar(Template.makeMRow(eq.getECursor().getParent(), eq), true);
            }

            break;
        case KeyEvent.VK_S:
            eqSave();
            break;
        case KeyEvent.VK_T:
            insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(), eq));
            break;
        case KeyEvent.VK_U:
            eqUndo();
            break;
        case KeyEvent.VK_V:
            eqPaste();
            break;
        case KeyEvent.VK_X:
            eqCut();
            break;
        case KeyEvent.VK_Y:
            insertBoxFromToolbar(Template.makeMStyle(eq.getECursor().getParent(), eq), true);
            break;
        case KeyEvent.VK_Z:
            eqUndo();
            break;
        default:
            break;
        }
    }

    /**
     * Same bindings as processMetaShortcut(int).
     */
    protected void processMetaShortcut (KeyEvent e) {
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            switch (e.getKeyCode()) {
                // file
            case KeyEvent.VK_N:
                eqNew();
                break;
            case KeyEvent.VK_O:
                eqOpen();
                break;
            case KeyEvent.VK_S:
                eqSave();
                break;
            case KeyEvent.VK_W:
            case KeyEvent.VK_Q:
                eqQuit();
                break;
                // edit
            case KeyEvent.VK_Z:
                eqUndo();
                break;
            case KeyEvent.VK_X:
                eqCut();
                break;
            case KeyEvent.VK_C:
                eqCopy();
                break;
            case KeyEvent.VK_V:
                eqPaste();
                break;
                // page navigation
            case KeyEvent.VK_A:
                highlight(eq.root);
                repaintAll();
                break;
            }
        }
    }

    /**
     * Generates and returns a MathML string representing the current
     * equation.
     * @param markupType 0 for presentation MathML, 2 for content MathML.
     * @param printType 0 for plain, 1 for packed, 2 for escaped markup.
     * @param addNamespace whether the math element gets a namespace declaration.
     * @param namespacePrefix the prefix put on every tag name.
     * @param charForm 0 for entity names, 1 for numeric references, 2 for raw characters.
     */
    public String getFormattedMathML(int markupType, int printType, boolean addNamespace, 
                                     String namespacePrefix, int charForm) {
        String ret = eq.getFormattedMathML(markupType, printType, addNamespace, namespacePrefix, 
                                           charForm, false);
        return ret;
    }
    
    /**
     * Generates and returns a MathML string representing the current
     * selection.  See getFormattedMathML(int, int, boolean, String, int) for other details.
     */
    public String getFormattedMathMLSelection(int markupType, int printType, boolean addNamespace, 
                                     String namespacePrefix, int charForm) {
        // Same call as for the whole equation, but with the last flag true so that only the
        // selection is written.
        String ret = eq.getFormattedMathML(markupType, printType, addNamespace, namespacePrefix, 
                                           charForm, true);
        return ret;
    }
    
    /**
     * Generates and returns an escaped MathML string representing the entire
     * current equation as Presentation MathML.
     */
    public String getEscapedMathML() {
        return getEscapedMathML(false);
    }
    
    /**
     * Generates and returns an escaped MathML string representing the entire
     * current equation as Content MathML.
     */
    public String getEscapedContentMathML() {
        return getEscapedMathML(true);
    }
    
    /**
     * Generates and returns an escaped MathML string representing the entire
     * current equation.
     * @param isContentMathML
     * Boolean indicating whether to return content MathML.
     */
    public String getEscapedMathML(boolean isContentMathML) {
        // Escape 2, without formatting, alternate string or tabs.
        if (isContentMathML)
            return getFormattedMathML(2, 2, false, "", 0);
        else
            return getFormattedMathML(0, 2, false, "", 0);
    }
    
    /**
     * Generates and returns a double escaped MathML string representing the entire
     * current equation as Presentation MathML.
     */
    public String getDoubleEscapedMathML() {
        return getDoubleEscapedMathML(false);
    }
    
    /**
     * Generates and returns a double escaped MathML string representing the entire
     * current equation as Content MathML.
     */
    public String getDoubleEscapedContentMathML() {
        return getDoubleEscapedMathML(true);
    }
    
    /**
     * Generates and returns a double escaped MathML string representing the entire
     * current equation.
     * @param isContentMathML
     * Boolean indicating whether the string is of the Content or of the Presentation
     * MathML markup.
     */
    public String getDoubleEscapedMathML(boolean isContentMathML) {
        String ret;
        // Double escaping is the packed output (escape 1) with eq.escapeAll on. The flag is reset
        // before returning.
        eq.escapeAll = true;
        
        if (isContentMathML)
            ret = getFormattedMathML(2, 1, false, "", 0);
        else
            ret = getFormattedMathML(0, 1, false, "", 0);

        eq.escapeAll = false;
        return ret;
    }
    
    /**
     * Generates and returns a packed MathML string representing the entire
     * current equation as Presentation MathML.
     */
    public String getPackedMathML() {
        return getPackedMathML(false);
    }
    
    /**
     * Generates and returns a packed MathML string representing the entire
     * current equation as content MathML markup.
     */
    public String getPackedContentMathML() {
        return getPackedMathML(true);
    }
    
    /**
     * Generates and returns a packed MathML string representing the entire
     * current equation.
     * @param isContentMathML
     * Boolean indicating whether the string is of the content or presentation MathML
     * markup type.
     */
    public String getPackedMathML(boolean isContentMathML) {
        if (isContentMathML)
            return getFormattedMathML(2, 1, false, "", 0);
        else
            return getFormattedMathML(0, 1, false, "", 0);
    }

    /**
     * Generates and returns a MathML string representing the entire
     * current equation as Presentation MathML.
     */
    public String getMathML() {
        return getMathML(false);
    }

    /**
     * Generates and returns a MathML string representing the entire
     * current equation as Content MathML.
     */
    public String getContentMathML() {
        return getMathML(true);
    }

    /**
     * Generates and returns a MathML string representing the entire
     * current equation.
     * @param isContentMathML
     * Boolean indicating whether the string is content or presentation markup.
     */
    public String getMathML(boolean isContentMathML) {
        if (isContentMathML)
            return getFormattedMathML(2, 0, false, "", 0);
        else
            return getFormattedMathML(0, 0, false, "", 0);
    }

    /**
     * Generates and returns a MathML string representing the current
     * selection, as Presentation MathML.
     */
    public String getSelection() {
        return getSelection(false);
    }
    
    /**
     * Generates and returns a MathML string representing the current
     * selection, as Content MathML.
     */
    public String getContentSelection() {
        return getSelection(true);
    }
    
    /**
     * Generates and returns a MathML string representing the current
     * selection.
     */
    public String getSelection(boolean isContentMathML) {
        if (isContentMathML)
            return getFormattedMathMLSelection(2, 0, false, "", 0);
        else
            return getFormattedMathMLSelection(0, 0, false, "", 0);
    }

    /**
     * Gets the font point size of the current equation.
     */
    public int getPointSize() {
        // Reads ptsize, not the pointSize field. The two agree after setPointSize(), but the size
        // commands change only ptsize.
        return SIZES[ptsize];
    }

    /**
     * Sets the point size of the equation, rounded to one of SIZES.
     */
    public void setPointSize(int pointsize) {
        // Before editing starts, the rounded value waits in pointSize, and startEditing() applies
        // it.
        this.pointSize = convertPointSize(pointsize);
        if (eq != null) {
            eq.setPointSize(this.pointSize);
        }
    }

    /**
     * Turns the syntax check for conversion to content markup on or off.
     * While on, a copy of the equation is shown with the problems marked.
     */
    public void highlightSyntax(boolean value) {
        String message;

        if (value == false) {
            if (syntaxFlag) {
                // Puts the kept tree back and maps the cursor from the copy to the matching box in
                // it.
                eq.setRoot(safeRoot, new ContentBox(eq));
                Box oldCursor = eq.getECursor().getBox();
                Box newCursor = oldCursor.getBackPtr();
                eq.getECursor().setBox(newCursor, eq.getECursor().getPositionInBox());

                setPromptString("Check syntax for conversion to content markup");
                repaintAll();
                renewFocus();

                syntaxFlag = false;
            }

            return;
        } else {
            // Switching on while already on does nothing. This keeps safeRoot from being
            // overwritten with the marked copy.
            if (syntaxFlag) return;
        }

        // deselect all and set background to white
        eq.root.clearSelection();
        // The real tree is kept in safeRoot. The check runs on the copy set below, and leaving the
        // check restores safeRoot.
        safeRoot = eq.root;

        // This runs before the copy is made, so the copy starts from it. With a leading MStyle,
        // the attribute keyed 81 is set on the kept tree as well.
        if (eq.root.getChild(0).getClass().getName().equals("welmefen.schema.MStyle")) {
            eq.root.getChild(0).setAttributeByKey((short) 81, "white");
        } else {
            eq.initBG(Color.white);
        }
                                                   
        eq.setRoot(eq.root.getCopy(), new ContentBox(eq));
        // The cursor moves to the peer of its box in the copy and keeps its position in the box.
        // Leaving the check uses getBackPtr() for the reverse mapping.
        Box newCursor = BoxUtilities.findPeerInTree(safeRoot, eq.root, eq.getECursor().getBox());
        eq.getECursor().setBox(newCursor, eq.getECursor().getPositionInBox());
        

        try {
            P2CConverter p = new P2CConverter();
            p.validateSyntax(eq);
            syntaxOK = true;
            message = "Syntax OK";
        } catch (TNormalizationException tn) {
            // Errors are registered on the copy being shown. A failed check beeps below.
            eq.registerMessage(new Message(tn.getBox(), tn.getString()));
            syntaxOK = false;
            message = tn.getString();
        } catch (P2CConverterException pe) {
            eq.registerMessage(new Message(pe.getBox(), pe.getString()));
            syntaxOK = false;
            message = pe.getString();
        }

        if (!syntaxOK) {
            Toolkit.getDefaultToolkit().beep();
        }

        setPromptString(message);

        repaintAll();
        renewFocus();
        
        // Set last. The key handlers and insertBoxFromToolbar() test this flag to restore safeRoot
        // before any edit.
        syntaxFlag = true;
    }

    /**
     * Returns an image of the equation at the current point size.
     */
    public Image getEquationImage() {
         // The stored size goes through internalToScreenDPI() first. The overloads that take a
         // point size pass it on unchanged.
         return getEquationImage(BoxUtilities.internalToScreenDPI(SIZES[ptsize]), "#ffffff");
    }
     
    /**
     * Create a bitmap representing the equation at the desired point
     * size, on a white background.
     */
    public Image getEquationImage(int pointSize) {
        return getEquationImage(pointSize, "#ffffff");
    }


    /**
     * Create a bitmap representing the equation at the desired point
     * size and with the desired background.
     */
    public Image getEquationImage(int pointSize, String background) {
        return getEquationImage(pointSize, 0, "black", background,
                                "left", "top", 0, 0, 0, 0);
    }

    /**
     * Gets an java.awt.Image instance representing the current equation.
     */
    public Image getEquationImage(int pointSize,
                                  int antialiasingMode, String foregroundColor,
                                  String backgroundColor, String horizontalAlignment,
                                  String verticalAlignment, int horizontalPadding,
                                  int verticalPadding, int horizontalOffset,
                                  int verticalOffset) {
        return eq.getEquationImage(pointSize, antialiasingMode,
                                   foregroundColor, backgroundColor,
                                   0, false, horizontalAlignment,
                                   verticalAlignment, horizontalPadding,
                                   verticalPadding, horizontalOffset,
                                   verticalOffset);
    }
        
    /**
     * Sets the equation from a String instance containing a MathML
     * expression.  If editing hasn't started yet, the string is kept
     * until it does.
     */
    public void setMathML(String mathml) {
        // Before startEditing() the markup is only stored, and startEditing() applies it later.
        if (eq == null) {
            mathmlString = mathml;
            return;
        }

        try {
            // setRoot() runs only after a successful parse. A ParseException therefore leaves the
            // old equation in place, with no message.
            Box result = new Box(eq);
            ContentBox cb = new ContentBox(eq);
            result.cpeer = cb;
            cb.ppeer = result;

            parser.parse(mathml,
                         null,
                         cb,
                         new ErrorHandler(myColor));

            eq.root.clearSelection();
            // Undo info is stored before the root changes, so undo returns to the previous
            // equation.
            eq.storeUndoInfo();
            eq.setRoot(result, cb);

            eq.initBG();
            eq.initFG();

            // the root must hold exactly one MRow
            if (eq.root.getNumChildren() == 0) {
                Box mrow = new MRow(eq.root);
                eq.root.addChild(mrow);
            } else if ((eq.root.getNumChildren() > 1) || !(eq.root.getChild(0) instanceof MRow)) {
                // Example: root children [mi, mo] are moved, in order, into one new MRow. A single
                // child that is not an MRow is wrapped the same way.
                Box mrow = new MRow(eq.root);
                
                // move children to the new MROW
                while (eq.root.getNumChildren() > 0) {
                    mrow.addChild(eq.root.removeChildAt(0));
                }                
                eq.root.addChild(mrow);
            }

            Normalizer.insertWrappers(eq.root);
            // The template list is rebuilt from scratch for the new tree.
            eq.removeAllTemplates();
            eq.addAllTemplates(eq.root);
                        
            // The cursor goes to the first template; failing that, to the start of the MRow's
            // first child; failing that, to the empty MRow itself, flagged at top.
            if (eq.getNumTemplates() > 0) {
                eq.setCurrentTemplateIndex(0);
                eq.gotoCurrentTemplate();
                eq.setAtTop(false);
            } else {
                Box b = eq.root.getChild(0);

                if (b.getNumChildren() > 0) {
                    eq.getECursor().setBox(b.getChild(0), 0);
                    eq.setAtTop(false);
                } else {
                    eq.getECursor().setBox(b);
                    eq.setAtTop(true);
                }
            }

            repaintAll();
            renewFocus();
            // A freshly set equation counts as unmodified.
            eq.setTainted(false);
        } catch (ParseException pe) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the contents of a String instance containing MathML
     * at the insertion point of the equation.
     * @param mathml a string containing the MathML to insert
     */
    public void insertMathMLAtCursor(String mathml) {
        try {
            eqInsert(mathml);
            repaintAll();
            renewFocus();
        } catch (Exception e) {
            System.out.println("Problem with JavaScript insertMathMLAtCursor call:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the preferred height of the equation with a padding of 1
     * and baseline alignment.
     */
    public int getAppletHeight() {
        // Padding, vertical alignment and generatingImage change only for the measurement and are
        // restored before returning.
        int oldPadding = eq.getPadding();
        String oldVAlign = eq.getVAlign();

        eq.setPadding(1);
        eq.setVAlign ("baseline");
        eq.generatingImage = true;
        int ret = eq.getPreferredHeight();
        eq.setPadding(oldPadding);
        eq.setVAlign(oldVAlign);
        eq.generatingImage = false;
        return ret;
    }

    /**
     * Returns the height the equation would have at the given point size,
     * with a padding of 1 and baseline alignment.
     * @param pointsize the point size to measure with
     */
    public int getAppletHeight(int pointsize) {
        // The size is restored from SIZES[ptsize], so ptsize must match the size eq is drawn at.
        // layout() runs again after restoring so that later painting uses the old size.
        int oldPointsize = SIZES[ptsize];
        int oldPadding = eq.getPadding();
        String oldVAlign = eq.getVAlign();

        eq.setPointSize(pointsize);
        eq.setPadding(1);
        eq.setVAlign ("baseline");
        eq.generatingImage = true;
        eq.root.layout();
        int ret = eq.getPreferredHeight();
        eq.setPointSize(oldPointsize);
        eq.setPadding(oldPadding);
        eq.setVAlign(oldVAlign);
        eq.generatingImage = false;
        eq.root.layout();
        return ret;
    }

    /**
     * Returns the preferred height of the equation without padding.
     */
    public int getPreferredHeight() {
        int oldPadding = eq.getPadding();

        eq.setPadding(0);

        eq.generatingImage = true;
        int ret = eq.getPreferredHeight();

        eq.setPadding(oldPadding);
        eq.generatingImage = false;
        return ret;
    }

    public int getPreferredHeight(int pointsize) {
        // Same restore rule as getAppletHeight(int).
        int oldPointsize = SIZES[ptsize];
        int oldPadding = eq.getPadding();

        eq.setPointSize(pointsize);
        eq.setPadding(0);

        eq.generatingImage = true;
        eq.root.layout();
        int ret = eq.getPreferredHeight();
        eq.setPointSize(oldPointsize);
        eq.setPadding(oldPadding);
        eq.generatingImage = false;
        eq.root.layout();
        return ret;
    }

    /**
     * Returns the preferred width of the equation without padding.
     */
    public int getPreferredWidth() {
        int oldPadding = eq.getPadding();
        eq.setPadding(0);

        int ret = eq.getPreferredWidth();

        eq.setPadding(oldPadding);

        return ret;
    }

    public int getPreferredWidth(int pointsize) {
        int oldPointsize = SIZES[ptsize];
        int oldPadding = eq.getPadding();

        eq.setPointSize(pointsize);
        eq.setPadding(0);

        // top-level line breaks need a full redraw
        if (eq.breaks.size() == 0) {
            eq.root.layout();
        } else {
            eq.redraw();
        }

        int ret = eq.getPreferredWidth();
        eq.setPointSize(oldPointsize);
        eq.setPadding(oldPadding);

        // The same choice between layout() and redraw() is made again after the size is restored.
        if (eq.breaks.size() == 0) {
            eq.root.layout();
        } else {
            eq.redraw();
        }

        return ret;
    }

    /**
     * Returns the ascent of the equation's root box.
     */
    public int getPreferredAscent() {        
        return eq.root.getAscent();
    }

    /**
     * Returns the ascent of the equation's root box at the given point size.
     */
    public int getPreferredAscent(int pointsize) {
        // Restores from SIZES[ptsize], as the other sized measurements do.
        int oldPointsize = SIZES[ptsize];

        eq.setPointSize(pointsize);
        eq.root.layout();
        int ret = eq.root.getAscent();
        eq.setPointSize(oldPointsize);
        eq.root.layout();
        return ret;
    }

    /**
     * Returns the equation being edited.
     */
    public Equation getMathMLDocument() {
        return eq;
    }

    // PRIVATE METHODS //
    protected String getMathMLTags(boolean caret) {
        // Cut and copy put this selection markup on the clipboard.
        String tags = getFormattedMathMLSelection(1, 0, false, "", 0);

        return tags;
    }

    // returns the (optionally prefixed) math element in instr, or null
    private String extractMathML(String instr) {
        String s = null;
        String body = instr;
        String prefix = "";
        String nohtml = "";

        // Looks for the first "<" and then the first "math" after it. Example: in "x
        // <m:math><mi>a</mi></m:math> y", start is 2 and mathstart is 5. The character before
        // "math" is ':' and the only character between "<" and ':' is the letter m, so the prefix
        // is "m:". The closing tag searched for is then "</m:math>".
        int start = body.indexOf("<");
        int mathstart = body.indexOf("math", start);

        if ((mathstart > start)) {
                int j = start + 1;
                boolean letters = true;
                boolean mathbegin = true;

                // A prefix is taken only when a ':' stands directly before "math".
                if (body.charAt(mathstart - 1) != ':') {
                    mathbegin = false;
                }

                // Every character between "<" and the ':' must be a letter. For "<a1:math>" no
                // prefix is taken, and the plain "</math>" is searched for instead.
                while (j < mathstart - 1) {
                    if (Character.isLetter(body.charAt(j)) == false) letters = false;
                    ++j;
                }

                if (mathbegin && letters) {
                    prefix = body.substring(start + 1, mathstart);
                }
                // The cut starts at the first "<", so any leading text is dropped.
                body = body.substring(start);
                // Only the first matching closing tag is used.
                int end = body.indexOf ("</" + prefix + "math>");
                if (end > 0) {
                    // 7 is the length of "</math>", and the prefix length is added so the closing
                    // tag is kept. For "</m:math>" the cut is end + 9, and text after the tag is
                    // dropped. If the closing tag is missing, or sits at index 0 of the cut text,
                    // null is returned.
                    nohtml = body.substring(0, end+7+prefix.length());
                    s = nohtml;
                }
        } 

        return s;
    }

    /** Sets ptsize to the index of the entry of SIZES nearest to the
     *  passed point size and returns that entry.  Sizes below 10
     *  map to the smallest entry.
     */
    private int convertPointSize(int pointsize) {
        // Rounds to the nearest entry of SIZES, sets ptsize to that entry's index and returns the
        // entry. A value exactly halfway goes to the smaller size. Between 48 and 72 the cut is at
        // 60: 60 gives 48, 61 gives 72. Likewise 42 gives 36 and 43 gives 48; 33 gives 30 and 34
        // gives 36; 27 gives 24 and 28 gives 30; 21 gives 18 and 22 gives 24. From 16 down each
        // range simply floors: 17 gives 16, 15 gives 14, 11 gives 10. Anything below 10, including
        // zero and negatives, gives 8. Anything at or above 72 gives 72.
        if (pointsize >= 72) {
            ptsize = 0;
        } else if (pointsize >= 48) {
            if (pointsize - 48 <= 12) {
                ptsize = 1;
            } else
                ptsize = 0;
        } else if (pointsize >= 36) {
            if (pointsize - 36 <= 6) {
                ptsize = 2;
            } else
                ptsize = 1;
        } else if (pointsize >= 30) {
            if (pointsize - 30 <= 3) {
                ptsize = 3;
            } else
                ptsize = 2;
        } else if (pointsize >= 24) {
            if (pointsize - 24 <= 3) {
                ptsize = 4;
            } else
                ptsize = 3;
        } else if (pointsize >= 18) {
            if (pointsize - 18 <= 3) {
                ptsize = 5;
            } else
                ptsize = 4;
        } else if (pointsize >= 16) {
            ptsize = 6;
        } else if (pointsize >= 14) {
            ptsize = 7;
        } else if (pointsize >= 12) {
            ptsize = 8;
        } else if (pointsize >= 10) {
            ptsize = 9;
        } else {
            ptsize = 10;
        }

        return SIZES[ptsize];
    }

    public void clearSelection() {
        eq.root.clearSelection();
    }

    public void highlightAncestor(Box b) {
        if (statusline != null)
            statusline.getAncestry().highlightAncestor(b);
    }

    public void highlightAncestry() {
        if (statusline != null)
            statusline.getAncestry().highlightAncestor(sAttribs.top);
    }

    public void highlight(Box b) {
        // Selecting the root selects everything. Otherwise the old selection is cleared first.
        if (b == eq.root)
            eq.highlightAll();
        else {
            eq.root.clearSelection();
            eq.getECursor().highlight(b);
        }

        // force the cursor back in range
        if (eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0))
            eq.getECursor().setBox((Box) eq.root.getChild(0).getLastChild());
        else
            eq.getECursor().setBox(eq.rightmostSelection);
    }

    /**
     * Returns the foreground color specified in the equation tree, or
     * "black" if it can't be read.
     */
    public String getEquationForeground() {
        // Any exception, including eq still being null before editing starts, gives "black".
        try {
            return eq.root.getDeprecatedAttributePair((short) 4,
                                                      (short) 80);
        } catch (Exception e) {
            return "black";
        }
    }

    public void setEquationForeground(String foregroundColor) {
        Color color = ColorDictionary.resolveColor(foregroundColor);
        
        // Unknown color names are ignored. The value is kept for startEditing() when eq doesn't
        // exist yet.
        if (color == null) {return;}

        this.eqForeground = color;

        if (eq != null) {
            eq.setForeground(eqForeground);
            eq.initFG();
        }
    }

    /**
     * Returns the background color specified in the equation tree, or
     * "white" if it can't be read.
     */
    public String getEquationBackground() {
        // Any exception, including a null eq, gives "white".
        try {
            return eq.root.getDeprecatedAttributePair((short) 17,
                                                      (short) 81);
        } catch (Exception e) {
            return "white";
        }
    }
    
    public void setEquationBackground(String backgroundColor) {
        Color color = ColorDictionary.resolveColor(backgroundColor);
        
        if (color == null) {return;}

        eqBackground = color;

        if (eq != null) {
            eq.setBackground(eqBackground);
            eq.initBG();
        }
    }

    public boolean getDisplayStyle() {
        String s = "";
        
        s = eq.root.getAttributeAsString((short) 21);

        if (s.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public void setDisplayStyle(boolean value) {
        String b = "";
        if (value == true) {
            b = "true";
        } else {
            b = "false";
        }
        
        displayStyle = b;
        if (eq != null) {
            eq.root.attributeEnvironment.setAttribute((short) 21, b);
        }
    }

    public boolean getAutoItalics() {
        return autoItalics;
    }

    public void setAutoItalics(boolean itals) {
        autoItalics = itals;
        if (eq != null)
            eq.setAutoItalics(autoItalics);
    }

    public boolean getAutoStretchy() {
        return autoStretchy;
    }

    public void setAutoStretchy(boolean autoStretchy) {
        this.autoStretchy = autoStretchy;

        if (ih != null)
            ih.setAutoStretchy(autoStretchy);
    }

    public int getSpacebarBehavior() {
        return spacebarBehavior;
    }

    public void setSpacebarBehavior(int value) {
        this.spacebarBehavior = value;
        if (ih != null)
            ih.setSpacebarBehavior(spacebarBehavior);
    }

    public String getHelpURL() {
        return helpURL;
    }

    public void setHelpURL(String helpURL) {
        this.helpURL = helpURL;
    }

    public void setPopupMenu(EditorPopupMenuInterface epmi) {
        eq.setPopupMenu(epmi);
    }

    /**
     * Loads a file containing a saved MathML equation.
     * @param filename the path to the file to load
     */
    public void loadEquation(String filename) {
        String markup = "";

        try {
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
            String s = "";

            // Lines are joined with no separator.
            while((s = reader.readLine()) != null) {
                markup += s;
            }

        } catch (IOException ioe) {
            // A file that can't be read loads an empty equation after the alert.
            markup = "<math><mrow></mrow></math>";
            new AlertBox((Frame) window, "Error",
                         "Can't load file: " + filename).setVisible(true);
        }

        setMathML(markup);
    }

    public boolean isTainted() {
        return eq.isTainted();
    }
    
    /** 
     * When enabled and the system clipboard isn't available, cut and copy
     * show the MathML in an output window instead.
     */
    public void setUnsignedClipboardEnabled (boolean value) {
        unsignedClipboardEnabled = value;
    }
    
    /**
     * Returns the host window, or null if it hasn't been set.
     */
    public Window getHostWindow () {
        return window;
    }

    public void resetState () {
        // Same edit settings as startEditing() applies.
        eq.setLeftMargin(10);
        eq.setPadding(3);        
        eq.setAllowCut(true);
        eq.setVAlign ("edit");
        eq.setLinebreak(false);
    }
    
    /**
     * Initialize user interface elements.
     */
    protected void initUI () {

        setBackground(myColor);

        // A subclass with a design view makes its scrollpane and lays itself
        // out there instead.
        initDesignViewUI();
        if (designView) {
            return;
        }

        // Mac applets on OS major version 10 or lower get a scrollpane that never shows
        // scrollbars.
        if (handler.getComponent() instanceof Applet && 
            SystemInfo.OS_NAME.startsWith("mac") &&
            SystemInfo.OS_MAJOR_NUMERICAL_VERSION <= 10) {                
            scrollpane = new AWTScrollPane();
            scrollpane.setScrollBarPolicy(DormeVelScrollPane.SCROLLBAR_NEVER);
            scrollbarDisabled = true;
        } else {
            scrollpane = new AWTScrollPane();            
        }

        // Row 0 is left for the toolbar, which is added later. TOOLBAR_AND_STATUSLINE puts the
        // equation on row 1 and the prompt line on row 2. ALL_MODE puts the status line on row 1,
        // the equation on row 2 and the prompt line on row 3. statusline stays null outside
        // ALL_MODE, and highlightAncestor() checks for that.
        switch (mode) {
            case TOOLBAR_ONLY:
            {
                setLayout(new BorderLayout());
                add (scrollpane.getScrollPane(), BorderLayout.CENTER);
                break;
            }
            case TOOLBAR_AND_STATUSLINE:
            {
                setLayout(new GridBagLayout());
                // gbc is kept in the field for addToolbar().
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.weightx = 10.0;
                gbc.weighty = 10.0;
                gbc.fill = gbc.BOTH;
                add (scrollpane.getScrollPane(), gbc);

                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.weightx = 1.0;
                gbc.weighty = 0.0;
                gbc.anchor = gbc.SOUTH;
                gbc.fill = gbc.HORIZONTAL;
                promptline = new PromptLine(myColor);
                add(promptline, gbc);

                break;
            }
            case ALL_MODE:
            {
                setLayout(new GridBagLayout());
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.weightx = 1.0;
                gbc.weighty = 0.0;
                gbc.anchor = gbc.NORTHWEST;
                gbc.fill = gbc.HORIZONTAL;
                gbc.gridwidth = gbc.REMAINDER;
                statusline = new StatuslinePanel(this, myColor);
                add (statusline, gbc);

                gbc.gridx = 0;
                gbc.gridy = 2;
                gbc.weightx = 1.0;
                gbc.weighty = 1.0;
                gbc.fill = gbc.BOTH;
                add (scrollpane.getScrollPane(), gbc);

                gbc.gridx = 0;
                gbc.gridy = 3;
                gbc.weightx = 1.0;
                gbc.weighty = 0.0;
                gbc.anchor = gbc.SOUTH;
                gbc.fill = gbc.HORIZONTAL;
                promptline = new PromptLine(myColor);
                add(promptline, gbc);

                break;
            }
        }
    }

    /**
     * Hook for subclasses that lay out a design view; it is called from initUI
     * and must call createDesignViewScrollpane().  Nothing here.
     */
    protected void initDesignViewUI () {}

    /**
     * Makes the scrollpane of a design view and gives this panel the
     * BorderLayout that holds the toolbar (north) and the design view.
     */
    protected void createDesignViewScrollpane () {
        designView = true;
        setLayout(new BorderLayout());
        scrollpane = new AWTScrollPane();
    }

    /**
     * Returns the height needed to show the whole equation: its preferred
     * height plus the insets of the scrollpane and of this panel.
     */
    public int getCompactHeight () {
        int compactHeight = eq.getPreferredSize().height;
        Insets insets = scrollpane.getInsets();
        int compactSize  = compactHeight + (insets.top + insets.bottom);
        Insets totalInsets = getInsets();
        // Height also adds eq.canvas_yoff plus 2 pixels. getCompactWidth() adds only the insets.
        compactSize = compactSize + (totalInsets.top + totalInsets.bottom) + eq.canvas_yoff + 2;
        return compactSize;
    }

    /**
     * Returns the width needed to show the whole equation: its preferred
     * width plus the insets of the scrollpane and of this panel.
     */
    public int getCompactWidth () {
        int compactWidth = eq.getPreferredSize().width;
                
        Insets insets = scrollpane.getInsets();
        int compactSize  = compactWidth + (insets.left + insets.right);
            
        Insets totalInsets = getInsets();
        compactSize = compactSize + (totalInsets.left + totalInsets.right);
        return compactSize;
    }

    /**
     * Returns the compact width and height.
     */
    public Dimension getCompactSize () {
        return new Dimension(getCompactWidth(), getCompactHeight());
    }

    public Handler getHandler () {return handler;}
}
