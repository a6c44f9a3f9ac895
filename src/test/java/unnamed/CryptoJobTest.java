/*
 * Checks CryptoHelper's static hashing and its password-based encrypt and decrypt pair directly,
 * without a script.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Crp job: hash, and encrypt then decrypt with the script's key. */
@RunWith(RobolectricTestRunner.class)
public class CryptoJobTest {

	@Test
	public void hashDefaultsToMd5AndTakesTheNamedDigest() throws Exception {
		// A null algorithm gives the same digest that Hash('abc', 'MD5') gives in the scripted
		// test. trim drops any trailing whitespace on the encoded result.
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", CryptoHelper.hash("abc", null).trim());
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", CryptoHelper.hash("abc", "SHA-1").trim());
	}

	@Test
	public void decryptWithTheKeyGivesTheTextBackAndAnotherKeyDoesNot() throws Exception {
		String secret = CryptoHelper.encrypt("meet at noon", "pass1");
		assertNotEquals("meet at noon", secret);
		assertEquals("meet at noon", CryptoHelper.decrypt(secret, "pass1"));
		// Decrypting with the wrong password fails at the padding check rather than returning
		// garbled text.
		assertThrows(BadPaddingException.class, () -> CryptoHelper.decrypt(secret, "pass2"));
	}
}
