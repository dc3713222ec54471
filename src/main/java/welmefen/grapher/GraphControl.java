package welmefen.grapher;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.constants.ColorDictionary;
import welmefen.eval.Evaluator;
import welmefen.util.AlertBox;
import welmefen.util.VersionInfo;

/**
 * A graphing applet
 */
public class GraphControl extends Applet {
  // Main panels
  GrapherCanvas grapherCanvas;  
  Frame controlsF = new Frame(); 
  private static final int TFWIDTH = 4;   // Width of text fields
  Panel controlsP = new Panel();

  // Text fields
  GridLayout gridLayout1 = new GridLayout(11,4);
  Label plotL = new Label();
  TextField nptsTF = new TextField();
  TextField xminTF = new TextField();
  TextField xmaxTF = new TextField();
  TextField yminTF = new TextField();
  TextField ymaxTF = new TextField();
  Label axesL = new Label();
  TextField axescolorTF = new TextField();
  TextField xaxisTF = new TextField();
  TextField yaxisTF = new TextField();
  TextField insetsTF = new TextField();
  Label boxL = new Label();
  TextField nxticsTF = new TextField();
  TextField nyticsTF = new TextField();
  TextField labelcolorTF = new TextField();
  TextField bordercolorTF = new TextField();
  TextField backgroundcolorTF = new TextField();

  // Buttons
  Panel updateBsP = new Panel();
  Panel updateGraphBP = new Panel();
  Panel updateFieldsBP = new Panel();
  Button updateGraphB = new Button();
  Button updateFieldsB = new Button();
  Panel showControlsBP = new Panel();
  Button showControlsB = new Button();
  private static final String SHOW = "Show controls";
  private static final String HIDE = "Hide controls";
  boolean printErrors, showcontrols;
  private String errorMsg;
  private Handler handler;

  /**
   * Constructor
   */
  public GraphControl() {
    // The canvas and handler are created here rather than in init, because init's parameter
    // setters and setMathMLJ rely on both of them.
    grapherCanvas = new GrapherCanvas();
    handler = new Handler();
    handler.setParameters(this);   
  }
  
  /**
   * Initialize GraphControl applet
   */
  public void init() {
    /* Start evaluation stuff */
    if (VersionInfo.getEvaluationFlag() && (!(getCodeBase().toString().startsWith("file")))) {
      AlertBox alert = new AlertBox(getFrame(this), "Evaluation not running locally",
       "This evaluation version of the browser controls can only be run locally.  The control will not work.");
      alert.setBounds(getBounds().x + 100, getBounds().y + 200, 600, 125);
      alert.show();
      stop();
      return;
    }
    VersionInfo.setDormeVelVersionInfo(0); 
    /* End evaluation stuff */

    errorMsg = "";
    printErrors = false;
    
    // Read parameters
    setXMin(getParameter("xmin"));
    setXMax(getParameter("xmax"));
    setNPts(getParameter("npts"));    
    setXAxis(getParameter("xaxis"));
    setYAxis(getParameter("yaxis"));
    setNXTics(getParameter("nxtics"));
    setNYTics(getParameter("nytics"));
    setAxesColor(getParameter("axescolor"));        
    setLabelColor(getParameter("labelcolor"));        
    setGraphBackground(getParameter("graphbackground"));
    setBorderColor(getParameter("bordercolor"));
    setInset(getParameter("inset"));
    // This runs before initUI, so showControls must cope with being called before the controls are
    // laid out.
    showControls(getParameter("showcontrols"));
    // Equation slots 0 to 9 are read. A slot is used only when its "eq" parameter is present and
    // non-empty, and its colour is applied only to a loaded equation. Hatching is applied
    // independently of whether the equation loaded.
    for (int i = 0; i < 10; i++) {
      String eq = getParameter("eq" + i);
      if ((eq != null) && (!(eq.equals("")))) {
        setMathML(Equation.unescapeMathML(eq), i);
        setGraphColor(getParameter("eqcolor" + i), i);
      }
      String a = getParameter("angledhatch" + i);
      if (a == null) a = getParameter("anglehatch" + i);
      if ((a != null) && (!(a.equals("")))) {
        setAngledHatching(a, i);
      }
    }
    // The y range is read only after all equations are loaded, so the canvas already holds every
    // curve when ymin and ymax (possibly "auto") are applied. Keep this after the equation loop.
    setYMin(getParameter("ymin"));
    setYMax(getParameter("ymax"));
    try {
      initUI();
    }
    catch(Exception e) {
      e.printStackTrace();
    }   
  }

