package com.drarimex.contact2.modules;

import android.content.Context;

import e.c.b_2;
import e.c.c_2;

/**
 * Each get() asks the module again and returns the App given to AppModule, typed as Context.
 */
public final class AppModule_ProvideApplicationContextFactory implements b_2<Context> {
	private final AppModule module;

	public AppModule_ProvideApplicationContextFactory(AppModule module) {
		this.module = module;
	}

	@Override
	public Context get() {
		return provideApplicationContext(module);
	}

	public static AppModule_ProvideApplicationContextFactory create(AppModule module) {
		return new AppModule_ProvideApplicationContextFactory(module);
	}

	/**
	 * The static form takes the module directly, so callers need no factory instance.
	 */
	public static Context provideApplicationContext(AppModule instance) {
		return c_2.a(
				instance.getContext(),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
