package com.drarimex.contact2.modules;

import android.content.Context;
import android.content.SharedPreferences;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

/**
 * Returns the preferences held by App.appPreferences, which must be set before get() is first
 * called.
 */
public final class DataModule_ProvideSharedPreferencesFactory implements
																																							 b_2<SharedPreferences> {
	private final DataModule module;
	private final a_2<Context> contextProvider;

	/**
	 * Stores the provider rather than a context, so nothing is resolved until get().
	 */
	public DataModule_ProvideSharedPreferencesFactory(DataModule module,
																										a_2<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	@Override
	public SharedPreferences get() {
		// The context provider is resolved on every call, before the module is asked for the
		// preferences.
		return provideSharedPreferences(module, contextProvider.get());
	}

	public static DataModule_ProvideSharedPreferencesFactory create(DataModule module,
																																	a_2<Context> contextProvider) {
		return new DataModule_ProvideSharedPreferencesFactory(module, contextProvider);
	}

	/**
	 * The static form takes the context directly, so callers need no factory or provider.
	 */
	public static SharedPreferences provideSharedPreferences(DataModule instance,
																										Context context) {
		return c_2.a(
				instance.provideSharedPreferences(context),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
