/*
 * On each connectivity broadcast, re-reads the current connection and posts it as a
 * NetworkStateHolder.
 */
package cn.valmeno.xrb.base.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valmeno.xrb.base.service.bean.NetworkStateHolder;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.network.NetworkState;
import cn.valmeno.xrb.base.service.network.NetworkUtils;
import cn.valmeno.xrb.base.service.service.EventBusService;

/**
 * Posts the network state on the common event bus at each connectivity change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state comes from a fresh check, not from the intent, so repeated broadcasts can post
        // the same state twice in a row.
        NetworkState state = NetworkUtils.isNetworkAvailable(context) ? NetworkState.AVAILABLE : NetworkState.UNAVAILABLE;
        // The bus is looked up through ServiceRouter on every broadcast.
        ServiceRouter.getService(EventBusService.class).post(new NetworkStateHolder(state));
    }
}
