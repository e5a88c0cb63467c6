/*
 * Produces a GmsEndpoint from SharedPreferences. get() reads the preferences from its provider and
 * passes them to ApiModule.provideEndpoint. The static step then runs the result through the null
 * check.
 */
package com.drarimex.contact2.data.api;

import android.content.SharedPreferences;

import com.drarimex.contact2.data.retrofit.GmsEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvideEndpointFactory implements Factory<GmsEndpoint> {
  private final ApiModule module;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ApiModule_ProvideEndpointFactory(ApiModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public GmsEndpoint get() {
    // The preferences are fetched at call time, so each get() passes whatever instance the
    // provider returns at that moment. Nothing is cached, so the module is called again each time.
    return provideEndpoint(module, sharedPreferencesProvider.get());
  }

  /**
   * Does the same as the constructor and stores both arguments without checking them.
   */
  public static ApiModule_ProvideEndpointFactory create(ApiModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ApiModule_ProvideEndpointFactory(module, sharedPreferencesProvider);
  }

  public static GmsEndpoint provideEndpoint(ApiModule module, SharedPreferences sharedPreferences) {
    GmsEndpoint endpoint = module.provideEndpoint(sharedPreferences);
    // The module's result goes through Preconditions.checkNotNull with a message that forbids null.
    Preconditions.checkNotNull(endpoint, "Cannot return null from a non-@Nullable @Provides method");
    return endpoint;
  }
}
