/*
 * Stand-in for Play services location's com.google.android.gms.location.FusedLocationProviderClient
 * (the Play services location API is not served here). The app only creates one; its location calls go
 * through LocationServices.FusedLocationApi, which hands on to android.location.LocationManager.
 */
package com.google.android.gms.location;

public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }
}
