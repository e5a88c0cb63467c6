/*
 * Supplies ChatServiceManager instances for Dagger. Each get() call pulls a ChatService from the
 * stored provider and hands it to newInstance, which constructs a new manager.
 */
package com.drarimex.contact2.data.api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatServiceManager_Factory implements Factory<ChatServiceManager> {

	private final Provider<ChatService> chatServiceProvider;

	public ChatServiceManager_Factory(Provider<ChatService> chatServiceProvider) {
		this.chatServiceProvider = chatServiceProvider;
	}

	public static ChatServiceManager_Factory create(Provider<ChatService> chatServiceProvider) {
		return new ChatServiceManager_Factory(chatServiceProvider);
	}

	@Override
	public ChatServiceManager get() {
		return newInstance(chatServiceProvider.get());
	}

	/**
	 * Static so that generated components can build a manager directly from a ChatService without
	 * a provider.
	 */
	public static ChatServiceManager newInstance(ChatService chatService) {
		return new ChatServiceManager(chatService);
	}

}
