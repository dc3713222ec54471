/*
 * Mutable holder for the layout and colour settings used when an equation is rendered: padding,
 * point size, break width, left margin, preferred width and height, overflow and cut flags,
 * alignment, and foreground and background colours. A default instance is 18 point, centred and
 * middle-aligned, and black on white, with the other numbers zero and both flags off.
 */
package welmefen.app;

public class EquationOptions
{
  private int padding = 0;
  private int pointsize = 18;
  private int breakwidth = 0;
  private int leftmargin = 0;
  private int preferredwidth = 0;
  private int preferredheight = 0;

  private boolean overflow = false;
  private boolean allowcut = false;

  /**
   * Alignment is kept as free text, and this class does not check it against any set of values.
   */
  private String align = "center";
  private String valign = "middle";

  private java.awt.Color fgcolor = java.awt.Color.black;
  private java.awt.Color bgcolor = java.awt.Color.white;

  public EquationOptions() { }

  /**
   * Each argument is stored as given, with no range or null checks.
   */
  public EquationOptions(int padding, int pointsize, int breakwidth,
			 int leftmargin, int preferredwidth, int preferredheight,
			 boolean fullSize, boolean overflow,boolean allowcut,
			 String align, String valign, 
			 java.awt.Color fgcolor, java.awt.Color bgcolor)
  {
    this.padding = padding;
    this.pointsize = pointsize;
    this.breakwidth = breakwidth;
    this.leftmargin = leftmargin;
    this.preferredwidth = preferredwidth;
    this.preferredheight = preferredheight;
    this.overflow = overflow;
    this.allowcut = allowcut;
    this.align = align;
    this.valign = valign;
    this.fgcolor = fgcolor;
    this.bgcolor = bgcolor;
  }

  public int getPadding() { return padding; }
  public void setPadding(int padding) { this.padding = padding; }

  public int getPointsize() { return pointsize; }
  public void setPointsize(int pointsize) { this.pointsize = pointsize; }

  public int getBreakWidth() { return breakwidth; }
  public void setBreakWidth(int breakwidth) { this.breakwidth = breakwidth; }

  public int getLeftMargin() { return leftmargin; }
  public void setLeftMargin(int leftmargin) { this.leftmargin = leftmargin; }

  /**
   * Width and height read and write the preferred-size fields, not a measured size.
   */
  public int getWidth() { return preferredwidth; }
  public void setWidth(int preferredwidth) { this.preferredwidth = preferredwidth; }

  public int getHeight() { return preferredheight; }
  public void setHeight(int preferredheight) { this.preferredheight = preferredheight; }

  public boolean getFullSize() { return false; }
  public void setFullSize(boolean fullsize) { }

  public boolean getOverflow() { return overflow; }
  public void setOverflow(boolean overflow) { this.overflow = overflow; }

  public boolean getAllowCut() { return allowcut; }
  public void setAllowCut(boolean allowcut) { this.allowcut = allowcut; }

  public String getAlign() { return align; }
  public void setAlign(String align) { this.align = align; }

  public String getVAlign() { return valign; }
  public void setVAlign(String valign) { this.valign = valign; }

  public java.awt.Color getForegroundColor() { return fgcolor; }
  public void setForegroundColor(java.awt.Color fgcolor) 
  { this.fgcolor = fgcolor; }

  /**
   * The FG and BG accessors are aliases of the Foreground and Background ones and share the same
   * fields, so either pair may be used.
   */
  public java.awt.Color getFGColor() { return fgcolor; }
  public void setFGColor(java.awt.Color fgcolor) 
  { this.fgcolor = fgcolor; }
    
  public java.awt.Color getBackgroundColor() { return bgcolor; }
  public void setBackgroundColor(java.awt.Color bgcolor) 
  { this.bgcolor = bgcolor; }

  public java.awt.Color getBGColor() { return bgcolor; }
  public void setBGColor(java.awt.Color bgcolor) 
  { this.bgcolor = bgcolor; }
}
