package kellinwood.security.zipsigner.optional;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import kellinwood.security.zipsigner.ZipSigner;

/**
 * Stand-in for kellinwood's zipsigner library (no registry serves it): signs a zip with a key
 * from a key store, and fails when the store holds no key under the alias.
 */
public class CustomKeySigner {

	public static void signZip(ZipSigner signer, String storePath, char[] storePassword, String alias,
			char[] keyPassword, String signatureAlgorithm, String inputPath, String outputPath) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(storePath);
		try {
			store.load(in, storePassword);
		} finally {
			in.close();
		}
		PrivateKey key = (PrivateKey) store.getKey(alias, keyPassword);
		if (key == null) throw new KeyStoreException("No key '" + alias + "' in " + storePath);
		signer.setKeys((X509Certificate) store.getCertificate(alias), key, signatureAlgorithm);
		signer.signZip(inputPath, outputPath);
	}
}
