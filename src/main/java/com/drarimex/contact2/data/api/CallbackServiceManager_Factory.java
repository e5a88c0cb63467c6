/*
 * Builds CallbackServiceManager instances for Dagger dependency injection by holding one Provider
 * per constructor argument and, on each get(), pulling a value from every provider and passing
 * them to newInstance, which calls the manager's constructor.
 */
package com.drarimex.contact2.data.api;

import android.content.SharedPreferences;

import com.drarimex.contact2.data.retrofit.GmsEndpoint;
import com.squareup.okhttp.OkHttpClient;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallbackServiceManager_Factory implements Factory<CallbackServiceManager> {
  /**
   * The five providers are stored unresolved, and nothing is fetched from them until get() runs.
   */
  private final Provider<CallbackService> callbackServiceProvider;
  private final Provider<GmsEndpoint> gmsEndpointProvider;
  private final Provider<OkHttpClient> httpClientProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public CallbackServiceManager_Factory(Provider<CallbackService> callbackServiceProvider,
      Provider<GmsEndpoint> gmsEndpointProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.callbackServiceProvider = callbackServiceProvider;
    this.gmsEndpointProvider = gmsEndpointProvider;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Static entry point for component code that does the same thing as calling the constructor.
   */
  public static CallbackServiceManager_Factory create(
      Provider<CallbackService> callbackServiceProvider, Provider<GmsEndpoint> gmsEndpointProvider,
      Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new CallbackServiceManager_Factory(callbackServiceProvider, gmsEndpointProvider,
        httpClientProvider, gsonProvider, sharedPreferencesProvider);
  }

  /**
   * Can also be called directly with already-resolved arguments, whose order must match the
   * CallbackServiceManager constructor.
   */
  public static CallbackServiceManager newInstance(CallbackService callbackService,
      GmsEndpoint gmsEndpoint, OkHttpClient httpClient, Gson gson, SharedPreferences sharedPrefs) {
    return new CallbackServiceManager(callbackService, gmsEndpoint, httpClient, gson, sharedPrefs);
  }

  @Override
  public CallbackServiceManager get() {
    // Each call returns a new manager and asks every provider again, so whether dependencies are
    // shared depends on how those providers are scoped.
    return newInstance(callbackServiceProvider.get(), gmsEndpointProvider.get(),
        httpClientProvider.get(), gsonProvider.get(), sharedPreferencesProvider.get());
  }
}
