/*
 * Only logs the first value of each light sensor event; the service passed to the constructor is
 * not kept.
 */
package unnamed;

import android.util.Log;

final class LightListener implements SensorListener
{

    LightListener(SmartWatchService smartWatchService)
    {
    }

    @Override
    public final void onSensorEvent(SensorEvent event)
    {
        Log.d("Nxt", "Listener: Light sensor Event");
        Log.d("Nxt", "Listener: Value[0] = " + String.format("%.1f", event.values[0]));
    }
}
