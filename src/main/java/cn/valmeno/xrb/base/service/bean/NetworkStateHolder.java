/*
 * Holds a single NetworkState in a public field that callers can read or replace.
 */
package cn.valmeno.xrb.base.service.bean;

import cn.valmeno.xrb.base.service.network.NetworkState;

public class NetworkStateHolder {

    public NetworkState state;

    public NetworkStateHolder(NetworkState state) {
        this.state = state;
    }

}
