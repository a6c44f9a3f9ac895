/*
 * Security provider named HarmonyJSSE whose TLS and X509 entries ProviderRegistrar fills in.
 */
package unnamed;

import java.security.AccessController;
import java.security.Provider;

public final class HarmonyJsseProvider extends Provider {
	public HarmonyJsseProvider() {
		super ("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
		AccessController.doPrivileged(new ProviderRegistrar(this));
	}
}
