/*
 * Smooths each magnetometer reading, widens the stored per-axis calibration bounds while
 * calibrating, and normalises the reading against them into magnetOffsets. Together with the
 * accelerometer values kept by AccelListener, it asks SensorManager for a rotation matrix and
 * turns its azimuth into a compass bearing. Within the shared send interval it sends pitch, roll
 * and bearing through sendToClient. Nothing happens until the filter reports ready, and any
 * exception is only logged.
 */
package unnamed;

import android.hardware.SensorManager;
import android.util.Log;

final class MagnetListener implements SensorListener
{

private SmartWatchService service;

    MagnetListener(SmartWatchService smartWatchService) {
        service = smartWatchService;
    }

    @Override
    public final void onSensorEvent(SensorEvent event) {
        try {
            Log.d("Nxt", "Listener: Magnetometer sensor Event");
            float[] vals = event.values;
            Log.d("Nxt","Listener: xraw=" + String.format("%.1f", vals[0]) + ", yraw=" + String.format("%.1f", vals[1]) + ", zraw=" + String.format("%.1f", vals[2]));

            // Filter the values
            vals = this.service.magnetFilter.smooth(vals);
            // From here on only the smoothed values are used, and only once the filter has set
            // ready.
            float x = vals[0]; float y = vals[1]; float z = vals[2];
            if (this.service.magnetFilter.ready) {
                // Work out compass dimensions
                if (this.service.calibrating) {
                    // A bound still equal to 0 counts as unset, so after setCalibrating(true)
                    // zeroes all six bounds, the next reading seeds every one of them.
                    if (x > this.service.magnetMaxX || this.service.magnetMaxX == 0) { this.service.magnetMaxX = x; } // Found xMax
                    if (x < this.service.magnetMinX || this.service.magnetMinX == 0) { this.service.magnetMinX = x; } // Found xMin
                    if (y > this.service.magnetMaxY || this.service.magnetMaxY == 0) { this.service.magnetMaxY = y; } // Found yMax
                    if (y < this.service.magnetMinY || this.service.magnetMinY == 0) { this.service.magnetMinY = y; } // Found yMin
                    if (z > this.service.magnetMaxZ || this.service.magnetMaxZ == 0) { this.service.magnetMaxZ = z; } // Found zMax
                    if (z < this.service.magnetMinZ || this.service.magnetMinZ == 0) { this.service.magnetMinZ = z; } // Found zMin
                }
                // Calculate ranges
                float xRange = (this.service.magnetMaxX - this.service.magnetMinX) / 2.0f;
                // Half the span per axis scales offsets to about -1..1: with max 40 and min -20
                // the range is 30 and the midpoint 10, so a reading of 25 gives (25 - 10) / 30 =
                // 0.5. If max equals min, the float division yields infinity or NaN instead of
                // throwing.
                float yRange = (this.service.magnetMaxY - this.service.magnetMinY) / 2.0f;
                float zRange = (this.service.magnetMaxZ - this.service.magnetMinZ) / 2.0f;
                Log.d("Nxt", "Range: x=" + String.format("%.1f", xRange) + ", y=" + String.format("%.1f", yRange) + ", z=" + String.format("%.1f", zRange));
                // Work out 'origin' or central point
                float xMidpoint = (this.service.magnetMaxX + this.service.magnetMinX) / 2.0f;
                float yMidpoint = (this.service.magnetMaxY + this.service.magnetMinY) / 2.0f;
                float zMidpoint = (this.service.magnetMaxZ + this.service.magnetMinZ) / 2.0f;
                Log.d("Nxt","Midpoints: xmid=" + String.format("%.1f", xMidpoint) + ", ymid=" + String.format("%.1f", yMidpoint) + ", zmid=" + String.format("%.1f", zMidpoint));
                // Work out how far we are away from the origin
                this.service.magnetOffsets[0] = (x - xMidpoint) / xRange;
                this.service.magnetOffsets[1] = (y - yMidpoint) / yRange;
                this.service.magnetOffsets[2] = (z - zMidpoint) / zRange;
                Log.d("Nxt","Offsets: x=" + String.format("%.2f", this.service.magnetOffsets[0]) + ", y=" + String.format("%.2f", this.service.magnetOffsets[1]) + ", z=" + String.format("%.2f", this.service.magnetOffsets[2]));
                final float[] inclinationMatrix = new float[9];
                final float[] rotationMatrix = new float[9];

                // Nothing below runs when this reports failure; if AccelListener has not stored
                // accelValues yet, the call throws and the catch only logs it.
                final boolean success = android.hardware.SensorManager.getRotationMatrix(inclinationMatrix,
                        rotationMatrix, this.service.accelValues, this.service.magnetOffsets);

                if (success) {
                    // We got a new rotation matrix

                    final float orientation[] = new float[3];

                    SensorManager.getOrientation(inclinationMatrix, orientation);

                    // toDegrees gives -180..180; adding 360 and taking % 360 maps that to 0..360,
                    // so -90 becomes 270.
                    float azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;

                    Log.d("Nxt", "Listener: x=" + String.format("%.1f", this.service.magnetOffsets[0]) + ", y=" + String.format("%.1f", this.service.magnetOffsets[1]) + ", z=" + String.format("%.1f", this.service.magnetOffsets[2]) + ", azim=" + String.format("%.1f", azimuth));

                    // Get pitch and roll
                    double pitch  = (this.service.accelValues[1] / 10.0) * 90.0;
                    // Unlike AccelListener the factor here is +90, so a Y of 5.0 gives 45 degrees.
                    double roll =  (this.service.accelValues[0] / 10.0) * 90.0;
                    Log.d("Nxt", "Pitch=" + String.format("%.1f", pitch) + ", Roll=" + String.format("%.1f", roll));

                    if (this.service.callbackName != null && System.currentTimeMillis() - this.service.lastSendTime > this.service.sendInterval) {
                        // Invert compass readout
                        azimuth = 360 - azimuth;
                        // Example: an azimuth of 270 is sent as a bearing of 90.
                        String data = "{pitch:" + pitch + ",roll:" + roll + ",bearing:" + String.format("%.1f", azimuth) + "}";
                        // Registered Messenger clients get nothing from this path, yet
                        // lastSendTime still advances.
                        if (this.service.useServiceDisplay) this.service.sendToClient(28, this.service.callbackName + "(" + data + ")", 0, 0);
                        this.service.lastSendTime = System.currentTimeMillis();
                    }
                }

            }

        } catch (Exception e) {
            Log.d(SmartWatchService.TAG, "Exception reading sensors");
        }
    }
}
