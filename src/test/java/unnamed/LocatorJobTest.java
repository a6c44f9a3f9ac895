/*
 * Feeds a simulated GPS fix to LocationTracker through the shadowed LocationManager. It checks the
 * callback text the tracker records and the distance it measures from that fix. The permission and
 * the enabled provider are set before startUpdates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Loc job: a fix from the GPS reaches the script, and distances are measured from it. */
@RunWith(RobolectricTestRunner.class)
public class LocatorJobTest {

	@Test
	public void aGpsFixReachesTheCallback() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService("location");
		shadowOf(manager).setProviderEnabled("gps", true);
		RecordingEvents events = new RecordingEvents();

		LocationTracker locator = new LocationTracker(app, events, "GPS", "");
		locator.setCallbackName("OnLoc");
		locator.startUpdates();
		Location fix = new Location("gps");
		fix.setLatitude(51.5);
		fix.setLongitude(-0.125);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(app.getMainLooper()).idle();

		// Fields the fix leaves unset, such as speed, bearing and altitude, appear as 0.0.
		assertEquals("OnLoc({latitude:51.5,longitude:-0.125,speed:0.0,bearing:0.0,altitude:0.0,"
				+ "provider:'gps',accuracy:0.0})", events.next());
		// 0.1 degrees of latitude north of 51.5 is about 11.1 km, so the distance must exceed
		// 11000 metres.
		assertTrue(locator.distanceTo(51.6f, -0.125f) > 11000);
		locator.stopUpdates();
	}
}
