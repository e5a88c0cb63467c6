/*
 * Builds the shared infrastructure objects: an OkHttpClient with a disk cache, a started Jetty
 * HttpClient, a configured Gson, and SharedPreferences taken from App.instance. The static create
 * methods hold the construction logic, and the provide methods, called by the factory classes,
 * forward to them.
 */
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

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

import java.io.File;

import org.joda.time.DateTime;

public class DataModule {
	static OkHttpClient createOkHttpClient(Application app) {
		OkHttpClient client = new OkHttpClient();
		try {
			File cacheDir = new File(app.getCacheDir(), "http");
			// The cache limit is 50 * 1024 * 1024 = 52,428,800 bytes, stored in the http folder
			// under the app's cache directory.
			Cache cache = new Cache(cacheDir, 50 * 1024 * 1024);
			client.setCache(cache);
		} catch (Exception e) {
			// continue without a response cache
		}
		return client;
	}

	static HttpClient createJettyHttpClient() {
		HttpClient client = new HttpClient();
		client.setConnectTimeout(15000);
		QueuedThreadPool exec = new QueuedThreadPool();
		// Min and max are both 3, so the pool is fixed at three daemon threads, which do not keep
		// the process alive.
		exec.setMinThreads(3);
		exec.setMaxThreads(3);
		exec.setDaemon(true);
		exec.setName("JettyHttpClient");
		client.setExecutor(exec);
		try {
			// start() can throw a checked Exception. It is rethrown unchecked, so a failed start
			// propagates out of the provider's get().
			client.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return client;
	}

	/**
	 * Reads App.instance, so that must be set before this is first called.
	 */
	SharedPreferences provideSharedPreferences(Context context) {
		return App.instance.getPreferences();
	}

	OkHttpClient provideOkHttpClient(Application app) {
		return createOkHttpClient(app);
	}

	Gson provideGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
		// The quoted 'Z' is matched as a literal character, not parsed as a time zone field.
		builder.setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'");
		builder.registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter());
		builder.registerTypeAdapter(TranscriptEntry.class, new TranscriptEntryTypeAdapter());
		builder.serializeNulls();
		return builder.create();
	}

	HttpClient provideJettyHttpClient() {
		return createJettyHttpClient();
	}
}
