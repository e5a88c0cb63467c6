/*
 * Turns chat request events from the default EventBus into calls on ChatService and posts each
 * outcome back onto the same bus. Every @Subscribe handler takes one request event, passes its
 * fields to the matching service method together with an anonymous Retrofit callback, and returns
 * without waiting. On success the callback posts a response event. Every call except the
 * basic-chat one tags that event with its request kind. On failure the callback posts either a
 * ChatErrorEvent built from the error body or an UnknownErrorEvent. The handlers share only the
 * service and the bus, and EventBus calls them only while an instance is registered on it.
 */
package com.drarimex.contact2.data.api;

import com.drarimex.contact2.App;
import com.drarimex.contact2.data.api.pojo.ChatBasicResponse;
import com.drarimex.contact2.data.api.pojo.ChatException;
import com.drarimex.contact2.data.api.pojo.ChatResponse;
import com.drarimex.contact2.data.events.UnknownErrorEvent;
import com.drarimex.contact2.data.events.chat.ChatBasicResponseEvent;
import com.drarimex.contact2.data.events.chat.ChatCreateBasicEvent;
import com.drarimex.contact2.data.events.chat.ChatDisconnectEvent;
import com.drarimex.contact2.data.events.chat.ChatErrorEvent;
import com.drarimex.contact2.data.events.chat.ChatRefreshEvent;
import com.drarimex.contact2.data.events.chat.ChatResponseEvent;
import com.drarimex.contact2.data.events.chat.ChatSendEvent;
import com.drarimex.contact2.data.events.chat.ChatStartEvent;
import com.drarimex.contact2.data.events.chat.ChatStartTypingEvent;
import com.drarimex.contact2.data.events.chat.ChatStopTypingEvent;
import com.drarimex.contact2.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatServiceManager {

	private final ChatService chatService;
	/**
	 * Always EventBus.getDefault(), so result and error events reach only subscribers registered
	 * on the default bus.
	 */
	private final EventBus bus;

	public ChatServiceManager(ChatService chatService) {
		this.chatService = chatService;
		this.bus = EventBus.getDefault();
	}

	/**
	 * Also receives the UnknownErrorEvents that the failure callbacks below post, so each such
	 * failure is logged here as well.
	 */
	@Subscribe
	public void onEvent(UnknownErrorEvent e) {
		Log.logDebug("Error", e.error.toString());
	}

	@Subscribe
	public void onEvent(ChatCreateBasicEvent e) {
		// The call returns at once; the outcome arrives later in exactly one of the two callback
		// methods, which report through the bus instead of returning a value.
		chatService.basicChat(e.verbose, e.params, new Callback<ChatBasicResponse>() {
			@Override
			public void failure(RetrofitError error) {
				// A non-null response means the server replied, so its body is parsed as a
				// ChatException; with no response, as on a network failure, control skips to the
				// unknown-error path.
				try {
					if (error.getResponse() != null) {
						// If the body cannot be read or cast as a ChatException, the catch below
						// absorbs the exception and the same failure is reported as an
						// UnknownErrorEvent instead.
						ChatException ex = (ChatException) error.getBodyAs(ChatException.class);
						bus.post(new ChatErrorEvent(ex));
						// Returning here keeps the failure from also being posted as an
						// UnknownErrorEvent, so each failure yields one event.
						return;
					}
				} catch (Exception e) {
					// Do nothing!
				}
				// Each handler logs a different suffix, here11 through here17, so the log shows
				// which request fell through to the unknown-error path.
				Log.logDebug("unknownerreor", "here11");
				bus.post(new UnknownErrorEvent(error));
			}

			@Override
			public void success(ChatBasicResponse response, Response rawResponse) {
				// The basic-chat result goes out in its own event class with no request-type tag.
				bus.post(new ChatBasicResponseEvent(response));
			}
		});

	}

	@Subscribe
	public void onEvent(ChatDisconnectEvent e) {
		// Disconnect, start-typing and stop-typing send only the service id and the verbose flag.
		chatService.disconnect(e.serviceId, e.verbose, new Callback<ChatResponse>() {
			@Override
			public void failure(RetrofitError error) {
				try {
					if (error.getResponse() != null) {
						ChatException ex = (ChatException) error.getBodyAs(ChatException.class);
						bus.post(new ChatErrorEvent(ex));
						return;
					}
				} catch (Exception e) {
					// Do nothing!
				}
				Log.logDebug("unknownerreor", "here12");
				bus.post(new UnknownErrorEvent(error));
			}

			@Override
			public void success(ChatResponse response, Response rawResponse) {
				// Six handlers post the same ChatResponseEvent class, so this DISCONNECT tag is
				// how a subscriber tells which request the response answers.
				bus.post(new ChatResponseEvent(response, ChatResponseEvent.ChatRequestType.DISCONNECT));
			}
		});
	}

	@Subscribe
	public void onEvent(ChatRefreshEvent e) {
		// Forwards the event's transcript position and message unchanged along with the service id
		// and verbose flag.
		chatService.refresh(e.serviceId, e.transcriptPosition, e.message, e.verbose, new Callback<ChatResponse>() {
			@Override
			public void failure(RetrofitError error) {
				try {
					if (error.getResponse() != null) {
						ChatException ex = (ChatException) error.getBodyAs(ChatException.class);
						bus.post(new ChatErrorEvent(ex));
						return;
					}
				} catch (Exception e) {
					// Do nothing!
				}
				Log.logDebug("unknownerreor", "here13");
				bus.post(new UnknownErrorEvent(error));
			}

			@Override
			public void success(ChatResponse response, Response rawResponse) {
				bus.post(new ChatResponseEvent(response, ChatResponseEvent.ChatRequestType.REFRESH));
			}
		});
	}

	@Subscribe
	public void onEvent(ChatSendEvent e) {
		chatService.send(e.serviceId, e.message, e.verbose, new Callback<ChatResponse>() {
			@Override
			public void failure(RetrofitError error) {
				try {
					if (error.getResponse() != null) {
						ChatException ex = (ChatException) error.getBodyAs(ChatException.class);
						bus.post(new ChatErrorEvent(ex));
						return;
					}
				} catch (Exception e) {
					// Do nothing!
				}
				Log.logDebug("unknownerreor", "here14");
				bus.post(new UnknownErrorEvent(error));
			}

			@Override
			public void success(ChatResponse response, Response rawResponse) {
				bus.post(new ChatResponseEvent(response, ChatResponseEvent.ChatRequestType.SEND));
			}
		});
	}

	@Subscribe
	public void onEvent(ChatStartEvent e) {
		// The user name is read from the preferences key gms_user on every start, falling back to
		// myuser when unset. App.instance must therefore exist before this runs. The fourth
		// argument is always the fixed string comet; every other value comes from the event.
		chatService.startChat(e.serviceId, App.instance.getPreferences().getString("gms_user", "myuser"), e.verbose, "comet",
				e.firstName, e.lastName, e.email, e.subject, e.subscriptionId, e.userDisplayName,
				e.pushNotificationDeviceId, e.pushNotificationType, e.pushNotificationLanguage,
				e.pushNotificationDebug, new Callback<ChatResponse>() {
					@Override
					public void failure(RetrofitError error) {
						try {
							if (error.getResponse() != null) {
								ChatException ex = (ChatException) error.getBodyAs(ChatException.class);
								bus.post(new ChatErrorEvent(ex));
								return;
							}
						} catch (Exception e) {
							// Do nothing!
						}
						// Only this failure path adds the request URL to its debug line.
						Log.logDebug("unknownerreor", "here15 " + error.getUrl());
						bus.post(new UnknownErrorEvent(error));
					}

					@Override
					public void success(ChatResponse response, Response rawResponse) {
						bus.post(new ChatResponseEvent(response, ChatResponseEvent.ChatRequestType.START));
					}
				});
	}

	@Subscribe
	public void onEvent(ChatStartTypingEvent e) {
		// Failure handling matches the other handlers; only the service method and the
		// START_TYPING tag differ.
		chatService.startTyping(e.serviceId, e.verbose, new Callback<ChatResponse>() {
			@Override
			public void failure(RetrofitError error) {
				try {
					if (error.getResponse() != null) {
						ChatException ex = (ChatException) error.getBodyAs(ChatException.class);
						bus.post(new ChatErrorEvent(ex));
						return;
					}
				} catch (Exception e) {
					// Do nothing!
				}
				Log.logDebug("unknownerreor", "here16");
				bus.post(new UnknownErrorEvent(error));
			}

			@Override
			public void success(ChatResponse response, Response rawResponse) {
				bus.post(new ChatResponseEvent(response, ChatResponseEvent.ChatRequestType.START_TYPING));
			}
		});
	}

	@Subscribe
	public void onEvent(ChatStopTypingEvent e) {
		// Mirrors the start-typing handler except for the service method and the STOP_TYPING tag.
		chatService.stopTyping(e.serviceId, e.verbose, new Callback<ChatResponse>() {
			@Override
			public void failure(RetrofitError error) {
				try {
					if (error.getResponse() != null) {
						ChatException ex = (ChatException) error.getBodyAs(ChatException.class);
						bus.post(new ChatErrorEvent(ex));
						return;
					}
				} catch (Exception e) {
					// Do nothing!
				}
				Log.logDebug("unknownerreor", "here17");
				bus.post(new UnknownErrorEvent(error));
			}

			@Override
			public void success(ChatResponse response, Response rawResponse) {
				bus.post(new ChatResponseEvent(response, ChatResponseEvent.ChatRequestType.STOP_TYPING));
			}
		});
	}

}