  /**
   * Helper function to initialize applet's UI
   * @throw Exception if something goes wrong
   */
   private void initUI() throws Exception
   {
    // Start w/ controls panel (in controlsF)
    setBackground(Color.white);
    // The grid is 11 rows by 4 columns, so 44 cells: 21 label/field or label/filler pairs (42
    // cells) plus the two update buttons. Adding or removing a pair means changing the row count
    // to keep the layout aligned.
    controlsP.setLayout(gridLayout1);
    controlsP.setFont(new Font("Dialog", Font.PLAIN, 10));
    controlsP.add(plotL); controlsP.add(new Panel());
    controlsP.add(new Label("npts: ")); controlsP.add(nptsTF);
    controlsP.add(new Label("xmin: ")); controlsP.add(xminTF);
    controlsP.add(new Label("xmax: ")); controlsP.add(xmaxTF);
    controlsP.add(new Label("ymin: ")); controlsP.add(yminTF);
    controlsP.add(new Label("ymax: ")); controlsP.add(ymaxTF);
    controlsP.add(new Panel()); controlsP.add(new Panel());    
    controlsP.add(new Panel()); controlsP.add(new Panel());
    controlsP.add(axesL); controlsP.add(new Panel());
    controlsP.add(new Label("axes color: ")); controlsP.add(axescolorTF);
    controlsP.add(new Label("x-coord: ")); controlsP.add(xaxisTF);
    controlsP.add(new Label("y-coord: ")); controlsP.add(yaxisTF);
    controlsP.add(new Panel()); controlsP.add(new Panel());
    controlsP.add(new Panel()); controlsP.add(new Panel());
    controlsP.add(boxL); controlsP.add(new Panel());    
    controlsP.add(new Label("inset: ")); controlsP.add(insetsTF);    
    controlsP.add(new Label("nxtics: ")); controlsP.add(nxticsTF);    
    controlsP.add(new Label("nytics: ")); controlsP.add(nyticsTF);    
    controlsP.add(new Label("labels color: ")); controlsP.add(labelcolorTF);    
    controlsP.add(new Label("border color: ")); controlsP.add(bordercolorTF);    
    controlsP.add(new Label("background: ")); controlsP.add(backgroundcolorTF);
    controlsP.add(updateGraphB);
    controlsP.add(updateFieldsB);            
    ymaxTF.setColumns(TFWIDTH);
    xmaxTF.setColumns(TFWIDTH);
    axescolorTF.setColumns(TFWIDTH);
    yaxisTF.setColumns(TFWIDTH);
    insetsTF.setColumns(TFWIDTH);
    nyticsTF.setColumns(TFWIDTH);
    bordercolorTF.setColumns(TFWIDTH);
    xaxisTF.setColumns(TFWIDTH);
    yminTF.setColumns(TFWIDTH);
    xminTF.setColumns(TFWIDTH);
    nxticsTF.setColumns(TFWIDTH);
    labelcolorTF.setColumns(TFWIDTH);
    nptsTF.setColumns(TFWIDTH);
    backgroundcolorTF.setColumns(TFWIDTH);
    plotL.setText("PLOT");
    axesL.setText("AXES");
    boxL.setText("BOX");
    Font f = plotL.getFont();
    plotL.setFont(new Font(f.getName(), Font.BOLD, f.getSize()+1));
    f = axesL.getFont();
    axesL.setFont(new Font(f.getName(), Font.BOLD, f.getSize()+1));
    f = boxL.getFont();
    boxL.setFont(new Font(f.getName(), Font.BOLD, f.getSize()+1));

    // Buttons
    updateGraphB.setLabel("Update Graph");
    updateGraphB.addMouseListener(new GraphControlUpdateGraphListener(this));
    updateGraphBP.add(updateGraphB);
    updateFieldsB.setLabel("Update Fields");
    updateFieldsB.addMouseListener(new GraphControlUpdateFieldsListener(this));
    updateFieldsBP.add(updateFieldsB);
    updateBsP.add(updateGraphBP);
    updateBsP.add(updateFieldsBP);
    showControlsB.setLabel(HIDE);
    showControlsB.addMouseListener(new GraphControlShowControlsListener(this));
    showControlsBP.add(showControlsB);

    // in the applet
    setLayout(new BorderLayout());    
    add(grapherCanvas, BorderLayout.CENTER);
    add(showControlsBP, BorderLayout.SOUTH);

    // in controlsF     
    controlsF.setTitle("Controls");
    controlsF.setLayout(new BorderLayout());
    controlsF.add(controlsP, BorderLayout.CENTER);
    controlsF.add(updateBsP, BorderLayout.SOUTH);
    controlsF.pack();

    // Add window listener to controls (i.e. close button)
    controlsF.addWindowListener(new GraphControlWindowListener(this));

    //Prevent window from being sized.
    controlsF.setResizable(false);

    // The controls button and frame are hidden only when the "showcontrols" parameter did not turn
    // them on; by this point showControls has already run from init, so this only forces the
    // hidden state onto components that now exist.
    if (!(showcontrols)) {
      showControlsBP.setVisible(false);
      controlsF.hide();
    }
    // Copies the canvas state into the text fields so that a later refresh, which reads the fields
    // back, starts from the current values rather than blank fields.
    updateFields();
  }
  
