/*
 * Shows a non-cancelable rating dialog with a star bar, an optional details field and Send and
 * Close buttons, and posts the rating through ApiService.addSurvey. onCreate builds the views,
 * fills their text from localised strings chosen by chat or call, and wires both buttons to
 * onClick. onClick sends the survey only for Send, and either button closes the dialog at once
 * without waiting for the reply.
 */
package com.drarimex.contact2.models;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RateDialogFragment extends Dialog implements View.OnClickListener {
    protected static final String TAG = RateDialogFragment.class.getName();
    private TextView close_btn;
    private EditText details_et;
    /**
     * Chooses both the title key, RateChatservice or RateCallservice, and the channel value sent
     * with the survey, chat or call.
     */
    private boolean fromChat;
    private RatingBar ratingBar;
    private TextView send_btn;
    private String subject;
    private TextView title_tv;
    /**
     * Kept so the failure callback can still show an error after the dialog is dismissed, since
     * the request finishes later.
     */
    private Context context;

    public RateDialogFragment(Context context2, boolean fromChat2, String subject2) {
        super(context2);
        this.context = context2;
        this.fromChat = fromChat2;
        this.subject = subject2;
    }

    @Override
    public void onClick(View v) {
        // Close does nothing but reach the dismiss below. Only these two buttons get this listener
        // in onCreate.
        switch (v.getId()) {
            case R.id.close_btn:
                break;
            case R.id.send_btn:
                SharedPreferences settings = App.instance.getPreferences();
                ApiService apiService = new RestClient().getApiService();
                // The rating is cast to int, so a half-star rating of 3.5 is sent as 3. When a
                // preference is missing, organization, location and token default to empty strings
                // and lang defaults to EN.
                apiService.addSurvey("AddSurvey", (int) this.ratingBar.getRating(), this.details_et.getText().toString(), App.instance.osVersion, App.instance.platform, App.instance.appVersion, settings.getString("organization", ""), settings.getString("lang", "EN"), settings.getString("location", ""), this.fromChat ? "chat" : "call", this.subject, settings.getString("token", ""), new Callback<Response>() {
                    // A successful reply needs no action because the dialog has already closed.
                    @Override
                    public void success(Response arg0, Response arg1) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Shows the poor-connectivity message when Utils.isOnline reports no
                        // connection, and the generic error otherwise.
                        if (!Utils.isOnline()) {
                            Utils.showPoorConnectivityError(RateDialogFragment.this.context);
                        } else {
                            Utils.showGenericError(RateDialogFragment.this.context);
                        }
                    }
                });
                break;
        }
        // Runs for every click, so the dialog closes right after the request starts, before any
        // reply arrives.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = App.instance.getPreferences();
        // The feature must be requested before setContentView, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_experience);
        // With cancel disabled, the back key and outside taps do not close the dialog; only the
        // buttons do.
        setCancelable(false);
        this.title_tv = findViewById(R.id.title_tv);
        this.details_et = findViewById(R.id.details_et);
        this.send_btn = findViewById(R.id.send_btn);
        this.close_btn = findViewById(R.id.close_btn);
        this.ratingBar = findViewById(R.id.rate_rb);
        this.title_tv.setText(Utils.getLocalizedString(this.fromChat ? "RateChatservice" : "RateCallservice", settings));
        this.details_et.setHint(Utils.getLocalizedString("Addmoredetails(Optional)", settings));
        this.send_btn.setText(Utils.getLocalizedString("Send", settings));
        this.close_btn.setText(Utils.getLocalizedString("Close", settings));
        this.send_btn.setOnClickListener(this);
        this.close_btn.setOnClickListener(this);
        this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any rating change shows the details field, whether or not the
                // user made it.
                RateDialogFragment.this.details_et.setVisibility(View.VISIBLE);
            }
        });
    }
}
