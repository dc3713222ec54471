package welmefen.png;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/** Custom java.awt.Image to PNG encoder
 *
 */

public class PNGEncoder {
	/* bit depth: number of bits per color layer*/
	public static final byte DEPTH_1 = 1;
	public static final byte DEPTH_2 = 2;
	public static final byte DEPTH_4 = 4;
	public static final byte DEPTH_8 = 8;
	public static final byte DEPTH_16 = 16;

	/* types: bitflag, add them to have different color types
	   exception: alpha in index image is forbidden
	*/
	public static final byte TYPE_PLTE = 1;
	public static final byte TYPE_COLOR = 2;
	public static final byte TYPE_ALPHA = 4;

	public static final byte COMPRESSION_BASIC = 0;
	public static final byte FILTER_BASIC = 0;
	public static final byte INTERLACING_NONE = 0;
	public static final byte INTERLACING_ADAM7 = 1;

	/* Maximum size of bytearray in a PNG chunk */
	private static final int MAX_SIZE = Integer.MAX_VALUE;

	/* Common chunk names*/
	private static final byte[] IHDR = {73,72,68,82};
	private static final byte[] IDAT = {73,68,65,84};
	private static final byte[] IEND = {73,69,78,68};
	private static final byte[] tRNS = {116,82,78,83};
	private static final byte[] pHYs = {112,72,89,115};

	private boolean hasTransparency=false;
	private byte[] tRNSRGB;
	private boolean hasResolution = false;
	private int ppux, ppuy; // The resolution.
	private int w, h;
    /**
     * Packed 0xAARRGGBB ints, row by row, w*h of them. The alpha byte is never written.
     */
    private int[] pixs;


	/** Encode the given RGB pixels of a w x h image with a resolution */
	public PNGEncoder(int[] pixs, int w, int h, int res) {
		// The caller's array is kept as is, so changes made to it before write() appear in the
		// output.
		this.pixs = pixs;
		this.w = w;
		this.h = h;
		setResolution(res);
	}

