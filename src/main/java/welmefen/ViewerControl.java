package welmefen;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.PEquation;
import welmefen.constants.ColorDictionary;
import welmefen.editor.BrowserControl;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.ParseException;
import welmefen.schema.Box;
import welmefen.schema.MError;
import welmefen.schema.MText;
import welmefen.util.AlertBox;
import welmefen.util.BoxUtilities;
import welmefen.util.ErrorHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

public class ViewerControl extends Applet implements BrowserControl{

  public PEquation eq = null;
  private ErrorHandler err = new ErrorHandler();
  private Handler handler = new Handler();  
  private String equation = null;
  private String srcfile = null;
  private String in=null;    
  private String macros = null;
  private String macrofile = null;
  private String use_parser = "webtex";
  private java.net.URL src_URL =null;
  /**
   * Default size is 18 on screen, kept in internal units like every other size here.
   */
  private int pointsize = BoxUtilities.screenToInternalDPI(18);
  private boolean controls = false;      
  private boolean linebreak = false;    
  private boolean allow_cut = false;    
  private boolean overflow = false;  
  private String align = "center";
  private String valign = "baseline";
  private int padding = 0; // padding between border and content
  public boolean isBehavior = false; // applet is loaded as behavior?
  public boolean readyToFire = false; //browser registered for resize events?
  public boolean sizingDone = false;
  private Vector m_listeners; //resize Listeners  
  private boolean firstTime = false;
  private String defaultStatus;
  
  public void init(){
      super.init();    
      
      // Evaluation builds run only from a file: code base; otherwise init shows the alert and
      // returns before eq is created, so eq stays null.
      if(VersionInfo.getEvaluationFlag() && !this.getCodeBase().toString().startsWith("file")){
          AlertBox msg = new AlertBox(getFrame(this), "Evaluation not running locally", "This evaluation version of the browser controls can only be run locally.  The control will not work.");
          msg.setBounds(this.getBounds().x + 100, this.getBounds().y + 200, 600, 125);
          msg.show();
          this.stop();
          return;
      }//endif

      VersionInfo.setDormeVelVersionInfo(0);
      defaultStatus = VersionInfo.getProductAndVersion()+" (c) 2003 Northwind Equations Ltd.";
      setCursor(new Cursor(Cursor.HAND_CURSOR));      
      m_listeners = new Vector();

      // Only the exact string "true" turns on behavior mode; unlike the other boolean parameters
      // it is not lowercased.
      isBehavior= ("true".equals(getParameter("FiresScriptEvents")));  
      
      handler.setDefaultStatus(defaultStatus);
      handler.setParameters(this);
      // Must run before eq is built, since it fills the fields copied into it below.
      processParameters();
      
      eq = new PEquation(handler);
      eq.setSize(getSize().width,getSize().height);
      eq.setPadding(padding);
      eq.setPointSize(pointsize);
      eq.setLinebreak(linebreak);    
      eq.setOverflow(overflow);
      eq.setControls(controls);    
      eq.setAllowCut(allow_cut);
      eq.setAlign(align);
      eq.setVAlign(valign);
      eq.setBackground(getBackground());
      eq.setForeground(getForeground());
      eq.initBG();
      eq.initFG();  
      FontBroker.initialize(true);      
      try{    
        // The parser class is looked up as welmefen.parser.X.X, so use_parser must name both the
        // package and the class; processParameters leaves it as "webtex" or "mathml".
        Parser parser = (Parser)Class.forName("welmefen.parser."+use_parser+"."+use_parser).newInstance();
        parser.init(handler);      
        try {
          // A syntax error in either language shows an MError box holding "error" instead of the
          // equation; any other exception is dropped and actions are still registered.
          parser.parse(in,macros,eq.markupRoot,err);        
        } catch (ParseException pe) { //mathml
          Box tempBox =   new MError(eq.root);
          Box mtext = new MText(tempBox);
          mtext.addData("error");
          tempBox.addChild(mtext);
          eq.root.appendChild(tempBox);
        } catch (welmefen.parser.webtex.ParseException pe) { //webtex
          Box tempBox =   new MError(eq.root);
          Box mtext = new MText(tempBox);
          mtext.addData("error");
          tempBox.addChild(mtext);
          eq.root.appendChild(tempBox);        
        } catch (Exception e) {    }      
        eq.registerActions();            
      }catch(InstantiationException ie){
        System.out.println(ie);
      }
      catch(IllegalAccessException iae){
        System.out.println(iae);
      }
      catch(ClassNotFoundException cnfe){
        // Without a parser class init stops here, before the browser control and input listeners
        // are attached.
        System.out.println(cnfe);
        return;
      }        
      eq.setBrowserControl(this);

      //do the layout
      if (isBehavior) { 
          try{
              eq.root.layout();
              // Set before firing so listeners registered from now on are notified in
              // addMainListener.
              readyToFire=true;
              fireEvent();
          }catch(Exception e){ System.out.println("layout errors -- rendering failed\n" + e);          
          }
      }
      else eq.redraw();
   


      // An explicit valign parameter always wins; without one, an equation with line breaks is
      // centered vertically.
      if ((eq.breaks.size() >0) && getParameter("valign")==null) {eq.setVAlign("center");}

      addKeyListener(eq);    
      addMouseListener(eq);
      addMouseMotionListener(eq);
  }//init

  
  public void paint(Graphics g){
    if(eq==null) return;    
    // The drawing size comes from handler, not from this applet's own bounds.
    eq.setSize(handler.getSize().width,handler.getSize().height);
    eq.paint(g);
  }
  
