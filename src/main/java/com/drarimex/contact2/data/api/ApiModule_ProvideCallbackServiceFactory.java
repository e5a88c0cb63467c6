/*
 * Supplies a CallbackService on demand. It takes a RestAdapter from its provider and passes it,
 * with the module, to ApiModule.provideCallbackService. The real work sits in the static method,
 * so it can also be called without a factory instance.
 */
package com.drarimex.contact2.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class ApiModule_ProvideCallbackServiceFactory implements Factory<CallbackService> {
  private final ApiModule module;
  /**
   * This provider is asked again on each get() call and its result is never stored, so every call
   * can build a service from a different adapter.
   */
  private final Provider<RestAdapter> restAdapterProvider;

  public ApiModule_ProvideCallbackServiceFactory(ApiModule module, Provider<RestAdapter> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public CallbackService get() {
    return provideCallbackService(module, restAdapterProvider.get());
  }

  /**
   * Does the same as the constructor and checks neither argument.
   */
  public static ApiModule_ProvideCallbackServiceFactory create(ApiModule module, Provider<RestAdapter> restAdapterProvider) {
    return new ApiModule_ProvideCallbackServiceFactory(module, restAdapterProvider);
  }

  public static CallbackService provideCallbackService(ApiModule module, RestAdapter restAdapter) {
    CallbackService service = module.provideCallbackService(restAdapter);
    // The module's result goes to Preconditions.checkNotNull, whose message says null is not
    // allowed here, before it is returned.
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
