/*
 * Gives Retrofit the base URL from the url_genesys preference on every call, so a changed value
 * applies to the next request without rebuilding the adapter.
 */
package com.drarimex.contact2.data.retrofit;

import android.content.SharedPreferences;

import retrofit.Endpoint;

/**
 * The GMS server address stored at sign-in, read again for every request as it is only known
 * after sign-in.
 */
public class GmsEndpoint implements Endpoint {

	private final SharedPreferences prefs;

	public GmsEndpoint(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public String getUrl() {
		return prefs.getString("url_genesys", "");
	}

	@Override
	public String getName() {
		return "GMS";
	}
}
