/*
 * Builds the object graph for App and injects its two service managers. The Builder requires an
 * AppModule and creates a default DataModule and ApiModule. The constructor then runs initialize,
 * which only wires providers: nothing is constructed until some provider's get() runs. Every
 * provider is wrapped in DoubleCheck, so each object is made once per component and then shared;
 * for example, the same Gson and SharedPreferences reach both the RestAdapter and
 * CallbackServiceManager. Calling inject(App) triggers the construction, and because the
 * preferences come from App.instance, that field must be set first.
 */
package com.drarimex.contact2.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.drarimex.contact2.App;
import com.drarimex.contact2.App_MembersInjector;
import com.drarimex.contact2.data.api.ApiModule;
import com.drarimex.contact2.data.api.ApiModule_ProvideCallbackServiceFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideChatServiceFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideClientFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideEndpointFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideRequestInterceptorFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideRestAdapterFactory;
import com.drarimex.contact2.data.api.CallbackService;
import com.drarimex.contact2.data.api.CallbackServiceManager;
import com.drarimex.contact2.data.api.CallbackServiceManager_Factory;
import com.drarimex.contact2.data.api.ChatService;
import com.drarimex.contact2.data.api.ChatServiceManager;
import com.drarimex.contact2.data.api.ChatServiceManager_Factory;
import com.drarimex.contact2.data.retrofit.GmsEndpoint;
import com.drarimex.contact2.data.retrofit.GmsRequestInterceptor;
import com.squareup.okhttp.OkHttpClient;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;
import retrofit.client.Client;

public final class DaggerAppComponent implements AppComponent {
	private Provider<SharedPreferences> sharedPreferencesProvider;
	private Provider<Gson> gsonProvider;
	private Provider<Context> contextProvider;
	private Provider<GmsRequestInterceptor> requestInterceptorProvider;
	private Provider<GmsEndpoint> endpointProvider;
	private Provider<Application> applicationProvider;
	private Provider<OkHttpClient> okHttpClientProvider;
	private Provider<Client> clientProvider;
	private Provider<RestAdapter> restAdapterProvider;
	private Provider<CallbackService> callbackServiceProvider;
	private Provider<CallbackServiceManager> callbackServiceManagerProvider;
	private Provider<ChatService> chatServiceProvider;
	private Provider<ChatServiceManager> chatServiceManagerProvider;

	private DaggerAppComponent(AppModule appModule, DataModule dataModule, ApiModule apiModule) {
		initialize(appModule, dataModule, apiModule);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Order matters because each create call reads the provider fields it depends on at that
	 * moment, so every dependency is assigned before its users. Moving the contextProvider line
	 * below sharedPreferencesProvider, for example, would hand the factory a null provider and
	 * fail on the first get().
	 */
	private void initialize(AppModule appModule, DataModule dataModule, ApiModule apiModule) {
		this.contextProvider = DoubleCheck.provider(AppModule_ProvideApplicationContextFactory
																					 .create(appModule));
		this.sharedPreferencesProvider = DoubleCheck.provider(DataModule_ProvideSharedPreferencesFactory
																							 .create(dataModule, contextProvider));
		// The endpoint and the request interceptor both read from the same cached
		// SharedPreferences.
		this.endpointProvider = DoubleCheck.provider(ApiModule_ProvideEndpointFactory.create(apiModule, sharedPreferencesProvider));
		this.requestInterceptorProvider = DoubleCheck.provider(ApiModule_ProvideRequestInterceptorFactory
																								.create(apiModule, sharedPreferencesProvider));
		this.applicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModule));
		this.okHttpClientProvider = DoubleCheck.provider(DataModule_ProvideOkHttpClientFactory
																					.create(dataModule, applicationProvider));
		this.clientProvider = DoubleCheck.provider(ApiModule_ProvideClientFactory.create(apiModule, okHttpClientProvider));
		this.gsonProvider = DoubleCheck.provider(DataModule_ProvideGsonFactory.create(dataModule));
		// The RestAdapter combines these four cached pieces, so callbackServiceProvider and
		// chatServiceProvider below both build from one adapter, one endpoint and one HTTP client.
		this.restAdapterProvider = DoubleCheck.provider(ApiModule_ProvideRestAdapterFactory
																					 .create(apiModule,
																									 endpointProvider,
																									 requestInterceptorProvider,
																									 clientProvider,
																									 gsonProvider));
		this.callbackServiceProvider = DoubleCheck.provider(ApiModule_ProvideCallbackServiceFactory
																						 .create(apiModule, restAdapterProvider));
		// CallbackServiceManager also takes the endpoint, OkHttpClient, Gson and preferences
		// directly, and gets the same instances the RestAdapter uses.
		this.callbackServiceManagerProvider = DoubleCheck.provider(CallbackServiceManager_Factory
																											.create(callbackServiceProvider,
																															endpointProvider,
																															okHttpClientProvider,
																															gsonProvider,
																															sharedPreferencesProvider));
		this.chatServiceProvider = DoubleCheck.provider(ApiModule_ProvideChatServiceFactory
																					 .create(apiModule, restAdapterProvider));
		this.chatServiceManagerProvider = DoubleCheck.provider(ChatServiceManager_Factory.create(chatServiceProvider));
	}

	@Override
	public void inject(App app) {
		injectApp(app);
	}

	/**
	 * Resolving callbackServiceManagerProvider builds the whole chain beneath it: preferences,
	 * endpoint, OkHttpClient, Gson, RestAdapter and CallbackService. The chat manager then reuses
	 * the cached RestAdapter. A second inject sets the same instances again, because every
	 * provider is cached.
	 */
	private App injectApp(App instance) {
		App_MembersInjector.injectCallbackServiceManager(instance, callbackServiceManagerProvider
																			.get());
		App_MembersInjector.injectChatServiceManager(instance, chatServiceManagerProvider
																			.get());
		return instance;
	}

	public static final class Builder {
		private AppModule appModule;
		private DataModule dataModule;
		private ApiModule apiModule;

		private Builder() {
		}

		/**
		 * Only AppModule is mandatory. DataModule and ApiModule have no setter on this Builder, so
		 * fresh default instances are always used.
		 */
		public AppComponent build() {
			if (appModule == null) throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
			if (dataModule == null) {
				this.dataModule = new DataModule();
			}
			if (apiModule == null) {
				this.apiModule = new ApiModule();
			}
			return new DaggerAppComponent(appModule, dataModule, apiModule);
		}

		public Builder setAppModule(AppModule appModule) {
			// A null module is rejected here with a NullPointerException, before build() is ever
			// reached.
			this.appModule = Preconditions.checkNotNull(appModule);
			return this;
		}
	}
}
