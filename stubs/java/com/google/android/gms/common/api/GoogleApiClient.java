/*
 * Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient (play-services-base is not
 * served here). connect() reports onConnected on the main thread; the location calls made through it go to
 * android.location.LocationManager, and disconnect() removes the updates they asked for.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, connect() always succeeds here: onConnected gets a null hint and no
 * failure or suspension is ever reported.
 */
public class GoogleApiClient {
    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<LocationListener> mLocationListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        // isConnected() is true from here, before onConnected runs; in Play services it turns true
        // only once connected.
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    return;
                }
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        LocationManager locationManager = getLocationManager();
        for (LocationListener listener : mLocationListeners) {
            locationManager.removeUpdates(listener);
        }
        mLocationListeners.clear();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Keeps a listener registered through this client so that disconnect() removes it. */
    public void addLocationListener(LocationListener listener) {
        mLocationListeners.add(listener);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * The Api is ignored, unlike Play services.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }
}
