/*
 * Bundles the preferences, a Jetty HttpClient and a Gson instance for a chat connection; the
 * constructor only stores the references it receives and starts nothing.
 */
package com.drarimex.contact2.client;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.eclipse.jetty.client.HttpClient;

/**
 * Holds what a CometD chat connection to GMS needs; it opens none yet.
 */
public class GenesysChatController {

    private final SharedPreferences prefs;
    private final HttpClient httpClient;
    private final Gson gson;

    public GenesysChatController(SharedPreferences prefs, HttpClient httpClient, Gson gson) {
        this.prefs = prefs;
        this.httpClient = httpClient;
        this.gson = gson;
    }
}
