package com.drarimex.contact2.data.api;

import android.content.SharedPreferences;

import com.drarimex.contact2.data.retrofit.GmsEndpoint;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

/**
 * Builds a GmsEndpoint from SharedPreferences through ApiModule.provideEndpoint.
 */
public final class ApiModule_ProvideEndpointFactory implements b_2<GmsEndpoint> {
  private final ApiModule module;
  private final a_2<SharedPreferences> sharedPreferencesProvider;

  public ApiModule_ProvideEndpointFactory(ApiModule module, a_2<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public GmsEndpoint get() {
    // The preferences come from the provider on each call, so each endpoint is built from whatever
    // the provider hands out at that moment.
    return provideEndpoint(module, sharedPreferencesProvider.get());
  }

  public static ApiModule_ProvideEndpointFactory create(ApiModule module, a_2<SharedPreferences> sharedPreferencesProvider) {
    return new ApiModule_ProvideEndpointFactory(module, sharedPreferencesProvider);
  }

  public static GmsEndpoint provideEndpoint(ApiModule module, SharedPreferences sharedPreferences) {
    GmsEndpoint endpoint = module.provideEndpoint(sharedPreferences);
    // The module's result goes through c_2.a with a message that forbids null.
    c_2.a(endpoint, "Cannot return null from a non-@Nullable @Provides method");
    return endpoint;
  }
}
