/*
 * Wires the Retrofit 1 stack in one chain: the preference-backed endpoint, the header interceptor
 * and an OkHttp-backed client feed one RestAdapter with a Gson converter, and that adapter builds
 * both service interfaces.
 */
package com.drarimex.contact2.data.api;

import android.content.SharedPreferences;

import com.drarimex.contact2.data.retrofit.GmsEndpoint;
import com.drarimex.contact2.data.retrofit.GmsRequestInterceptor;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit services of the Genesys Mobile Services (GMS) server.
 */
public class ApiModule {

	GmsEndpoint provideEndpoint(SharedPreferences prefs) {
		return new GmsEndpoint(prefs);
	}

	GmsRequestInterceptor provideRequestInterceptor(SharedPreferences prefs) {
		return new GmsRequestInterceptor(prefs);
	}

	Client provideClient(OkHttpClient client) {
		return new OkClient(client);
	}

	/**
	 * Both services come from this one adapter, so the endpoint, the gms_user header and the Gson
	 * rules apply to chat and callback requests alike.
	 */
	RestAdapter provideRestAdapter(GmsEndpoint endpoint, GmsRequestInterceptor interceptor, Client client, Gson gson) {
		return new RestAdapter.Builder().setEndpoint(endpoint).setRequestInterceptor(interceptor).setClient(client)
				.setConverter(new GsonConverter(gson)).build();
	}

	ChatService provideChatService(RestAdapter restAdapter) {
		return restAdapter.create(ChatService.class);
	}

	CallbackService provideCallbackService(RestAdapter restAdapter) {
		return restAdapter.create(CallbackService.class);
	}
}
