package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

/**
 * Appends "registrations" as a path segment to Registration.rootUri.
 */
public abstract interface HostExtensionContract
{
  public static final Uri registrationsUri = Uri.withAppendedPath(Registration.rootUri, "registrations");
}
