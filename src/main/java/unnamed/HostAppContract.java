package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public abstract interface HostAppContract
{
  public static final Uri hostApplicationUri = Uri.withAppendedPath(Registration.rootUri, "host_application");
}
