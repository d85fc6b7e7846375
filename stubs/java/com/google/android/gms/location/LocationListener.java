/*
 * Stand-in for Play services location's com.google.android.gms.location.LocationListener
 * (the Play services location API is not served here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
