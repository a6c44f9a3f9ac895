/*
 * Holds one host app's context, package, id, per-interface API versions and widget refresh rate,
 * all set once by the constructor and read through public final fields.
 */
package unnamed;

import android.content.Context;

/**
 * A smart-watch host application as the registration provider lists it.
 */
public final class HostApp {

	public final Context context;
	public final String packageName;
	public final long id;
	public final int widgetApiVersion;
	public final int controlApiVersion;
	public final int sensorApiVersion;
	public final int notificationApiVersion;
	public final int widgetRefreshRate;

	public HostApp(Context context, String packageName, long id, int widgetApiVersion, int controlApiVersion,
			int sensorApiVersion, int notificationApiVersion, int widgetRefreshRate) {
		this.context = context;
		this.packageName = packageName;
		this.id = id;
		this.widgetApiVersion = widgetApiVersion;
		this.controlApiVersion = controlApiVersion;
		this.sensorApiVersion = sensorApiVersion;
		this.notificationApiVersion = notificationApiVersion;
		this.widgetRefreshRate = widgetRefreshRate;
	}
}
