package welmefen.fonts;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ReplicateScaleFilter;

/**
 * ScaleColorFilter
 *
 * Scales a black-on-white glyph image to the requested size and recolours
 * it through ColorFilter: black pixels become the foreground colour, all
 * others the background colour.
 *
 **/

public class ScaleColorFilter extends ReplicateScaleFilter {
    ColorFilter colors;

    /**
     * width and height are the target size. Replicating picks whole source pixels, so no blended
     * colours appear between foreground and background.
     */
    public ScaleColorFilter(int width, int height, Color fore, Color back) {
        super(width, height);
        colors = new ColorFilter(fore, back);
    }

    // Pixels leave the filter as default RGB, whatever model the source used.
    public void setColorModel(ColorModel model) {
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model,
        byte pixels[], int off, int scansize
    ) {
        // Each pixel is looked up in the source model, recoloured, then passed to the scaler with
        // its source coordinates.
        int[] rgb = new int[w*h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // & 0xFF turns the signed byte into an index from 0 to 255; without it, index 200
                // would be read as -56.
                rgb[j*w+i] = colors.filterRGB(x+i, y+j,
                    model.getRGB(pixels[off+j*scansize+i] & 0xFF));
            }
        }
        // The recoloured block is a fresh array, so offset is 0 and scansize is w.
        super.setPixels(x, y, w, h, ColorModel.getRGBdefault(), rgb, 0, w);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model,
        int pixels[], int off, int scansize
    ) {
        int[] rgb = new int[w*h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                rgb[j*w+i] = colors.filterRGB(x+i, y+j,
                    model.getRGB(pixels[off+j*scansize+i]));
            }
        }
        super.setPixels(x, y, w, h, ColorModel.getRGBdefault(), rgb, 0, w);
    }
}
