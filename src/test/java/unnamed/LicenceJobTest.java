package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lanrino.ioioscript.LicenseCheckCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence check at start: the refusing server's answer ends in a refusal, never in Load. */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobTest {

	/**
	 * Each callback adds one entry, so the first entry taken is the outcome of the check.
	 */
	private final BlockingQueue<String> outcome = new LinkedBlockingQueue<String>();
	private final LicenseCheckCallback callback = new LicenseCheckCallback() {
		public void Load() { outcome.add("Load"); }
		public void Unload() { outcome.add("Unload"); }
		public void Error(ErrorCode error) { outcome.add("Error " + error); }
	};

	private String check(String publicKey) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), new LicensingServerStandIn());
		LicenseChecker checker = new LicenseChecker(app, new StrictPolicy(), publicKey);
		checker.init(callback);
		shadowOf(app.getMainLooper()).idle();
		// poll returns null if no callback arrives within ten seconds, which then fails the
		// comparison in the test.
		String result = outcome.poll(10, TimeUnit.SECONDS);
		checker.destroy();
		return result;
	}

	@Test
	public void withoutAKeyNoCheckCanBeMade() {
		assertThrows(IllegalArgumentException.class,
				() -> new LicenseChecker(RuntimeEnvironment.getApplication(), new StrictPolicy(), null));
	}

	@Test
	public void anUnsignedRefusalUnloads() throws Exception {
		java.security.KeyPairGenerator keys = java.security.KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		// A fresh 1024-bit RSA public key, Base64 encoded without line breaks, gives the checker a
		// well-formed key.
		String key = android.util.Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(),
				android.util.Base64.NO_WRAP);
		assertEquals("Unload", check(key));
	}
}
