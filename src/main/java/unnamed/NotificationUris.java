/*
 * Content URI built from the notification authority alone, with no path.
 */
package unnamed;

import android.net.Uri;

public final class NotificationUris
{
  protected static final Uri contentUri = Uri.parse("content://" + "com.sonyericsson.extras.liveware.aef.notification" + "");
}
