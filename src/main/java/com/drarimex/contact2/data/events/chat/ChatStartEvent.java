/*
 * Immutable bundle of every value ChatService.startChat takes apart from the gms_user header,
 * notify_by and the callback, kept in that method's order.
 */
package com.drarimex.contact2.data.events.chat;

/**
 * Starts the chat interaction of a service id got from ChatCreateBasicEvent.
 */
public class ChatStartEvent {

	public final String serviceId;
	public final boolean verbose;
	/**
	 * Name, email and subject strings are stored as given; nothing here checks them for null or
	 * empty.
	 */
	public final String firstName;
	public final String lastName;
	public final String email;
	public final String subject;
	public final String subscriptionId;
	public final String userDisplayName;
	/**
	 * The four push values mirror startChat's push_notification_deviceid, _type, _language and
	 * _debug fields.
	 */
	public final String pushNotificationDeviceId;
	public final String pushNotificationType;
	public final String pushNotificationLanguage;
	public final boolean pushNotificationDebug;

	public ChatStartEvent(String serviceId, boolean verbose, String firstName, String lastName, String email,
			String subject, String subscriptionId, String userDisplayName, String pushNotificationDeviceId,
			String pushNotificationType, String pushNotificationLanguage, boolean pushNotificationDebug) {
		this.serviceId = serviceId;
		this.verbose = verbose;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.subject = subject;
		this.subscriptionId = subscriptionId;
		this.userDisplayName = userDisplayName;
		this.pushNotificationDeviceId = pushNotificationDeviceId;
		this.pushNotificationType = pushNotificationType;
		this.pushNotificationLanguage = pushNotificationLanguage;
		this.pushNotificationDebug = pushNotificationDebug;
	}
}
