package unnamed;

import ioio.lib.util.IOIOLooperProvider;

/**
 * What IOIOActivity and IOIOService hand their helper: IOIOLib's looper provider.
 */
public interface LooperProvider extends IOIOLooperProvider {
}
