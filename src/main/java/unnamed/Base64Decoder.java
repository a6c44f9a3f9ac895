package unnamed;

import android.util.Base64;

/**
 * Decodes Base64 text, failing with the checked Base64DecodeException.
 */
public final class Base64Decoder {

	public static byte[] decode(String text) throws Base64DecodeException {
		try {
			// Uses the DEFAULT flags. On bad Base64, Android throws IllegalArgumentException,
			// which is rethrown below as the checked type with the same message.
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecodeException(e.getMessage());
		}
	}
}
