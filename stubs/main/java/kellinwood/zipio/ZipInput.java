/*
 * Reads every non-directory entry of an archive fully into memory during read, keyed by name in
 * archive order. list works out folder children from the entry names alone, so close has nothing
 * left to release.
 */
package kellinwood.zipio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for kellinwood's zipio library (no registry serves it): an archive read whole into
 * its entries, in archive order.
 */
public class ZipInput {

	private final Map<String, ZioEntry> entries = new LinkedHashMap<String, ZioEntry>();

	private ZipInput() {
	}

	public static ZipInput read(String path) throws IOException {
		ZipInput input = new ZipInput();
		ZipFile zip = new ZipFile(path);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (entry.isDirectory()) continue;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream in = zip.getInputStream(entry);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) bytes.write(buffer, 0, n);
				in.close();
				input.entries.put(entry.getName(), new ZioEntry(entry.getName(), bytes.toByteArray()));
			}
		} finally {
			zip.close();
		}
		return input;
	}

	public ZioEntry getEntry(String name) {
		return entries.get(name);
	}

	public Map<String, ZioEntry> getEntries() {
		return entries;
	}

	/** The names directly inside the folder path ("res/" gives "a.png" and "drawable/"). */
	public String[] list(String path) {
		if (!path.endsWith("/")) path += "/";
		List<String> names = new ArrayList<String>();
		for (String name : entries.keySet()) {
			if (!name.startsWith(path)) continue;
			String rest = name.substring(path.length());
			int slash = rest.indexOf('/');
			String child = slash < 0 ? rest : rest.substring(0, slash + 1);
			if (!names.contains(child)) names.add(child);
		}
		return names.toArray(new String[0]);
	}

	public void close() {
	}
}
