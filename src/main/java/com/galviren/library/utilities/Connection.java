/*
 * Reads the active network from the platform's ConnectivityManager: isOnline fetches the manager
 * from the app context itself, while networkConnectionType uses whatever manager its caller passes
 * in.
 */
package com.galviren.library.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galviren.library.domain.AppGlobal;

/**
 * The device's network: whether it is online, and over which kind of network.
 */
public class Connection {

    public enum ConnectivityType {
        WIFI, MOBILE, OTHER, NONE
    }

    public static class ConnectionState {

        public static boolean isOnline() {
            ConnectivityManager connMgr = (ConnectivityManager) AppGlobal.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    public static ConnectivityType networkConnectionType(ConnectivityManager connMgr) {
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as NONE, which matches a
        // false from isOnline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return ConnectivityType.NONE;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectivityType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectivityType.MOBILE;
            // Any other connected type, such as ethernet or Bluetooth, is reported as OTHER.
            default:
                return ConnectivityType.OTHER;
        }
    }
}
