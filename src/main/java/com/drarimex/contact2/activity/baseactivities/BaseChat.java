/*
 * Builds a Dagger UI component from the application's AppModule and a new ApiModule during
 * onCreate. It uses that component to fill the injected preferences, chat controller and callback
 * service manager, so subclasses can use these fields once super.onCreate returns.
 */
package com.drarimex.contact2.activity.baseactivities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.drarimex.contact2.App;
import com.drarimex.contact2.client.GenesysChatController;
import com.drarimex.contact2.data.api.ApiModule;
import com.drarimex.contact2.data.api.CallbackServiceManager;
import com.drarimex.contact2.modules.AppModule;
import com.drarimex.contact2.modules.DaggerUiComponent;
import com.drarimex.contact2.modules.UiComponent;

import javax.inject.Inject;

public class BaseChat extends CheckTokenActivity {

    @Inject
    protected SharedPreferences sharedPreferences;

    @Inject
    protected GenesysChatController controller;

    @Inject
    protected CallbackServiceManager callbackServiceManager;

    protected UiComponent uiComponent;

    protected void inject() {
        this.uiComponent.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupGraph();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Each call builds a fresh component for this activity, and inject runs only after uiComponent
     * is assigned because it dereferences that field.
     */
    protected void setupGraph() {
        this.uiComponent = DaggerUiComponent.builder()
                .setAppModule(new AppModule((App) getApplication()))
                .setApiModule(new ApiModule())
                .build();
        this.inject();
    }
}
