/*
 * Tracks the device location through LocationManager and reports each fix to a named callback
 * through the event sink, as a JavaScript-style object literal. startUpdates registers for the gps
 * and/or network providers named in the constructor's providers string, and stopUpdates
 * unregisters. setMinTimeSeconds re-registers while updates are active. The latest fix is kept so
 * distanceTo and bearingTo can measure from it, and both return 0 until a first fix arrives.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class LocationTracker implements LocationListener, IBase {
    private static String TAG = "nxt";
    private String callbackName;
    private Context context;
    private IEvent eventSink;
    private Location lastLocation;
    private LocationManager locationManager;
    /**
     * Minimum time between updates in milliseconds; 10 seconds until setMinTimeSeconds changes it.
     */
    private long minTimeMs = 10000L;
    private String providers;
    /**
     * True between startUpdates and stopUpdates, and tells setMinTimeSeconds whether to
     * re-register with the new interval.
     */
    private boolean updatesRequested = false;

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void SetId(String id) {
    }

    public LocationTracker(Context context, IEvent eventSink, String providers, String options) {
        this.context = context;
        this.eventSink = eventSink;
        // Lower-cased so the substring tests in startUpdates also match 'GPS' or 'Network'; a
        // string such as 'gps,network' enables both providers.
        this.providers = providers.toLowerCase();
        options.toLowerCase();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public final float distanceTo(float latitude, float longitude) {
        Location location = new Location("Any");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The distance is in meters; 0 is also returned without a fix, which cannot be told apart
        // from standing on the target.
        return this.lastLocation != null ? this.lastLocation.distanceTo(location) : 0.0f;
    }

    public final void startUpdates() {
        if (this.providers.indexOf("gps") >= 0) {
            // A minimum distance of 0 means only the time interval limits updates. Requesting
            // again with the same listener replaces the earlier request, which is how a new
            // interval takes effect.
            this.locationManager.requestLocationUpdates("gps", this.minTimeMs, 0.0f, this);
        }
        if (this.providers.indexOf("network") >= 0) {
            this.locationManager.requestLocationUpdates("network", this.minTimeMs, 0.0f, this);
        }
        this.updatesRequested = true;
    }

    public final void setMinTimeSeconds(float seconds) {
        // For example 2.5 seconds gives 2500 ms; any fraction of a millisecond is cut off by the
        // cast.
        this.minTimeMs = (long) (1000.0f * seconds);
        if (this.updatesRequested) {
            startUpdates();
        }
    }

    public final void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public final float bearingTo(float latitude, float longitude) {
        Location location = new Location("Any");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Bearing in degrees east of true north from the last fix to the target, or 0 without a
        // fix.
        return this.lastLocation != null ? this.lastLocation.bearingTo(location) : 0.0f;
    }

    public final void stopUpdates() {
        // Removes this listener's registrations for both providers at once.
        this.locationManager.removeUpdates(this);
        this.updatesRequested = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        float latitude = (float) location.getLatitude();
        float longitude = (float) location.getLongitude();
        String provider = location.getProvider();
        float speed = location.getSpeed();
        float altitude = (float) location.getAltitude();
        float bearing = location.getBearing();
        // Keys are unquoted and the provider is in single quotes, so the text is a JavaScript
        // object literal rather than strict JSON.
        String json = "{latitude:" + latitude + ",longitude:" + longitude + ",speed:" + speed + ",bearing:" + bearing + ",altitude:" + altitude + ",provider:'" + provider + "',accuracy:" + location.getAccuracy() + "}";
        Log.d(TAG, json);
        // Without a callback name the fix is only stored and logged.
        if (this.callbackName != null) {
            this.eventSink.OnEvent(this.callbackName + "(" + json + ")");
        }
    }
}
