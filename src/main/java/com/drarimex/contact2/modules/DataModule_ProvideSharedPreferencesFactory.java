/*
 * Adapts DataModule's preference method to a Dagger Factory<SharedPreferences>. Each get() first
 * resolves the Context provider and passes the result along. The static method then rejects a null
 * return with a NullPointerException.
 */
package com.drarimex.contact2.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Returns the preferences of App.instance, which must be set before get() is first
 * called.
 */
public final class DataModule_ProvideSharedPreferencesFactory implements
																																							 Factory<SharedPreferences> {
	private final DataModule module;
	private final Provider<Context> contextProvider;

	public DataModule_ProvideSharedPreferencesFactory(DataModule module,
																										Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	@Override
	public SharedPreferences get() {
		// Resolving contextProvider here means that in the components, the first preferences
		// request also builds the cached Context.
		return provideSharedPreferences(module, contextProvider.get());
	}

	public static DataModule_ProvideSharedPreferencesFactory create(DataModule module,
																																	Provider<Context> contextProvider) {
		return new DataModule_ProvideSharedPreferencesFactory(module, contextProvider);
	}

	/**
	 * A null from App.instance.getPreferences() surfaces here as a NullPointerException carrying
	 * the fixed message below.
	 */
	public static SharedPreferences provideSharedPreferences(DataModule instance,
																										Context context) {
		return Preconditions.checkNotNull(
				instance.provideSharedPreferences(context),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
