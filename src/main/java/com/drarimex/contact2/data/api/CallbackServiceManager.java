/*
 * Keeps the callback service, the endpoint, an OkHttp client, Gson and the preferences together;
 * the constructor only stores the five references, so each must already be built.
 */
package com.drarimex.contact2.data.api;

import android.content.SharedPreferences;

import com.drarimex.contact2.data.retrofit.GmsEndpoint;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

/**
 * Holds what the GMS callback requests need; it sends none yet.
 */
public class CallbackServiceManager {

	private final CallbackService callbackService;
	private final GmsEndpoint endpoint;
	private final OkHttpClient httpClient;
	private final Gson gson;
	private final SharedPreferences prefs;

	public CallbackServiceManager(CallbackService callbackService, GmsEndpoint endpoint, OkHttpClient httpClient,
			Gson gson, SharedPreferences prefs) {
		this.callbackService = callbackService;
		this.endpoint = endpoint;
		this.httpClient = httpClient;
		this.gson = gson;
		this.prefs = prefs;
	}
}
