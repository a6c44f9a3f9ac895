/*
 * Content URI made by appending "sensor" to Registration.rootUri.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public abstract interface SensorUris
{
  public static final Uri sensorUri = Uri.withAppendedPath(Registration.rootUri, "sensor");
}
