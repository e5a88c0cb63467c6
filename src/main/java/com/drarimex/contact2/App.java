/*
 * Holds process-wide state on one Application object that other code reaches through the static
 * instance field, with settings and theme colours kept in public fields read and written directly.
 * onCreate publishes the instance, injects the two managers, registers the chat manager on the
 * default EventBus, installs the icon module and then tries to start Firebase. configureChat must
 * run after chatRoot, chatPort and chatPath are filled, because it joins them into the stored chat
 * address.
 */
package com.drarimex.contact2;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.drarimex.contact2.data.api.CallbackServiceManager;
import com.drarimex.contact2.data.api.ChatServiceManager;
import com.drarimex.contact2.models.History;
import com.drarimex.contact2.models.HomeTab;
import com.drarimex.contact2.models.ServiceTime;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.modules.AppModule;
import com.drarimex.contact2.modules.DaggerAppComponent;
import com.drarimex.contact2.notification.PushNotification;
import com.drarimex.contact2.ui.fontawesome.MyFAModule;
import com.drarimex.contact2.utils.Log;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.joanzapata.iconify.Iconify;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {
	/**
	 * Assigned at the start of onCreate and never cleared; static helpers such as
	 * isDirectSendEnabled dereference it, so they only work once the application exists.
	 */
	public static App instance;

	/**
	 * Package-private rather than private so App_MembersInjector, in the same package, can assign
	 * these fields.
	 */
	@Inject
	CallbackServiceManager callbackServiceManager;
	@Inject
	ChatServiceManager chatServiceManager;

	/**
	 * Null until setPushNotification stores one; callers read it back through the getter.
	 */
	private PushNotification pushNotification;

	// Device and app information sent with the requests
	public String appVersion, osVersion, platform, apiVersion;
	// GMS language code
	public String currentLang;

	public String topBarLogoUrl, homeBackgroundImageUrl;
	public String chatRoot, chatPath, chatPort;
	public boolean chatEnabled, voiceEnabled, callbackEnabled, mailEnabled;
	public ServicesTable services;
	public Map<String, ServiceTime> serviceTimes;
	public List<HomeTab> menuTabs;
	public List<String> dataAccessList;
	// A rescheduled entry waiting for the history detail screen
	public History currentHistory;

	// Theme colours from the login response
	public int topbarTextColor, topBarBackgroundColor, buttonBackgroundColor, buttonTextColor, iconBackgroundColor,
			iconTextColor, buttonUnselectedBackgroundColor, buttonUnselectedTextColor, homeButtonBackgroundColor,
			homeButtonTextColor, statusOkColor, statusNokColor, historyIconColor, historyIconBgColor,
			historyContentTextColor, historyContentBackgroundColor, historyActionButtonColor,
			historyActionButtonBackgroundColor, primaryBackgroundColor, accentColor, inactiveColor,
			secondaryBackgroundColor, highlightColor, primaryTextColor, secondaryTextColor;
	// Colours the login response does not carry
	public int bottomBarColor = Color.WHITE, navCheckedColor = 0xFF1565C0, navUncheckedColor = Color.GRAY,
			linkColor = 0xFF1565C0, titleColor = 0xFF222222, secondaryColor = 0xFF1565C0,
			requestBackgroundTint = 0xFFEEEEEE;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Injection has to come before the EventBus line, because registering a still-null
		// chatServiceManager would fail.
		DaggerAppComponent.builder().setAppModule(new AppModule(this)).build().inject(this);
		EventBus.getDefault().register(chatServiceManager);
		Iconify.with(new MyFAModule());
		// Any exception from Firebase setup, for example a default app that already exists, is
		// logged and startup carries on without Firebase.
		try {
			FirebaseApp.initializeApp(this, new FirebaseOptions.Builder().setProjectId("contact2-placeholder")
					.setApplicationId("1:000000000000:android:0000000000000000").setApiKey("placeholder-api-key").build());
		} catch (Exception e) {
			Log.logWarning("App", "Firebase not started: " + e);
		}
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public PushNotification getPushNotification() {
		return pushNotification;
	}

	public void setPushNotification(PushNotification pushNotification) {
		this.pushNotification = pushNotification;
	}

	/** Stores the chat server address for the GMS endpoint. */
	public void configureChat() {
		// With chatRoot "root", chatPort "8090" and chatPath "/gms" the stored value is
		// "root:8090/gms"; a null field is joined in as the text null. apply() updates the
		// in-memory preferences at once and writes to disk later.
		getPreferences().edit().putString("url_genesys", chatRoot + ":" + chatPort + chatPath).apply();
	}

	/** Nice customers send e-mail directly, without attachments. */
	public static boolean isDirectSendEnabled() {
		// Reads the "nice" flag from the default preferences, false when it was never written.
		return instance.getPreferences().getBoolean("nice", false);
	}
}
