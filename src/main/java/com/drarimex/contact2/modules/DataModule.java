package com.drarimex.contact2.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.drarimex.contact2.App;
import com.drarimex.contact2.data.api.pojo.TranscriptEntry;
import com.drarimex.contact2.data.gson.DateTimeTypeAdapter;
import com.drarimex.contact2.data.gson.TranscriptEntryTypeAdapter;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import d.a.b.d_2;
import d.a.b.f_2;

import j.b.a.a.g_2;
import j.b.a.d.u.a_2;

import java.io.File;

import org.joda.time.DateTime;

public class DataModule {
	/**
	 * Builds a new client on each call. It has a 50 * 1024 * 1024 = 52,428,800 byte response cache
	 * in the "http" folder under the app cache dir; any failure setting that up leaves the client
	 * without a cache.
	 */
	static OkHttpClient createOkHttpClient(Application app) {
		OkHttpClient client = new OkHttpClient();
		try {
			File cacheDir = new File(app.getCacheDir(), "http");
			Cache cache = new Cache(cacheDir, 50 * 1024 * 1024);
			client.setCache(cache);
		} catch (Exception e) {
			// continue without a response cache
		}
		return client;
	}

	/**
	 * The client is started before it is returned. A start failure is rethrown unchecked, so
	 * whoever first asks for the client gets the exception.
	 */
	static g_2 createJettyHttpClient() {
		g_2 client = new g_2();
		client.a(15000);
		a_2 exec = new a_2();
		exec.b(3);
		exec.a(3);
		exec.a(true);
		exec.a("JettyHttpClient");
		client.a(exec);
		try {
			client.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return client;
	}

	/**
	 * Reads App.appPreferences, so that must be set before this is first called.
	 */
	SharedPreferences provideSharedPreferences(Context context) {
		return App.appPreferences.getSharedPreferences();
	}

	OkHttpClient provideOkHttpClient(Application app) {
		return createOkHttpClient(app);
	}

	f_2 provideGson() {
		d.a.b.g_2 builder = new d.a.b.g_2();
		builder.a(d_2.IDENTITY);
		builder.a("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'");
		builder.a(DateTime.class, new DateTimeTypeAdapter());
		builder.a(TranscriptEntry.class, new TranscriptEntryTypeAdapter());
		builder.c();
		return builder.a();
	}

	g_2 provideJettyHttpClient() {
		return createJettyHttpClient();
	}
}
