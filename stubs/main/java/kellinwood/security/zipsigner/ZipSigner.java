/*
 * Each entry outside META-INF gets its digest in MANIFEST.MF, and each manifest section is
 * digested again into CERT.SF. CERT.SF is signed into a detached CMS block in CERT.RSA. The output
 * holds those three files first, then the entries. Any META-INF entries of the input are dropped.
 */
package kellinwood.security.zipsigner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import kellinwood.zipio.ZioEntry;
import kellinwood.zipio.ZipInput;
import kellinwood.zipio.ZipOutput;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stand-in for kellinwood's zipsigner library (no registry serves it): signs a zip the way jar
 * files and APKs are signed (META-INF/MANIFEST.MF with each entry's SHA-256 digest, CERT.SF over
 * the manifest, CERT.RSA with the PKCS#7 signature and certificate; BouncyCastle makes the
 * signature). Without a key of its own it signs with a fresh self-signed key named after the
 * key mode. Verifiers now treat MD5 signatures as no signature, so MD5withRSA is made with
 * SHA-256 instead.
 */
public class ZipSigner {

	private String keymode = "testkey";
	private PrivateKey privateKey;
	private X509Certificate certificate;
	private String signatureAlgorithm = "SHA256withRSA";

	public void setKeymode(String keymode) {
		this.keymode = keymode;
	}

	/** Signs with this key and certificate from now on. */
	public void setKeys(X509Certificate certificate, PrivateKey privateKey, String signatureAlgorithm) {
		this.certificate = certificate;
		this.privateKey = privateKey;
		this.signatureAlgorithm = accepted(signatureAlgorithm);
	}

	/** The algorithm verifiers still accept for the one asked for. */
	public static String accepted(String signatureAlgorithm) {
		return signatureAlgorithm.toUpperCase().startsWith("MD5") ? "SHA256withRSA" : signatureAlgorithm;
	}

	public void signZip(String inputPath, String outputPath) throws IOException, GeneralSecurityException {
		if (privateKey == null) generateKey();
		Map<String, ZioEntry> entries = ZipInput.read(inputPath).getEntries();
		StringBuilder manifest = new StringBuilder("Manifest-Version: 1.0\r\nCreated-By: 1.0 (zipsigner)\r\n\r\n");
		StringBuilder signatureFile = new StringBuilder();
		for (ZioEntry entry : entries.values()) {
			String name = entry.getName();
			if (name.startsWith("META-INF/")) continue;
			byte[] data = readAll(entry);
			String section = line("Name: " + name) + line("SHA-256-Digest: " + digest(data)) + "\r\n";
			manifest.append(section);
			signatureFile.append(line("Name: " + name))
					.append(line("SHA-256-Digest: " + digest(section.getBytes(StandardCharsets.UTF_8)))).append("\r\n");
		}
		byte[] manifestBytes = manifest.toString().getBytes(StandardCharsets.UTF_8);
		byte[] sf = ("Signature-Version: 1.0\r\nCreated-By: 1.0 (zipsigner)\r\nSHA-256-Digest-Manifest: "
				+ digest(manifestBytes) + "\r\n\r\n" + signatureFile).getBytes(StandardCharsets.UTF_8);

		ZipOutput out = new ZipOutput(new File(outputPath));
		write(out, "META-INF/MANIFEST.MF", manifestBytes);
		write(out, "META-INF/CERT.SF", sf);
		write(out, "META-INF/CERT.RSA", sign(sf));
		for (ZioEntry entry : entries.values())
			if (!entry.getName().startsWith("META-INF/")) write(out, entry.getName(), readAll(entry));
		out.close();
	}

	private byte[] sign(byte[] data) throws GeneralSecurityException, IOException {
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(signatureAlgorithm).build(privateKey), certificate));
			generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
			return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
		} catch (org.bouncycastle.operator.OperatorCreationException | org.bouncycastle.cms.CMSException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private void generateKey() throws GeneralSecurityException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair keys = generator.generateKeyPair();
			X500Name name = new X500Name("CN=" + keymode);
			java.util.Date from = new java.util.Date();
			certificate = new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(
					new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(name,
							java.math.BigInteger.valueOf(from.getTime()), from,
							new java.util.Date(from.getTime() + 365L * 24 * 3600 * 1000), name, keys.getPublic())
							.build(new JcaContentSignerBuilder(signatureAlgorithm).build(keys.getPrivate())));
			privateKey = keys.getPrivate();
		} catch (org.bouncycastle.operator.OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private static byte[] readAll(ZioEntry entry) throws IOException {
		return entry.getInputStream().readAllBytes();
	}

	private static void write(ZipOutput out, String name, byte[] data) throws IOException {
		ZioEntry entry = new ZioEntry(name);
		OutputStream stream = entry.getOutputStream();
		stream.write(data);
		out.write(entry);
	}

	private static String digest(byte[] data) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
	}

	/** A manifest line, wrapped after 72 bytes with continuation lines that start with a space. */
	private static String line(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		int start = 0, width = 72;
		while (bytes.length - start > width) {
			int end = start + width;
			while ((bytes[end] & 0xC0) == 0x80) end--; // keep UTF-8 characters whole
			out.append(new String(bytes, start, end - start, StandardCharsets.UTF_8)).append("\r\n ");
			start = end;
			width = 71;
		}
		return out.append(new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8)).append("\r\n").toString();
	}
}
