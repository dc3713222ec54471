package welmefen.editor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.app.EditorPanel;
import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.jpeg.Jpeg;
import welmefen.util.AlertBox;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/*******************************************************************
* MathML InputControl
*******************************************************************/
public class InputControl extends Applet implements BrowserControl
{
  /**
    * This is the window containing the InputControl.
    */
  private Component            hostFrame;
  private EditorPanel          editorPanel;
  private TextField            dummy;
  private Handler              handler;
  private URL                  documentBase;
  private URL                  codeBase;
  private TextField            mac_text_field;
  private String               defaultStatus;

  /**
   * Evaluation builds only run when the code base is a file URL. Otherwise init returns before any
   * setup below, so the editor is never built.
   */
  public void         init                                ()
  {
     if (VersionInfo.getEvaluationFlag()&&
         !getCodeBase().toString().startsWith("file")){
       AlertBox ab = new AlertBox(getFrame(this), "Evaluation not running locally", "This evaluation version of the browser controls can only be run locally.  The control will not work.");
       ab.setBounds(getBounds().x+100, getBounds().y+200, 600, 125);
       ab.show();
       stop();
       return;
     }
     // The handler gets the applet parameters and default status before initUI, because the editor
     // panel is constructed with it.
     VersionInfo.setDormeVelVersionInfo(0);
     defaultStatus = VersionInfo.getProductAndVersion()+" (c) 2003 Example Software Ltd.";

     documentBase = getDocumentBase();
     codeBase     = getCodeBase();
     handler = new Handler();
     handler.setParameters(this);
     handler.setDefaultStatus(defaultStatus);

     FontBroker.initialize(true);
     initUI();
     // initEquation reads into editorPanel, so it must run after initUI has created the panel.
     initEquation();
     validate();
     editorPanel.repaintAll();
     editorPanel.renewFocus();
  }

  /**
    * destroy() - Called by the browser or applet viewer to inform
    * this applet that it is being reclaimed and that it should destroy
    * any resources that it has allocated.
    */
  public void         destroy                             ()
  {
	  // Under the 1.4.1 AppletViewer, remove all components before tear-down.
	  if (SystemInfo.JAVA_VERSION.startsWith("1.4.1")) {
		  // The exact class name is compared, so only that viewer class triggers removeAll.
		  String classname = getAppletContext().getClass().getName();
		  if (classname.equals("sun.applet.AppletViewer")) removeAll();
	  } 
	  
     // Pairs with notifyComponentShown in initUI. The panel is dropped afterwards, so any
     // delegating call after destroy fails on a null editorPanel.
     editorPanel.notifyComponentHidden();
     editorPanel = null;
  }


 /**
   * Returns the equation as an escaped MathML string, 
   * using the XHTML format. 
    */
  public String         getEscapedMathML                     ()
  { return editorPanel.getEscapedMathML();
  }  

 /**
   * Returns the equation as a Content MathML string, 
   * using the XHTML format.  
    */
  public String         getEscapedContentMathML                     ()
  { return editorPanel.getEscapedContentMathML();
  }  

  /**
    * Returns an escaped MathML string containing the current equation. 
    *
    *@param XHTML If true, formats the MathML for use in an XHTML document
    */
  public String         getEscapedMathML                     ( boolean XHTML )
  { return editorPanel.getEscapedMathML( XHTML );
  }  

 /**
   * Returns the equation as a double escaped MathML string, 
   * using the XHTML format. 
    */
  public String         getDoubleEscapedMathML                ()
  { return editorPanel.getDoubleEscapedMathML();
  }  

  /**
   * Double-escaped Content MathML, the content counterpart of getDoubleEscapedMathML().
   */
  public String         getDoubleEscapedContentMathML                ()
  { return editorPanel.getDoubleEscapedContentMathML();
  }  

  /**
    * Returns a double escaped MathML string containing the current equation. 
    *
    *@param XHTML If true, formats the MathML for use in an XHTML document
    */
  public String         getDoubleEscapedMathML                ( boolean XHTML )
  { return editorPanel.getDoubleEscapedMathML( XHTML );
  }  

  /**
    * Returns a packed MathML string containing the current equation. 
    */
  public String         getPackedMathML                ()
  { return editorPanel.getPackedMathML();
  }  

  /**
    * Returns a packed Content MathML string containing the current equation. 
    */
  public String         getPackedContentMathML                ()
  { return editorPanel.getPackedContentMathML();
  }  

