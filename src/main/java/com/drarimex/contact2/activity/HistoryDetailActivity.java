/*
 * Shows one history entry (email, chat, talk, callback or techbar) and, for scheduled callbacks
 * and techbar appointments, lets the user edit or cancel them. onCreate reads the entry from the
 * "history" extra and the "nice" flag from preferences. onResume may swap in
 * App.instance.currentHistory and then binds every view through initViews. Cancelling asks for
 * confirmation and then goes through one of two services chosen by the nice flag. Both paths use
 * the shared loadingDialog and report their results with toasts built from localized strings.
 */
package com.drarimex.contact2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;
import com.drarimex.contact2.data.api.pojo.CallbackException;
import com.drarimex.contact2.models.CallbackCancelNice;
import com.drarimex.contact2.models.History;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.TimeHelper;
import com.drarimex.contact2.utils.Utils;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryDetailActivity extends ActionBarActivity {

    /**
     * The activity itself, kept so that callbacks and dialogs can reach it outside the lambdas.
     */
    private Context context;
    private History history;
    private SharedPreferences preferences;
    /**
     * True when the "nice" preference is set. It chooses the cancel service and decides whether
     * bindCallbackTime adds an end time.
     */
    private boolean nice;
    private LoadingDialog loadingDialog;

    private TextView aboutTitle;
    private TextView dateLabel;
    private TextView subjectText;
    private TextView bodyText;
    private LinearLayout bottomBar;
    private View requestContent;
    private TextView timeText;
    private TextView calText;
    private LinearLayout locationLayout;
    private TextView locationText;
    private TextView okButton;
    private View buttonsContainer;
    private TextView cancelButton;

    private TextView requestPhone;
    private TextView requestTime;
    private TextView requestCal;


    private IconTextView phoneIcon;
    private IconTextView locationIcon;
    private IconTextView topIcon;

    /**
     * Called only from the confirmation dialog's positive button.
     */
    private void cancelCallback() {
        if (nice) {
            cancelNiceCallback();
        } else {
            cancelGenesysCallback();
        }
    }

    /**
     * Sends the cancel to a URL built from msgContent, a slash and genesysRequestID; for example,
     * msgContent "base" and id "42" give "base/42". On success it shows a toast for the action
     * type, hides the edit and cancel buttons, and records the entry as CANCELLED in the history
     * service, stamped with the current time.
     */
    private void cancelGenesysCallback() {

        loadingDialog.show();
        String url = history.getMsgContent() + "/" + history.getGenesysRequestID();
        new RestClient(url).getApiService().cancelRequest(new Callback<Response>() {
             @Override
             public void success(Response response, Response response2) {
                 // The action type is lowercased, so the match ignores case. Types other than
                 // techbar and callback get no toast.
                 if (history.getActionType().toLowerCase().equals("techbar")) {
                     ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("YourAppointmentNowCancelled", preferences));
                 } else if (history.getActionType().toLowerCase().equals("callback")) {
                     ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("Yourservicerequestisnowcancelled", preferences));
                 }

                 loadingDialog.dismiss();
                 findViewById(R.id.reqButtonsContainer).setVisibility(View.GONE);

                 RestClient restClient = new RestClient();
                 // Neither outcome of this status update changes the screen, because both
                 // callbacks are empty.
                 restClient.getApiService().updateHistoryOneContact("UpdateHistoryOneContact",
                         preferences.getString("token", ""), preferences.getString("organization", ""),
                         preferences.getString("phoneNumber", ""), preferences.getString("email", ""),
                         history.getId(), "CANCELLED", history.getRequestDateTime(), history.getLocation(), TimeHelper.currentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
                         new Callback<Response>() {
                             @Override
                             public void success(Response resultat, Response response2) {
                             }
                             @Override
                             public void failure(RetrofitError error) {
                             }
                         });
             }
             @Override
             public void failure(RetrofitError error) {
                 // An HTTP error body is read as a CallbackException, and only the text before the
                 // first colon is compared. For example, "Request cannot be cancelled or
                 // completed: status" matches and shows the specific message. A failure with no
                 // response at all is treated as a connectivity or generic error.
                 if (error.getResponse() != null) {
                     CallbackException errorResponse = (CallbackException) error.getBodyAs(CallbackException.class);
                     String erreur = errorResponse.getMessage();
                     String[] tokens = erreur.split(":");
                     if (tokens[0].trim().equals("Request cannot be cancelled or completed")) {
                         ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("RequestCannotBeCancelled", preferences));
                     } else {
                         ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", preferences));
                     }
                 } else {
                     if (!Utils.isOnline()) {
                         showConnectivityError();
                     } else {
                         Utils.showGenericError(context);
                     }
                 }
                 // Runs on every failure branch, so the dialog never stays open.
                 loadingDialog.dismiss();
             }
        });
    }

    /**
     * Cancels through the NICE endpoint. genesysRequestID is split on "-". With three or more
     * parts, the first three become uuid, uuidCustom and uuidNiceCallback; "a-b-c-d" gives a, b
     * and c, and d is dropped. With fewer than three parts, all three keep the whole id, so "a-b"
     * stays "a-b" everywhere. start is the current UTC timestamp and end is the stored request
     * time.
     */
    private void cancelNiceCallback() {
        String email = history.getEmail();
        String phoneNumber = history.getTarget();
        String r_Customer = history.getCustomer();
        String token = preferences.getString("token", "");
        String language = history.getR_Language();
        String location = history.getLocation();
        String subject = history.getSubject();
        String storedContactId = history.getId();
        String start = TimeHelper.getUtcTimestamp();
        String end = history.getRequestDateTime();
        String[] idParts;
        idParts = history.getGenesysRequestID().split("-");
        String uuid;
        String uuidCustom;
        String uuidNiceCallback;
        uuid = history.getGenesysRequestID();
        uuidCustom = history.getGenesysRequestID();
        uuidNiceCallback = history.getGenesysRequestID();
        if (idParts.length > 2) {
            uuid = idParts[0];
            uuidCustom = idParts[1];
            uuidNiceCallback = idParts[2];
        }
        String platform = App.instance.platform;
        String osVersion = App.instance.osVersion;
        String appVersion = App.instance.appVersion;

        loadingDialog.show();

        RestClient restClient = new RestClient("https://callback-service.example/api/nice/cancelScheduleCallback");
        restClient.getApiService().cancelCallbackNice(email, token, phoneNumber, r_Customer,
                platform, osVersion,
                appVersion, subject, language,
                location, start, uuidCustom, uuidNiceCallback,
                end, uuid,
                storedContactId, new Callback<CallbackCancelNice>() {
                    @Override
                    public void success(CallbackCancelNice resultat, Response response) {
                        // The cancel only counts as done when the payload exists and carries no
                        // msg; any msg is handled as an error. On success the detail screen
                        // closes. Unlike the Genesys path, this path does not update the history
                        // record.
                        if (resultat != null && resultat.getPayload() != null && resultat.getPayload().getMsg() == null) {
                            if (history.getActionType().toLowerCase().equals("techbar")) {
                                ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("YourAppointmentNowCancelled", preferences));
                            } else if (history.getActionType().toLowerCase().equals("callback")) {
                                ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("Yourservicerequestisnowcancelled", preferences));
                            }
                            finish();
                        } else {
                            ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", preferences));
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Uses the same error-body rules as the Genesys failure handler.
                        if (error.getResponse() != null) {
                            CallbackException errorResponse = (CallbackException) error.getBodyAs(CallbackException.class);
                            String erreur = errorResponse.getMessage();
                            String[] tokens = erreur.split(":");
                            if (tokens[0].trim().equals("Request cannot be cancelled or completed")) {
                                ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("RequestCannotBeCancelled", preferences));
                            } else {
                                ToastCV.show(HistoryDetailActivity.this, Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", preferences));
                            }
                        } else {
                            if (!Utils.isOnline()) {
                                showConnectivityError();
                            } else {
                                Utils.showGenericError(context);
                            }
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    private void showConnectivityError() {
        // Uses a message written for cancelling, not the general poor-connectivity error.
        ToastCV.showResource(context, R.string.error_poor_connectivity_cancel_request);
    }

    private void applyHeader() {
        topIcon.setTextColor(App.instance.historyIconColor);
        subjectText.setText(history.getSubject());
        locationIcon.setTextColor(App.instance.historyIconColor);
    }

    private void setupButtons() {
        // Edit passes the current entry to RequestCallActivity under the same "history" key this
        // screen reads.
        okButton.setOnClickListener(view -> {
            Intent detailIntent = new Intent(HistoryDetailActivity.this, RequestCallActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("history", history);
            detailIntent.putExtras(b);
            startActivity(detailIntent);
        });

        cancelButton.setOnClickListener(view -> {
            // Stays empty for action types other than callback and techbar, so the dialog then has
            // no message.
            String message = "";
            if (history.getActionType().toLowerCase().equals("callback")) {
                message = Utils.getLocalizedString("Doyoureallywanttocancelthecall", preferences);
            } else if (history.getActionType().toLowerCase().equals("techbar")) {
                message = Utils.getLocalizedString("DoYouReallyWantToCancelTheAppointment", preferences);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(HistoryDetailActivity.this, R.style.alertDialog)
                    .setTitle("Alert")
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(StringUtils.capitalizeWords(Utils.getLocalizedString("Yes", preferences)),
                            (dialog, whichButton) -> cancelCallback())
                    .setNegativeButton(StringUtils.capitalizeWords(Utils.getLocalizedString("No", preferences)), null);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Applied after show(), once the dialog's views exist.
            Utils.setDialogTextSize(dialog);
        });
    }

    /**
     * Starts by hiding the details layout and the buttons, then shows the parts that fit the
     * action type. The match uses contentEquals and is case-sensitive. Talk, callback and techbar
     * return early. An unknown type returns with the icon, labels and body left as the layout
     * defines them.
     */
    private void bindActionType() {
        View talkedLayout = findViewById(R.id.req_details_layout);
        talkedLayout.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.GONE);

        String actionType = history.getActionType();

        if (actionType.contentEquals("email")) {
            topIcon.setText(R.string.icon_envelope);
            dateLabel.setText(Utils.getLocalizedString("Senton", preferences));
            aboutTitle.setText(Utils.getLocalizedString("IWroteAbout", preferences));
        } else if (actionType.contentEquals("chat")) {
            topIcon.setText(R.string.icon_comment);
            dateLabel.setText(Utils.getLocalizedString("Startedon", preferences));
            aboutTitle.setText(Utils.getLocalizedString("Ichattedabout", preferences));
        } else if (actionType.contentEquals("talk")) {
            topIcon.setText(R.string.icon_phone);
            talkedLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            phoneIcon.setVisibility(View.GONE);
            requestPhone.setVisibility(View.GONE);
            aboutTitle.setText(Utils.getLocalizedString("Italkedabout", preferences));
            return;
        } else if (actionType.contentEquals("callback")) {
            topIcon.setText(R.string.icon_calendar);
            talkedLayout.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.VISIBLE);
            // Reads the "Requestedon" preference directly, not through getLocalizedString, and
            // falls back to an empty label.
            dateLabel.setText(preferences.getString("Requestedon", ""));
            setupCallbackView();

            aboutTitle.setText(Utils.getLocalizedString("Iplannedtotalkabout", preferences));
            return;
        } else if (actionType.contentEquals("techbar")) {
            topIcon.setText(R.string.icon_stethoscope);
            talkedLayout.setVisibility(View.VISIBLE);
            buttonsContainer.setVisibility(View.VISIBLE);
            dateLabel.setText(preferences.getString("Requestedon", ""));
            setupCallbackView();
            aboutTitle.setText(Utils.getLocalizedString("Iplannedtotalkabout", preferences));
            return;
        } else {
            return;
        }
        // Reached only for email and chat. The message content is URL-decoded before it is shown.
        bodyText.setText(StringUtils.decodeUrl(history.getMsgContent()));
        bodyText.setVisibility(View.VISIBLE);
    }

    private void initComponents() {
        locationIcon = findViewById(R.id.historyLocationIconBottom);
        locationText = findViewById(R.id.historyLocationTextBottom);
        bottomBar = findViewById(R.id.historyDetailBottomBar);
        topIcon = findViewById(R.id.historyDetailIconTop);
        subjectText = findViewById(R.id.historyDetailTextTop);
        bodyText = findViewById(R.id.body);
        aboutTitle = findViewById(R.id.aboutTitle);
        dateLabel = findViewById(R.id.dateLabel);
        requestContent = findViewById(R.id.historyRequestContent);
        timeText = findViewById(R.id.history_time);
        calText = findViewById(R.id.history_cal);
        locationLayout = findViewById(R.id.ll_location);

        okButton = findViewById(R.id.buttonOk);
        cancelButton = findViewById(R.id.buttonCancel);
        buttonsContainer = findViewById(R.id.reqButtonsContainer);

        phoneIcon = findViewById(R.id.requestPhoneIcon);
        requestPhone = findViewById(R.id.requestPhone);
        requestTime = findViewById(R.id.requestTime);
        requestCal = findViewById(R.id.requestCal);
    }

    /**
     * Prefers the device time and falls back to the request time when the device time is empty.
     * Once converted to local "yyyy-MM-dd HH:mm:ss", the first ten characters are the day.
     * Characters from index 11 up to length minus 3 give HH:mm, which drops the seconds.
     */
    private void bindRequestTime() {

        String date;

        if (history.getDeviceDatetime().isEmpty()) {
            date = history.getRequestDateTime();
        } else {
            date = history.getDeviceDatetime();
        }

        date = TimeHelper.reformatDateToLocal(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

        String day = date.substring(0, 10);
        String time = date.substring(11, date.length() - 3);

        // Talk entries fill the fields in the details layout, and other types fill the header
        // fields. For callback and techbar, bindCallbackTime later overwrites requestCal and
        // requestTime.
        if (history.getActionType().equals("talk")) {
            requestCal.setText(day);
            requestTime.setText(time);
        } else {
            calText.setText(day);
            timeText.setText(time);
        }

        String target = history.getTarget();
        // Adds a leading plus when it is missing, so "123" becomes "+123"; a number that already
        // starts with "+" is left as is.
        if (!target.startsWith("+")) {
            target = "+" + target;
        }
        requestPhone.setText(target);
    }

    /**
     * Shows the scheduled request time in local time, as a day and HH:mm, together with the target
     * number.
     */
    private void bindCallbackTime() {
        String date;

        date = TimeHelper.reformatDateToLocal(history.getRequestDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

        String day = date.substring(0, 10);
        String time = date.substring(11, date.length() - 3);

        // Without NICE, append an end time: 30 minutes after start for techbar, 15 otherwise
        if (!nice) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getDefault());

            try {
                // The local string is parsed back into a Date so that minutes can be added. A
                // ParseException leaves the start time with no end time.
                Date callDate = formatter.parse(date);
                if (callDate != null) {

                    // 15 minutes is 900000 ms and 30 minutes is 1800000 ms. Both fit in int before
                    // they widen to long.
                    long duration = 15 * 60 * 1000;
                    if (history.getActionType().toLowerCase().equals("techbar")) {
                        duration = 30 * 60 * 1000;
                    }

                    callDate.setTime(callDate.getTime() + duration);
                    // The format is the same, so HH:mm sits at the same positions as in date; a
                    // start of 09:50 becomes "09:50 - 10:05".
                    String endTime = formatter.format(callDate).substring(11, date.length() - 3);
                    time += " - " + endTime;
                }
            } catch (ParseException ignored) {
            }
        }

        requestCal.setText(day);
        requestTime.setText(time);

        String target = history.getTarget();
        if (!target.startsWith("+")) {
            target = "+" + target;
        }
        requestPhone.setText(target);
    }

    /**
     * Styles the request panel, binds the scheduled time and decides whether edit and cancel
     * remain available.
     */
    private void setupCallbackView() {
        Drawable reqBackground = requestContent.getBackground();

        reqBackground.setTint(App.instance.requestBackgroundTint);

        requestContent.setBackground(reqBackground);
        okButton.setText(Utils.getLocalizedString("Edit", preferences));
        cancelButton.setText(Utils.getLocalizedString("Cancel", preferences));

        bindCallbackTime();

        // Compares the two timestamp strings lexically. A request time equal to or earlier than
        // now counts as past.
        boolean isOutOfDate = history.getRequestDateTime().compareTo(TimeHelper.getUtcTimestamp()) <= 0;

        // The buttons are hidden unless the status is exactly "SUCCESS" and the time is still
        // ahead. Their listeners are attached either way.
        if (!history.getStatus().contentEquals("SUCCESS") || isOutOfDate) {
            findViewById(R.id.reqButtonsContainer).setVisibility(View.GONE);
        }

        setupButtons();
    }

    /**
     * initComponents must run first because every later step uses the view fields. bindActionType
     * runs after bindRequestTime so that, for callback and techbar, the scheduled time replaces
     * the request time.
     */
    private void initViews() {
        initComponents();
        applyHeader();
        bindRequestTime();
        bindActionType();
        bodyText.setMovementMethod(new ScrollingMovementMethod());

        // The location row is shown only for a non-empty location, which is URL-decoded first.
        if (!history.getLocation().isEmpty()) {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(StringUtils.decodeUrl(history.getLocation()));
        }


        findViewById(R.id.toolbar).setBackgroundColor(App.instance.topBarBackgroundColor);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(Utils.getLocalizedString("Viewhistory", preferences));

        getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);
        getSupportActionBar().hide();

        findViewById(R.id.toolbar_back).setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only reads state here. Views are bound in onResume, so they reflect any entry swapped in
        // there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        context = this;

        preferences = App.instance.getPreferences();
        loadingDialog = new LoadingDialog(context);

        nice = preferences.getBoolean("nice", false);

        // Expects the "history" extra, which HistoryActivity's list click always supplies.
        history = (History) getIntent().getExtras().getSerializable("history");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // One-time handoff: after it is taken, the slot is cleared so later resumes keep this
        // entry. Views are rebound on every resume.
        if (App.instance.currentHistory != null) {
            history = App.instance.currentHistory;
            App.instance.currentHistory = null;
        }

        initViews();
    }
}