  /**
   * Returns the math expression of the equation that was added
   * in GraphControl.setMathML
   *
   * @param n the index of the graph object to get the Equation
   * from
   * @return the math expression of the equation in MathML
   *
   */
  public Equation getMathMLDocument(int n) {
    // Every public accessor clears the error first, so getError reflects only the most recent
    // call.
    setError("");
    try {
      // getEvaluator returns null for a missing or non-MathML object, after recording its own
      // error. The resulting NullPointerException is turned into a null return, and that error
      // message is kept.
      return getEvaluator(n).getMathMLDocument();
    }
    catch (NullPointerException e) {
      return null;
    }
  }  
  
  /**
    * Add a MathML expression to the JavaScript object.  Can be called by any html/javascript author.  The
    * MathML that is added can later be manipulated with GraphControl.setMathML and GraphControl.getMathML.
    * 
    *@param param the MathML expression, as a String, to add
    *@param n the index of the equation to be added -- 0 is 0, 1 is 1, etc.
    */   
   public void setMathML(String param, int n) {
    setError("");
    try {
      // Failures are swallowed here. setMathMLJ has already recorded the message with handleError,
      // so callers should check getError.
      setMathMLJ(param, n);
    }
    catch (Exception e) { }
   }
   
  /**
    * Get a MathML expression from the GraphControl object. Can be called by any
    * html/javascript author.  The MathML that is gotten was originally put into the object through GraphControl.setMathML.
    *@param n the index of the mathML List to get the MathML from. -- 0 is 0, 1 is 1, etc
    *@return a MathML expression represented as an an String
    */
   public String getMathML(int n) {
    setError("");
    try {
      return grapherCanvas.getMathML(n);
    }
    catch (Exception e) {
      handleError("Error getting MathML " + n + ": " + e.getMessage());
      return null;
    }
   }

  /** 
   * Refresh the grapher's fields (i.e. update the graph)
   */
   public void refresh() {
      // Text fields are read back only while controls are shown. Otherwise only a repaint happens,
      // and values already set through the setters stand.
      if (showcontrols) {
        setNPts(nptsTF.getText());
        setXMin(xminTF.getText());
        setXMax(xmaxTF.getText());
        setYMin(yminTF.getText());
        setYMax(ymaxTF.getText());
        setXAxis(xaxisTF.getText());
        setYAxis(yaxisTF.getText());
        setNXTics(nxticsTF.getText());
        setNYTics(nyticsTF.getText());
        setAxesColor(axescolorTF.getText());
        setLabelColor(labelcolorTF.getText());        
        setGraphBackground(backgroundcolorTF.getText());
        setBorderColor(bordercolorTF.getText());
        setInset(insetsTF.getText());
      }
      grapherCanvas.repaint();
  }     
   
