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

import d.a.b.f_2;

import e.c.c_2;

import h.a.a_2;

import j.b.a.a.g_2;

import retrofit.RestAdapter;
import retrofit.client.Client;

/**
 * Same graph as DaggerAppComponent plus a Jetty client provider. A separate instance builds its
 * own providers, so nothing is shared with the app component's fields.
 */
public final class DaggerUiComponent implements UiComponent {
	private a_2<SharedPreferences> sharedPreferencesProvider;
	private a_2<f_2> gsonProvider;
	private a_2<g_2> jettyHttpClientProvider;
	private a_2<Context> contextProvider;
	private a_2<GmsRequestInterceptor> requestInterceptorProvider;
	private a_2<GmsEndpoint> endpointProvider;
	private a_2<Application> applicationProvider;
	private a_2<OkHttpClient> okHttpClientProvider;
	private a_2<Client> clientProvider;
	private a_2<RestAdapter> restAdapterProvider;
	private a_2<CallbackService> callbackServiceProvider;
	private a_2<CallbackServiceManager> callbackServiceManagerProvider;

	private DaggerUiComponent(AppModule appModule, DataModule dataModule, ApiModule apiModule) {
		initialize(appModule, dataModule, apiModule);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Fields are assigned in dependency order; a factory given a field that is not yet assigned
	 * would receive null.
	 */
	private void initialize(AppModule appModule, DataModule dataModule, ApiModule apiModule) {
		this.contextProvider = e.c.a_2.a(AppModule_ProvideApplicationContextFactory
																					 .create(appModule));
		this.sharedPreferencesProvider = e.c.a_2.a(DataModule_ProvideSharedPreferencesFactory
																							 .create(dataModule, contextProvider));
		this.endpointProvider = e.c.a_2.a(ApiModule_ProvideEndpointFactory.create(apiModule, sharedPreferencesProvider));
		this.requestInterceptorProvider = e.c.a_2.a(ApiModule_ProvideRequestInterceptorFactory
																								.create(apiModule, sharedPreferencesProvider));
		this.applicationProvider = e.c.a_2.a(AppModule_ProvideApplicationFactory.create(appModule));
		this.okHttpClientProvider = e.c.a_2.a(DataModule_ProvideOkHttpClientFactory
																					.create(dataModule, applicationProvider));
		this.clientProvider = e.c.a_2.a(ApiModule_ProvideClientFactory.create(apiModule, okHttpClientProvider));
		this.gsonProvider = e.c.a_2.a(DataModule_ProvideGsonFactory.create(dataModule));
		this.restAdapterProvider = e.c.a_2.a(ApiModule_ProvideRestAdapterFactory
																					 .create(apiModule,
																									 endpointProvider,
																									 requestInterceptorProvider,
																									 clientProvider,
																									 gsonProvider));
		this.callbackServiceProvider = e.c.a_2.a(ApiModule_ProvideCallbackServiceFactory
																						 .create(apiModule, restAdapterProvider));
		this.callbackServiceManagerProvider = e.c.a_2.a(CallbackServiceManager_Factory
																											.create(callbackServiceProvider,
																															endpointProvider,
																															okHttpClientProvider,
																															gsonProvider,
																															sharedPreferencesProvider));
		// Comes last because only chatController uses it; no other provider here depends on it.
		this.jettyHttpClientProvider = e.c.a_2.a(DataModule_ProvideJettyHttpClientFactory.create(dataModule));
	}

	@Override
	public void inject(BaseChat baseChat) {
		injectBaseChat(baseChat);
	}

	/**
	 * Preferences and the callback manager are set before the controller, which is built fresh for
	 * this injection.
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
	 * Returns a new GenesysChatController on every call. Only its preferences, Jetty client and
	 * gson come from the providers.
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
		 * appModule must be set. apiModule can be supplied through setApiModule; otherwise a new
		 * one is made here. dataModule is always created here.
		 */
		public UiComponent build() {
			c_2.a(appModule, AppModule.class);
			if (dataModule == null) {
				this.dataModule = new DataModule();
			}
			if (apiModule == null) {
				this.apiModule = new ApiModule();
			}
			return new DaggerUiComponent(appModule, dataModule, apiModule);
		}

		public Builder setAppModule(AppModule appModule) {
			this.appModule = c_2.a(appModule);
			return this;
		}

		public Builder setApiModule(ApiModule apiModule) {
			this.apiModule = c_2.a(apiModule);
			return this;
		}
	}
}
