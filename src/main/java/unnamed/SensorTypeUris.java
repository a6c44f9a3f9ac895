/*
 * Content URI made by appending "sensor_type" to Registration.rootUri.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public abstract interface SensorTypeUris
{
  public static final Uri sensorTypeUri = Uri.withAppendedPath(Registration.rootUri, "sensor_type");
}
