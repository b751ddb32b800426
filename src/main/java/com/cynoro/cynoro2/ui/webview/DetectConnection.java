/*
 * Reports whether the device is online, judged only by the connectivity service's active network;
 * having no active network counts as offline.
 */
package com.cynoro.cynoro2.ui.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectConnection {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network returns false before isConnected is ever asked.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
