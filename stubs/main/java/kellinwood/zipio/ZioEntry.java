package kellinwood.zipio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for kellinwood's zipio library (no registry serves it), on java.util.zip: one entry
 * of a zip, read from an archive, written through getOutputStream, or copied from a file.
 */
public class ZioEntry {

	private final String name;
	private byte[] data;
	private File source;
	private ByteArrayOutputStream output;

	public ZioEntry(String name) {
		this.name = name;
	}

	/** An entry whose content is the file's, stored as it is (for content that is compressed already). */
	public ZioEntry(String name, String sourceFile) {
		this.name = name;
		this.source = new File(sourceFile);
	}

	ZioEntry(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public InputStream getInputStream() throws IOException {
		return source != null ? new FileInputStream(source) : new ByteArrayInputStream(data());
	}

	public OutputStream getOutputStream() {
		output = new ByteArrayOutputStream();
		return output;
	}

	boolean isStored() {
		return source != null;
	}

	byte[] data() throws IOException {
		if (source != null) return Files.readAllBytes(source.toPath());
		if (output != null) return output.toByteArray();
		return data;
	}
}
