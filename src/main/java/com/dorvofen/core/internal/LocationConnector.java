/*
 * Finds the device's best last known location without asking for a new fix, and reports it through
 * a callback. The callback runs exactly once, on the caller's thread, before getBestLocation
 * returns, with null when no location can be had.
 */
package com.dorvofen.core.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public final class LocationConnector {

    public interface OnLocationReceivedListener {
        void onLocationReceived(Location location);
    }

    private LocationConnector() {
    }

    /**
     * Hands the listener the most accurate last known location of the enabled providers, or null
     * when there is none or the app may not read the location.
     */
    public static void getBestLocation(Context context, OnLocationReceivedListener listener) {
        Location best = null;

        // Either fine or coarse permission is enough; with neither, no provider is read and the
        // listener gets null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers, so a disabled provider's cached fix
            // is never chosen.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // getAccuracy is a radius, so smaller is better: a GPS fix of 5 beats a network
                // fix of 50. On a tie the provider met first stays.
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
        }

        listener.onLocationReceived(best);
    }
}
