/*
 * Extends the base editor panel with the author-side interface. It lays out the design view
 * according to the mode, keeps an ancestry panel and a status line in step with the current
 * selection, and routes numeric command IDs to dialogs that are built on first use and then
 * reused. Each dialog case follows the same steps: create the dialog owned by the enclosing Frame
 * or Dialog, refresh it from sAttribs or a newly inserted box where needed, center it over the
 * window, then show it. Menu enable and disable calls go to the superclass and, once setEditorMenu
 * has supplied one, to the attached EditorMenuInterface. updateAll runs the property, ancestry and
 * menu refreshes in that order, so updateAncestry reads the sAttribs state that updateProperties
 * has just scanned or cleared.
 */
package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import welmefen.editor.ActionPropDialog;
import welmefen.editor.AncestryPanel;
import welmefen.editor.AuthorFontPropDialog;
import welmefen.editor.AuthorGeneralPreferenceDialog;
import welmefen.editor.AuthorStatuslinePanel;
import welmefen.editor.ClipboardWindow;
import welmefen.editor.CommonAttrsPropDialog;
import welmefen.editor.EditorMenuInterface;
import welmefen.editor.InsertMMultiscriptsDialog;
import welmefen.editor.InsertMatrixDialog;
import welmefen.editor.InsertSymbolDialog;
import welmefen.editor.LayoutPropDialog;
import welmefen.editor.MSpacePropDialog;
import welmefen.editor.MatrixPropDialog;
import welmefen.editor.OpPropDialog;
import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MSpace;
import welmefen.util.JavaHelpWindowAdapter;

/**
 * The <CODE>AuthorEditorPanel</CODE> class provides additional properties and 
 * methods that are specifically needed by the Author's Editor.
 */
public class AuthorEditorPanel extends EditorPanel {

  /**
   * Created only in ALL_MODE, by createDesignViewPanel or later by showMathMLAncestry. In the
   * other modes it stays null, which is why every use in this class checks it first.
   */
  protected AncestryPanel         ancestryPanel;
  /**
   * Created in TOOLBAR_AND_STATUSLINE and ALL_MODE and null in TOOLBAR_ONLY. There, the prompts
   * and failure cues issued from this class are dropped.
   */
  protected AuthorStatuslinePanel statuslinePanel;
  /**
   * Optional menu bridge set by setEditorMenu. Until it is set, each menu update here reaches only
   * the superclass or does nothing.
   */
  protected EditorMenuInterface   editorMenu;
  /**
   * Built on first use by command 128 and kept for reuse. It receives the system clipboard text
   * when haveClipboard() reports content.
   */
  protected ClipboardWindow       clipboardWindow;

  // Individual property dialogs used to access individual dialogs only when
  // necessary. They should not be constructed until they are first requested.
  private InsertMatrixDialog        insertMatrixDialog;
  private InsertSymbolDialog        insertSymbolDialog;
  private InsertMMultiscriptsDialog insertMMultiscriptsDialog;
  /**
   * Opened by command 132, the only property case that also clears the prompt line before showing
   * its dialog.
   */
  private AuthorFontPropDialog      fontPropDialog;
  private OpPropDialog              operatorPropDialog;
  private LayoutPropDialog          layoutPropDialog;
  private MatrixPropDialog          matrixPropDialog;
  /**
   * Shared by two commands: 141 edits the current selection, while 217 first inserts a new MSpace
   * and then edits that box.
   */
  private MSpacePropDialog          mspacePropDialog;
  private CommonAttrsPropDialog     commonAttrsPropDialog;
  /**
   * Shared by command 136, which edits the current selection, and by commands 202, 203, 204, 213,
   * 214 and 215. Each of those six inserts a new action box from a Template factory and points the
   * dialog at it.
   */
  private ActionPropDialog          actionPropDialog;

  /**
   * Opened by command 137. Unlike the other dialogs it is built without this panel and never
   * receives sAttribs, only the owner window and configInfo.
   */
  private AuthorGeneralPreferenceDialog generalPrefDialog;

  /**
   * Class name of the parent of the cursor's box, as last read by updateMenu. It starts empty and
   * keeps its old value whenever the cursor is at the top.
   */
  String current_parent = "";
  /**
   * Holds the value current_parent had before the latest updateMenu call; both names are passed to
   * editorMenu.update together.
   */
  String prev_parent = "";

