package com.drarimex.contact2.data.api;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

import retrofit.RestAdapter;

/**
 * Supplies a ChatService that ApiModule builds from a RestAdapter.
 */
public final class ApiModule_ProvideChatServiceFactory implements b_2<ChatService> {
  private final ApiModule module;
  private final a_2<RestAdapter> restAdapterProvider;

  public ApiModule_ProvideChatServiceFactory(ApiModule module, a_2<RestAdapter> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public ChatService get() {
    // Each get() fetches the RestAdapter again and calls the module again, because this class
    // keeps nothing.
    return provideChatService(module, restAdapterProvider.get());
  }

  public static ApiModule_ProvideChatServiceFactory create(ApiModule module, a_2<RestAdapter> restAdapterProvider) {
    return new ApiModule_ProvideChatServiceFactory(module, restAdapterProvider);
  }

  public static ChatService provideChatService(ApiModule module, RestAdapter restAdapter) {
    ChatService service = module.provideChatService(restAdapter);
    // The result is checked through c_2.a, whose message says a null here is not allowed.
    c_2.a(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
