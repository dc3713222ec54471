/*
 * Draws a fixed 25 by 25 toolbar button with two images at construction. Each image is a coloured
 * square with a three-pixel bevel and the icon centred on top. The up image has light top and left
 * edges with dark bottom and right edges, and the down image swaps them. A press switches to the
 * down image, passes an ACTION_EVENT to the owning component and then asks it to renew focus. That
 * component must therefore be an EditController.
 */
package dormevel.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class PaletteButton extends SimpleImageButton {

  public Color mycolor = null;
  public Color mycolordark = null;
  public Color mycolorlight = null;
  public String output = "";
  public int width = 0;
  public int height = 0;
  Component com = null;
  
  public PaletteButton (String output, Component com, Image image,
		 Color mycolor, Color mycolordark,
		 int width, int height) {
    
    this.com = com;
    this.mycolor = mycolor;
    this.mycolordark = mycolordark;
    // The light bevel shade is derived from the base colour, so callers supply only the base and
    // dark shades.
    this.mycolorlight = mycolor.brighter();
    this.width = width;
    this.height = height;
    this.output = output;
  
    // createImage returns null while com is not displayable, so getGraphics would then fail; com
    // must already be shown.
    upImage = com.createImage(25,25);
    Graphics g = upImage.getGraphics();
    g.setColor(this.mycolor);
    g.fillRect(3,3,21,21);

    g.setColor(mycolorlight);
    g.drawLine(0,0,24,0);
    g.drawLine(1,1,23,1);
    g.drawLine(2,2,22,2);

    g.drawLine(0,0,0,24);
    g.drawLine(1,1,1,23);
    g.drawLine(2,3,2,22);

    g.setColor(this.mycolordark);
    g.drawLine(0,24,24,24);
    g.drawLine(1,23,23,23);
    g.drawLine(2,22,22,22);

    g.drawLine(24,0, 24,24);
    g.drawLine(23,1, 23,23);
    g.drawLine(22,2, 22,22);
    
    // width and height must be the icon's real size to centre it, e.g. a 15 by 15 icon is drawn at
    // (25-15)/2 = 5.
    g.drawImage(image,(25-this.width)/2,(25-this.height)/2,this);

    downImage = com.createImage(25,25);
    g = downImage.getGraphics();
    g.setColor(this.mycolor);
    g.fillRect(3,3,21,21);
    
    // Same geometry as the up image but with the bevel colours swapped, so the button looks
    // pressed in.
    g.setColor(this.mycolordark);
    g.drawLine(0,0,24,0);
    g.drawLine(1,1,23,1);
    g.drawLine(2,2,22,2);

    g.drawLine(0,0,0,24);
    g.drawLine(1,1,1,23);
    g.drawLine(2,3,2,22);

    g.setColor(mycolorlight);
    g.drawLine(0,24,24,24);
    g.drawLine(1,23,23,23);
    g.drawLine(2,22,22,22);

    g.drawLine(24,0, 24,24);
    g.drawLine(23,1, 23,23);
    g.drawLine(22,2, 22,22);

    g.drawImage(image,(25-this.width)/2,(25-this.height)/2,this);
    
    // The button starts in the raised state.
    this.image = upImage;
    image.flush();

  }


  /**
   * Get the preferred size of the button.
   * @return     size (dimension) of the button.
   * @see        java.awt.Dimension
   */

  public Dimension preferredSize() {
    // Fixed to match the 25 by 25 images drawn in the constructor.
    return new Dimension(25,25); 
  }  

  /**
   * We must capture the mouse click to implement the
   * events ourselves.
   */

  public void mousePressed(MouseEvent evt) { 

    image = downImage;
    this.repaint();
    // The cast below throws ClassCastException if com is not an EditController, and this happens
    // only after the event has been dispatched.
    com.handleEvent(new Event(this, Event.ACTION_EVENT, null));
    ((EditController) com).renewFocus();
  }

}