  public void start() {
      // firstTime is true only when a "size" parameter was given, and only the first start passes
      // it on.
      eq.registerControls(firstTime);
      firstTime = false;

      /* Ask the browser to focus on the applet */
      requestFocus();
  }//end start
  public void stop(){
      eq.unregisterControls();
  }//end stop
  public void destroy(){
    if(eq!=null){
      eq.destroy(); //free up memory
      eq=null;
    };
    
  }//end destroy
  public void removeMainListener(MainListener l){
    m_listeners.removeElement(l);
  }//end removeMainListener
  
  /** 
   * Register for events
  */
    public void addMainListener(MainListener l) {
        if (m_listeners == null)
            m_listeners = new Vector();

        m_listeners.addElement(l);
        // The initial notification may already have happened, so a late listener is told at once.
        if (readyToFire)
            fireEvent();
    }//end addMainListener

    /* notify everyone that you are interested */
    private void fireEvent() {
        MainListener l[];

        // Vector methods lock this same object, so the snapshot agrees with concurrent add and
        // remove calls, and listeners may register or unregister during the callbacks below
        // without disturbing the loop.
        synchronized (m_listeners) {
            l = new MainListener[m_listeners.size()];
            m_listeners.copyInto(l);
        }
        for (int i = 0; i < l.length; i++) {
            // The argument is the page's "id" parameter, null if it was not given.
            l[i].dormevelResize(getParameter("id"));
        }
    }//end fireEvent

    /**
     * Guesses the markup type of the given source: "mathml" if its first tag
     * is a math element, otherwise "webtex".
     */
    private String detectMarkupType (String m){
      String retVal="webtex";
      String markupEq=m;
      
      // Only the text from the first '<' to the first '>' is examined. Example: "a < b > c" gives
      // the tag "<b>", hence "webtex"; a '>' before any '<' also gives "webtex".
      int index1 = markupEq.indexOf("<");
      int index2 = markupEq.indexOf(">");
      if( !( (index1 < 0) || (index2 < 0)) &&  !(index1 > index2) ){
        StringBuffer sb = new StringBuffer( markupEq.substring(index1,index2+1) );
        StringBuffer sbNew = new StringBuffer();
        for( int i = 0; i < sb.length(); i++){
          // All whitespace, non-breaking space included, is stripped, so "< math>" still counts as
          // a math tag.
          if( sb.charAt(i) == '\n' || sb.charAt(i) == '\r' || sb.charAt(i) == ' ' || sb.charAt(i) == '\t' || sb.charAt(i) == '\u00A0'){
          } else{
            sbNew.append( sb.charAt(i) );
          }
          
        }
        sb = new StringBuffer( sbNew.toString() );
        String tag=sb.toString();
        if (tag.startsWith("<math")){
          retVal = "mathml";
        }
        else if (tag.indexOf(":math")>-1){
          retVal = "mathml";
        }
        else{ //not clear signature, set webtex by default
          retVal="webtex";
        }
      }
      else { //not a markup
        retVal="webtex";
      }

      return retVal;
    }//detectMarkupType
  

  private String convertToString (java.net.URL url) throws IOException{
         InputStream is = null;
         String str= "";
         int length;
         byte[] b = new byte[1024];
         try {
          is = url.openStream();
         }catch(IOException e){
            throw e;
         }
         try{

          // Each 1024-byte chunk is decoded separately with the platform default charset;
          // IOExceptions from opening or reading reach the caller.
          while ((length = is.read(b)) != -1) {
            str +=new String(b,0,length);
          }
	      }catch(IOException e){throw e;}
        return str;
     }//end convertToString   
  
  
  // JavaScript Interface for Browsers with Java syntax

