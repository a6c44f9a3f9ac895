/*
 * Handler that forwards every message to the service's controlExtension when one is present, then
 * passes the message to the base Handler as well.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanrino.ioioscript.SampleExtensionService;

public final class ServiceMessageHandler extends Handler {
    private SampleExtensionService service;

    public ServiceMessageHandler(SampleExtensionService sampleExtensionService) {
        service = sampleExtensionService;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (service.controlExtension != null) {
            service.controlExtension.handleMessage(msg);
        }
        super.handleMessage(msg);
    }
}
