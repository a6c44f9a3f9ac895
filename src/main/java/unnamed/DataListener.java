package unnamed;

/**
 * Listener for incoming data and errors.
 *
 */
public interface DataListener {

	/**
	 * Called to pass incoming data.
	 * 
	 * @param data
	 *            Serialized data.
	 */
	void onData(byte[] data);

	/**
	 * Called to pass an error.
	 * 
	 * @param e
	 *            Error.
	 */
	void onError(Exception e);
}
