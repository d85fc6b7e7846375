/*
 * Stand-in for Play services location's com.google.android.gms.location.LocationServices
 * (the Play services location API is not served here). FusedLocationApi hands on to
 * android.location.LocationManager: high accuracy asks the GPS provider, anything else the network provider.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }

    public static class FusedLocationProviderApi {

        private FusedLocationProviderApi() {
        }

        /** Needs the location permission; throws IllegalStateException while the client is not connected. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            checkConnected(client);
            LocationManager locationManager = client.getLocationManager();
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!locationManager.getAllProviders().contains(provider)) {
                provider = LocationManager.PASSIVE_PROVIDER;
            }
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, platformListener,
                    Looper.getMainLooper());
            client.addLocationListener(platformListener);
        }

        /** The newest last known location of all providers, or null when none has one. */
        public Location getLastLocation(GoogleApiClient client) {
            checkConnected(client);
            LocationManager locationManager = client.getLocationManager();
            Location newest = null;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        private static void checkConnected(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }
    }
}
