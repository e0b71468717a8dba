/*
 * Reports whether the device has a connected network of any of four legacy types: Wi-Fi, mobile,
 * WiMAX or Ethernet. isConnected gets the ConnectivityManager through LockSmithWrapper and checks
 * each type through isConnectedToNetwork, stopping at the first connected one.
 */
package com.lormevio.notate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valmelix.locksmith.LockSmithWrapper;

public class InternetUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                LockSmithWrapper.getSystemServiceHooked(context, Context.CONNECTIVITY_SERVICE);

        return connectivityManager != null &&
            (
            isConnectedToNetwork(connectivityManager, ConnectivityManager.TYPE_WIFI)
                    || isConnectedToNetwork(connectivityManager, ConnectivityManager.TYPE_MOBILE)
                    || isConnectedToNetwork(connectivityManager, ConnectivityManager.TYPE_WIMAX)
                    || isConnectedToNetwork(connectivityManager, ConnectivityManager.TYPE_ETHERNET)
            );
    }

    private static boolean isConnectedToNetwork(ConnectivityManager connectivityManager, int type){
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
        // A type the device lacks gives null NetworkInfo, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
