/*
 * Content URI made by appending "display" to Registration.rootUri.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public abstract interface DisplayUris
{
  public static final Uri displayUri = Uri.withAppendedPath(Registration.rootUri, "display");
}
