// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean hasInternetAccess(Context c) {
        NetworkInfo i = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return i != null && i.isConnected();
    }
}
