/*
 * Stand-in for Play services Places' com.google.android.gms.location.places.Place (Places' PlacePicker API is
 * gone from Play services and not served here): a picked place's position, name and address.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final LatLng mLatLng;
    private final CharSequence mName;
    private final CharSequence mAddress;

    public Place(LatLng latLng, CharSequence name, CharSequence address) {
        mLatLng = latLng;
        mName = name;
        mAddress = address;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }
}
