package com.drarimex.contact2.data.api;

import com.drarimex.contact2.data.retrofit.GmsEndpoint;
import com.drarimex.contact2.data.retrofit.GmsRequestInterceptor;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;
import retrofit.client.Client;

/**
 * Combines an endpoint, a request interceptor, a Client and a Gson into a RestAdapter through
 * ApiModule.provideRestAdapter.
 */
public final class ApiModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final ApiModule module;
  private final Provider<GmsEndpoint> endpointProvider;
  private final Provider<GmsRequestInterceptor> requestInterceptorProvider;
  private final Provider<Client> clientProvider;
  private final Provider<Gson> gsonProvider;

  public ApiModule_ProvideRestAdapterFactory(ApiModule module, Provider<GmsEndpoint> endpointProvider, Provider<GmsRequestInterceptor> requestInterceptorProvider, Provider<Client> clientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.endpointProvider = endpointProvider;
    this.requestInterceptorProvider = requestInterceptorProvider;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RestAdapter get() {
    // Java evaluates the four provider calls left to right: endpoint, interceptor, client, then
    // gson. All of them run before the module does, and none of their results is kept, so every
    // get() repeats all four.
    return provideRestAdapter(module, endpointProvider.get(), requestInterceptorProvider.get(), clientProvider.get(), gsonProvider.get());
  }

  public static ApiModule_ProvideRestAdapterFactory create(ApiModule module, Provider<GmsEndpoint> endpointProvider, Provider<GmsRequestInterceptor> requestInterceptorProvider, Provider<Client> clientProvider, Provider<Gson> gsonProvider) {
    return new ApiModule_ProvideRestAdapterFactory(module, endpointProvider, requestInterceptorProvider, clientProvider, gsonProvider);
  }

  public static RestAdapter provideRestAdapter(ApiModule module, GmsEndpoint endpoint, GmsRequestInterceptor interceptor, Client client, Gson gson) {
    RestAdapter adapter = module.provideRestAdapter(endpoint, interceptor, client, gson);
    // The adapter goes to Preconditions.checkNotNull with a message that forbids a null result
    // before it is returned.
    Preconditions.checkNotNull(adapter, "Cannot return null from a non-@Nullable @Provides method");
    return adapter;
  }
}
