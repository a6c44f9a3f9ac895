package kellinwood.zipio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for kellinwood's zipio library (no registry serves it): writes entries to a new zip
 * file, deflated, or stored as they are for entries copied from a file.
 */
public class ZipOutput {

	private final ZipOutputStream out;

	public ZipOutput(File file) throws IOException {
		out = new ZipOutputStream(new FileOutputStream(file));
	}

	public void write(ZioEntry entry) throws IOException {
		byte[] data = entry.data();
		ZipEntry zipEntry = new ZipEntry(entry.getName());
		if (entry.isStored()) {
			CRC32 crc = new CRC32();
			crc.update(data);
			zipEntry.setMethod(ZipEntry.STORED);
			zipEntry.setSize(data.length);
			zipEntry.setCrc(crc.getValue());
		}
		out.putNextEntry(zipEntry);
		out.write(data);
		out.closeEntry();
	}

	public void close() throws IOException {
		out.close();
	}
}