  /**
   * Null until setAuthorConfigInfo is called; getAuthorConfigInfo returns it unchanged.
   */
  private AuthorConfigurationInfo configInfo = null;

  /**
   * Filled in by createDesignViewPanel and replaced by showMathMLAncestry. Its gridwidth of 0
   * equals GridBagConstraints.REMAINDER, so each component added with it ends its row.
   */
  protected GridBagConstraints gbc;
  /**
   * Starts true to match the ancestry panel that ALL_MODE builds. setMathMLAncestryEnabled
   * compares against it and returns early on a repeated value, so the same state is never applied
   * twice in a row.
   */
  private boolean mathmlAncestryEnabled = true;

  /**
   * Creates the panel in design view with status line mode.
   * @param h Handler, the object that listens for events passed from the main UI object.
   */
  public AuthorEditorPanel(Handler h) {
    // ALL_MODE gives the fullest layout: the ancestry panel above the scrollpane, plus a status
    // line at the bottom.
    super(h, ALL_MODE);
  }

  /**
   * @param h Handler, the object that listens for events passed from the main UI object.
   * @param mode int, the UI configuration of the newly created object.
   */
  public AuthorEditorPanel(Handler h, int mode) {
    // The mode is passed to the superclass; initDesignViewUI later switches on it to choose which
    // components are added.
    super(h, mode);
  }

  /**
   * @param h Handler, the object that listens for events passed from the main UI object.
   * @param mode int, the UI configuration of the newly created object.
   * @param foreground Color, the editor element's foreground color.
   * @param background Color, the editor element's background color.
   */
  public AuthorEditorPanel(Handler h, int mode, Color foreground, Color background) {
    // Same as the two-argument form, with both colors also handed to the superclass.
    super(h, mode, foreground, background);
  }

  /**
   * This method initializes the editor panel.
   */
  protected void initDesignViewUI() {
    // The scrollpane must exist before the switch, because every branch adds
    // scrollpane.getScrollPane(), either directly or inside the design view panel.
    createDesignViewScrollpane();
    // A mode outside these three cases adds none of the components below.
    switch(mode) {
      // Scrollpane alone in the center, with no ancestry panel and no status line, so
      // statuslinePanel stays null.
      case TOOLBAR_ONLY:
        add(scrollpane.getScrollPane(), BorderLayout.CENTER);
        break;
      // Scrollpane in the center with a status line at the bottom and no ancestry panel.
      case TOOLBAR_AND_STATUSLINE:
        add(scrollpane.getScrollPane(), BorderLayout.CENTER);
        statuslinePanel = new AuthorStatuslinePanel(this);
        add(statuslinePanel, BorderLayout.SOUTH);
        break;
      // The scrollpane is added inside designViewPanel instead of directly, so the ancestry strip
      // can sit above it.
      case ALL_MODE:
        designViewPanel = createDesignViewPanel();
        add(designViewPanel, BorderLayout.CENTER);
        statuslinePanel = new AuthorStatuslinePanel(this);
        add(statuslinePanel, BorderLayout.SOUTH);
        break;
    }
  }

  /**
   * This method initializes the Design View panel.  The Design View panel contains 
   * two parts: the Ancestor pane and the scrollpane.
   * @return AWT Panel, the DesignViewPanel.
   */
  private Panel createDesignViewPanel() {
    // Two rows in a GridBagLayout: the ancestry strip in row 1 and the scrollpane in row 2.
    Panel dvp = new Panel();
    dvp.setLayout(new GridBagLayout());
    // One constraints object serves both children. GridBagLayout copies the constraints when a
    // component is added, so changing the fields after the first add leaves the ancestry panel's
    // placement unchanged.
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    // Row 1: weighty 0 keeps the ancestry strip at its preferred height, and fill HORIZONTAL
    // stretches it across the full width.
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 0;

    // Built with the superclass's myColor. It is the same instance that hideMathMLAncestry removes
    // and showMathMLAncestry adds back.
    ancestryPanel = new AncestryPanel(this, myColor);

    dvp.add(ancestryPanel, gbc);

    gbc.gridx = 0;
    // Row 2 is the only row with a nonzero weighty, so the scrollpane takes all the spare height
    // as well as the width.
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;

    dvp.add(scrollpane.getScrollPane(), gbc);

    return dvp;
  }

