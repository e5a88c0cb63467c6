/*
 * Declares the chat calls that Retrofit 1 turns into form-encoded POST requests against the
 * adapter's endpoint. Every method is asynchronous: it returns at once, and the result or failure
 * arrives through the Callback argument. basicChat comes first and yields the service id, which
 * each later call places in its path, and all the later calls answer with the same ChatResponse
 * shape.
 */
package com.drarimex.contact2.data.api;

import com.drarimex.contact2.data.api.pojo.ChatBasicResponse;
import com.drarimex.contact2.data.api.pojo.ChatResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * GMS Chat API version 1: the basic request-chat service gives a service id, and the chat
 * interaction of that service is then driven through /ixn/chat.
 */
public interface ChatService {

	@FormUrlEncoded
	@POST("/genesys/1/service/request-chat")
	void basicChat(@Field("_verbose") boolean verbose, @FieldMap Map<String, String> params,
			Callback<ChatBasicResponse> callback);

	/**
	 * Besides the form fields, gms_user is passed as a header of this call; booleans are sent as
	 * the text true or false.
	 */
	@FormUrlEncoded
	@POST("/genesys/1/service/{serviceId}/ixn/chat")
	void startChat(@Path("serviceId") String serviceId, @Header("gms_user") String user,
			@Field("_verbose") boolean verbose, @Field("notify_by") String notifyBy,
			@Field("firstName") String firstName, @Field("lastName") String lastName, @Field("email") String email,
			@Field("subject") String subject, @Field("subscriptionID") String subscriptionId,
			@Field("userDisplayName") String userDisplayName,
			@Field("push_notification_deviceid") String pushNotificationDeviceId,
			@Field("push_notification_type") String pushNotificationType,
			@Field("push_notification_language") String pushNotificationLanguage,
			@Field("push_notification_debug") boolean pushNotificationDebug, Callback<ChatResponse> callback);

	/**
	 * transcriptPosition tells the server where the caller's transcript ends; Retrofit 1 leaves a
	 * null message out of the form rather than sending it empty.
	 */
	@FormUrlEncoded
	@POST("/genesys/1/service/{serviceId}/ixn/chat/refresh")
	void refresh(@Path("serviceId") String serviceId, @Field("transcriptPosition") int transcriptPosition,
			@Field("message") String message, @Field("_verbose") boolean verbose, Callback<ChatResponse> callback);

	@FormUrlEncoded
	@POST("/genesys/1/service/{serviceId}/ixn/chat/send")
	void send(@Path("serviceId") String serviceId, @Field("message") String message,
			@Field("_verbose") boolean verbose, Callback<ChatResponse> callback);

	@FormUrlEncoded
	@POST("/genesys/1/service/{serviceId}/ixn/chat/startTyping")
	void startTyping(@Path("serviceId") String serviceId, @Field("_verbose") boolean verbose,
			Callback<ChatResponse> callback);

	@FormUrlEncoded
	@POST("/genesys/1/service/{serviceId}/ixn/chat/stopTyping")
	void stopTyping(@Path("serviceId") String serviceId, @Field("_verbose") boolean verbose,
			Callback<ChatResponse> callback);

	@FormUrlEncoded
	@POST("/genesys/1/service/{serviceId}/ixn/chat/disconnect")
	void disconnect(@Path("serviceId") String serviceId, @Field("_verbose") boolean verbose,
			Callback<ChatResponse> callback);
}
