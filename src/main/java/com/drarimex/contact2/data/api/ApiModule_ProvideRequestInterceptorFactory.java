package com.drarimex.contact2.data.api;

import android.content.SharedPreferences;

import com.drarimex.contact2.data.retrofit.GmsRequestInterceptor;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

/**
 * Builds a GmsRequestInterceptor from SharedPreferences through
 * ApiModule.provideRequestInterceptor.
 */
public final class ApiModule_ProvideRequestInterceptorFactory implements b_2<GmsRequestInterceptor> {
  private final ApiModule module;
  private final a_2<SharedPreferences> sharedPreferencesProvider;

  public ApiModule_ProvideRequestInterceptorFactory(ApiModule module, a_2<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public GmsRequestInterceptor get() {
    // Nothing is stored here. Every get() reads the preferences provider again and asks the module
    // for another interceptor.
    return provideRequestInterceptor(module, sharedPreferencesProvider.get());
  }

  public static ApiModule_ProvideRequestInterceptorFactory create(ApiModule module, a_2<SharedPreferences> sharedPreferencesProvider) {
    return new ApiModule_ProvideRequestInterceptorFactory(module, sharedPreferencesProvider);
  }

  public static GmsRequestInterceptor provideRequestInterceptor(ApiModule module, SharedPreferences sharedPreferences) {
    GmsRequestInterceptor interceptor = module.provideRequestInterceptor(sharedPreferences);
    // c_2.a gets the interceptor with a message saying a null return is not allowed.
    c_2.a(interceptor, "Cannot return null from a non-@Nullable @Provides method");
    return interceptor;
  }
}