    public PNGEncoder(Image img) {
		h = img.getHeight(null);
		w = img.getWidth(null);
		pixs = new int[w*h];
		// Scan size w fills pixs row-major. If the grab is interrupted, the message is printed and
		// encoding later proceeds with whatever pixels were filled.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, pixs, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			System.out.println("InterruptedException "+e);
			System.out.println("Cannot continue");
		}
	}


	public PNGEncoder(Image img, byte r, byte g, byte b) {
		this(img);
		setTransparentColor(r, g, b);
	}

	public PNGEncoder(Image img, int res) {
		this(img);
		setResolution(res);
	}
	
	public PNGEncoder(Image img, byte r, byte g, byte b, int res) {
		this(img, r,g,b);
		setResolution(res);
	}

	/**
	 * Write PNG file to tofile
	 */
	public void write(String tofile) {
		FileOutputStream fs;
		try {
			fs = new FileOutputStream(tofile);
		} catch (IOException e) {
			System.out.println("Couldn't open PNG file for output: skipping");
			System.out.println(e);
			return;
		}
		write(fs);
	}

	/**
	 * Write PNG file to tofile
	 */
	public void write(File tofile) {
		FileOutputStream fs;
		try {
			fs = new FileOutputStream(tofile);
		} catch (IOException e) {
			System.out.println("Couldn't open PNG file for output: skipping");
			System.out.println(e);
			return;
		}
		write(fs);
	}

	/** Write PNG to os */
	public void write(OutputStream os) {
		// Chunk order follows PNG: IHDR first, tRNS and pHYs before the image data, IEND last.
		// Errors are only printed, so callers cannot detect a failed write.
		try {
			writeSIG(os);
			writeIHDR(os);
			if(hasTransparency) writetRNS(os);
			if(hasResolution) writepHYs(os);
			writeIDAT(os); // image data chunk
			writeIEND(os); // end of file
		} catch (IOException e) { System.out.println("Problems writing the PNG file");
		System.out.println(e);
		return;
		}
		// Closes only after a complete write. Both file-writing overloads rely on this.
		try { os.close(); } catch (IOException e) {
			System.out.println("Problems closing the PNG file!");
			System.out.println(e);
			return;
		}
	}

	/** Set the pixel that represents the transparent color */
	public void setTransparentColor(byte r, byte g, byte b) {
		hasTransparency=true;
		// For colour type 2, tRNS holds three 16-bit samples. At 8-bit depth each high byte is
		// zero.
		tRNSRGB=new byte[6];
		tRNSRGB[0]=0; tRNSRGB[1]=r; tRNSRGB[2]=0; tRNSRGB[3]=g;
		tRNSRGB[4]=0; tRNSRGB[5]=b;
	}

	public void setResolution(int pixelsperinch) {
		hasResolution = true;
		// 0.0254 metres per inch. For example, 72 ppi becomes 72/0.0254 = 2834.6, truncated to
		// 2834 pixels per metre.
		ppux= (int) (((double)pixelsperinch) / 0.0254);
		ppuy=ppux;
	}

	private void writeSIG(OutputStream os) throws IOException {
		// The fixed eight-byte signature every PNG file begins with.
		byte[] sig = { ((byte) 0x89), ((byte) 0x50), ((byte) 0x4e),
					   ((byte) 0x47), ((byte) 0x0d), ((byte) 0x0a),
					   ((byte) 0x1a), ((byte) 0x0a) };
		os.write(sig);
	}

	private void writeIHDR(OutputStream os) throws IOException {
		Chunk chunk=new Chunk(IHDR);
		chunk.add(w);
		chunk.add(h);
		// 8-bit truecolour without alpha, matching the 3 bytes per pixel written in writeIDAT.
		chunk.add(DEPTH_8);
		chunk.add(TYPE_COLOR);
		chunk.add(COMPRESSION_BASIC);
		chunk.add(FILTER_BASIC);
		chunk.add(INTERLACING_NONE);
		chunk.write(os);
	}

	/** Write transparent color field, type=2 */
	private void writetRNS(OutputStream os) throws IOException {
		Chunk chunk=new Chunk(tRNS);
		chunk.add(tRNSRGB);
		chunk.write(os);
	}

	private void writepHYs(OutputStream os) throws IOException {
		Chunk chunk=new Chunk(pHYs);
		chunk.add(ppux);
		chunk.add(ppuy);
		chunk.add((byte)1); // unit: meters
		chunk.write(os);
	}

	private void writeIEND(OutputStream os) throws IOException {
		Chunk chunk=new Chunk(IEND);
		chunk.write(os);
	}

	/** Writes complete IDAT chunk */
	private void writeIDAT(OutputStream os) throws IOException {
		int counter=0;

		// Each row is one filter byte plus 3 bytes per pixel, h*(3w+1) in total. For example, 2x2
		// gives 14 bytes. This assumes pixs.length == w*h.
		byte[] compdat = new byte[pixs.length*3+h];
		for (int pad=0;pad < h; pad++) {
			int i=pad*(3*w+1);
			// Filter type 0 (none) for every row.
			compdat[i]=(byte)0x0;
			for (int j=0;j<w;j++) {
				compdat[i+3*j+1]=(byte)((pixs[counter]>>16)&0xFF);
				compdat[i+3*j+2]=(byte)((pixs[counter]>>8)&0xFF);
				compdat[i+3*j+3]=(byte)(pixs[counter]&0xFF);
				counter++;
			}
		}

		Deflater compress = new Deflater(Deflater.BEST_COMPRESSION);
		// An array shorter than Integer.MAX_VALUE gives noChunks 0, so a single IDAT chunk is
		// written.
		int noChunks=compdat.length/MAX_SIZE;
		for (int i=0; i<=noChunks; i++) {
			Chunk chunk=new Chunk(IDAT);
			int l=Math.min(MAX_SIZE, compdat.length - i*MAX_SIZE);
			// Reset per chunk, so each chunk's data is a complete zlib stream of its own.
			compress.reset();
			compress.setInput(compdat,i*MAX_SIZE,l);
			// room for the zlib overhead on data that does not shrink
			byte[] zst=new byte[l + l/1000 + 64];
			compress.finish();
			int anz=compress.deflate(zst);
			chunk.add(zst,0,anz);
			chunk.write(os);
		}
	}
}
