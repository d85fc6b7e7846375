/*
 * Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
 * (play-services-base is not served here): a checked exception PlacePicker.IntentBuilder.build declares.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
