/*
 * Dagger factory that builds a GenesysChatController from providers of SharedPreferences, the
 * Jetty HttpClient and Gson. The static create method wraps the three providers, and get asks each
 * provider for its current value and hands them to newInstance, which calls the constructor
 * directly. Nothing is cached here, so each get returns a new controller unless the component
 * using this factory adds scoping.
 */
package com.drarimex.contact2.client;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.eclipse.jetty.client.HttpClient;

public final class GenesysChatController_Factory implements Factory<GenesysChatController> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  public GenesysChatController_Factory(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<HttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static GenesysChatController_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<HttpClient> httpClientProvider,
      Provider<Gson> gsonProvider) {
    return new GenesysChatController_Factory(sharedPreferencesProvider, httpClientProvider,
        gsonProvider);
  }

  public static GenesysChatController newInstance(SharedPreferences sharedPreferences,
      HttpClient httpClient, Gson gson) {
    return new GenesysChatController(sharedPreferences, httpClient, gson);
  }

  @Override
  public GenesysChatController get() {
    // Providers are read in constructor argument order on every call.
    return newInstance(sharedPreferencesProvider.get(), httpClientProvider.get(), gsonProvider.get());
  }
}
