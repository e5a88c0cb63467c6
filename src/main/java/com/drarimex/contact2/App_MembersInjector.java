/*
 * Assigns the two managers given to its constructor onto an App's fields. injectMembers applies
 * both static setters in turn, so every App passed in receives the same two objects.
 */
package com.drarimex.contact2;

import com.drarimex.contact2.data.api.CallbackServiceManager;
import com.drarimex.contact2.data.api.ChatServiceManager;

import dagger.MembersInjector;

/**
 * Static setters that write each injected field directly; the fields are package-private.
 */
public final class App_MembersInjector implements MembersInjector<App> {
	private final CallbackServiceManager callbackServiceManager;
	private final ChatServiceManager chatServiceManager;

	public App_MembersInjector(CallbackServiceManager callbackServiceManager, ChatServiceManager chatServiceManager) {
		this.callbackServiceManager = callbackServiceManager;
		this.chatServiceManager = chatServiceManager;
	}

	@Override
	public void injectMembers(App instance) {
		injectCallbackServiceManager(instance, callbackServiceManager);
		injectChatServiceManager(instance, chatServiceManager);
	}

	/**
	 * Static so one field can be assigned without building an injector; it overwrites whatever the
	 * field held.
	 */
	public static void injectCallbackServiceManager(App instance, CallbackServiceManager callbackServiceManager) {
		instance.callbackServiceManager = callbackServiceManager;
	}

	public static void injectChatServiceManager(App instance, ChatServiceManager chatServiceManager) {
		instance.chatServiceManager = chatServiceManager;
	}
}