  /** 
   * Fill in the grapher's parameter fields with the current parameters.  You can call updateFields()
   * after the graph has changed due to scrolling and zooming, for example.
   */
  public void updateFields() {
    if (showcontrols) {
      // The "" concatenation turns the int into text for the field.
      nptsTF.setText(grapherCanvas.getNPts() + "");
      xminTF.setText(grapherCanvas.makeLabel(grapherCanvas.getXMin(), true));
      xmaxTF.setText(grapherCanvas.makeLabel(grapherCanvas.getXMax(), true));
      yminTF.setText(grapherCanvas.makeLabel(grapherCanvas.getYMin(), false));
      ymaxTF.setText(grapherCanvas.makeLabel(grapherCanvas.getYMax(), false));
      xaxisTF.setText(grapherCanvas.getAxesIntersectionX());
      yaxisTF.setText(grapherCanvas.getAxesIntersectionY());
      insetsTF.setText(grapherCanvas.getInset() + "");
      axescolorTF.setText(ColorDictionary.getKeyword(grapherCanvas.getAxesColor()));
      labelcolorTF.setText(ColorDictionary.getKeyword(grapherCanvas.getLabelColor()));
      // The "border" field shows the canvas's own background colour, which is the same property
      // setBorderColor writes.
      bordercolorTF.setText(ColorDictionary.getKeyword(grapherCanvas.getBackground()));
      backgroundcolorTF.setText(ColorDictionary.getKeyword(grapherCanvas.getGraphBackground()));
      // Tic counts are truncated to int for display. Refresh sends this text back, so any
      // fractional count becomes whole after one round trip.
      nxticsTF.setText(((int)grapherCanvas.getNXTics()) + "");
      nyticsTF.setText(((int)grapherCanvas.getNYTics()) + "");
    }
   }   
   
  /**
    * Return the number of equations in the GraphControl
    * @return the number of equations in the GraphControl
    */
    public int getNumEquations() {
      setError("");
      return grapherCanvas.getNumEquations();
    } 
  
  /**
   * Get the last error reported by the GraphControl
   * @return the error string if there is one; otherwise "".
   */
  public String getError() { return errorMsg; }  
  
  /**
   * Set an error message in response to a user error event
   * @param message error message.
   */
  public void setError(String message) { 
    errorMsg = message;
  } 
  
  /**
   * Set whether or not errors are reported directly to the terminal; by default, errors are not reported directly.  To get
   * an error, use the setError event and the getError call.  This is useful so that if the applet is a background applet (i.e. no
   * UI), the user can get any error messages.
   *@param b <b>true</b> to print errors to terminal
   */
  public void setPrintError(boolean b) { 
    printErrors = b; 
  }  
   
  /**
    * Set the left endpoint of the x-axis.
    * @param xmin a number or a math constant (pi, e)
    */
  public void setXMin(String xmin) {
    setError("");
    // The string is first parsed by the canvas. Only if that throws are the named constants (pi, e
    // and their negatives) tried. The message reported comes from the first failure, not the
    // constant lookup.
    try {
      grapherCanvas.setXMin(xmin);
    }
    catch (Exception e) {
        try {
          grapherCanvas.setXMin(handleMathConstants(xmin));
        }
        catch (Exception mme) { 
          handleError("Error setting XMin: " + e.getMessage());
          if (showcontrols) {
                  // Selecting the bad field's text lets the user retype it directly; this is done
                  // only when the fields are in use.
                  xminTF.selectAll();
          }
        }
    }
  }

  /** 
   * Accessor for XMin
   * @return xmin
   */
  public double getXMin() {
    setError("");
    return grapherCanvas.getXMin();
  }
  
  /**
    * Set the right endpoint of the x-axis.
    * @param xmax a number or a math constant (pi, e)
    */
  public void setXMax(String xmax) {
    setError("");
    try {
      grapherCanvas.setXMax(xmax);
    }
    catch (Exception e) {
        try {
          grapherCanvas.setXMax(handleMathConstants(xmax));
        }
        catch (Exception mme) { 
          handleError("Error setting XMax: " + e.getMessage());
          if (showcontrols) {
                  xmaxTF.selectAll();
          }
        }
    }
  }

  /** 
   * Accessor for XMax
   * @return xmax
   */
  public double getXMax() {
    setError("");
    return grapherCanvas.getXMax();
  }
  
  /**
    * Set the lower endpoint of the y-axis.
    * @param ymin a number, a math constant (pi, e), or "auto" if null
    */
  public void setYMin(String ymin) {
    setError("");
    // A missing parameter means "auto", so an absent ymin parameter produces no error.
    if (ymin == null) ymin = "auto";
    try {
      grapherCanvas.setYMin(ymin);
    }
    catch (Exception e) {
        try {
          grapherCanvas.setYMin(handleMathConstants(ymin));
        }
        catch (Exception mme) { 
          handleError("Error setting YMin: " + e.getMessage());
          if (showcontrols) {
                  yminTF.selectAll();
          }
        }
    }
  }

