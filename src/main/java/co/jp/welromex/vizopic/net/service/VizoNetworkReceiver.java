/*
 * Reports whether the device has a connected network, using one of two routes chosen by API level.
 * Before Lollipop, the receiver answers the connectivity broadcast by writing a boolean into the
 * broadcast's result extras. From Lollipop on, registerLollipopNetworkReceiver registers a
 * callback for cellular and Wi-Fi networks. That callback binds the whole process to each network
 * as it becomes available and unbinds it when that network is lost. Both routes rely on
 * checkConnection, which scans the system's networks for one in the CONNECTED state, and
 * OnNetworkCallback carries connect and disconnect events to the caller.
 */
package co.jp.welromex.vizopic.net.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class VizoNetworkReceiver extends BroadcastReceiver {

    public static final String ACTION_NETWORK_CHANGED = "com.vizo.action.ACTION_NETWORK_CHANGED";
    /**
     * Key of the boolean connection flag that onReceive writes into the result extras.
     */
    public static final String NETWORK_STATUS = "NETWORK_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pre-Lollipop devices report connectivity changes only through this broadcast
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // getResultExtras(true) creates an empty bundle when none exists, so the put below
                // never meets null; the flag reaches whoever reads the result of an ordered
                // broadcast.
                Bundle resultExtras = getResultExtras(true);
                resultExtras.putBoolean(NETWORK_STATUS, checkConnection(context));
            }
        }
    }

    /**
     * Does nothing below Lollipop, where onReceive covers changes. The callback is not returned to
     * the caller, and it keeps context so that each loss can rerun checkConnection. A null
     * listener still gets the process binding, only without notifications.
     */
    public static void registerLollipopNetworkReceiver(Context context, final @Nullable OnNetworkCallback onNetworkCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Several transport types in one request match a network that has any of them, so both
            // cellular and Wi-Fi networks are delivered.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            cm.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback()
            {

                @Override
                public void onAvailable(Network network) {

                    boolean isBindSuc;
                    // From Marshmallow the bind API is used; older Lollipop builds use the static
                    // default-network setter. Either way, sockets the process opens without an
                    // explicit network then go through this one, and each newly available network
                    // replaces the previous binding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isBindSuc = cm.bindProcessToNetwork(network);
                    } else {
                        isBindSuc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ConnectivityManager.setProcessDefaultNetwork(network);
                    }

                    // onConnected fires only if the bind succeeded.
                    if (isBindSuc && onNetworkCallback != null) {
                        onNetworkCallback.onConnected();
                    }

                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // A process bound to the lost network goes back to the default one, and a
                    // disconnect is reported only when no other network is connected.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && network.equals(cm.getBoundNetworkForProcess())) {
                        cm.bindProcessToNetwork(null);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && network.equals(ConnectivityManager.getProcessDefaultNetwork())) {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                    }
                    if (onNetworkCallback != null && !checkConnection(context))
                        onNetworkCallback.onDisconnected();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    public static boolean checkConnection(@Nullable Context context) {

        // A null context counts as no connection rather than throwing.
        if (context == null) {
            return false;
        }

        NetworkInfo info;

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Lollipop every known network is checked, so any transport counts, not only Wi-Fi or
        // cellular. The first CONNECTED one returns true, and an empty array returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = conManager.getAllNetworks();
            for (Network network : networks) {
                info = conManager.getNetworkInfo(network);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        }else {
            // Older builds check Wi-Fi, then mobile, then WiMAX, returning at the first that is
            // CONNECTED; a type the device lacks gives null info and is skipped.
            info = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            info = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * Listener for the Lollipop callback. Both methods are called from the ConnectivityManager
     * network callback rather than from a thread the caller picks, so code that touches views must
     * switch threads itself.
     */
    public interface OnNetworkCallback {
        void onConnected();

        void onDisconnected();
    }
}
