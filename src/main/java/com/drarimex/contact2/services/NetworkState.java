package com.drarimex.contact2.services;

import android.net.ConnectivityManager;
import android.net.Network;

public class NetworkState extends ConnectivityManager.NetworkCallback {

    private static NetworkState instance;
    private boolean available = false;
    private Network network;

    /**
     * Only the first instance constructed becomes the one isAvailable reads; later instances track
     * state that nothing static reports.
     */
    public NetworkState() {
        if (instance == null) {
            instance = this;
        }
    }

    public static boolean isAvailable() {
        return instance.available;
    }

    @Override
    public void onAvailable(Network network) {
        this.available = true;
        this.network = network;
    }

    @Override
    public void onLost(Network network) {
        // Losing a network other than the last one reported as available leaves the flag as it is.
        if (this.network.equals(network)) this.available = false;
    }
}
