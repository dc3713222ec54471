/*
 * Renders a MathML string to a GIF, JPEG or PNG image, either into a byte buffer or into a file.
 * Each call builds an equation through DEquationFactory with the shared options and a hidden Frame
 * as image observer. It records the equation's width, height and ascent, then picks an encoder
 * from the type string. Setters change the shared options, so they affect every later render. The
 * size getters report the most recently built equation.
 */
package welmefen.app;

import java.io.ByteArrayOutputStream;

import welmefen.gif.GIFEncoder;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;

public class ImageWriter
{
  private EquationOptions opts = null;
  /**
   * addNotify gives the Frame a native peer, making it displayable without ever making it visible.
   */
  private java.awt.Frame imgobserver = null;
  /**
   * The size fields stay -1 until an equation has been built.
   */
  private int pheight = -1;
  private int pwidth = -1;
  private int pascent = -1;

  public boolean makeImageBytes( String mathml, String type, 
				 ByteArrayOutputStream bytes )
  {
    EquationProvider equation = null;
    try{
      equation = DEquationFactory.instantiateEquationProvider(mathml, opts, imgobserver);
    }catch(Exception e){
      System.out.println("failed to create EquationProvider");
      return false;
    }
    java.awt.Dimension d = equation.getEquationSize();
    pwidth = d.width;
    pheight = d.height;
    pascent = equation.getEquationAscent();
    java.awt.Image img = equation.instantiateImage();

    // The match is exact and case-sensitive, so "jpg" or "GIF" returns false after the equation
    // has already been built and measured.
    if("gif".equals(type))
      return makeGifBytes(img, bytes);
    else if("jpeg".equals(type))
      return makeJpegBytes(img, bytes);
    else if("png".equals(type))
      return makePngBytes(img, bytes);

    return false;

  }

  public boolean makeImage( String mathml, String filename, String type ){
    EquationProvider equation = null;
    try{
      equation = DEquationFactory.instantiateEquationProvider(mathml, opts, imgobserver);
    }catch(Exception e){
      System.out.println("failed to create EquationProvider");
      return false;
    }
    java.awt.Image img = equation.instantiateImage();
    java.awt.Dimension d = equation.getEquationSize();
    pwidth = d.width;
    pheight = d.height;
    pascent = equation.getEquationAscent();

    if("gif".equals(type))
      return makeGif(img, filename);
    else if("jpeg".equals(type))
      return makeJpeg(img, filename);
    else if("png".equals(type))
      return makePng(img, filename);
    
    return false;
  }

  /**
   * Each setter writes into the options object created by the constructor, which every later build
   * reuses.
   */
  public void setPointsize(int pointsize)
  {
    opts.setPointsize(pointsize);
  }

  public void setPadding(int padding)
  {
    opts.setPadding(padding);
  }

  public void setBreakWidth(int breakwidth)
  {
    opts.setBreakWidth(breakwidth);
  }

  /**
   * Components must be 0-255, or the Color constructor throws IllegalArgumentException.
   */
  public void setFGColor(int red, int green, int blue)
  {
    opts.setFGColor(new java.awt.Color(red,green,blue));
  }

  public void setBGColor(int red, int green, int blue)
  {
    opts.setBGColor(new java.awt.Color(red,green,blue));
  }

  public int getEquationWidth()
  {
    return pwidth;
  }
  public int getEquationHeight()
  {
    return pheight;
  }
  public int getEquationAscent()
  {
    return pascent;
  }

  public ImageWriter()
  {
    imgobserver = new java.awt.Frame();
    imgobserver.addNotify();
    opts = new EquationOptions();
  }

  //-----------------------------------------------------------

  private boolean makeGifBytes( java.awt.Image img, ByteArrayOutputStream bytes)
  {
    try{
      GIFEncoder enc = new GIFEncoder(img);
      enc.Write(bytes);
    }catch(Exception e){
       return false;
    }
    return true;
  }
  
  private boolean makeGif( java.awt.Image img, String file ){
    try{
      GIFEncoder enc = new GIFEncoder(img);
      java.io.OutputStream out = new java.io.BufferedOutputStream(new 
		  java.io.FileOutputStream(file));
      // The finally block closes the file even when encoding fails; the outer catch then reports
      // false.
      try{
        enc.Write(out);
      }finally{
        out.close();
      }
      return true;
    }catch(Exception e){
      return false;
    }
  }
  
  //-----------------------------------------------------------

  private boolean makePngBytes(java.awt.Image img, ByteArrayOutputStream bytes)
  {
    PNGEncoder p = new PNGEncoder(img);
    p.write(bytes);
    return true;
  }

  private boolean makePng( java.awt.Image img, String file )
  {
    PNGEncoder p = new PNGEncoder(img);
    p.write(file);
    return true;
  }

  //-----------------------------------------------------------

  private boolean makeJpegBytes(java.awt.Image img, ByteArrayOutputStream bytes)
  {
    Jpeg x = new Jpeg(img, bytes);
    return true;
  }

  private boolean makeJpeg( java.awt.Image img, String file )
  {
    Jpeg x = new Jpeg(img, file);
    return true;
  }

  //-----------------------------------------------------------

}
