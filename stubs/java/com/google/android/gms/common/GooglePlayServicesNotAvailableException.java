/*
 * Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
 * (play-services-base is not served here): a checked exception PlacePicker.IntentBuilder.build declares.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
