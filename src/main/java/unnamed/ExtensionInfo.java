package unnamed;

import android.content.ContentValues;

/**
 * What the extension tells the host app when it registers.
 */
public abstract class ExtensionInfo {

	/** The control API version the extension needs. */
	public abstract int getApiVersion();

	/** Whether the extension can draw on a display of that size. */
	public abstract boolean matchesScreen(int width, int height);

	/**
	 * There is no default here: each subclass decides this itself, as it does for the other three
	 * methods.
	 */
	public abstract boolean isSupported();

	/** The registration row: name, icons, key, configuration activity. */
	public abstract ContentValues toContentValues();
}
