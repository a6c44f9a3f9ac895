/*
 * Privileged action that registers the TLS SSLContext, its TLSv1 alias, and the X509 key and trust
 * manager factory classes on the HarmonyJsseProvider it was built with.
 */
package unnamed;

import java.security.PrivilegedAction;

final class ProviderRegistrar implements PrivilegedAction {
	@Override
	public final Object run() {
		provider.put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
        provider.put("Alg.Alias.SSLContext.TLSv1", "TLS");
        provider.put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
        provider.put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
		return null;
	}

	private HarmonyJsseProvider provider;
	ProviderRegistrar(HarmonyJsseProvider provider) {
		this.provider = provider;
	}
}
