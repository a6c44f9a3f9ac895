/*
 * Makes a key pair of the requested algorithm and size and a self-signed certificate valid for the
 * given number of 365-day years. Both are saved in a new PKCS12 store, and any failure is rethrown
 * as a RuntimeException.
 */
package kellinwood.security.zipsigner.optional;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import kellinwood.security.zipsigner.ZipSigner;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for kellinwood's zipsigner library (no registry serves it): makes a key pair and a
 * self-signed certificate for it, in a new key store (BouncyCastle does the certificate; MD5
 * signatures are made with SHA-256, see ZipSigner).
 */
public class CertCreator {

	public static void createKeystoreAndKey(String storePath, char[] storePassword, String keyAlgorithm,
			int keySize, String alias, char[] keyPassword, String signatureAlgorithm, int years,
			DistinguishedNameValues name) {
		try {
			KeyPair keys = newKeyPair(keyAlgorithm, keySize);
			X509Certificate certificate = selfSigned(keys, name.toName(), signatureAlgorithm, years);
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, storePassword);
			store.setKeyEntry(alias, keys.getPrivate(), keyPassword, new Certificate[] { certificate });
			OutputStream out = new FileOutputStream(storePath);
			try {
				store.store(out, storePassword);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Could not create the key store " + storePath, e);
		}
	}

	static KeyPair newKeyPair(String algorithm, int size) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
		generator.initialize(size, new SecureRandom());
		return generator.generateKeyPair();
	}

	static X509Certificate selfSigned(KeyPair keys, X500Name name, String signatureAlgorithm, int years)
			throws Exception {
		Date from = new Date();
		Date to = new Date(from.getTime() + years * 365L * 24 * 3600 * 1000);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(from.getTime()), from, to, name, keys.getPublic());
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder(ZipSigner.accepted(signatureAlgorithm)).build(keys.getPrivate())));
	}
}
