/*
 * Checks that ImageWriter turns a MathML string into PNG, GIF or JPEG bytes, or a file, whose
 * pixel size equals the equation size the writer reports after rendering, and that bad input gives
 * false. One writer is reused across types and settings, so its size getters describe the most
 * recent render. Another case sets a fixed width in EquationOptions and checks that the image
 * built later keeps it.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * ImageWriter: an equation's MathML as GIF, JPEG and PNG bytes and files.
 */
public class ImageWriterTest {
    private static final String FRACTION = "<math><mfrac><mi>a</mi><msup><mi>x</mi><mn>2</mn></msup></mfrac></math>";

    @Test
    public void pngGifAndJpegBytesReadBackAtTheEquationsSize() throws Exception {
        // Settings stay on the writer and apply to every call after them.
        ImageWriter w = new ImageWriter();
        w.setPointsize(24);
        w.setPadding(3);
        w.setBGColor(255, 255, 0);
        for (String type : new String[] {"png", "gif", "jpeg"}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            assertTrue(type, w.makeImageBytes(FRACTION, type, bytes));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
            // The width and height getters describe the last render, so they are read after it.
            assertEquals(type, w.getEquationWidth(), img.getWidth());
            assertEquals(type, w.getEquationHeight(), img.getHeight());
            Color corner = new Color(img.getRGB(0, 0));
            // Loose bounds on the yellow corner allow for JPEG's lossy colours; the padding of 3
            // keeps the corner clear of glyph ink.
            assertTrue(type + " " + corner, corner.getRed() > 200 && corner.getGreen() > 200 && corner.getBlue() < 60);
        }
        assertTrue(w.getEquationHeight() > w.getEquationAscent() && w.getEquationAscent() > 0);

        // a JPEG lower than one 16-pixel block
        w.setPointsize(8);
        w.setPadding(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(w.makeImageBytes("<math><mi>x</mi></math>", "jpeg", bytes));
        // The decoded JPEG must be exactly the equation's height, not one whole block.
        assertEquals(w.getEquationHeight(), ImageIO.read(new ByteArrayInputStream(bytes.toByteArray())).getHeight());
    }

    @Test
    public void writesAFileAndRefusesAnUnknownTypeOrBadMathML() throws Exception {
        ImageWriter w = new ImageWriter();
        File f = File.createTempFile("imagewriter", ".png");
        f.deleteOnExit();
        assertTrue(w.makeImage(FRACTION, f.getPath(), "png"));
        assertEquals(w.getEquationWidth(), ImageIO.read(f).getWidth());
        // An unknown type such as bmp gives false rather than an exception, and so does a
        // mismatched closing tag.
        assertEquals(false, w.makeImageBytes(FRACTION, "bmp", new ByteArrayOutputStream()));
        assertEquals(false, w.makeImageBytes("<math><mi>a</mo></math>", "png", new ByteArrayOutputStream()));
    }

    @Test
    public void anImageOfAnotherFixedSizeLeavesTheEquationsOwnSize() throws Exception {
        EquationOptions opts = new EquationOptions();
        opts.setWidth(120);
        opts.setHeight(50);
        EquationProvider ep = DEquationFactory.instantiateEquationProvider(FRACTION, opts, new Frame());
        ((Equation) ep).getEquationImage(24, 0, "black", "white", 0, false, "left", "top", 0, 0, 300, 200);
        // The 120 set in the options sets the image width, whatever sizes were passed to
        // getEquationImage.
        assertEquals(120, ep.instantiateImage().getWidth(null));
    }
}