  /** 
   * Accessor for YMin
   * @return ymin
   */
  public double getYMin() {
    setError("");
    return grapherCanvas.getYMin();
  }

  /**
    * Set the upper endpoint of the y-axis.
    * @param ymax a number, a math constant (pi, e), or "auto" if null
    */
  public void setYMax(String ymax) {
    setError("");
    // A missing parameter means "auto", as for ymin.
    if (ymax == null) ymax = "auto";
    try {
      grapherCanvas.setYMax(ymax);
    }
    catch (Exception e) {
        try {
          grapherCanvas.setYMax(handleMathConstants(ymax));
        }
        catch (Exception mme) { 
          handleError("Error setting YMax: " + e.getMessage());
          if (showcontrols) {
                  ymaxTF.selectAll();
          }
        }
    }
  }

  /** 
   * Accessor for YMax
   * @return ymax
   */
  public double getYMax() {
    setError("");
    return grapherCanvas.getYMax();
  }
  
  /**
    * Set the number of points per function when drawing a curve.
    * @param npts number of points per function
    */
  public void setNPts(String npts) {
    setError("");
    try {
      grapherCanvas.setNPts(npts);
    }
    catch (NumberFormatException e) {
      handleError("Error setting NPts " + e.getMessage());
    }
  }

  /** 
   * Accessor for NPts
   * @return npts
   */
  public int getNPts() {
    setError("");
    return grapherCanvas.getNPts();
  }    
  
   /** 
    * Accessor for Evaluator
   * @return Evaluator or null, with appropriate error message set
   */
  public Evaluator getEvaluator(int objectNum) {
    setError("");
    // Returns null for both an empty slot and a non-MathML object, each with its own error
    // message, so the caller can tell the two apart only through getError.
    GrapherObject go = grapherCanvas.getObject(objectNum);
    if (go == null) {
      setError("Error: no such object " + objectNum);
      return null;
    }
    if (!(go instanceof GrapherMathMLObject)) {
      setError("Error: object " + objectNum + " does not have an Evaluator");
      return null;
    }
    return ((GrapherMathMLObject)go).eval;
  }  
  
  /**
    * Set the number of XTics
    * @param nxtics the number of XTics
    */
  public void setNXTics(String nxtics) {
    setError("");
    try {
      grapherCanvas.setNXTics(nxtics);
    }
    catch (Exception e) {
      
      handleError("Error setting XNTics " + e.getMessage());
    }
  }

  /** 
   * Accessor for NXTics
   * @return nxtics
   */
  public double getNXTics() {
    setError("");
    return grapherCanvas.getNXTics();
  }  
  
  /**
    * Set the number of YTics
    * @param nytics the number of YTics
    */
  public void setNYTics(String nytics) {
    setError("");
    try {
      grapherCanvas.setNYTics(nytics);
    }
    catch (Exception e) {
      
      handleError("Error setting YNTics " + e.getMessage());
    }
  }

  /** 
   * Accessor for NYTics
   * @return nytics
   */
  public double getNYTics() {
    setError("");
    return grapherCanvas.getNYTics();
  }  
  
  /**
    * A string representing a static 6-digit hex number (e.g "9A2F4C")
    * specifying the color of labels and ticks marks
    * @param color the string representing a 6-digit hex number
    */
    public void setLabelColor(String color) {
      setError("");
      try {
        grapherCanvas.setLabelColor(color);
      }
      catch (Exception e) {
        handleError("Error setting LabelColor " + color);
      }
    }

  /** 
   * Accessor for LabelColor
   * @return the keyword of the label color
   */
  public String getLabelColor() {
    setError("");
    return ColorDictionary.getKeyword(grapherCanvas.getLabelColor());
  }  
  
  /**
   * Set a point to draw the axes through.
   * @param x x-coordinate of intersection, or "auto"
   * @param y y-coordinate of intersection, or "auto"
   */
  public void setAxesIntersection(String x, String y) {
    setError("");
    try {
      grapherCanvas.setAxesIntersection(x,y);
    }
    catch (Exception e) {
      handleError("Error setting AxesIntersection: " + e.getMessage());
    }
  }
  
   /**
    * Set the x-coordinate of the intersection of the x and y axes
    *@param x the window coordinate, or "auto" if null
    */
   public void setXAxis(String x) {
    setError("");
    // A null coordinate becomes "auto", so an absent parameter lets the canvas choose where the
    // axes cross.
    if (x == null) x = "auto";
    try {
      grapherCanvas.setXAxis(x);
    }
    catch (Exception e) {
      handleError("Error setting XAxis: " + e.getMessage());
    }
   }

