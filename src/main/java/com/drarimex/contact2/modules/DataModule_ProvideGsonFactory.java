/*
 * Exposes DataModule's Gson setup as a Dagger Factory<Gson>. Each get() builds a new Gson through
 * the module and rejects null with a NullPointerException, so sharing a single instance depends on
 * the DoubleCheck wrapper the components add.
 */
package com.drarimex.contact2.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideGsonFactory implements Factory<Gson> {
	private final DataModule module;

	public DataModule_ProvideGsonFactory(DataModule module) {
		this.module = module;
	}

	@Override
	public Gson get() {
		return provideGson(module);
	}

	public static DataModule_ProvideGsonFactory create(DataModule module) {
		return new DataModule_ProvideGsonFactory(module);
	}

	public static Gson provideGson(DataModule instance) {
		return Preconditions.checkNotNull(
				instance.provideGson(),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