  /**
   * return the equation instance
   *
   * Only use this method if you absolutely need direct access
   * to the underlying equation object.
   */

   public Equation getMathMLDocument(){
     return (Equation)eq;
   }

  /**
   * force a repaint of the equation
   */

   public void refresh(){
     eq.root.clearSelection();
     eq.redraw();
     this.repaint();
     eq.requestFocus();
   }

  /**
   * return the preferred ascent in pixels
  */
  public int getPreferredAscent(){
      return eq.root.getAscent();    
  }
  /**
   * return the preferred height in pixels
  */
  public int getPreferredHeight(){
      return eq.root.getHeight();
  }
  /**
   * return the preferred width in pixels
  */
  public int getPreferredWidth(){
    return eq.root.getWidth();
  }

  
 /**
  * return the ascent of the embedded equation
  */
  public int preferredAscent(){
      return eq.root.getAscent();    
  }
 
  /**
  * return the height of the embedded equation
  */
  public int preferredHeight(){
      return eq.root.getHeight();
  }

  /**
  * return the width of the embedded equation
  */
  public int preferredWidth(){
    return eq.root.getWidth();
  }

  
  /**
   * Sets the size for all elements of equation
   *<p>
   * By selecting a specific size, you will cause all elements of the
   * equation be to made that size.  NOTE: Any sizing that already occurred
   * will be lost.  This is a brute-force method for size control.
   * @see setSize
   */
  public void setAllSizes( int size ){
    // The size is given in screen points and converted to internal units.
    eq.controls.setAllSizes( BoxUtilities.screenToInternalDPI(size) );
  }
  
  /**
   * Sets the background color of the equation
   * <p>
   * Any valid html color keyword (AQUA, BLACK, BLUE, FUSCIA, GREEN, GRAY, LIME, MAROON, NAVY, OLIVE, PURPLE, RED, SILVER, TEAL, WHITE or YELLOW) can be used to represent a color. 
   * 
   * @param color_new a String containing the color
   * @see setBackgroundColor
   */
   public void setColor( String color_new )
   {
     this.setBackgroundColor( color_new );
   }
   
    /**
   * Sets the background color of the equation
   * <p>
   * Any valid html color keyword (AQUA, BLACK, BLUE, FUSCIA, GREEN, GRAY, LIME, MAROON, NAVY, OLIVE, PURPLE, RED, SILVER, TEAL, WHITE or YELLOW) can be used to represent a color. 
   * 
   * @param color_new a String containing the color
   */
   public void setBackgroundColor( String color_new )
   {
     setBackground(ColorDictionary.resolveColor(color_new));
     updateEquationBackground();
   }
   
   
  /**
   * returns the background color of the equation
   * <p>
   * Any valid html color keyword (AQUA, BLACK, BLUE, FUSCIA, GREEN, GRAY, LIME,
   * MAROON, NAVY, OLIVE, PURPLE, RED, SILVER, TEAL, WHITE or YELLOW)
   * can be used to represent a color.
   */
   public String getBackgroundColor()
   {
      String ret_string;
      ret_string = ColorDictionary.getKeyword(getBackground());
      return(ret_string);
   }

  /**
   * Sets the foreground color of the equation
   * <p>
   * Any valid html color keyword (AQUA, BLACK, BLUE, FUSCIA, GREEN, GRAY, LIME, MAROON, NAVY, OLIVE, PURPLE, RED, SILVER, TEAL, WHITE or YELLOW) can be used to represent a color.
   *
   * @param color_new a String containing the color
   */
   public void setForegroundColor( String color_new )
   {
      setForeground(ColorDictionary.resolveColor(color_new));
      updateEquationForeground();
   }

  /**
   * returns the foreground color of the equation
   * <p>
   * Any valid html color keyword (AQUA, BLACK, BLUE, FUSCIA, GREEN, GRAY, LIME,
   * MAROON, NAVY, OLIVE, PURPLE, RED, SILVER, TEAL, WHITE or YELLOW)
   * can be used to represent a color.
   */
   public String getForegroundColor()
   {
      String ret_string;
      ret_string = ColorDictionary.getKeyword(getForeground());
      return(ret_string);
   }

  /**
   * sets the equation
   * 
   * @param eq_new a String containing the equation as WebTeX or MathML source
   */
   public void setEquation( String eq_new )
   {
     setMathML(eq_new);
   }

