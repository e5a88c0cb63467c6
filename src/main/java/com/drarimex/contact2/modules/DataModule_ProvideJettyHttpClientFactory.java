package com.drarimex.contact2.modules;

import e.c.b_2;
import e.c.c_2;

import j.b.a.a.g_2;

/**
 * Each get() creates and starts a new Jetty client. A start failure reaches the caller here as a
 * RuntimeException.
 */
public final class DataModule_ProvideJettyHttpClientFactory implements b_2<g_2> {
	private final DataModule module;

	public DataModule_ProvideJettyHttpClientFactory(DataModule module) {
		this.module = module;
	}

	@Override
	public g_2 get() {
		return provideJettyHttpClient(module);
	}

	public static DataModule_ProvideJettyHttpClientFactory create(DataModule module) {
		return new DataModule_ProvideJettyHttpClientFactory(module);
	}

	public static g_2 provideJettyHttpClient(DataModule instance) {
		return c_2.a(
				instance.provideJettyHttpClient(),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
