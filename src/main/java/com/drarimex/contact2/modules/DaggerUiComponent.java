/*
 * Builds the object graph for the chat base class and fills three of its fields: cached
 * SharedPreferences, a cached CallbackServiceManager and a newly constructed
 * GenesysChatController. The wiring mirrors DaggerAppComponent with an added Jetty HttpClient
 * provider. This component keeps its own DoubleCheck caches, separate from those of any
 * DaggerAppComponent. As there, construction waits until inject runs, and App.instance must
 * already be set because the preferences come from it.
 */
package com.drarimex.contact2.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.drarimex.contact2.activity.baseactivities.BaseChat;
import com.drarimex.contact2.activity.baseactivities.BaseChat_MembersInjector;
import com.drarimex.contact2.client.GenesysChatController;
import com.drarimex.contact2.data.api.ApiModule;
import com.drarimex.contact2.data.api.ApiModule_ProvideCallbackServiceFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideClientFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideEndpointFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideRequestInterceptorFactory;
import com.drarimex.contact2.data.api.ApiModule_ProvideRestAdapterFactory;
import com.drarimex.contact2.data.api.CallbackService;
import com.drarimex.contact2.data.api.CallbackServiceManager;
import com.drarimex.contact2.data.api.CallbackServiceManager_Factory;
import com.drarimex.contact2.data.retrofit.GmsEndpoint;
import com.drarimex.contact2.data.retrofit.GmsRequestInterceptor;
import com.squareup.okhttp.OkHttpClient;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.eclipse.jetty.client.HttpClient;

import retrofit.RestAdapter;
import retrofit.client.Client;

public final class DaggerUiComponent implements UiComponent {
	private Provider<SharedPreferences> sharedPreferencesProvider;
	private Provider<Gson> gsonProvider;
	/**
	 * Holds one started Jetty client per component, shared by every controller that chatController
	 * creates.
	 */
	private Provider<HttpClient> jettyHttpClientProvider;
	private Provider<Context> contextProvider;
	private Provider<GmsRequestInterceptor> requestInterceptorProvider;
	private Provider<GmsEndpoint> endpointProvider;
	private Provider<Application> applicationProvider;
	private Provider<OkHttpClient> okHttpClientProvider;
	private Provider<Client> clientProvider;
	private Provider<RestAdapter> restAdapterProvider;
	private Provider<CallbackService> callbackServiceProvider;
	private Provider<CallbackServiceManager> callbackServiceManagerProvider;

	private DaggerUiComponent(AppModule appModule, DataModule dataModule, ApiModule apiModule) {
		initialize(appModule, dataModule, apiModule);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Each create call reads the provider fields at that moment, so dependencies are assigned
	 * before their users. The Jetty provider can sit last because only chatController reads it.
	 */
	private void initialize(AppModule appModule, DataModule dataModule, ApiModule apiModule) {
		this.contextProvider = DoubleCheck.provider(AppModule_ProvideApplicationContextFactory
																					 .create(appModule));
		this.sharedPreferencesProvider = DoubleCheck.provider(DataModule_ProvideSharedPreferencesFactory
																							 .create(dataModule, contextProvider));
		this.endpointProvider = DoubleCheck.provider(ApiModule_ProvideEndpointFactory.create(apiModule, sharedPreferencesProvider));
		this.requestInterceptorProvider = DoubleCheck.provider(ApiModule_ProvideRequestInterceptorFactory
																								.create(apiModule, sharedPreferencesProvider));
		this.applicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModule));
		this.okHttpClientProvider = DoubleCheck.provider(DataModule_ProvideOkHttpClientFactory
																					.create(dataModule, applicationProvider));
		this.clientProvider = DoubleCheck.provider(ApiModule_ProvideClientFactory.create(apiModule, okHttpClientProvider));
		this.gsonProvider = DoubleCheck.provider(DataModule_ProvideGsonFactory.create(dataModule));
		this.restAdapterProvider = DoubleCheck.provider(ApiModule_ProvideRestAdapterFactory
																					 .create(apiModule,
																									 endpointProvider,
																									 requestInterceptorProvider,
																									 clientProvider,
																									 gsonProvider));
		this.callbackServiceProvider = DoubleCheck.provider(ApiModule_ProvideCallbackServiceFactory
																						 .create(apiModule, restAdapterProvider));
		this.callbackServiceManagerProvider = DoubleCheck.provider(CallbackServiceManager_Factory
																											.create(callbackServiceProvider,
																															endpointProvider,
																															okHttpClientProvider,
																															gsonProvider,
																															sharedPreferencesProvider));
		// DoubleCheck matters here: createJettyHttpClient starts threads, so without the wrapper
		// each controller would start another client with its own pool.
		this.jettyHttpClientProvider = DoubleCheck.provider(DataModule_ProvideJettyHttpClientFactory.create(dataModule));
	}

	@Override
	public void inject(BaseChat baseChat) {
		injectBaseChat(baseChat);
	}

	/**
	 * The preferences and the callback manager come from cached providers, while the controller
	 * comes from chatController. Each injected BaseChat therefore gets its own controller but
	 * shares the preferences, the Jetty client and Gson.
	 */
	private BaseChat injectBaseChat(BaseChat instance) {
		BaseChat_MembersInjector
				.injectSharedPreferences(instance, sharedPreferencesProvider.get());
		BaseChat_MembersInjector
				.injectCallbackServiceManager(instance, callbackServiceManagerProvider.get());
		BaseChat_MembersInjector.injectController(instance, chatController());
		return instance;
	}

	/**
	 * The result is not cached: each call constructs a new controller from the three cached
	 * dependencies. The first call also starts the Jetty client.
	 */
	public GenesysChatController chatController() {
		return new GenesysChatController(sharedPreferencesProvider.get(),
																		 jettyHttpClientProvider.get(),
																		 gsonProvider.get());
	}

	public static final class Builder {
		private AppModule appModule;
		private DataModule dataModule;
		private ApiModule apiModule;

		private Builder() {
		}

		/**
		 * AppModule is required. A missing ApiModule is replaced by a default one, and DataModule
		 * has no setter, so it is always a new default.
		 */
		public UiComponent build() {
			if (appModule == null) throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
			if (dataModule == null) {
				this.dataModule = new DataModule();
			}
			if (apiModule == null) {
				this.apiModule = new ApiModule();
			}
			return new DaggerUiComponent(appModule, dataModule, apiModule);
		}

		public Builder setAppModule(AppModule appModule) {
			this.appModule = Preconditions.checkNotNull(appModule);
			return this;
		}

		/**
		 * Lets callers supply their own ApiModule; a null one is rejected at once with a
		 * NullPointerException.
		 */
		public Builder setApiModule(ApiModule apiModule) {
			this.apiModule = Preconditions.checkNotNull(apiModule);
			return this;
		}
	}
}
