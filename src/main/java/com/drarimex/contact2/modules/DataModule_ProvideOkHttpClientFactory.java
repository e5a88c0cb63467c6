/*
 * Exposes DataModule's OkHttpClient as a Dagger Factory<OkHttpClient>. On each get() it resolves
 * the Application from its provider and passes it to the module, whose client uses the app's cache
 * directory. Null results are rejected with a NullPointerException.
 */
package com.drarimex.contact2.modules;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
	private final DataModule module;
	private final Provider<Application> applicationProvider;

	public DataModule_ProvideOkHttpClientFactory(DataModule module,
																							 Provider<Application> applicationProvider) {
		this.module = module;
		this.applicationProvider = applicationProvider;
	}

	@Override
	public OkHttpClient get() {
		// The Application is fetched at this point, not in the constructor, so nothing is resolved
		// until a client is actually requested.
		return provideOkHttpClient(module, applicationProvider.get());
	}

	public static DataModule_ProvideOkHttpClientFactory create(DataModule module,
																														 Provider<Application> applicationProvider) {
		return new DataModule_ProvideOkHttpClientFactory(module, applicationProvider);
	}

	public static OkHttpClient provideOkHttpClient(DataModule instance, Application app) {
		return Preconditions.checkNotNull(
				instance.provideOkHttpClient(app),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