  /**
    * Returns a packed MathML string containing the current equation. 
    *
    *@param XHTML If true, formats the MathML for use in an XHTML document
    */
  public String         getPackedMathML                ( boolean XHTML )
  { return editorPanel.getPackedMathML( XHTML );
  }  

  /**
    * Returns an MathML string containing the current equation. 
    */
  public String         getMathML                ()
  { return editorPanel.getMathML();
  }  

  /**
    * Returns a Content MathML string containing the current equation. 
    */
  public String         getContentMathML                ()
  { return editorPanel.getContentMathML();
  }  

  /**
    * Returns an MathML string containing the current equation. 
    *
    *@param XHTML If true, formats the MathML for use in an XHTML document
    */
  public String         getMathML                ( boolean XHTML )
  { return editorPanel.getMathML( XHTML );
  }

  public String         getFormattedMathML(int markupType,
                                           int printType,
                                           boolean addNamespace,
                                           String namespacePrefix,
                                           int charForm)
  {
    return editorPanel.getFormattedMathML(markupType,printType,addNamespace,namespacePrefix,charForm);
  }

  public String         getFormattedMathMLSelection(int markupType,
                                           int printType,
                                           boolean addNamespace,
                                           String namespacePrefix,
                                           int charForm)
  {
    return editorPanel.getFormattedMathMLSelection(markupType,printType,addNamespace,namespacePrefix,charForm);
  }

  /**
    * Returns a MathML string containing the current selection. 
    */
  public String         getSelection                ()
  { return editorPanel.getSelection( false );
  }  

  /**
   * Same as getSelection(true).
   */
  public String         getContentSelection                ()
  { return editorPanel.getSelection( true );
  }  
  
   
  /**
    * Returns a MathML string containing the selection. 
    *
    *@param contentMathML If true, returns Content MathML, otherwise 
    *Presentation MathML
    */
  public String         getSelection                ( boolean contentMathML )
  { return editorPanel.getSelection( contentMathML );
  }  
   
  /**
    * Returns the Point size (screen resolution).  
    */
  public int            getPointSize                        ()
  { return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
  }

