/*
 * Content URI made by appending "extensions" to Registration.rootUri.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public abstract interface ExtensionContract
{
  public static final Uri extensionsUri = Uri.withAppendedPath(Registration.rootUri, "extensions");
}
