/*
 * A process-wide singleton that holds the latest passive location and forwards each update to one
 * optional listener. init() must run before getInstance(), which throws otherwise, and later init
 * calls keep the first instance. setActive(true) seeds lastLocation from the last known passive
 * fix and registers for updates on the main looper. setActive(false) unregisters and clears
 * lastLocation, and onLocationChanged overwrites it and notifies the listener.
 */
package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the device's last location while active, from the passive provider (so it never turns a
 * location source on itself), when the app holds a location permission.
 */
public class LocationCollector implements LocationListener {

    public interface LocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    public static class LocationCollectorInitializationException extends Exception {
        LocationCollectorInitializationException(String message) {
            super(message);
        }
    }

    private static LocationCollector instance;

    private final Context context;
    private boolean active;
    private Location lastLocation;
    private LocationUpdateListener locationListener;

    private LocationCollector(Context context) {
        // The application context is kept, so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new LocationCollector(context);
        }
    }

    public static LocationCollector getInstance() throws LocationCollectorInitializationException {
        if (instance == null) {
            throw new LocationCollectorInitializationException("LocationCollector not initialized.");
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLocationListener(LocationUpdateListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * active is recorded before the manager lookup, so isActive() reports the request even when no
     * LocationManager exists.
     */
    public void setActive(boolean active) {
        this.active = active;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Removing first means repeated setActive(true) calls never register this listener twice.
        manager.removeUpdates(this);
        if (!active) {
            lastLocation = null;
        } else {
            // Without permission, getLastKnownLocation throws before registering, and lastLocation
            // keeps its earlier value.
            try {
                lastLocation = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                // A minimum time and distance of zero pass along every passive fix, and callbacks
                // arrive on the main thread.
                manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no location
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The listener is read at call time, so after setLocationListener(null) lastLocation still
        // updates but nothing is forwarded.
        lastLocation = location;
        if (locationListener != null) {
            locationListener.onLocationUpdate(location);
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
}
