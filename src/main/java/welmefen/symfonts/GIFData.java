package welmefen.symfonts;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Holds the bytes of a GIF file, one byte to each int, and turns them into an Image.
 */
public class GIFData {
    byte[] data;

    public GIFData() {
    }

    /**
     * Keeps the low byte of each of the first numBytes entries of ints.
     */
    public void setInts(int[] ints, int numBytes) {
        data = new byte[numBytes];
        for (int i = 0; i < numBytes; i++) {
            // The cast keeps the low 8 bits, so 255 and -1 both give 0xFF. ints must hold at least
            // numBytes entries.
            data[i] = (byte)ints[i];
        }
    }

    public Image getImage() {
        return Toolkit.getDefaultToolkit().createImage(data);
    }
}
