/*
 * Fills the three injected fields of a BaseChat through Dagger's MembersInjector. injectMembers
 * takes one value from each provider, in the order preferences, callback service manager,
 * controller, and stores it through the matching static setter.
 */
package com.drarimex.contact2.activity.baseactivities;

import android.content.SharedPreferences;

import com.drarimex.contact2.client.GenesysChatController;
import com.drarimex.contact2.data.api.CallbackServiceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseChat_MembersInjector implements MembersInjector<BaseChat> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;
  private final Provider<CallbackServiceManager> callbackServiceManagerProvider;
  private final Provider<GenesysChatController> controllerProvider;

  /**
   * Keeps the providers only; no value is requested until injectMembers runs, so each injection
   * asks the providers again.
   */
  public BaseChat_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CallbackServiceManager> callbackServiceManagerProvider,
      Provider<GenesysChatController> controllerProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.callbackServiceManagerProvider = callbackServiceManagerProvider;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public void injectMembers(BaseChat instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectCallbackServiceManager(instance, callbackServiceManagerProvider.get());
    injectController(instance, controllerProvider.get());
  }

  /**
   * The static setters write the protected fields directly and need no MembersInjector instance;
   * they can reach those fields because they share BaseChat's package.
   */
  public static void injectSharedPreferences(BaseChat instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectController(BaseChat instance, GenesysChatController controller) {
    instance.controller = controller;
  }

  public static void injectCallbackServiceManager(BaseChat instance, CallbackServiceManager callbackServiceManager) {
    instance.callbackServiceManager = callbackServiceManager;
  }
}
