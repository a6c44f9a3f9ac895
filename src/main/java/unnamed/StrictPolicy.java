package unnamed;

import com.lanrino.ioioscript.Policy;

/**
 * Allows access only after the licensing server has answered LICENSED; anything else,
 * including no answer, refuses.
 */
public final class StrictPolicy implements Policy {

	/**
	 * Starts at RETRY, so access is refused until a LICENSED answer arrives; any later answer that
	 * is not LICENSED refuses again.
	 */
	private LicenseStatus lastResponse = LicenseStatus.RETRY;

	@Override
	public void processServerResponse(LicenseStatus reason, MediaInfo rawData) {
		lastResponse = reason;
	}

	@Override
	public boolean allowAccess() {
		return lastResponse == LicenseStatus.LICENSED;
	}
}
