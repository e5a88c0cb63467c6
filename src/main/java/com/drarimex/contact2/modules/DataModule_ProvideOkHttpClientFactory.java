package com.drarimex.contact2.modules;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

/**
 * Holds the Application provider and resolves it only when get() runs, never at construction.
 */
public final class DataModule_ProvideOkHttpClientFactory implements b_2<OkHttpClient> {
	private final DataModule module;
	private final a_2<Application> applicationProvider;

	public DataModule_ProvideOkHttpClientFactory(DataModule module,
																							 a_2<Application> applicationProvider) {
		this.module = module;
		this.applicationProvider = applicationProvider;
	}

	@Override
	public OkHttpClient get() {
		// Each call goes through DataModule.createOkHttpClient, so it yields a new client with its
		// own cache setup.
		return provideOkHttpClient(module, applicationProvider.get());
	}

	public static DataModule_ProvideOkHttpClientFactory create(DataModule module,
																														 a_2<Application> applicationProvider) {
		return new DataModule_ProvideOkHttpClientFactory(module, applicationProvider);
	}

	public static OkHttpClient provideOkHttpClient(DataModule instance, Application app) {
		return c_2.a(
				instance.provideOkHttpClient(app),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
