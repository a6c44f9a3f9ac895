package ioio.lib.spi;

import java.util.Collection;

/**
 * Provides a collection of {@link IOIOConnectionFactory} instances.
 */
public interface IOIOConnectionBootstrap {
	/**
	 * Populate given Collection with connection factories.
	 * 
	 * @param factories
	 *            Collection to populate.
	 */
	public void getFactories(Collection<IOIOConnectionFactory> factories);
}