  /** 
   * Accessor for XAxisCoord, the x-coordinate of intersection of axes.
   * @return the x coordinate of where the axes intersect, in window coordinates
   */
  public String getAxesIntersectionX() {
    setError("");
    return grapherCanvas.getAxesIntersectionX();
  }

  /**
    * Set the y-coordinate of the intersection of the x and y axes
    *@param y the window coordinate, or "auto" if null
    */
   public void setYAxis(String y) {
    setError("");
    if (y == null) y = "auto";
    try {
      grapherCanvas.setYAxis(y);
    }
    catch (Exception e) {
      handleError("Error setting YAxis: " + e.getMessage());
    }
   }

  /** 
   * Accessor for YAxisCoord, the y-coordinate of intersection of axes.
   * @return the y coordinate of where the axes intersect, in window coordinates
   */
  public String getAxesIntersectionY() {
    setError("");
    return grapherCanvas.getAxesIntersectionY();
  }  
  
  /**
    * A string representing a static 6-digit hex number (e.g "9A2F4C")
    * specifying the color of the axes
    * @param color the string representing a 6-digit hex number
    */
    public void setAxesColor(String color) {
      setError("");
      try {
        grapherCanvas.setAxesColor(color);
      }
      catch (Exception e) {
        handleError("Error setting AxesColor " + color);
      }
    }

  /** 
   * Accessor for Axescolor
   * @return the keyword of the axes color
   */
  public String getAxesColor() {
    setError("");
    return ColorDictionary.getKeyword(grapherCanvas.getAxesColor());
  }
  
  /**
    * A string representing a static 6-digit hex number (e.g "9A2F4C")
    * specifying the color of the graph background
    * @param color the string representing a 6-digit hex number
    */
    public void setGraphBackground(String color) {
      setError("");
      try {
        grapherCanvas.setGraphBackground(color);
      }
      catch (Exception e) {
        handleError("Error setting GraphBackground " + color);
      }
    }

  /** 
   * Accessor for the graph background color
   * @return the keyword of the graph background color
   */
  public String getGraphBackground() {
    setError("");
    return ColorDictionary.getKeyword(grapherCanvas.getGraphBackground());
  }
  
  /**
    * A string representing a static 6-digit hex number (e.g "9A2F4C")
    * specifying the color of the graph border
    * @param color the string representing a 6-digit hex number
    */
    public void setBorderColor(String color) {
      setError("");
      try {
        // Border colour is stored as the canvas component's background, and getBorderColor reads
        // it from there.
        grapherCanvas.setBackground(color);
      }
      catch (Exception e) {
        handleError("Error setting Border Color " + color);
      }
    }

  /** 
   * Accessor for the graph border color
   * @return the keyword of the border color
   */
  public String getBorderColor() {
    setError("");
    return ColorDictionary.getKeyword(grapherCanvas.getBackground());
  }
  
  /**
    * A string representing a static 6-digit hex number (e.g "9A2F4C")
    * specifying the color of the graph itself
    * @param hexInput the string representing a 6-digit hex number
    * @param n the number of the graph
    */
    public void setGraphColor(String hexInput, int n) {
      setError("");
      try {
        grapherCanvas.setGraphColor(hexInput, n);
      }
      catch (Exception e) {
        handleError("Error setting color " + hexInput + " in object " + n);
      }
    }  
  
  /** 
   * Accessor for the graph curve's color
   * @param n the number of the graph
   * @return the keyword of the graph's color
   */
  public String getGraphColor(int n) {
    setError("");
    // Stays "" when the lookup fails, so an empty result together with a set error means no colour
    // was available.
    String keyword = "";
    try {
      keyword = ColorDictionary.getKeyword(grapherCanvas.getGraphColor(n));
    }
    catch (Exception e) {
      handleError("Could not get the color of graph #" + n);
    }
    return keyword;
  }
  
  /**
    * A string representing whether to use angled hatching for inequalities.
    * @param unknown the string representing the truth or falsehood of angled hatching
    * @param n the number of the graph
    */
    public void setAngledHatching(String unknown, int n) {
      setError("");
      try {
        grapherCanvas.setAngledHatching(unknown, n);
        }
        catch (Exception e) {
          handleError("Error requesting angled hatching for object " + n + ": " + e.getMessage());
        }
    }  
  