  /**
    * Sets the Point size (screen resolution).
    */
  public void           setPointSize                        ( int ps )
  { editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(ps));
  }

  /**
    * Returns the Font size (screen resolution).
    */
  public int            getFontSize                        ()
  { return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
  }

  /**
    * Sets the Font size (screen resolution).
    */
  public void           setFontSize                        ( int fs )
  { editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(fs));
  }


  /**
    * Set the syntax highlight indicator. If true, highlight
    * the MathML tags representing the current selection.
    */
  public void           highlightSyntax            ( boolean b )
  {
     editorPanel.highlightSyntax(b);
  }


  /**
   * Sets the prompt text.
   *
   * @param str The new prompt text.
   */
  public void           setPromptString                   ( String str )
  {
     editorPanel.setPromptString( str ); 
  }


  /** 
   * Returns an Image representing the equation 
   */
  public Image          getEquationImage                 ()
  {
    return editorPanel.getEquationImage();
  }

  /** 
   * Returns an Image representing the equation in the desired pointsize
   */
  public Image          getEquationImage                 ( int point_size )
  {
    return editorPanel.getEquationImage(point_size);
  }

  /** 
   * Returns a formatted Image representing the equation in the desired pointsize
   */
  public Image          getEquationImage                 
    ( int point_size, String eqFormat )
  {
    return editorPanel.getEquationImage(point_size,eqFormat);
  }

  /**
    * Clear the equation. This resets the clipboard and
    * the editor state, then clears the current equation.
   */
  public void           clearEquation                        ()
  { 
    editorPanel.resetClipboard();
    editorPanel.resetState();
    editorPanel.clearCurrentEquation();
  }


  /**
    * Returns true if the editor contains the empty equation 
    */
  public boolean            isEmpty                        ()
  { return editorPanel.isEquationEmpty();
  }


  /**
    * Set the equation to the MathML string. 
    */
  public void           setMathML                 ( String mathml )
  {
     editorPanel.setMathML(mathml);
  }

  /**
    * Insert the MathML string at the cursor location. 
    */
  public void           insertMathMLAtCursor      ( String mathmlStr )
  {
    editorPanel.insertMathMLAtCursor(mathmlStr);
  }

  /**
    * Returns the height of the rendered equation. 
    */
  public int           getAppletHeight                      ()
  { return editorPanel.getAppletHeight();
  }

  /**
    * Returns the height of the rendered equation when point size is equal to
    * arg ps. The arg is parsed as an int and converted with
    * BoxUtilities.screenToInternalDPI(ps). If ps is not a valid number,
    * the height at the current point size is returned.
    */
  public int            getAppletHeightAt                      ( String ps )
  { 
    // A null or non-numeric string falls back to the height at the current point size, and a
    // notice is printed to standard output. A valid value is taken as screen points and converted
    // with screenToInternalDPI before measuring.
    int pointSize = 18;
    try{
      pointSize = Integer.parseInt(ps); 
    }
    catch (Exception e){
      System.out.println("Number format is wrong, return applet height at current point size.");
      return editorPanel.getAppletHeight();
    }
    return  editorPanel.getAppletHeight(BoxUtilities.screenToInternalDPI(pointSize));
  }

  /**
    * Returns the height of the rendered equation. 
    */
  public int           appletHeight                      ()
  {  
    return getAppletHeight();
  }

  /**
    * Returns the height of the rendered equation when point size is equal to
    * arg ps. If ps is not a valid number, the height at the current
    * point size is returned.
    */
  public int            appletHeight                      ( String ps )
  { 
     // The String form goes through the parsing fallback; the int form below converts directly
     // with no check.
     return getAppletHeightAt(ps);
  }


  /**
    * Returns the height of the rendered equation while point size is equal to
    * arg, given in screen points.
    */
  public int           appletHeight                      ( int ps )
  {
    return editorPanel.getAppletHeight(BoxUtilities.screenToInternalDPI(ps));
  }

 /**
  * Returns the preferred height of the rendered equation at the current point size
  */
  public int           getPreferredHeight                     ()
  { 
    return editorPanel.getPreferredHeight();
  }

  /**
  * Returns the preferred height of the rendered equation when point size = arg
  */
  public int      getPreferredHeightAt        
    ( String sps )
  { 
    // Same fallback rule as getAppletHeightAt: an unparsable value gives the preferred height at
    // the current point size.
    int pointSize = 18;
    try{
      pointSize = Integer.parseInt(sps);
    }
    catch (Exception e){
      System.out.println("Number format is wrong, return equation height at current point size.");
      return editorPanel.getPreferredHeight();
    }
    return  editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(pointSize));
  }

  /**
  * Returns the preferred height of the rendered equation at the current point size
  */
  public int           preferredHeight                     ()
  { 
    return  getPreferredHeight();
  }

  /**
  * Returns the preferred height of the rendered equation when point size = arg
  */
  public int            preferredHeight                     
    ( String pointSize )
  { 
    return getPreferredHeightAt(pointSize);
  }

  /**
  * Returns the preferred height of the rendered equation when point size = arg(int)
  */
  public int           preferredHeight                     ( int ps )
  { 
    return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(ps));
  }


 /**
  * Returns the preferred width of the rendered equation at the current point size
  */
  public int           getPreferredWidth                   ()
  { 
    return editorPanel.getPreferredWidth();
  }

 /**
  * Returns the preferred width of the rendered equation when point size = arg
  */
  public int            getPreferredWidthAt               ( String sps )
  { 
    // An unparsable value gives the preferred width at the current point size.
    int pointSize = 18;
    try{
      pointSize = Integer.parseInt(sps);
    }
    catch (Exception e){
      System.out.println("Number format is wrong, return equation width at current point size.");
      return  editorPanel.getPreferredWidth();
    }
    return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(pointSize));
  }

  /**
  * Returns the preferred width of the rendered equation at the current point size
  */
  public int           preferredWidth                   ()
  { 
    return getPreferredWidth();
  }

  /**
  * Returns the preferred width of the rendered equation when point size = arg
  */
  public int            preferredWidth         ( String sps )
  { 
    return getPreferredWidthAt(sps);
  }

 /**
  * Returns the  preferred width of the rendered equation when point size = arg(int)
  */
  public int           preferredWidth                      ( int ps )
  { 
    return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(ps));
  }

 /**
  * Returns the preferred ascent of the rendered equation at the current point size
  */
  public int           getPreferredAscent              ()
  { 
    return editorPanel.getPreferredAscent();
  }
 
  /**
  * Returns the preferred ascent of the rendered equation when point size = arg
  */
  public int            getPreferredAscentAt         ( String sps )
  {
    // An unparsable value gives the preferred ascent at the current point size.
    int pointSize = 18;
    try{
      pointSize = Integer.parseInt(sps);
    }
    catch (Exception e){
      System.out.println("Number format is wrong, return equation ascent at current point size.");
      return editorPanel.getPreferredAscent();
    }
    return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(pointSize));
  }

 /**
  * Returns the preferred ascent of the rendered equation at the current point size
  */
  public int           preferredAscent              ()
  { 
    return  getPreferredAscent();
  }

  /**
  * Returns the preferred ascent of the rendered equation when point size = arg
  */
  public int            preferredAscent              ( String sps )
  { 
    return getPreferredAscentAt(sps);
  }

  /**
  * Returns the preferred ascent of the rendered equation when point size = arg (int)
  */
  public int            preferredAscent         ( int ps )
  { 
    return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(ps));
  }

  /**
    * Hide the top toolbar 
   */
  public void           hideToolbar                          ()
  { 
    editorPanel.hideToolbar();
  }

   /**
    * Show the top toolbar
   */
  public void           showToolbar                          ()
  { editorPanel.showToolbar();
  }

  /**
    * Returns the foreground color
   */
  public String         getForegroundColor                 ()
  { return editorPanel.getEquationForeground();
  }

   /**
    * Set the foreground color
   */
  public void           setForegroundColor                 
    (String fg_color)
  { editorPanel.setEquationForeground(fg_color);
 }

   /**
    * Returns the background color
   */
  public String         getBackgroundColor                 ()
  { return editorPanel.getEquationBackground();
  }

  /**
    * Set the background color
   */
  public void           setBackgroundColor                 (String bg_color)
  { editorPanel.setEquationBackground(bg_color);
  }

   
     
   /**
    * Returns the displayStyle 
   */
  public boolean            getDisplayStyle                       ()
  { return editorPanel.getDisplayStyle();
  }

  /**
    * Set the displayStyle. */
  public void           setDisplayStyle                       ( boolean displayStyle)
  {
     editorPanel.setDisplayStyle(displayStyle);
  }


  /**
    * Returns the autoItalics
   */
  public boolean            getAutoItalics                       ()
  { return editorPanel.getAutoItalics();
  }

  /**
    * Set the autoItalics. */
  public void           setAutoItalics                       ( boolean autoItalics)
  { editorPanel.setAutoItalics(autoItalics);
  }

  /**
    * Returns the version of the applet. 
    */
  public String         getVersion                           ()
  { return VersionInfo.getVersion();
  }

  
  /**
    * Returns the Equation corresponding to the current MathML.
    */
  public Equation       getMathMLDocument                   ()
  {
    return editorPanel.getMathMLDocument();
  }
  
  
    /**
     * Clears the selection, repaints the editor and renews
     * the input focus.
     */
  public void          refresh                        ()
  {   
    editorPanel.clearSelection();
    editorPanel.repaintAll();
    editorPanel.renewFocus();
  }

  /**
    * *****************************************************************
    * Helper methods for initializing the applet, invoked from init().
    * *****************************************************************
   */
  private void            initUI                               ()
  {
     setFont(new Font("Courier", Font.PLAIN, 12));
     setLayout(new BorderLayout());

     // find the window that contains the applet.
     hostFrame = getParent();
     // Climbs the container chain until it reaches a Window, or null at the top.
     while (!(hostFrame instanceof Window) && (hostFrame != null)) {
        hostFrame = hostFrame.getParent();
     }

     // The editor panel routes its status messages to the applet.

     editorPanel = new MyEditorPanel(this,handler);

     // The cast needs the enclosing window to be a Frame, or no window at all, since null passes
     // the cast.
     add(editorPanel.getContentPane((Frame)hostFrame), BorderLayout.CENTER);

     // on the Mac, add a title field and a submit button.

     if (SystemInfo.OS_NAME.startsWith("mac")) {
       // A missing or unresolvable "maccolor" falls back to the panel's dark color.
       Color mc = ColorDictionary.resolveColor(getParameter("maccolor"));
       if (mc==null) mc = editorPanel.myColorDark;
       Panel panel = new Panel();
       panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
       panel.setBackground(mc);
       panel.add(new Label("Title: "));
       // Its text is sent as the title query parameter when the submit button is clicked.
       mac_text_field = new TextField(30);
       String initialText = getParameter("title");
       if (initialText != null) mac_text_field.setText(initialText);
       panel.add(mac_text_field);
       Button submitButton = new Button("submit");
       panel.add(submitButton);
       // The applet is passed twice: as the control whose editor and title field are read, and as
       // the applet whose context opens the result URL.
       submitButton.addMouseListener(new MacButtonAdapter(this,this));
       add(panel, BorderLayout.SOUTH);
     }

     String tb = getParameter("toolbar");
     if (tb!=null) {
        // older Mac OS versions need the parameter unescaped
        if (SystemInfo.OS_NAME.startsWith("mac") 
          && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) 
        {
          tb = Equation.unescapeMathML(tb);
        }

        editorPanel.setToolbarString(tb);
     }

     // Pairs with notifyComponentHidden in destroy.
     setVisible(true);
     editorPanel.notifyComponentShown();
  }


  private void            initEquation                         ()
  {
     // set the MathML equation
     String s = getParameter("eq");
     if (s==null) {
        // Without an "eq" parameter the editor starts with an empty math row.
        s = "<math><mrow></mrow></math>";
     }
     else {
        if (SystemInfo.OS_NAME.startsWith("mac") 
          && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) 
        {
          s = Equation.unescapeMathML(s);
        }
     }
     
     editorPanel.setMathML(s);
     // Cleared after loading so the starting equation carries no undo history.
     editorPanel.eqClearUndoInfo();

     // set the indicated point size in screen units
     s = getParameter("size");
     // An empty or non-numeric "size" is ignored, and the current point size stays.
     if (s!=null && s.length()>0) {
        try {
          int size = Integer.parseInt(s);
          editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(size));
        }
        catch (NumberFormatException nfe) {}
     }

     // set the foreground color
     s = getParameter("foreground");
     if (s!=null) {
        editorPanel.setEquationForeground(s);
     }

     // set the background color
     s = getParameter("background");
     if (s!=null) {
        editorPanel.setEquationBackground(s);
     }

     // set the displayStyle
     s = getParameter("displaystyle");
     if (s!=null) {
        // Boolean.valueOf yields true only for "true" in any case, so values like "yes" or "1"
        // turn display style off.
        editorPanel.setDisplayStyle(Boolean.valueOf(s.toLowerCase()).booleanValue());
     }

     // set the autoItalics flag
     s = getParameter("autoitalics");
     if (s!=null) {
        editorPanel.setAutoItalics(Boolean.valueOf(s.toLowerCase()).booleanValue());
     }

     // set the helpURL for the context-sensitive help.
     s = getParameter("helpURL");
     // An absolute URL is kept as given. A relative one is resolved against the document base and
     // stored in resolved form. If both attempts fail, the raw string is passed on.
     if (s!=null) {
        // let's check whether the helpURL is a complete URL
        URL u = null;
        try {
          u = new URL(s);
        }
        catch (MalformedURLException mue) {
          // If it's not a complete URL, then we'll assume it's a relative URL.
          try {
            u = new URL(getDocumentBase(),s);
            s = u.toString();
          }
          catch (MalformedURLException mue2) {}
        }
        editorPanel.setHelpURL(s);
     }

     // set the enableUnsignedClipboard parameter
     s = getParameter("enableUnsignedClipboard");
     if (s!=null) {
       // The same rule applies here: only "true", in any case, enables it.
       Boolean enableUnsignedClipboard = Boolean.valueOf(s.toLowerCase());
       editorPanel.setUnsignedClipboardEnabled( enableUnsignedClipboard.booleanValue() );
     }
  }


  /**
    * Handles the status line.
    */
  private static class MyEditorPanel extends EditorPanel
  {
    /**
     * Routes both status messages and prompt text to the browser status line through showStatus.
     */
    private final InputControl control;
    public MyEditorPanel(InputControl ic,Handler handler)
    {
      super(handler);
      control = ic;
    }

    /**
      * Displays text to the bottom line of the browser
      * window.
      */
    public void showStatusline(String str)
    {
      control.showStatus(str);
    }

    /**
     * Prompt text set on this panel appears in the browser status bar rather than in the panel.
     */
    public void setPromptString(String str)
    {
      control.showStatus(str);
    }
  }

  /**
   * On click, builds a GET URL from the "url" parameter plus eq=escaped MathML, &title=, and, when
   * double escaping, &w= and &h=. It then opens that URL in the browser.
   */
  private static class MacButtonAdapter extends MouseAdapter
  {
        Applet myApplet;
        String baseURL=null;
        boolean doubleEscape=false;
        URL u=null;
        
        private final InputControl control;
        public MacButtonAdapter(InputControl ic,Applet applet) {
            control = ic;
            myApplet = applet;
            baseURL = ic.getParameter("url");
            // No OS-name check is needed here, because this adapter is only created inside the Mac
            // branch of initUI.
            if (SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
              if (baseURL!=null) {
                baseURL = Equation.unescapeSpecialChars(baseURL);
              }
            }
            // Double escaping is on only when the parameter equals "true", ignoring case.
            if (ic.getParameter("doubleEscape") != null)
                doubleEscape = ic.getParameter("doubleEscape").toLowerCase().equals("true");
        }
        
        public void mouseClicked(MouseEvent e) {
            // A missing or empty "url" makes the button do nothing.
            if (baseURL==null || "".equals(baseURL)) {
                return;
            }
            try{
                // get mathml, escape it and append to url
                String mathml_string="";
                String separator="?";
                // A '?' after the first character means a query already exists, so "&" is appended
                // instead. A '?' at position 0 does not count.
                if (baseURL.indexOf("?")>0)
                    separator="&";
                Equation eq = control.editorPanel.getMathMLDocument();
                // escapeAll is raised only around the getEscapedMathML call and lowered right
                // after it.
                if (doubleEscape)
                    eq.escapeAll = true;
                mathml_string = separator + "eq=" + control.getEscapedMathML();
                if (doubleEscape)
                    eq.escapeAll = false;
                StringBuffer title_string = new StringBuffer(control.mac_text_field.getText());
                StringBuffer buf = new StringBuffer();
                // Only + & ? = < > and space are percent-encoded; every other character passes
                // through unchanged. For example, "a+b = c" becomes "a%2Bb%20%3D%20c".
                for (int i=0; i<title_string.length(); i++){
                    if ( title_string.charAt(i) == '+' )
                        buf.append("%2B");
                    else if (title_string.charAt(i)=='&' ){
                        buf.append("%26");
                    }
                    else if (title_string.charAt(i)=='?' ) {
                        buf.append("%3F");
                    }
                    else if (title_string.charAt(i)=='=' ) {
                        buf.append("%3D");
                    }
                    else if (title_string.charAt(i)=='<' ) {
                        buf.append("%3C");
                    }
                    else if (title_string.charAt(i)=='>' ) {
                        buf.append("%3E");
                    }
                    else if (title_string.charAt(i)==' ' ){
                        buf.append("%20");
                    }
                    else {
                        buf.append(title_string.charAt(i));
                    }
                }
                
                //append title to url
                title_string = new StringBuffer("&title="+buf.toString());
                // Width and height are appended only in double-escape mode.
                String dim = "";
                if ( doubleEscape ){
                    dim = "&w="+control.getPreferredWidth()+"&h="+control.getAppletHeight();
                    
                }
                // A malformed URL or any other failure is printed, and no page is opened.
                u = new URL( baseURL + mathml_string + title_string.toString() + dim);
                myApplet.getAppletContext().showDocument(u);
            } catch (Exception e1){
                e1.printStackTrace();
            }
        }
  }
  // Finds the nearest enclosing Frame of the applet, or null if there is none.

  private static Frame getFrame(Applet a) 
  {

     // The applet itself counts if it is a Frame. The result is null when no ancestor is a Frame,
     // and that null is what AlertBox receives in init.
     Frame frame = null;
     Component c = a;
     while (frame==null && c!=null) {
        if (c instanceof Frame) {
           frame = (Frame) c;
        }
        
        c = c.getParent();
     }

     return frame;
  }


  // writes the equation image as tempImg.jpg under the code base
  public void createEquationImage( String filename )
  { 
    try{    
             String filename2 = new java.io.File(new URL(getCodeBase(),
              "tempImg.jpg").toURI()).getPath();
        
              Image image = editorPanel.getEquationImage();   
              new Jpeg(image, filename2, 75, 1);
    }
    catch (Exception e) {
    }
  
  }
}
