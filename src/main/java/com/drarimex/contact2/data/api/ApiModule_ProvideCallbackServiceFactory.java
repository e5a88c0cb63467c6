package com.drarimex.contact2.data.api;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

import retrofit.RestAdapter;

/**
 * Supplies a CallbackService by passing the RestAdapter from its provider to
 * ApiModule.provideCallbackService.
 */
public final class ApiModule_ProvideCallbackServiceFactory implements b_2<CallbackService> {
  private final ApiModule module;
  private final a_2<RestAdapter> restAdapterProvider;

  public ApiModule_ProvideCallbackServiceFactory(ApiModule module, a_2<RestAdapter> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public CallbackService get() {
    // Asks the provider for a RestAdapter on every call, since this class keeps nothing between
    // calls.
    return provideCallbackService(module, restAdapterProvider.get());
  }

  public static ApiModule_ProvideCallbackServiceFactory create(ApiModule module, a_2<RestAdapter> restAdapterProvider) {
    return new ApiModule_ProvideCallbackServiceFactory(module, restAdapterProvider);
  }

  public static CallbackService provideCallbackService(ApiModule module, RestAdapter restAdapter) {
    CallbackService service = module.provideCallbackService(restAdapter);
    // The module's result goes to c_2.a, whose message says null is not allowed here, before it is
    // returned.
    c_2.a(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