  /**
   * set mathmlAncestryEnabled to true or false. If it's true, ancestry panel
   * will be enabled otherwise it's disabled.
   * @param enabled boolean, flag
   */
  public void setMathMLAncestryEnabled(boolean enabled) {
    // Nothing to do when the flag already matches the request.
    if (mathmlAncestryEnabled == enabled) {
      return;
    }
    // The flag is stored even when no ancestry panel exists, for example outside ALL_MODE, so
    // later calls compare against this value.
    mathmlAncestryEnabled = enabled;

    if (mathmlAncestryEnabled == true) {
      showMathMLAncestry();
    } else {
      hideMathMLAncestry();
    }
  }

  /**
   * Update the Ancestry Panel. If we have single top (no multiple selection)
   * and whole top box is selected, show the parent box. Otherwise, just show 
   * the box name.
   */
  public void updateAncestry() {    
    // Nothing happens in modes that have no ancestry panel.
    if (ancestryPanel != null) {
      // A single top box decides the path. With no top box, or with several tops, the path falls
      // back to the box holding the cursor.
      if (sAttribs.top != null && sAttribs.hasSingleTop()) {
        // When the whole top box is selected and it has a parent, the path ends at that parent and
        // the parent is highlighted. With a partial selection, or a top box without a parent, the
        // path ends at the top box itself.
        if (sAttribs.isWholeSelected() && (sAttribs.top.getParent() !=null)) {
          ancestryPanel.getAncestry()
              .setAncestry(sAttribs.top.getParent());
          ancestryPanel.getAncestry()
              .highlightAncestor(sAttribs.top.getParent());
        } else {
          ancestryPanel.getAncestry()
              .setAncestry(sAttribs.top);
          ancestryPanel.getAncestry()
              .highlightAncestor(sAttribs.top);          
        }
      } else if(eq.getECursor() != null) {
        ancestryPanel.getAncestry()
            .setAncestry(eq.getECursor().getBox());
      }
      // Runs on every path once the panel exists.
      ancestryPanel.getAncestry().clearRightDots();      
    }
  }


  /**
   * Private method, hide AncestryPanel from the DesignViewPanel, and update
   * the DesignViewPanel.
   */
  private void hideMathMLAncestry() {
    // Outside ALL_MODE there is no ancestry panel to remove.
    if (ancestryPanel == null) {
      return;
    }

    // Within this class, designViewPanel is assigned only in the ALL_MODE branch of
    // initDesignViewUI.
    if (designViewPanel != null) {
      designViewPanel.remove(ancestryPanel);
      // Relayout and repaint are done only while the panel is visible.
      if (designViewPanel.isVisible()) {
        designViewPanel.doLayout();
        designViewPanel.repaint();
      }
    }
  }


  /**
   * Private method, show AncestryPanel in the DesignViewPanel, and update
   * the DesignViewPanel.
   */
  private void showMathMLAncestry() {
    // The ancestry panel is created lazily, and only in ALL_MODE. In other modes it stays null and
    // the block below is skipped.
    if ((ancestryPanel == null) && (mode == ALL_MODE)) {
      ancestryPanel = new AncestryPanel(this, myColor);
    }

    if ((ancestryPanel != null) && (designViewPanel != null)) {
      // Fresh constraints matching row 1 of createDesignViewPanel, so the strip returns above the
      // scrollpane, which still sits in row 2.
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = 0;

      designViewPanel.add(ancestryPanel, gbc);
      if (designViewPanel.isVisible()) {
        designViewPanel.doLayout();
        designViewPanel.repaint();
      }
    }
  }

  /**
   * Highlight the ancestor in the ancestry panel.
   * @param box Box, the box object to be highlighted.
   */
  public void highlightAncestor(Box box) {
    // Pass-through that does nothing when the mode has no ancestry panel.
    if (ancestryPanel != null) {
      ancestryPanel.getAncestry().highlightAncestor(box);
    }
  }


  /**
   * Set highlight for ancestry box. If select a whole box, then, highlight
   * its parent. If select partial of a box, just highlight its name.
   */
  public void highlightAncestry() {
    // Acts only while eq.haveSelection is set. It reads sAttribs as last scanned by
    // updateProperties.
    if ((ancestryPanel != null) && eq.haveSelection) {
      // Makes the same whole-or-partial choice as updateAncestry: a whole selection highlights the
      // top box's parent, a partial one the top box.
      if (sAttribs.isWholeSelected()) {
        ancestryPanel.getAncestry()
            .highlightAncestor(sAttribs.top.getParent());
      } else {
        ancestryPanel.getAncestry()
            .highlightAncestor(sAttribs.top);        
      }
    }
  }

