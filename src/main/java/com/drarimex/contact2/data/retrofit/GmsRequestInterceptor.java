/*
 * Adds one gms_user header to each outgoing request, reading its value from the preferences each
 * time.
 */
package com.drarimex.contact2.data.retrofit;

import android.content.SharedPreferences;

import retrofit.RequestInterceptor;

/**
 * GMS wants the gms_user header on every request of a chat that is notified through CometD.
 */
public class GmsRequestInterceptor implements RequestInterceptor {

	private final SharedPreferences prefs;

	public GmsRequestInterceptor(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public void intercept(RequestFacade request) {
		// With no stored gms_user the literal myuser is sent.
		request.addHeader("gms_user", prefs.getString("gms_user", "myuser"));
	}
}
