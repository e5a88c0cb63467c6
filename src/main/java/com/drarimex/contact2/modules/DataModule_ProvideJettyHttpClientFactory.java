/*
 * Exposes DataModule's Jetty client as a Dagger Factory<HttpClient>. Every get() creates and
 * starts another client with its own thread pool; the components wrap this factory in DoubleCheck,
 * which keeps just one. A null result is rejected with a NullPointerException.
 */
package com.drarimex.contact2.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.eclipse.jetty.client.HttpClient;

public final class DataModule_ProvideJettyHttpClientFactory implements Factory<HttpClient> {
	private final DataModule module;

	public DataModule_ProvideJettyHttpClientFactory(DataModule module) {
		this.module = module;
	}

	@Override
	public HttpClient get() {
		return provideJettyHttpClient(module);
	}

	public static DataModule_ProvideJettyHttpClientFactory create(DataModule module) {
		return new DataModule_ProvideJettyHttpClientFactory(module);
	}

	public static HttpClient provideJettyHttpClient(DataModule instance) {
		return Preconditions.checkNotNull(
				instance.provideJettyHttpClient(),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
