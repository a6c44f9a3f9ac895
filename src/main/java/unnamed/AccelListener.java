/*
 * Copies each accelerometer reading into the service's shared accelValues, flips Y, clamps every
 * axis in orientation mode and derives pitch and roll, then pushes a callback string to the client
 * no more often than sendInterval allows. MagnetListener reads the same accelValues and shares
 * lastSendTime, so both listeners draw on one send budget.
 */
package unnamed;

import android.util.Log;

final class AccelListener implements SensorListener
{

    private SmartWatchService service;

    AccelListener(SmartWatchService smartWatchService)
    {
        this.service = smartWatchService;
    }

    @Override
    public final void onSensorEvent(SensorEvent event)
    {
        Log.d("Nxt", "Listener: Accelerometer Event");
        float[] vals = event.values;
        // Cloning keeps the sign flip below from writing into the event's own array.
        this.service.accelValues = vals.clone();
        this.service.accelValues[1] = -this.service.accelValues[1]; // Invert the Y axis

        if (this.service.sensorType.equals("ori")) {
            if (this.service.accelValues[0] > 9.78f) this.service.accelValues[0] = 9.78f;
            if (this.service.accelValues[0] < -9.78f) this.service.accelValues[0] = -9.78f;
            if (this.service.accelValues[1] > 9.78f) this.service.accelValues[1] = 9.78f;
            if (this.service.accelValues[1] < -9.78f) this.service.accelValues[1] = -9.78f;
            if (this.service.accelValues[2] > 9.78f) this.service.accelValues[2] = 9.78f;
            if (this.service.accelValues[2] < -9.78f) this.service.accelValues[2] = -9.78f;
        }

        // Debugging values
        String sx = String.format("%.1f",-this.service.accelValues[0]);
        String sy = String.format("%.1f", this.service.accelValues[1]);
        String sz = String.format("%.1f", this.service.accelValues[2]);
        Log.d("Nxt","Accel: x=" + sx + ", y=" + sy + ", z=" + sz);
        // Example: a Y of 5.0 gives (5.0 / 10) * -90 = -45 degrees, and the clamp caps the
        // magnitude at 9.78 / 10 * 90 = 88.02.
        double pitch = (this.service.accelValues[1]/10.0) * -90.0;
        double roll =  (this.service.accelValues[0]/10.0) * -90.0;
        Log.d("Nxt", "Pitch=" + String.format("%.1f", pitch) + ", Roll=" + String.format("%.1f", roll));

        // Send the accelerometer values to the client, if one is connected
        if (this.service.callbackName != null && System.currentTimeMillis() - this.service.lastSendTime > this.service.sendInterval) {
            if (this.service.sensorType.equals("ori")) {
                String data = "{pitch:" + pitch + ",roll:" + roll + ",bearing:0}";
                if (this.service.useServiceDisplay) this.service.sendToClient(28, this.service.callbackName + "(" + data + ")", 0, 0);
                else this.service.broadcastToClients(28, this.service.callbackName + "(" + data + ")", 0, 0);
            } else if (this.service.sensorType.equals("acc")) {
                // sx was formatted from the negated X, so "acc" clients receive X flipped and all
                // three values rounded to one decimal.
                String data = "{x:" + sx + ",y:" + sy + ",z:" + sz + "}";
                if (this.service.useServiceDisplay) this.service.sendToClient(28, this.service.callbackName + "(" + data + ")", 0, 0);
                else this.service.broadcastToClients(28, this.service.callbackName + "(" + data + ")", 0, 0);
            }
            // Stamped only after a send, so even with sendInterval 0 at least one millisecond must
            // pass between sends.
            this.service.lastSendTime = System.currentTimeMillis();
        }
    }
}
