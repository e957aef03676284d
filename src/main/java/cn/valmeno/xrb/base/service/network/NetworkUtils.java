/*
 * Reports whether the active network is connected.
 */
package cn.valmeno.xrb.base.service.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valmeno.xrb.base.service.AppContext;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // Uses the Application held in AppContext, so it can only be used after that is set at
        // start.
        return isNetworkAvailable(AppContext.app);
    }
}
