/*
 * Builds the ApiService the app uses. The no-argument constructor takes the server URL from
 * preferences, while the other accepts any endpoint. Both parse replies leniently with Gson and
 * send requests through an OkHttp client that uses KeyPinStore's TLS context.
 */
package com.drarimex.contact2.rest;

import com.drarimex.contact2.App;
import com.squareup.okhttp.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestClient {

    public static final String BASE_URL = "https://remote.service.example/RemoteAPI.aspx";
    public static final String URL = "https://remote.service.example";
    public static final String ENDPOINT = "/RemoteAPI.aspx";

    private final ApiService apiService;



    public RestClient(){
        this(getUrlFromPrefs());
    }

    public RestClient(String endpoint){
	    // The pattern parses reply dates written as year-month-day, a space, then a 24-hour time
	    // in hours, minutes and seconds.
	    Gson gson = new GsonBuilder()
			    .setLenient()
			    .setDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss")
			    .create();
	    OkHttpClient httpClient = new OkHttpClient();
	    // Needs a non-null KeyPinStore: when its construction failed, getInstance returns null and
	    // this constructor throws.
	    httpClient.setSslSocketFactory(KeyPinStore.getInstance(App.instance.getApplicationContext()).getContext().getSocketFactory());

        RestAdapter restAdapter =
                new RestAdapter.Builder()
	                    .setClient(new OkClient(httpClient))
	                    .setEndpoint(endpoint)
	                    .setConverter(new GsonConverter(gson))
	                    .build();

	    apiService = restAdapter.create(ApiService.class);
    }

    private static String getUrlFromPrefs(){
        String url = App.instance.getPreferences().getString("remoteURL", BASE_URL);
        // A stored empty string falls back to BASE_URL, the same as a missing key.
        if(url.equals("")){
            url = BASE_URL;
        }
        return url;
    }

    public ApiService getApiService(){
        return apiService;
    }
}
