/*
 * Round-trips a zip through ZipUtil and signs it. The first test writes a text entry and a file
 * entry, reads them back by listing and extracting, signs with a fresh key store and lets the
 * JDK's JarFile verify the result. The second shows that a store holding no key makes signApk
 * return false instead of throwing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Zip job: build a zip, read it back, and sign it with a key store of its own. */
@RunWith(RobolectricTestRunner.class)
public class ZipJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aZipGivesBackWhatWentInAndItsSignatureVerifies() throws Exception {
		File image = folder.newFile("icon.png");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		String zip = new File(folder.getRoot(), "app.zip").getPath();

		ZipUtil out = new ZipUtil(new RecordingEvents());
		out.createZip(zip);
		out.addTextEntry("assets/hello.txt", "hello");
		out.addEntry("res/icon.png", image.getPath());
		out.close();

		ZipUtil in = new ZipUtil(new RecordingEvents());
		in.openZip(zip);
		// An empty prefix lists full names comma-joined in the order they were added; "assets"
		// lists only the names below that folder, without the prefix.
		assertEquals("assets/hello.txt,res/icon.png", in.listEntries(""));
		assertEquals("hello.txt", in.listEntries("assets"));
		File copy = new File(folder.getRoot(), "copy.png");
		in.extractEntry("res/icon.png", copy.getPath());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));
		in.close();

		String keys = new File(folder.getRoot(), "keys.p12").getPath();
		ZipUtil.createKeystore(keys, "secret", "Me", "Us");
		String signed = new File(folder.getRoot(), "signed.zip").getPath();
		assertTrue(ZipUtil.signApk(zip, signed, keys, "secret"));

		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), "secret".toCharArray());
		// The key written by createKeystore sits under the alias alias_name.
		Certificate ours = store.getCertificate("alias_name");
		JarFile jar = new JarFile(signed, true);
		JarEntry entry = jar.getJarEntry("assets/hello.txt");
		// A JarFile opened with verify true fills in an entry's certificates only once its data
		// has been read to the end, so this read must come before getCertificates.
		assertEquals("hello", new String(jar.getInputStream(entry).readAllBytes()));
		assertArrayEquals(new Certificate[] { ours }, entry.getCertificates());
		jar.close();
	}

	@Test
	public void aKeyStoreWithoutTheKeySignsNothing() throws Exception {
		String zip = new File(folder.getRoot(), "app.zip").getPath();
		ZipUtil out = new ZipUtil(new RecordingEvents());
		out.createZip(zip);
		out.addTextEntry("assets/hello.txt", "hello");
		out.close();
		File keys = new File(folder.getRoot(), "empty.p12");
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading from null makes an empty store, which is then saved with no key in it.
		store.load(null, "secret".toCharArray());
		store.store(new java.io.FileOutputStream(keys), "secret".toCharArray());
		assertTrue(!ZipUtil.signApk(zip, new File(folder.getRoot(), "signed.zip").getPath(), keys.getPath(), "secret"));
	}
}