  /** 
   * Accessor for whether the inequality to display in its object is angled or horizontally hatched
   * @param n the number of the graph
   * @return the truth or falsehood of angled hatching
   */
  public boolean getAngledHatching(int n) {
    setError("");
    return grapherCanvas.getAngledHatching(n);
  }  
  
  /**
    * Set the inset size for the graph. (Number of pixels surrounding the graph itself.)
    * @param pixels the inset size, in pixels
    */
    public void setInset(String pixels) {
      setError("");
      try {
        grapherCanvas.setInset(pixels);
      }
      catch (Exception e) {
        handleError("Error setting Inset: " + e.getMessage());
      }
    }

  /** 
   * Accessor for the inset
   * @return the inset
   */
  public int getInset() {
    setError("");
    return grapherCanvas.getInset();
  }   
  
  /**
   * Show or hide the grapher controls
   * @param answer "all" to show controls, "none" to hide them
   */
  public void showControls(String answer) {
    setError("");
    // A null answer is ignored without an error. Any value other than "all" or "none"
    // (case-insensitive) reports an error and leaves the current visibility unchanged.
    if (answer != null) {
      if (answer.toLowerCase().equals("all")) {
        showcontrols = true;
        // Fields are filled before the frame is shown, so the user never sees stale values.
        updateFields();
        if (showControlsBP != null) {
          showControlsBP.setVisible(true); 
          showControlsB.setLabel(HIDE);
        }
        if (controlsF != null)
          controlsF.show();
      }
      else if (answer.toLowerCase().equals("none")) {
        showcontrols = false;
        if (showControlsBP != null)
          showControlsBP.setVisible(false);     
        if (controlsF != null)
          controlsF.hide();
      }  
      else {
        handleError("Error: invalid showControls value: " + answer);
      }
    }
  }

  /** 
   * Accessor for whether the controls are showing
   * @return truth value
   */
  public boolean hasControls() {
    setError("");
    return showcontrols;
  }
   
  /**
    * Return the current version of DormeVel, as a string
    * @return the version, as a string
    */
  public String getVersion() {
    return VersionInfo.getVersion();
  }   

  /**
    * Set the MathML of the mathML object n
    * @param input The user's desired MathML input
    * @param n which object number
    */
  public void setMathMLJ(String input, int n) throws Exception {
    // The object already in slot n is read only to carry its colour over to the replacement.
    GrapherObject oldObject = (GrapherMathMLObject) grapherCanvas.getObject(n);
    Color oldcolor = null;
    if (oldObject != null) oldcolor = oldObject.getColor();
    try {
      // A fresh Evaluator is built for every call, so a parse failure throws before the canvas is
      // touched and the old object in slot n stays in place.
      Evaluator newEvaluator = new Evaluator(handler);
      newEvaluator.setMathMLJ(input);
      int type = newEvaluator.getInequalityType();
      GrapherMathMLObject expr;
      if (type == 101) // Machine code for a function
        expr = new GrapherFunction();
      else {
        expr = new GrapherInequality();
        ((GrapherInequality)expr).setType(type);
      }
      // Keeping the previous colour means reloading an equation does not reset a colour set with
      // setGraphColor.
      if (oldcolor != null) {
        expr.setColor(oldcolor);
      }
      // The evaluator and parent canvas are attached before the object is added and recomputed,
      // since recomputing needs both.
      expr.setEval(newEvaluator);
      expr.setParentGrapherCanvas(grapherCanvas);
      grapherCanvas.addObject(expr, n);
      expr.recompute();
      } 
      catch (Exception t) {    
        handleError("Error in equation " + n + ": " + t.getMessage());   
        t.printStackTrace();
        // The exception is rethrown after logging, so refresh is skipped whenever loading fails.
        throw t;
      }
    // Re-reads the fields (if shown) and repaints so the new curve appears.
    refresh();
  }
  
  /**
    * Get the MathML loaded as object n
    * @param n which object number
    * @return String representing the MathML the user loaded
    */
  public String getMathMLJ(int n) throws Exception {
    return grapherCanvas.getMathML(n);
  }
  
  /**
   * Removes the object in slot n and refreshes. Returns false with an error, and changes nothing,
   * when the slot is empty.
   */
  public boolean removeEquation(int n) {
    if (grapherCanvas.getObject(n) != null) {
      grapherCanvas.removeObject(n);
      refresh();
      return true;
    }
    else {
      handleError("Can't remove equation " + n + ": it does not exist");
      return false;
    }
  }
  
