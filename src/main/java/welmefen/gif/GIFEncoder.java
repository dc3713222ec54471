package welmefen.gif;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes a java.awt.Image as a GIF image; the pixels are taken when the
 * encoder is made, the GIF writing is done by javax.imageio.
 */
public class GIFEncoder {

    private BufferedImage image;

    /**
     * The pixels are copied into an RGB image here, so later changes to img do not reach the GIF.
     * TYPE_INT_RGB drops any alpha in the grabbed pixels.
     */
    public GIFEncoder(Image img) throws Exception {
        int width = img.getWidth(null);
        int height = img.getHeight(null);
        int[] pixels = new int[width * height];
        PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
        if (!pg.grabPixels()) {
            throw new AWTException("Grabber returned false: " + pg.status());
        }
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
    }

    /**
     * Writes the GIF to output and flushes it; the stream is left open.
     */
    public void Write(OutputStream output) throws IOException {
        // ImageIO.write returns false when no writer takes the format. That case becomes an
        // exception, so it cannot pass as an empty success.
        if (!ImageIO.write(image, "gif", output)) {
            throw new IOException("no GIF writer");
        }
        output.flush();
    }
}