  /**
   * Sets the equation from WebTeX or MathML source
   * @see setEquation
   */
   public void setMathML( String eq_new )
   {  eq.setRoot(new welmefen.schema.Box(eq),new welmefen.schema.ContentBox(eq));
      // Foreground and background are set up again for the newly installed root.
      eq.initFG();
      eq.initBG();
      try{
        // The markup type is detected anew on every call, so the "parser" page parameter does not
        // apply here.
        use_parser = detectMarkupType( eq_new ); //check is this valid markup test here
        Parser parser = (Parser)Class.forName("welmefen.parser."+use_parser+"."+use_parser).newInstance();
        parser.init(handler);      
        try {
          // Unlike init, parse errors here are dropped without adding an error box.
          parser.parse(eq_new, macros, eq.markupRoot,err);        
        } catch (Exception e) {    }      
        eq.registerActions();            
      }catch(InstantiationException ie){ System.out.println(ie);}
      catch(IllegalAccessException iae){ System.out.println(iae);}
      catch(ClassNotFoundException cnfe){ System.out.println(cnfe); return;}    
      eq.redraw();
      this.repaint();

      // Cleared only after the new equation is drawn.
      eq.setTainted(false);      
   }
  
  /**
   * This call gets the MathML for the currently displayed equation
   * @return a String containing the MathML of the displayed equation 
   */
   public String getMathML()
   {
     return(eq.getFormattedMathML(0,0,false,"",0,false));
   }

  /**
   * This call gets DormeVel's internal MathML representation of the currently displayed equation
   * @param markupType 0 mixed, 1 presentation, 2 content, 3 normalized presentation markup
   * @param charForm 0 for entity names, 1 for numeric references, 2 for raw characters
   * @return a String containing the MathML that represents the loaded equation.
   */
   public String getFormattedMathML(int markupType, int printType, boolean addNamespace,
                               String namespacePrefix,int charForm)
   {  
     return(eq.getFormattedMathML(markupType,printType, addNamespace, namespacePrefix, charForm, false));   
   }

  /**
   * This call gets DormeVel's internal MathML representation of the selected portion of the equation
   * @param markupType 0 mixed, 1 presentation, 2 content, 3 normalized presentation markup
   * @param charForm 0 for entity names, 1 for numeric references, 2 for raw characters
   * @return a String containing the MathML that represents the selection.
   */
   public String getFormattedMathMLSelection(int markupType, int printType, boolean addNamespace,
                               String namespacePrefix,int charForm)
   { 
     return(eq.getFormattedMathML(markupType,printType, addNamespace, namespacePrefix, charForm, true)); 
   }
  /**
   * This call sets the font size of the applet as displayed
   * 
   * @param fontSize the new font size of the viewer
   */

   public void setSize(int fontSize)
   {
      // This one-argument overload sets the font size, not the component size; it does the same as
      // setFontSize.
      eq.setPointSize(BoxUtilities.screenToInternalDPI(fontSize));
      eq.redraw();
      this.repaint();
   }
   
   /**
    * This call sets the font size for the composed equation
    */
   
    public void setFontSize(int fontSize)
    {
      eq.setPointSize(BoxUtilities.screenToInternalDPI(fontSize));
      eq.redraw();
      this.repaint();
    }  
   
    /** 
     * Gets the font size from the equation object in the viewer
     * because the point size is always a whole number the result
     * will be expressed as an int.
     */

    public int getFontSize(){
      // Converted back to screen points, the unit setSize and setFontSize take.
      return(BoxUtilities.internalToScreenDPI(eq.getPointSize()));
    } 


    /**
     * Returns the version of DormeVel
     */
    public String getVersion(){
        return(VersionInfo.getVersion());
    }
    
  /* 
   * Process parameters passed from the HTML.
   */
  
