/*
 * Declares the Retrofit endpoints the app calls. The RestAdapter turns each method into an
 * asynchronous HTTP request, and the reply arrives through the trailing Callback, which is why
 * every method returns void. Most methods post a form-encoded body to the endpoint root '/'. One
 * group tells operations apart with a command field and numbered param slots, while the Nice and
 * R_ groups use plain named fields and no command. A few methods use multipart, PUT, DELETE or a
 * GET with query parameters instead. The converter parses each reply into the type named in the
 * Callback; when that type is Response, the raw HTTP response is passed through unparsed.
 */
package com.drarimex.contact2.rest;

import com.drarimex.contact2.data.api.pojo.CallbackDialog;
import com.drarimex.contact2.models.CallbackCancelNice;
import com.drarimex.contact2.models.CallbackHistoryTable;
import com.drarimex.contact2.models.CallbackLanguages;
import com.drarimex.contact2.models.CallbackRequestCallNice;
import com.drarimex.contact2.models.CallbackServiceTimes;
import com.drarimex.contact2.models.CallbackSlotsNice;
import com.drarimex.contact2.models.CallbackTalkAgentNice;
import com.drarimex.contact2.models.CallbackTranslations;
import com.drarimex.contact2.models.CheckUrlBack;
import com.drarimex.contact2.models.CompanyConfigTable;
import com.drarimex.contact2.models.FeedTable;
import com.drarimex.contact2.models.ImmediateCallback;
import com.drarimex.contact2.models.LoginTable;
import com.drarimex.contact2.models.MenuTable;
import com.drarimex.contact2.models.RequestCallback;
import com.drarimex.contact2.models.SSOTable;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.models.SliderTable;
import com.drarimex.contact2.models.ValidatePhoneEmail;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface ApiService {

	/**
	 * The command field selects the server operation, and the paramN slots mean different things
	 * for each command, so slot positions cannot be carried over between methods. Here param2
	 * carries the password as typed, not an MD5 hash.
	 */
	@FormUrlEncoded
	@POST("/")
	void checkLogin(@Field("command") String command, @Field("param1") String email, @Field("param2") String password,
					@Field("param3") String phone, @Field("param7") String appVersion, @Field("param8") String platform,
					@Field("param9") String osVersion, @Field("company") String company, Callback<LoginTable> callback
	);

	/**
	 * The four param slots are sent as given; their meaning depends on the command value, and the
	 * reply is parsed as CheckUrlBack.
	 */
	@FormUrlEncoded
	@POST("/")
	void checkUrlBack(@Field("command") String command, @Field("param1") String param1, @Field("param2") String param2,
					  @Field("param3") String param3, @Field("param4") String param4, Callback<CheckUrlBack> callback
	);

	/**
	 * Here param1 is the email and param2 the phone, whereas checkLogin puts the phone in param3.
	 * Slots param4 to param6 are skipped, and the device details reuse param7 to param9.
	 */
	@FormUrlEncoded
	@POST("/")
	void validatePhoneEmail(@Field("command") String command, @Field("param1") String email, @Field("param2") String phone,
							@Field("param7") String appVersion, @Field("param8") String platform,
							@Field("param9") String osVersion, Callback<ValidatePhoneEmail> callback
	);

	/**
	 * Uses the same slots as checkLogin, except that a token field takes the place of param3, so
	 * no phone is sent.
	 */
	@FormUrlEncoded
	@POST("/")
	void checkLoginWithToken(@Field("command") String command, @Field("param1") String email, @Field("param2") String password,
							 @Field("token") String token, @Field("param7") String appVersion, @Field("param8") String platform,
							 @Field("param9") String osVersion, @Field("company") String company, Callback<LoginTable> callback
	);

	/**
	 * Sends named version and deviceType fields instead of param slots. The body is converted
	 * straight into a Boolean, so the reply has to be a bare JSON true or false for the callback
	 * to get a value.
	 */
	@FormUrlEncoded
	@POST("/")
	void checkForUpdate(@Field("command") String command, @Field("version") String versionCode, @Field("deviceType") String deviceType,
						Callback<Boolean> callback
	);

	/**
	 * Slot meanings match checkLogin for param1, param2 and param7 to param9, but no param3 or
	 * company field is sent, and the SSO token goes in the token field.
	 */
	@FormUrlEncoded
	@POST("/")
	void checkLoginSSO(@Field("command") String command, @Field("param1") String email, @Field("param2") String password,
					   @Field("token") String ssoToken, @Field("param7") String appVersion, @Field("param8") String platform,
					   @Field("param9") String osVersion, Callback<LoginTable> callback
	);

	/**
	 * The argument order is misleading: the company argument goes to param1, while the customer
	 * argument goes to the field named company.
	 */
	@FormUrlEncoded
	@POST("/")
	void getSlider(@Field("command") String command, @Field("param1") String company, @Field("company") String customer,
				   @Field("lang") String lang, @Field("token") String token,
				   Callback<SliderTable> callback
	);

	/**
	 * param1 is passed through as given, next to the named company, lang, location and token
	 * fields.
	 */
	@FormUrlEncoded
	@POST("/")
	void getFeeds(@Field("command") String command, @Field("param1") String param1, @Field("company") String company,
				  @Field("lang") String lang, @Field("location") String location, @Field("token") String token, Callback<FeedTable> callback
	);

	/**
	 * Reuses FeedTable as the reply type; the feed id in param1 is the only selector.
	 */
	@FormUrlEncoded
	@POST("/")
	void getFeedsDetails(@Field("command") String command, @Field("param1") String feedId,
						 @Field("token") String token, Callback<FeedTable> callback
	);

	/**
	 * organization goes in param1 and location in param2, beside the named token field.
	 */
	@FormUrlEncoded
	@POST("/")
	void getServiceDefinitionFallback(@Field("command") String command, @Field("param1") String organization, @Field("param2") String location,
									  @Field("token") String token,
									  Callback<ServicesTable> callback
	);

	/**
	 * The argument order differs from the slot numbering. selectMenu is param1 and token is a
	 * named field, then organization, location and language fill param2 to param4.
	 */
	@FormUrlEncoded
	@POST("/")
	void getDynaMenuDefinition(@Field("command") String command, @Field("param1") String selectMenu, @Field("token") String token,
							   @Field("param2") String organization, @Field("param3") String location, @Field("param4") String lang,
							   Callback<MenuTable> callback
	);

	/**
	 * Apart from the token, only the organization is sent, in param1.
	 */
	@FormUrlEncoded
	@POST("/")
	void getCompanyConfiguration(@Field("command") String command, @Field("param1") String organization,
								 @Field("token") String token, Callback<CompanyConfigTable> callback
	);

	/**
	 * With Callback<Response> nothing is parsed, so the caller gets the raw HTTP response and must
	 * read the body itself.
	 */
	@FormUrlEncoded
	@POST("/")
	void savePhone(@Field("command") String command, @Field("phone") String phone,
				   @Field("token") String token, Callback<Response> callback
	);

	/**
	 * Every slot from param1 to param10 is used. The token travels in param5 instead of a token
	 * field, and the device details shift to param8 to param10, unlike the login calls, which use
	 * param7 to param9.
	 */
	@FormUrlEncoded
	@POST("/")
	void addLogActions(@Field("command") String command, @Field("param1") String action, @Field("param2") String email,
					   @Field("param3") String organization, @Field("param4") String location, @Field("param5") String token,
					   @Field("param6") String phone, @Field("param7") String label, @Field("param8") String appVersion,
					   @Field("param9") String platform, @Field("param10") String osVersion, Callback<Response> callback
	);

	/**
	 * requestDateTime and deviceDatetime are plain strings, so the caller decides their format;
	 * the Gson date pattern set on the adapter only affects parsing of replies.
	 */
	@FormUrlEncoded
	@POST("/")
	void addHistoryOneContact(@Field("command") String command, @Field("token") String token,
							  @Field("genesysRequestID") String genesysRequestID, @Field("status") String status, @Field("customer") String customer,
							  @Field("R_Language") String languageCode, @Field("phone") String phone,
							  @Field("email") String email, @Field("actionType") String actionType, @Field("subject") String subject,
							  @Field("target") String target, @Field("msgContent") String msgContent, @Field("requestDateTime") String requestDateTime,
							  @Field("location") String location, @Field("deviceDatetime") String deviceDatetime, Callback<Response> callback
	);

	/**
	 * Multipart counterpart of addHistoryOneContact that also uploads files: each map entry
	 * becomes its own part, named by its key. Unlike the form version, it sends no location field.
	 */
	@Multipart
	@POST("/")
	void sendEmailAddHistory(@Part("command") String command, @Part("token") String token,
							 @Part("customer") String customer, @Part("genesysRequestID") String genesysRequestID,
							 @Part("status") String status, @Part("R_Language") String languageCode,
							 @Part("phone") String phone, @Part("email") String email,
							 @Part("actionType") String actionType, @Part("subject") String subject,
							 @Part("target") String target, @Part("msgContent") String msgContent,
							 @Part("requestDateTime") String requestDateTime, @PartMap Map<String, TypedFile> file,
							 @Part("deviceDatetime") String deviceDatetime, Callback<Response> callback
	);

	/**
	 * Sends historyID and status together with the contact and time fields; it omits the
	 * genesysRequestID, subject and message fields of the add calls.
	 */
	@FormUrlEncoded
	@POST("/")
	void updateHistoryOneContact(@Field("command") String command, @Field("token") String token,
								 @Field("customer") String customer, @Field("phone") String phone,
								 @Field("email") String email, @Field("historyID") String historyID, @Field("status") String status,
								 @Field("requestDateTime") String requestDateTime,
								 @Field("location") String location, @Field("deviceDatetime") String deviceDatetime, Callback<Response> callback
	);

	/**
	 * Identifies the history to fetch by customer, phone and email, with the token alongside.
	 */
	@FormUrlEncoded
	@POST("/")
	void getHistoryOneContact(@Field("command") String command, @Field("token") String token, @Field("customer") String customer,
							  @Field("phone") String phone, @Field("email") String email, Callback<CallbackHistoryTable> callback
	);

	/**
	 * Starts the Nice group of calls, which send no command field and use named fields such as os,
	 * osversion and appversion instead of numbered slots.
	 */
	@FormUrlEncoded
	@POST("/")
	void sendMailNice(@Field("email") String email, @Field("token") String token, @Field("company") String company,
					  @Field("phone") String phone, @Field("lang") String lang, @Field("location") String location,
					  @Field("os") String os, @Field("osversion") String osversion,
					  @Field("appversion") String appversion, @Field("deviceDatetime") String deviceDatetime,
					  @Field("code") String code,
					  @Field("topic") String topic, @Field("message") String message, @Field("family") String family,
					  @Field("routing") String routing, Callback<Response> callback
	);

	/**
	 * Shares the device fields with sendMailNice, but sends skill instead of family and routing,
	 * has no message, and parses the reply as CallbackTalkAgentNice.
	 */
	@FormUrlEncoded
	@POST("/")
	void talkAgentNice(@Field("email") String email,
					   @Field("token") String token,
					   @Field("company") String company,
					   @Field("phone") String phone,
					   @Field("lang") String lang,
					   @Field("location") String location,
					   @Field("os") String os,
					   @Field("osversion") String osversion,
					   @Field("appversion") String appversion,
					   @Field("skill") String skill,
					   @Field("topic") String topic,
					   @Field("code") String code,
					   @Field("deviceDatetime") String deviceDatetime,
					   Callback<CallbackTalkAgentNice> callback);

	/**
	 * Only the language and token select the translations; the reply is parsed as one
	 * CallbackTranslations object.
	 */
	@FormUrlEncoded
	@POST("/")
	void getTranslations(@Field("command") String command, @Field("token") String token,
						 @Field("lang") String lang, Callback<CallbackTranslations> callback);

	/**
	 * The reply must be a JSON array, which is parsed into one CallbackSlotsNice per element. date
	 * and endDate are sent exactly as the caller formatted them.
	 */
	@FormUrlEncoded
	@POST("/")
	void getSlotsNice(@Field("command") String command, @Field("token") String token,
					  @Field("email") String email,
					  @Field("date") String date, @Field("endDate") String endDate, Callback<List<CallbackSlotsNice>> callback
	);

	/**
	 * The phone argument goes out as phoneNumber, not as phone like in sendMailNice and
	 * talkAgentNice.
	 */
	@FormUrlEncoded
	@POST("/")
	void requestACallNice(@Field("email") String email,
						  @Field("token") String token,
						  @Field("phoneNumber") String phone,
						  @Field("company") String company,
						  @Field("dateTime") String dateTime,
						  @Field("notes") String notes,
						  @Field("os") String os,
						  @Field("osversion") String osversion,
						  @Field("appversion") String appversion,
						  @Field("skill") String skill,
						  @Field("lang") String lang,
						  @Field("location") String location,
						  @Field("deviceDatetime") String deviceDatetime,
						  @Field("code") String code,
						  @Field("slot") String slot,
						  Callback<CallbackRequestCallNice> callback);

	/**
	 * Sends exactly the same fields as requestACallNice, but the reply stays a raw Response and is
	 * never parsed into CallbackRequestCallNice.
	 */
	@FormUrlEncoded
	@POST("/")
	void requestACallNiceTest(@Field("email") String email,
							  @Field("token") String token,
							  @Field("phoneNumber") String phone,
							  @Field("company") String company,
							  @Field("dateTime") String dateTime,
							  @Field("notes") String notes,
							  @Field("os") String os,
							  @Field("osversion") String osversion,
							  @Field("appversion") String appversion,
							  @Field("skill") String skill,
							  @Field("lang") String lang,
							  @Field("location") String location,
							  @Field("deviceDatetime") String deviceDatetime,
							  @Field("code") String code,
							  @Field("slot") String slot,
							  Callback<Response> callback);

	/**
	 * Sends the fields of requestACallNice plus callbackId and historyId to point at the existing
	 * request.
	 */
	@FormUrlEncoded
	@POST("/")
	void rescheduleCallbackNice(@Field("email") String email,
								@Field("token") String token,
								@Field("phoneNumber") String phone,
								@Field("company") String company,
								@Field("dateTime") String dateTime,
								@Field("notes") String notes,
								@Field("os") String os,
								@Field("osversion") String osversion,
								@Field("appversion") String appversion,
								@Field("skill") String skill,
								@Field("lang") String lang,
								@Field("location") String location,
								@Field("deviceDatetime") String deviceDatetime,
								@Field("code") String code,
								@Field("slot") String slot,
								@Field("callbackId") String callbackId,
								@Field("historyId") String historyId,
								Callback<CallbackRequestCallNice> callback);

	/**
	 * The id field is spelled callbackID here but callbackId in rescheduleCallbackNice; form field
	 * names are compared as exact strings, so these are two different fields. This call also sends
	 * no notes.
	 */
	@FormUrlEncoded
	@POST("/")
	void cancelCallbackNice(@Field("email") String email,
							@Field("token") String token,
							@Field("phoneNumber") String phone,
							@Field("company") String company,
							@Field("os") String os,
							@Field("osversion") String osversion,
							@Field("appversion") String appversion,
							@Field("skill") String skill,
							@Field("lang") String lang,
							@Field("location") String location,
							@Field("deviceDatetime") String deviceDatetime,
							@Field("code") String code,
							@Field("callbackID") String callbackId,
							@Field("dateTime") String dateTime,
							@Field("slot") String slot,
							@Field("historyId") String historyId,
							Callback<CallbackCancelNice> callback);

	/**
	 * The company argument is sent in param1, not in a company field.
	 */
	@FormUrlEncoded
	@POST("/")
	void getServiceTimesEncoded(@Field("command") String command, @Field("token") String token,
								@Field("param1") String company, Callback<CallbackServiceTimes> callback
	);

	/**
	 * Unlike most command calls, company and location go in named fields here instead of param
	 * slots.
	 */
	@FormUrlEncoded
	@POST("/")
	void getLanguages(@Field("command") String command, @Field("token") String token,
					  @Field("company") String company,
					  @Field("location") String location, Callback<CallbackLanguages> callback
	);

	/**
	 * Sends the push preference as a string under subscribedToPushNotifications, the same field
	 * name that updateSubscribeNotifications sends on its own.
	 */
	@FormUrlEncoded
	@POST("/")
	void updateUserSettings(@Field("command") String command, @Field("token") String token,
							@Field("lang") String lang,
							@Field("location") String location,
							@Field("subscribedToPushNotifications") String notificationState,
							@Field("organization") String organization,
							Callback<Response> callback);

	/**
	 * rate is the only int field in the interface; it is written into the form body as its decimal
	 * text, for example 4 becomes "4".
	 */
	@FormUrlEncoded
	@POST("/")
	void addSurvey(@Field("command") String command,
				   @Field("rate") int rate,
				   @Field("comments") String comments,
				   @Field("versionMobile") String versionMobile,
				   @Field("platform") String platform,
				   @Field("appVersion") String appVersion,
				   @Field("company") String company,
				   @Field("language") String language,
				   @Field("location") String location,
				   @Field("actionType") String actionType,
				   @Field("subject") String subject,
				   @Field("token") String token,
				   Callback<Response> callback);

	/**
	 * Only the command and the SSO code are sent; there is no token field.
	 */
	@FormUrlEncoded
	@POST("/")
	void checkSSO(@Field("command") String command, @Field("param1") String ssoCode,
				  Callback<SSOTable> callback);

	/**
	 * The push token and platform are sent next to the email and session token, each in its own
	 * named field.
	 */
	@FormUrlEncoded
	@POST("/")
	void updatePushToken(@Field("command") String command, @Field("email") String email,
						 @Field("token") String token, @Field("pushToken") String pushToken, @Field("platform") String platform, Callback<Response> callback);

	/**
	 * Changes only the push preference, sending the same field name as updateUserSettings but
	 * without the language, location and organization fields.
	 */
	@FormUrlEncoded
	@POST("/")
	void updateSubscribeNotifications(@Field("command") String command, @Field("token") String token,
									  @Field("subscribedToPushNotifications") String pushPrefMode, Callback<Response> callback);

	/**
	 * Uses upper-case R_ fields and underscore-prefixed fields instead of a command. Three
	 * separate fields hold phone numbers: phone goes to R_MOBILE, phoneContact to PhoneNumber and
	 * number to _customer_number.
	 */
	@FormUrlEncoded
	@POST("/")
	void scheduleCallback(@Field("R_CUSTOMER") String company, @Field("R_SERVICE_FAMILY") String family,
						  @Field("R_SERVICE") String service, @Field("R_LANGUAGE") String language,
						  @Field("R_MOBILE") String phone, @Field("R_MOBILE_OS") String os,
						  @Field("R_MOBILE_OS_V") String osV, @Field("R_MOBILE_APP_V") String appVersion,
						  @Field("PhoneNumber") String phoneContact, @Field("EmailAddress") String mailContact,
						  @Field("GVP_ROUTINGPREFIX") String prefix, @Field("_customer_number") String number,
						  @Field("_desired_time") String time, @Field("_agent_preview_data") String name,
						  @Field("subject") String subject, @Field("_resource_group") String resource, Callback<RequestCallback> callback
	);

	/**
	 * A PUT to the endpoint root that carries only the new desired time; no argument says which
	 * request it applies to.
	 */
	@FormUrlEncoded
	@PUT("/")
	void rescheduleCallbackRequest(@Field("_new_desired_time") String rescheduleTime, Callback<Response> callback
	);

	/**
	 * _phone_number carries phoneImmediate, which is separate from the PhoneNumber contact field,
	 * and the country argument is sent as R_LOCATION.
	 */
	@FormUrlEncoded
	@POST("/")
	void immediateCall(@Field("R_CUSTOMER") String company, @Field("R_SERVICE_FAMILY") String family,
					   @Field("R_SERVICE") String service, @Field("R_LANGUAGE") String language,
					   @Field("R_MOBILE") String phone, @Field("R_MOBILE_OS") String os,
					   @Field("R_MOBILE_OS_V") String osV, @Field("R_MOBILE_APP_V") String appVersion,
					   @Field("_resource_group") String resourceGroup, @Field("GVP_ROUTINGPREFIX") String prefix,
					   @Field("_phone_number") String phoneImmediate,
					   @Field("PhoneNumber") String phoneContact, @Field("EmailAddress") String mailContact,
					   @Field("subject") String subject, @Field("R_LOCATION") String country, Callback<ImmediateCallback> callback);

	/**
	 * user goes out as the gms_user HTTP header, not as a form field; everything else is
	 * form-encoded as in immediateCall, plus the name and notify_by fields.
	 */
	@FormUrlEncoded
	@POST("/")
	void callbackChat(@Header("gms_user") String user, @Field("R_CUSTOMER") String company, @Field("R_SERVICE_FAMILY") String family,
					  @Field("R_SERVICE") String service, @Field("R_LANGUAGE") String language,
					  @Field("R_MOBILE") String phone, @Field("R_MOBILE_OS") String os,
					  @Field("R_MOBILE_OS_V") String osV, @Field("R_MOBILE_APP_V") String appVersion,
					  @Field("subject") String subject, @Field("notify_by") String notifyBy,
					  @Field("FirstName") String fName, @Field("LastName") String lName,
					  @Field("PhoneNumber") String phoneContact, @Field("EmailAddress") String mailContact,
					  @Field("R_LOCATION") String country, Callback<CallbackDialog> callback);


	/**
	 * A DELETE with no body and no parameters, so the request is defined only by the endpoint URL.
	 */
	@DELETE("/")
	void cancelRequest(Callback<Response> callback
	);

	/**
	 * The only GET in the interface: start, end and timezone go in the query string, and
	 * /availability is appended to the adapter's endpoint.
	 */
	@GET("/availability")
	void getTimetables(@Query("start") String startDate, @Query("end") String endDate, @Query("timezone") String timezone,
					   Callback<Response> callback
	);
}
