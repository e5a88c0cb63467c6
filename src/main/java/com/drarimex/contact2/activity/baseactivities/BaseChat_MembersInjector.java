package com.drarimex.contact2.activity.baseactivities;

import android.content.SharedPreferences;

import com.drarimex.contact2.client.GenesysChatController;
import com.drarimex.contact2.data.api.CallbackServiceManager;

import e.b_2;

/**
 * Static setters that write each injected field directly. The fields are protected, so this class
 * must stay in the same package.
 */
public final class BaseChat_MembersInjector implements b_2<BaseChat> {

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
