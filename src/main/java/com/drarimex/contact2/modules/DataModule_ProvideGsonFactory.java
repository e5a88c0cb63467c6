package com.drarimex.contact2.modules;

import d.a.b.f_2;

import e.c.b_2;
import e.c.c_2;

/**
 * Each get() calls DataModule.provideGson again, which builds a new instance with the date pattern
 * and type adapters set there.
 */
public final class DataModule_ProvideGsonFactory implements b_2<f_2> {
	private final DataModule module;

	public DataModule_ProvideGsonFactory(DataModule module) {
		this.module = module;
	}

	@Override
	public f_2 get() {
		return provideGson(module);
	}

	public static DataModule_ProvideGsonFactory create(DataModule module) {
		return new DataModule_ProvideGsonFactory(module);
	}

	public static f_2 provideGson(DataModule instance) {
		return c_2.a(
				instance.provideGson(),
				"Cannot return null from a non-@Nullable @Provides method");
	}
}
