/*
 * Turns each connectivity broadcast into a single boolean for one listener. onReceive asks
 * ConnectivityManager for the active network; no network, or one that is not connected, gives
 * false. The listener field is static and shared by every receiver instance. Setting it replaces
 * the previous listener, and when none is set the result is dropped.
 */
package cca.mychaplain.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener set last (the resumed activity) whether the device is online after each
 * connectivity change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static ConnectivityReceiverListener connectivityReceiverListener;

    public static void setConnectivityReceiverListener(ConnectivityReceiverListener listener) {
        connectivityReceiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Checking for null first covers the case where no network is active at all, such as
        // airplane mode.
        boolean isConnected = network != null && network.isConnected();
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
