/*
 * Supplies a ChatService. It fetches a RestAdapter from the injected provider and passes it, with
 * the module, to ApiModule.provideChatService, then checks the result.
 */
package com.drarimex.contact2.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class ApiModule_ProvideChatServiceFactory implements Factory<ChatService> {
  /**
   * Held for the factory's lifetime, so the same module instance serves every get() call.
   */
  private final ApiModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public ApiModule_ProvideChatServiceFactory(ApiModule module, Provider<RestAdapter> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public ChatService get() {
    // The adapter is fetched anew on every call. Neither the adapter nor the service is cached
    // here, so each get() call runs the module again.
    return provideChatService(module, restAdapterProvider.get());
  }

  public static ApiModule_ProvideChatServiceFactory create(ApiModule module, Provider<RestAdapter> restAdapterProvider) {
    return new ApiModule_ProvideChatServiceFactory(module, restAdapterProvider);
  }

  public static ChatService provideChatService(ApiModule module, RestAdapter restAdapter) {
    ChatService service = module.provideChatService(restAdapter);
    // The result is checked through Preconditions.checkNotNull, whose message says a null here is
    // not allowed.
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
