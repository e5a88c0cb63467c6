/*
 * Turns an OkHttpClient into a retrofit Client by passing it to ApiModule.provideClient, and
 * checks the result for null before returning it.
 */
package com.drarimex.contact2.data.api;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.client.Client;

public final class ApiModule_ProvideClientFactory implements Factory<Client> {
  private final ApiModule module;
  /**
   * Supplies the OkHttpClient, and is asked again on each get() call.
   */
  private final Provider<OkHttpClient> clientProvider;

  public ApiModule_ProvideClientFactory(ApiModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Client get() {
    return provideClient(module, clientProvider.get());
  }

  public static ApiModule_ProvideClientFactory create(ApiModule module, Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideClientFactory(module, clientProvider);
  }

  /**
   * Static, so a caller that already holds an OkHttpClient can get the Client without creating a
   * factory or a provider.
   */
  public static Client provideClient(ApiModule module, OkHttpClient okHttpClient) {
    Client client = module.provideClient(okHttpClient);
    // Preconditions.checkNotNull receives the module's result and a message that rules out null.
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
