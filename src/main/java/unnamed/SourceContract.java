/*
 * Appends "source" to NotificationUris.contentUri to form the sources URI.
 */
package unnamed;

import android.net.Uri;

public abstract interface SourceContract
{
  public static final Uri sourceUri = Uri.withAppendedPath(NotificationUris.contentUri, "source");
}
