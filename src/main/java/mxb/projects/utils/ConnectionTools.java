/*
 * Reports whether the active network is connected or connecting, returning false when the system
 * reports no active network.
 */
package mxb.projects.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionTools {

    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        return (cm.getActiveNetworkInfo()==null) ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
