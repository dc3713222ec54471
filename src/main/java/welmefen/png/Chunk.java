package welmefen.png;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/** One PNG chunk: its type and data are collected, then written
 *  as length, type, data and the CRC of type and data.
 */

public class Chunk {
	private byte[] type;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	public Chunk(byte[] type) {
		// The array is kept, not copied, so a later change to it reaches the written type and CRC.
		this.type = type;
	}

	/** Add a 4-byte big-endian integer */
	public void add(int i) {
		// Most significant byte first, e.g. 0x01020304 is written as 01 02 03 04.
		data.write((i>>24)&0xFF);
		data.write((i>>16)&0xFF);
		data.write((i>>8)&0xFF);
		data.write(i&0xFF);
	}

	public void add(byte b) {
		// Only the low 8 bits are written, so a negative byte is stored as is.
		data.write(b);
	}

	public void add(byte[] b) {
		data.write(b, 0, b.length);
	}

	public void add(byte[] b, int off, int len) {
		data.write(b, off, len);
	}

	/** Write the chunk to os */
	public void write(OutputStream os) throws IOException {
		byte[] d = data.toByteArray();
		CRC32 crc = new CRC32();
		// The CRC covers type and data but not the length.
		crc.update(type);
		crc.update(d);
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(d.length);
		out.write(type);
		out.write(d);
		// getValue holds the unsigned 32-bit CRC in a long, and the cast keeps those 32 bits for
		// writeInt.
		out.writeInt((int)crc.getValue());
		// os is flushed but left open. data is not reset, so writing again repeats the same chunk.
		out.flush();
	}
}
