package com.drarimex.contact2.data.api;

import com.drarimex.contact2.data.retrofit.GmsEndpoint;
import com.drarimex.contact2.data.retrofit.GmsRequestInterceptor;

import d.a.b.f_2;

import e.c.b_2;
import e.c.c_2;

import h.a.a_2;

import retrofit.RestAdapter;
import retrofit.client.Client;

/**
 * Combines an endpoint, a request interceptor, a Client and an f_2 into a RestAdapter through
 * ApiModule.provideRestAdapter.
 */
public final class ApiModule_ProvideRestAdapterFactory implements b_2<RestAdapter> {
  private final ApiModule module;
  private final a_2<GmsEndpoint> endpointProvider;
  private final a_2<GmsRequestInterceptor> requestInterceptorProvider;
  private final a_2<Client> clientProvider;
  private final a_2<f_2> gsonProvider;

  public ApiModule_ProvideRestAdapterFactory(ApiModule module, a_2<GmsEndpoint> endpointProvider, a_2<GmsRequestInterceptor> requestInterceptorProvider, a_2<Client> clientProvider, a_2<f_2> gsonProvider) {
    this.module = module;
    this.endpointProvider = endpointProvider;
    this.requestInterceptorProvider = requestInterceptorProvider;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RestAdapter get() {
    // Java evaluates the four provider calls left to right: endpoint, interceptor, client, then
    // f_2. All of them run before the module does, and none of their results is kept, so every
    // get() repeats all four.
    return provideRestAdapter(module, endpointProvider.get(), requestInterceptorProvider.get(), clientProvider.get(), gsonProvider.get());
  }

  public static ApiModule_ProvideRestAdapterFactory create(ApiModule module, a_2<GmsEndpoint> endpointProvider, a_2<GmsRequestInterceptor> requestInterceptorProvider, a_2<Client> clientProvider, a_2<f_2> gsonProvider) {
    return new ApiModule_ProvideRestAdapterFactory(module, endpointProvider, requestInterceptorProvider, clientProvider, gsonProvider);
  }

  public static RestAdapter provideRestAdapter(ApiModule module, GmsEndpoint endpoint, GmsRequestInterceptor interceptor, Client client, f_2 gson) {
    RestAdapter adapter = module.provideRestAdapter(endpoint, interceptor, client, gson);
    // The adapter goes to c_2.a with a message that forbids a null result before it is returned.
    c_2.a(adapter, "Cannot return null from a non-@Nullable @Provides method");
    return adapter;
  }
}
