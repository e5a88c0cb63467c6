/*
 * Produces the GmsRequestInterceptor from SharedPreferences through
 * ApiModule.provideRequestInterceptor, in the same way as the endpoint factory. get() fetches the
 * preferences, and the static method calls the module and checks the result.
 */
package com.drarimex.contact2.data.api;

import android.content.SharedPreferences;

import com.drarimex.contact2.data.retrofit.GmsRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvideRequestInterceptorFactory implements Factory<GmsRequestInterceptor> {
  private final ApiModule module;
  /**
   * The constructor does not read this provider. The preferences are fetched only when get() runs,
   * so building the factory does not touch them.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ApiModule_ProvideRequestInterceptorFactory(ApiModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public GmsRequestInterceptor get() {
    return provideRequestInterceptor(module, sharedPreferencesProvider.get());
  }

  public static ApiModule_ProvideRequestInterceptorFactory create(ApiModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ApiModule_ProvideRequestInterceptorFactory(module, sharedPreferencesProvider);
  }

  /**
   * Can be called directly with an existing SharedPreferences. It keeps no state, so direct
   * callers and get() go through the same module call and null check.
   */
  public static GmsRequestInterceptor provideRequestInterceptor(ApiModule module, SharedPreferences sharedPreferences) {
    GmsRequestInterceptor interceptor = module.provideRequestInterceptor(sharedPreferences);
    // Preconditions.checkNotNull gets the interceptor with a message saying a null return is not
    // allowed.
    Preconditions.checkNotNull(interceptor, "Cannot return null from a non-@Nullable @Provides method");
    return interceptor;
  }
}
