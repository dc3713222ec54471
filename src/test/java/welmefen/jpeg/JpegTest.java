package welmefen.jpeg;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JpegTest {
    @Test
    public void writesAFileThatReadsBackAtItsSizeInBothColourModes() throws Exception {
        BufferedImage img = new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 37, 21);
        g.setColor(Color.red);
        g.fillRect(5, 5, 10, 10);
        for (int mode : new int[] {Jpeg.COLOR, Jpeg.GRAY}) {
            File f = File.createTempFile("jpegtest", ".jpg");
            f.deleteOnExit();
            new Jpeg(img, f.getPath(), 90, mode);
            BufferedImage back = ImageIO.read(f);
            assertEquals(37, back.getWidth());
            assertEquals(21, back.getHeight());
            if (mode == Jpeg.COLOR) {
                Color c = new Color(back.getRGB(10, 10));
                assertEquals(true, c.getRed() > 200 && c.getGreen() < 60);
            }
        }
    }
}
