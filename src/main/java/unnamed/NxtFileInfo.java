package unnamed;

/**
 * A file on the LEGO NXT brick, as FIND FIRST / FIND NEXT report it.
 */
public final class NxtFileInfo {

	private final String fileName;
	private final int handle;
	private final int size;

	/**
	 * Package-private, so only code in this package builds these.
	 */
	NxtFileInfo(String fileName, int handle, int size) {
		this.fileName = fileName;
		this.handle = handle;
		this.size = size;
	}

	public final String getFileName() { return fileName; }

	public final int getHandle() { return handle; }

	public final int getSize() { return size; }
}
