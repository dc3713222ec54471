package welmefen.util;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
  * <code>TransparentBackgroundFilter</code> acts as an
  * <code>RGBImageFilter</code> that turns every pixel black and
  * derives its alpha from the pixel's brightness, so bright
  * pixels become mostly transparent.
*/

public class TransparentBackgroundFilter extends RGBImageFilter {

    public TransparentBackgroundFilter() {
	//means it will be more efficient to filter 
	//the index values in the color map
	canFilterIndexColorModel = true;
    }

    /**
     * Every pixel becomes black; only alpha varies. Example: rgb 210,210,210 gives alpha 45;
     * 100,100,100 gives 205; below average 50 alpha clamps to 255.
     */
    public int filterRGB( int x, int y, int rgb ) {

	Color color = new Color( rgb );
	int r, g, b;//red, green and blue values
	r = color.getRed();
	g = color.getGreen();
	b = color.getBlue();

	//newred, newgreen, newblue, newalpha
	int nr, ng, nb, na;
	nr = ng = nb = na = 0;
	
	//brightness threshold above which a pixel counts as background
	final int L = 205;

	int average = (r + g + b)/3;

	if (r > L && g > L && b > L) na = 255 - average;
	else
	  { 
	    // Non-background pixels get 50 more opacity, capped at 255.
	    na = 255 - average + 50;
	    if (na > 255) na = 255;
	  }

	return( new Color( nr, ng, nb, na ) ).getRGB();
    }
}