  /**
   * Clears the clipboard, resets the state and then clears the current equation.
   */
  public void eqNew() {
    // Clipboard and state are reset before clearCurrentEquation runs.
    resetClipboard();
    resetState();
    clearCurrentEquation();
  }

  /**
   * Destroys the edit cursor and disposes the enclosing window.
   */
  public void eqQuit() {
    // The edit cursor is destroyed before the owning window is disposed.
    eq.getECursor().destroy();
    window.dispose();
  }

  /**
   * The main handler method for all Author UI-initiated commands, this method
   * invokes the requested command according to the action's argument.
   */
  public void processCommandID(int id, String command) {
    // d receives each dialog's bounds for centering, and b receives the MSpace built by command
    // 217.
    Rectangle d;
    Box b;

    // Every case centers on these bounds with x = main.x + (main.width - dialog.width) / 2, and y
    // likewise. For a window at x 100 that is 800 wide and a dialog 300 wide, x = 100 + 250 = 350.
    // A dialog wider than the window gets a negative offset: a 900-wide dialog gives 100 - 50 =
    // 50.
    Rectangle main_window = window.getBounds();
    switch (id) {
      // Each dialog below is owned by the enclosing window, cast to Frame or Dialog to choose the
      // matching constructor. The JavaHelpWindowAdapter is attached only once, when the dialog is
      // first built.
      case 47:
        if (insertMatrixDialog == null) {
          if (window instanceof Frame) {
            insertMatrixDialog = new InsertMatrixDialog(this, (Frame) window);
          } else {
            insertMatrixDialog = new InsertMatrixDialog(this, (Dialog) window);
          }
          ((Window)insertMatrixDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        // The insert dialogs (47, 138, 140) are shown without updateProperties because they are
        // not handed sAttribs.
        d = ((Component) insertMatrixDialog).getBounds();
        ((Component) insertMatrixDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                     main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) insertMatrixDialog).show();
        break;

      case 128:
        if (clipboardWindow == null) {
          if (window instanceof Frame) {
            clipboardWindow = new ClipboardWindow((Frame)window);
          } else {
            clipboardWindow = new ClipboardWindow((Dialog)window);
          }
        }
        // Only string content is read. Any exception while reading the clipboard is ignored, the
        // window keeps its earlier contents, and it is still shown.
        if (haveClipboard()) {
          try {
            Clipboard cb = systemClipboard;
            Transferable tcon = cb.getContents(this);
            String strcon = (String)tcon.getTransferData(DataFlavor.stringFlavor);
            clipboardWindow.setContents(strcon);
          } catch (Exception e) { }
        }
        d = ((Component) clipboardWindow).getBounds();
        ((Component) clipboardWindow).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                  main_window.y + (main_window.height - d.height) / 2);

        ((Component) clipboardWindow).setVisible(true);
        ((Window) clipboardWindow).toFront();
        break;

      case 132:
        if (fontPropDialog == null) {
          if (window instanceof Frame) {
            fontPropDialog = new AuthorFontPropDialog(this, (Frame) window);
          } else {
            fontPropDialog = new AuthorFontPropDialog(this, (Dialog) window);
          }
          ((Window)fontPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        // Rescans the selection into sAttribs, which the dialog reads on the next line. The
        // operator, matrix, layout, action (136), mspace (141) and common-attribute cases make the
        // same pair of calls.
        updateProperties();

        fontPropDialog.updateProperties(sAttribs);

        // Clears the status prompt before the font dialog opens; the other property cases leave
        // the prompt as it is.
        setPromptString("");

        d = ((Component)fontPropDialog).getBounds();
        ((Component) fontPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                 main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) fontPropDialog).show();
        break;

      case 133:
        if (operatorPropDialog == null) {
          if (window instanceof Frame) {
            operatorPropDialog = new OpPropDialog(this, (Frame) window);
          } else {
            operatorPropDialog = new OpPropDialog(this, (Dialog) window);
          }
          ((Window)operatorPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();

        operatorPropDialog.updateProperties(sAttribs);
        d = ((Component)operatorPropDialog).getBounds();
        ((Component) operatorPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                     main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) operatorPropDialog).show();
        break;

      case 134:
        if (matrixPropDialog == null) {
          if (window instanceof Frame) {
            matrixPropDialog = new MatrixPropDialog(this, (Frame) window);
          } else {
            matrixPropDialog = new MatrixPropDialog(this, (Dialog) window);
          }
          ((Window)matrixPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        matrixPropDialog.updateProperties(sAttribs);
        d = ((Component)matrixPropDialog).getBounds();
        ((Component) matrixPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) matrixPropDialog).show();
        break;

      case 135:
        if (layoutPropDialog == null) {
          if (window instanceof Frame) {
            layoutPropDialog = new LayoutPropDialog(this, (Frame) window);
          } else {
            layoutPropDialog = new LayoutPropDialog(this, (Dialog) window);
          }
          ((Window)layoutPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        layoutPropDialog.updateProperties(sAttribs);
        d = ((Component)layoutPropDialog).getBounds();
        ((Component) layoutPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) layoutPropDialog).show();
        break;

      case 136:
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame) window);
          } else {
            actionPropDialog = new ActionPropDialog(this, (Dialog) window);
          }
          ((Window)actionPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        actionPropDialog.updateProperties(sAttribs);
        d = ((Component)actionPropDialog).getBounds();
        ((Component) actionPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) actionPropDialog).show();
        break;

      // this is for General Preference only.
      case 137:
        // Built with configInfo as it stands when command 137 first runs. That value is null if
        // setAuthorConfigInfo has not yet been called.
        if (generalPrefDialog == null) {
          if (window instanceof Frame) {
            generalPrefDialog = new AuthorGeneralPreferenceDialog((Frame)window, configInfo);
          } else {
            generalPrefDialog = new AuthorGeneralPreferenceDialog((Dialog)window, configInfo);
          }
          // No cast is needed here, since generalPrefDialog is declared with its concrete dialog
          // type.
          generalPrefDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        d = ((Component) generalPrefDialog).getBounds();
        ((Component) generalPrefDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                    main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) generalPrefDialog).show();
        break;

      case 138:
        if (insertSymbolDialog == null) {
          if (window instanceof Frame) {
            insertSymbolDialog = new InsertSymbolDialog(this, (Frame) window);
          } else {
            insertSymbolDialog = new InsertSymbolDialog(this, (Dialog) window);
          }
          ((Window)insertSymbolDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        d = ((Component)insertSymbolDialog).getBounds();
        ((Component) insertSymbolDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                     main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) insertSymbolDialog).show();
        break;

      case 140:
        if (insertMMultiscriptsDialog == null) {
          if (window instanceof Frame) {
            insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(this, (Frame) window);
          } else {
            insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(this, (Dialog) window);
          }
          ((Window)insertMMultiscriptsDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        d = ((Component)insertMMultiscriptsDialog).getBounds();
        ((Component) insertMMultiscriptsDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                            main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) insertMMultiscriptsDialog).show();
        break;

      case 141:
        if (mspacePropDialog == null) {
          if (window instanceof Frame) {
            mspacePropDialog = new MSpacePropDialog(this, (Frame) window);
          } else {
            mspacePropDialog = new MSpacePropDialog(this, (Dialog) window);
          }
          ((Window)mspacePropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();

        mspacePropDialog.updateProperties(sAttribs);
        d = ((Component)mspacePropDialog).getBounds();
        ((Component) mspacePropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) mspacePropDialog).show();
        break;

      case 217:
        // Shares the dialog with command 141, but here the dialog edits a newly made box rather
        // than the selection.
        if (mspacePropDialog == null) {
          if (window instanceof Frame) {
            mspacePropDialog = new MSpacePropDialog(this, (Frame) window);
          } else {
            mspacePropDialog = new MSpacePropDialog(this, (Dialog) window);
          }
          ((Window)mspacePropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        // insert a new MSpace at the cursor
        b = new MSpace(eq.getECursor().getParent());
        // The dialog is pointed at the new MSpace before the box is inserted at the cursor, so it
        // edits that box. No rescan of sAttribs is done.
        mspacePropDialog.updateProperties((MSpace)b);
        insertBoxFromToolbar(b);

        d = ((Component)mspacePropDialog).getBounds();
        ((Component) mspacePropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) mspacePropDialog).show();
        break;

      case 142:
        if (commonAttrsPropDialog == null) {
          if (window instanceof Frame) {
            commonAttrsPropDialog = new CommonAttrsPropDialog(this, (Frame) window);
          } else {
            commonAttrsPropDialog = new CommonAttrsPropDialog(this, (Dialog) window);
          }
          ((Window)commonAttrsPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();

        commonAttrsPropDialog.updateProperties(sAttribs);
        d = ((Component)commonAttrsPropDialog).getBounds();
        ((Component) commonAttrsPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                        main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) commonAttrsPropDialog).show();
        break;

      case 202:
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame) window);
          } else {
            actionPropDialog = new ActionPropDialog(this, (Dialog) window);
          }
          ((Window)actionPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        // Unlike command 217, the new box is inserted first and the dialog is pointed at it
        // afterwards. Commands 203, 204, 213, 214 and 215 follow the same steps, each with a
        // different Template factory.
        MAction ma = Template.makeToggle(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(ma);
        actionPropDialog.updateProperties(ma);

        d = ((Component)actionPropDialog).getBounds();
        ((Component) actionPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) actionPropDialog).show();
        break;

      case 203:
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame) window);
          } else {
            actionPropDialog = new ActionPropDialog(this, (Dialog) window);
          }
          ((Window)actionPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        ma = Template.makeLink(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(ma);
        actionPropDialog.updateProperties(ma);

        d = ((Component)actionPropDialog).getBounds();
        ((Component) actionPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) actionPropDialog).show();
        break;

      case 204:
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame) window);
          } else {
            actionPropDialog = new ActionPropDialog(this, (Dialog) window);
          }
          ((Window)actionPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        ma = Template.makeMouseover(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(ma);
        actionPropDialog.updateProperties(ma);

        d = ((Component)actionPropDialog).getBounds();
        ((Component) actionPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) actionPropDialog).show();
        break;

      case 213:
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame) window);
          } else {
            actionPropDialog = new ActionPropDialog(this, (Dialog) window);
          }
          ((Window)actionPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        ma = Template.makeStatusline(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(ma);
        actionPropDialog.updateProperties(ma);

        d = ((Component)actionPropDialog).getBounds();
        ((Component) actionPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) actionPropDialog).show();
        break;

      case 214:
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame) window);
          } else {
            actionPropDialog = new ActionPropDialog(this, (Dialog) window);
          }
          ((Window)actionPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        ma = Template.makeHighlight(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(ma);
        actionPropDialog.updateProperties(ma);

        d = ((Component)actionPropDialog).getBounds();
        ((Component) actionPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) actionPropDialog).show();
        break;

      case 215:
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame) window);
          } else {
            actionPropDialog = new ActionPropDialog(this, (Dialog) window);
          }
          ((Window)actionPropDialog).addWindowListener(new JavaHelpWindowAdapter());
        }
        ma = Template.makeNestedAction(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(ma);
        actionPropDialog.updateProperties(ma);

        d = ((Component)actionPropDialog).getBounds();
        ((Component) actionPropDialog).setLocation(main_window.x + (main_window.width - d.width) / 2,
                                                   main_window.y + (main_window.height - d.height) / 2);

        ((Dialog) actionPropDialog).show();
        break;

      case 216:
        // the selection goes into the new mphantom
        insertBoxFromToolbar(Template.makeMPhantom(eq.getECursor().getParent(), eq), true);
        break;

      default:
        // Any command ID not handled above, including unknown ones, is passed to the base panel.
        super.processCommandID(id, command);
    }
  }

  /**
   * Inserts a combining character and shows a status message if it fails.
   * @param combining String, the combining character to insert.
   * @return boolean, true if the character is inserted, false if an error occurs.
   */
  public boolean insertCombining(String combining) {
    // The base class performs the insertion; this override only explains a failure on the status
    // line.
    boolean ok = super.insertCombining(combining);
    // A successful insert, or a mode with no status line, returns the result without any message.
    if (!ok && statuslinePanel != null) {
      Box box = eq.getECursor().getBox();
      int pos = eq.getECursor().getPositionInBox();
      // The message depends on the cursor. A box whose type is not 2 gets the token-box message; a
      // position of 0 or less gets the regular-character message; any other failure gets the
      // one-at-a-time message. Each cue is shown with duration 5000.
      if (box.type != 2) {
        // statuslinePanel exists only in modes 1 and 2; without it no status message is shown.
        statuslinePanel.setPersistantCueText("Combining characters can only be inserted in token boxes", 5000);
      } else if (pos <= 0) {
        statuslinePanel.setPersistantCueText("Combining characters can only be inserted after a regular character", 5000);
      } else {
        statuslinePanel.setPersistantCueText("Only one combining character at a time is allowed", 5000);
      }
    }
    return ok;
  }

  /**
   * A positive duration shows a persistent cue for that long, while zero or a negative value sets
   * plain cue text. Without a status line the prompt is dropped.
   */
  protected void setPromptString(String s, int duration) {
    if (statuslinePanel != null) {
      if (duration > 0) {
        statuslinePanel.setPersistantCueText(s, duration);
      } else {
        statuslinePanel.setCueText(s);
      }
    }
  }

  /**
   * Superclass first, then the attached menu. The undo and paste overrides below follow the same
   * order.
   */
  public void disableUndoMenu() {
    super.disableUndoMenu();
    if (editorMenu != null ) {
      editorMenu.disableUndoMenu();
    }
  }

  public void enableUndoMenu() {
    super.enableUndoMenu();
    if (editorMenu != null ) {
      editorMenu.enableUndoMenu();
    }
  }


  public void disablePasteMenu() {
    super.disablePasteMenu();
    if (editorMenu != null ) {
      editorMenu.disablePasteMenu();
    }
  }

  public void enablePasteMenu() {
    super.enablePasteMenu();
    if (editorMenu != null ) {
      editorMenu.enablePasteMenu();
    }
  }


  /**
   * Only the attached menu is touched and no superclass call is made, so with no menu set this
   * call does nothing.
   */
  public void disableAllMenus() {
    if (editorMenu != null) {
      editorMenu.disableAllMenus();
    }
  }

  public void enableAllMenus() {
    if (editorMenu != null) {
      editorMenu.enableAllMenus();
    }
  }

  /**
   * Method that updates whether the MathML element properties menu items are enabled
   */
  public void updateProperties() {
    // Without a selection, sAttribs.top is cleared, which makes the next updateAncestry fall back
    // to the cursor's box.
    if (!eq.haveSelection) {
      sAttribs.top = null;
      if (editorMenu != null) {
        editorMenu.disableProperties();
      }
    } else {
      // With a selection, sAttribs is rescanned from eq.root before the attached menu reads it.
      sAttribs.scan(eq.root);
      if (editorMenu != null) {
        editorMenu.updateProperties(sAttribs);
      }
    }
  }
  /**
   * Method that updates which insert menu items are enabled - non-leaf elements cannot have other
   * elements inserted inside them.
   */
  public void updateMenu() {
    // The superclass menu state is updated first. The cut and copy switches and the parent
    // tracking below run only when a menu is attached.
    super.updateMenu();
    if ( editorMenu != null ) {
      if ( !eq.haveSelection ) {
        editorMenu.disableCutMenu();
        editorMenu.disableCopyMenu();
      } else {
        editorMenu.enableCutMenu();
        editorMenu.enableCopyMenu();
      }
      // The history is shifted before the new parent is read. When the cursor is at the top,
      // current_parent is not reread, so both names end up equal.
      prev_parent = current_parent;

      if ( !eq.isAtTop() ) {
        // Stores the full class name of the parent of the box that holds the cursor.
        current_parent = eq.getECursor().getBox().getParent().getClass().getName();
      }

      editorMenu.update(current_parent, prev_parent);
    }
  }

  /**
   * Method updateAll. This method calls the associated updating methods:
   * <code> updateProperties </code>, <code> updateAncestry </code>,
   * and <code> updateMenu </code>.
   */
  public void updateAll() {
    updateProperties();
    updateAncestry();
    updateMenu();
  }

  /**
   * Setting a new menu does not replay earlier enable or disable calls; it only sees updates made
   * from this point on.
   */
  public void setEditorMenu(EditorMenuInterface em) { editorMenu = em; }


  /**
   * Get the configuration information variable configInfo.
   * @return AuthorConfigurationInfo, the current configuration information.
   */
  public AuthorConfigurationInfo getAuthorConfigInfo() { return configInfo; }

  /**
   * Initialize the configuration information
   * @param config AuthorConfigurationInfo, the configuration information.
   */
  public void setAuthorConfigInfo(AuthorConfigurationInfo config) {
    // The value is only stored here. A general-preference dialog that already exists keeps the
    // reference it was built with.
    configInfo = config;
  }
}
