package com.drarimex.contact2.data.api;

import com.squareup.okhttp.OkHttpClient;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

import retrofit.client.Client;

/**
 * Turns an OkHttpClient from its provider into a retrofit Client through ApiModule.provideClient.
 */
public final class ApiModule_ProvideClientFactory implements b_2<Client> {
  private final ApiModule module;
  private final a_2<OkHttpClient> clientProvider;

  public ApiModule_ProvideClientFactory(ApiModule module, a_2<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Client get() {
    // Each call reaches both the OkHttpClient provider and the module again.
    return provideClient(module, clientProvider.get());
  }

  public static ApiModule_ProvideClientFactory create(ApiModule module, a_2<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideClientFactory(module, clientProvider);
  }

  public static Client provideClient(ApiModule module, OkHttpClient okHttpClient) {
    Client client = module.provideClient(okHttpClient);
    // c_2.a receives the module's result and a message that rules out null.
    c_2.a(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
