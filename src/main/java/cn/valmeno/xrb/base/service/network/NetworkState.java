package cn.valmeno.xrb.base.service.network;

/**
 * Whether the device has a connected network.
 */
public enum NetworkState {
    AVAILABLE, UNAVAILABLE
}
