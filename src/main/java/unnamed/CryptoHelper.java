/*
 * Static helpers for hashing and for AES encryption of strings, with results carried as Base64
 * text. The instance members have no effect.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper implements IBase {
	
	private static String TAG = "Nxt";
	
	public final void SetId(String id)
	{
	}

	public CryptoHelper(IEvent events, String modeSafe)
	{
		modeSafe = modeSafe.toLowerCase();
	}

	public final static String hash(String plainText, String mode) 
			throws NoSuchAlgorithmException 
	{
		// mode is a MessageDigest algorithm name, and null selects MD5. Base64.DEFAULT output
		// wraps long results and ends with a line break.
		MessageDigest md = MessageDigest.getInstance(mode==null ? "MD5" : mode);
		md.update(plainText.getBytes());
		return Base64.encodeToString(md.digest(), Base64.DEFAULT);
	}

	public final static String encrypt(String plainText, String key) 
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException, 
			NoSuchPaddingException 
	{

		Log.d(CryptoHelper.TAG, "Encrypting...");
		// The key text is hashed with MD5 to give exactly 16 bytes, so any key string yields an
		// AES-128 key. decrypt derives the key the same way, which lets the two methods
		// round-trip.
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(key.getBytes());

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		SecretKeySpec skeySpec = new SecretKeySpec(digest.digest(), "AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		
		return Base64.encodeToString(
				cipher.doFinal(plainText.getBytes()), Base64.DEFAULT);
	}

	public final static String decrypt(String cipherText, String key) 
			throws InvalidKeyException, 
			NoSuchAlgorithmException, 
			BadPaddingException,
			IllegalBlockSizeException, 
			NoSuchPaddingException 
	{

		Log.d(CryptoHelper.TAG, "Decrypting...");
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(key.getBytes());

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		SecretKeySpec keySpec = new SecretKeySpec(digest.digest(), "AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		
		// Decrypting with the wrong key usually fails the padding check with BadPaddingException
		// rather than returning text. The bytes are turned into a String with the platform default
		// charset.
		return new String(
				cipher.doFinal(Base64.decode(cipherText,Base64.DEFAULT)));
	}

}