  /**
   * Get information about the applet.
   * @return a short description of the applet
   */
  public String getAppletInfo(){
    return "A MathML-savant multifunction grapher";
  }

    public String[][] getParameterInfo() {
        String[][] info = { 
        {"showcontrols", "boolean", "Wether to show GUI or not"},
        {"xmin",  "double", "Left endpoint of x-axis"},
	{"xmax",  "double", "Right endpoint of x-axis"},
        {"npts", "int",  "Number of points per curve"},
        {"xaxis", "double | auto", "x-coordinate of origin"},
        {"yaxis", "double | auto", "y-coordinate of origin"},
        {"nxtics", "int",  "number of tics on x-axis"},
        {"nytics", "int",  "number of tics on y-axis"},
        {"axescolor", "String", "hex value of color for axes"},
        {"labelcolor", "String", "hex value of color for labels"},
        {"graphbackground", "String",  "hex value of color for plot area"},
        {"background", "String", "hex value of color for applet face"},
        {"inset", "int", "space sorrounding graph (in pixels)"},
        {"eqcolor0", "String", "hex value of color for curve"},
        {"eq0", "String",  "MathML of function"},
        {"angledhatch0", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor1", "String", "hex value of color for curve"},
        {"angledhatch1", "boolean", "do hatching in angle (for inequalities)"},
        {"eq1", "String",  "MathML of function"},
        {"eqcolor2", "String", "hex value of color for curve"},
        {"eq2", "String",  "MathML of function"},
        {"angledhatch2", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor3", "String", "hex value of color for curve"},
        {"eq3", "String",  "MathML of function"},
        {"angledhatch3", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor4", "String", "hex value of color for curve"},
        {"eq4", "String",  "MathML of function"},
        {"angledhatch4", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor5", "String", "hex value of color for curve"},
        {"eq5", "String",  "MathML of function"},
        {"angledhatch5", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor6", "String", "hex value of color for curve"},
        {"eq6", "String",  "MathML of function"},
        {"angledhatch6", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor7", "String", "hex value of color for curve"},
        {"eq7", "String",  "MathML of function"},
        {"angledhatch7", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor8", "String", "hex value of color for curve"},
        {"eq8", "String",  "MathML of function"},
        {"angledhatch8", "boolean", "do hatching in angle (for inequalities)"},
        {"eqcolor9", "String", "hex value of color for curve"},
        {"eq9", "String",  "MathML of function"},
        {"angledhatch9", "boolean", "do hatching in angle (for inequalities)"}
	};
      return info;
    }  
    
  // ------------------------------------------------------------------------- //
  // ------------------------------------------------------------------------- //
  // Helper function
  // ------------------------------------------------------------------------- //
  // ------------------------------------------------------------------------- //   
  
   void handleError(String message) {
    // The message is always stored. It is printed only when setPrintError(true) was called.
    setError(message);
    if (printErrors)
      System.out.println(errorMsg);
  }  
  
   /**
    * Handle MathML-related constants
    * Pre: bound is the string representing an endpoint of a graph's axis
    *@param bound string representing xmin, xmax, ymin or ymax
    */
   private double handleMathConstants(String bound) {
    // Matching is case-insensitive, so "PI" and "-E" are accepted. A null argument fails here with
    // a NullPointerException, which callers catch like any other failure.
    bound = bound.toLowerCase();
    if (bound.equals("-pi"))
      return -Math.PI;
    else if (bound.equals("pi"))
      return Math.PI;
    else if (bound.equals("-e")) 
      return -Math.E;
    else if (bound.equals("e")) 
      return Math.E;
    // Any other text, such as "2pi", is rejected, so callers report their original parse error.
    throw new NumberFormatException("Not a number");
   }  
   
  /**
   * Return the frame that this component is embedded in, or null
   * if it isn't in one.
   */
  private static Frame getFrame(Applet c) {
    Frame f = null;
    Component comp = c;
    // Walks up the parent chain and stops at the first Frame. The result is null when the applet
    // is not inside one, for example before it is added to a window.
    while (f == null && comp != null) {
      if (comp instanceof Frame) {
        f = (Frame)comp;
        break;
      }
      // Moves one level up the container chain; a top-level component has no parent, which ends
      // the loop.
      comp = comp.getParent();
    }
    return f;
  }
}