   private void processParameters(){
     String tempString =null;
     String defaultParser = "webtex"; //default is webtex

     equation = getParameter("eq");    
     // On Mac OS before major version 10 the eq parameter is unescaped before use.
     if( (equation!=null) && (SystemInfo.OS_NAME.startsWith("mac")) ){
         if( SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10 ){
             equation = Equation.unescapeMathML(equation);
         }//endif
     }//endif
     
     macros = getParameter("macros");
     macrofile = getParameter("macrofile");
     srcfile = getParameter("src");

     tempString = getParameter("align");
     if (tempString!=null) align = tempString.toLowerCase();
     
     tempString = getParameter("valign");
     if (tempString!=null) valign = tempString.toLowerCase();    

     tempString = getParameter("padding");
     if (tempString!=null) { padding = Integer.parseInt(tempString);
                             int bounding =
                               Math.min(getSize().width,getSize().height);
                             // Padding is capped at half the smaller side minus 2. Example: a
                             // 100x60 applet allows at most 28, so padding 40 becomes 28.
                             if (padding>(bounding/2-2) ) padding=(bounding/2)-2;
                           }

     tempString = getParameter("controls");  
     if(tempString!=null) controls = Boolean.valueOf(tempString.toLowerCase()).booleanValue();

     tempString = getParameter("linebreak");    
     if(tempString!=null) linebreak = Boolean.valueOf(tempString.toLowerCase()).booleanValue();

     tempString = getParameter("overflow_markers");
     if(tempString!=null) overflow = Boolean.valueOf(tempString.toLowerCase()).booleanValue();

     tempString = getParameter("selection");    
     // "selection" takes precedence; "allow_cut" is read only when it is absent.
     if(tempString==null) tempString = getParameter("allow_cut");    
     if(tempString!=null) allow_cut = Boolean.valueOf(tempString.toLowerCase()).booleanValue();

     tempString = getParameter("size");
     // Marks that start should pass the page size on to registerControls.
     if(tempString!=null) { firstTime = true;
                            pointsize = BoxUtilities.screenToInternalDPI(Integer.parseInt(tempString));
                          }

     // Fallback order is "background", then "color", then white; a name ColorDictionary cannot
     // resolve leaves the applet's current color.
     tempString = getParameter("background");
     if(tempString==null) tempString = getParameter("color");    
     if(tempString==null) tempString = "white";
     Color color=ColorDictionary.resolveColor(tempString);
     if(color!=null) setBackground(color);

     tempString = getParameter("foreground");    
     if(tempString==null) tempString = "black";
     color = ColorDictionary.resolveColor(tempString);
     if(color!=null) setForeground(color);
     
     // Read here, but ignored if one of the early returns below is taken.
     tempString = getParameter("parser");    
     
     // With neither eq nor src the text "error" is rendered with the webtex parser, and no macro
     // file is read.
     if( (equation==null) || (equation.equals("")) ){
       if ((srcfile==null)||(srcfile.length()==0)){
            System.out.println("DormeVel Error: You must include either an EQ or an SRC parameter.");
            in = "error";
            defaultParser = "webtex";
            return;
       }//endif    
     }
     else{
       in = equation; //processes eq parameter
     }
     
     // eq always takes precedence; src is fetched only when eq is empty, resolved against the
     // page's document base.
     if( (equation==null) || (equation.equals("")) ){
       try{
         src_URL = new java.net.URL(getDocumentBase(),srcfile);
         in = convertToString(src_URL);
       }catch(MalformedURLException e){System.out.println("Malformed URL for equation source: "+e); in = "error";defaultParser = "webtex";return;}
       catch(IOException e){System.out.println("Error opening source file: "+src_URL); in = "error";defaultParser = "webtex";return;}
     }//endif

     
     
     // A "parser" parameter is accepted only if it matches the detected markup type; a mismatch
     // renders "error" instead.
     if(tempString!=null){
          tempString= tempString.toLowerCase(); 
          if (tempString.equals(detectMarkupType(in))){
            use_parser=tempString; //is valid markup, store tempValue for future parser initialization
          }//endif
          else{ //not valid markup
            System.out.println("DormeVel Error: wrong parser type");
            in = "error";
            use_parser = "webtex"; //wrong parser type get default
            return;
          }//endelse
     }//endif
     else{
          use_parser=detectMarkupType(in); //no parser parameter
     }
     
     if( (macrofile!=null) && (!macrofile.equals(""))){
       URL url = null;
       try{
          url=new java.net.URL(getDocumentBase(),macrofile);
          // File macros are appended after any inline "macros" parameter; if the file cannot be
          // read the inline macros are used alone.
          macros = (macros == null ? "" : macros) + convertToString(url);
       }
       catch(MalformedURLException mue){System.out.println("Error reading macro data: "+mue);                                 }
       catch(IOException ioe){System.out.println("Error opening macro file: "+url); }

     }
   }//processParameters
  
    /**
    * Updates the background of the equation in the Applet
    */

  private void updateEquationBackground(){
      eq.setBackground(getBackground());
      eq.initBG();
      eq.redraw();
      this.repaint();
  }//updateEquationBackground

   /**
    * Updates the foreground of the equation in the Applet
    */

  private void updateEquationForeground(){
     eq.setForeground(getForeground());
     eq.initFG();
     eq.redraw();
     this.repaint();
  }//updateEquationForeground

   /**
    * Walks up the container chain to the nearest enclosing Frame; returns null if there is none.
    */
   private static Frame getFrame(Applet applet) {
      Frame   frame = null;
      Object  parent = applet;
      for (; (frame == null) && (parent != null); parent = ((Component) parent).getParent())
         if (parent instanceof Frame) frame = (Frame)parent;
      return frame;
   }//getFrame

}//ViewerControl
