/*
 * Obtains a single location fix from the network and GPS providers and hands it to one pending
 * callback. requestLocation registers a listener on each enabled provider and schedules a 3-second
 * timeout. Each listener keeps its first fix, unregisters itself and posts resultRunnable.
 * deliverLastLocation delivers a GPS fix as soon as one exists, but a network fix only after the
 * timeout. deliverResult then unregisters both listeners and resets all shared state for the next
 * request.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class LocationHelper {
    private static final String TAG = "c";
    private final Context context;
    private LocationManager locationManager;
    private LocationCallback callback = null;
    private Location networkLocation = null;
    /**
     * Posting resultRunnable instead of delivering directly lets deliverLastLocation choose
     * between the GPS and network fixes.
     */
    private final LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                LocationHelper.this.networkLocation = location;
                Log.d(TAG, "get networkLocation, Longitude: " + LocationHelper.this.networkLocation.getLongitude() + "/Latitude: " + LocationHelper.this.networkLocation.getLatitude());
                LocationHelper.this.obtainLocationManager().removeUpdates(this);
                LocationHelper.this.handler.post(LocationHelper.this.resultRunnable);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private Location gpsLocation = null;
    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                LocationHelper.this.gpsLocation = location;
                Log.d(TAG, "get gpsLocation, Longitude: " + LocationHelper.this.gpsLocation.getLongitude() + "/Latitude: " + LocationHelper.this.gpsLocation.getLatitude());
                LocationHelper.this.obtainLocationManager().removeUpdates(this);
                LocationHelper.this.handler.post(LocationHelper.this.resultRunnable);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper, so
     * every result and timeout runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private boolean timedOut = false;
    /**
     * Each runnable is kept as a single instance so that handler.removeCallbacks can cancel the
     * exact object that was posted.
     */
    private final Runnable resultRunnable = this::deliverLastLocation;
    private final Runnable timeoutRunnable = this::onTimeout;

    public LocationHelper(Context context) {
        this.context = context;
    }

    private void deliverResult(Location location) {
        Log.d(TAG, "backResult, location:" + location.getLongitude() + "/Latitude: " + location.getLatitude());
        // After a timeout the timeout runnable has already run, so only a still-pending one needs
        // cancelling.
        if (!this.timedOut) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }

        // Both listeners are removed even if one has already removed itself, so the provider that
        // gave no fix also stops reporting.
        this.obtainLocationManager().removeUpdates(this.networkListener);
        this.obtainLocationManager().removeUpdates(this.gpsListener);

        // The callback is cleared only after it is invoked, and that is what lets requestLocation
        // accept a new request.
        if (this.callback != null) {
            this.callback.onLocationResult(location);
            this.callback = null;
        }

        // Resetting both fixes and the timeout flag keeps values from one request out of the next.
        this.gpsLocation = null;
        this.networkLocation = null;
        this.timedOut = false;
    }

    /**
     * The LocationManager is looked up from the context on first use and cached for every later
     * call.
     */
    private LocationManager obtainLocationManager() {
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }
        return this.locationManager;
    }

    private void deliverLastLocation() {
        // Trace: a network fix at 1 s posts this runnable, but with no GPS fix and no timeout
        // nothing happens. At 3 s onTimeout sets timedOut and posts again, and the network fix is
        // delivered. A GPS fix at 2 s would have been delivered at once. If no fix exists at all,
        // nothing is delivered until one arrives.
        if (this.gpsLocation != null) {
            this.deliverResult(this.gpsLocation);
        } else if (this.timedOut && this.networkLocation != null) {
            this.deliverResult(this.networkLocation);
        }
    }

    private void onTimeout() {
        Log.d(TAG, "timeout");
        // The flag is set before posting so that the next deliverLastLocation accepts a network
        // fix.
        this.timedOut = true;
        this.handler.post(this.resultRunnable);
    }

    public boolean isLocationEnabled() {
        return this.obtainLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER) || this.obtainLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void requestLocation(LocationCallback callback) {
        // While a request is pending, further calls are ignored and their callback is never
        // invoked.
        if (this.callback != null) {
            return;
        }
        this.callback = callback;

        if (this.obtainLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Updates are requested at most every 2000 ms and 10 m, but only the first fix from
            // each provider is used, since each listener unregisters itself. With no Looper
            // argument, updates arrive on the calling thread's Looper.
            this.obtainLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L, 10f, this.networkListener);
        }
        if (this.obtainLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            this.obtainLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 10f, this.gpsListener);
        }

        // The timeout is scheduled even when neither provider is enabled.
        this.handler.postDelayed(this.timeoutRunnable, 3000L);
    }

    public interface LocationCallback {
        void onLocationResult(Location location);
    }
}
