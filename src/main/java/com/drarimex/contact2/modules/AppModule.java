package com.drarimex.contact2.modules;

import android.app.Application;
import android.content.Context;

import com.drarimex.contact2.App;

/**
 * Supplies the App both as Application and as Context; both methods return the same object.
 */
public class AppModule {
	private final App app;

	public AppModule(App app) {
		this.app = app;
	}

	Application provideApplication() {
		return app;
	}

	Context provideApplicationContext() {
		return app;
	}
}
