package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Appends "device" as a path segment to Registration.rootUri.
 */
public abstract interface DeviceUris
{
  public static final Uri deviceUri = Uri.withAppendedPath(Registration.rootUri, "device");
}
