/*
 * Lets the user pick a voice subject and request a call, then opens the phone dialer with the
 * number to call. onCreate reads preferences, binds the views, styles the toolbar and fills the
 * subject spinner from the "VOICE" services. Tapping OK runs requestCall, which calls one of two
 * REST endpoints depending on whether the chosen service's customer is "nice"; the result goes to
 * dialCallback, or to onCallFailed on error. requestCall sets selectedService and isNiceCustomer,
 * which dialCallback and addCallHistory read afterwards, so those two only work once a request has
 * been made. onResume shows a rating dialog when a broadcast flag and the survey preference allow
 * it.
 */
package com.drarimex.contact2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;
import com.drarimex.contact2.models.CallbackTalkAgentNice;
import com.drarimex.contact2.models.ImmediateCallback;
import com.drarimex.contact2.models.RateDialogFragment;
import com.drarimex.contact2.models.ServiceDefinition;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.notification.CallBroadcastReceiver;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.ui.widget.NoDefaultSpinner;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.TimeHelper;
import com.drarimex.contact2.utils.Utils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TalkActivity extends ActionBarActivity {

    private TextView titleView;
    private NoDefaultSpinner subjectSpinner;
    private TextView okButton, cancelButton;
    /**
     * Index-aligned with subjectTexts and so with spinner positions; requestCall uses the spinner
     * position directly as an index into this list.
     */
    private List<ServiceDefinition> services;

    private SharedPreferences prefs;
    private LoadingDialog loadingDialog;

    /**
     * Set anew on every call request; addCallHistory reads it, so history can only be posted after
     * requestCall has chosen a service.
     */
    private ServiceDefinition selectedService;
    private List<String> subjectTexts;
    /**
     * Decides which endpoint is used, and whether number formatting and history posting happen in
     * dialCallback.
     */
    private boolean isNiceCustomer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);
        prefs = App.instance.getPreferences();
        loadingDialog = new LoadingDialog(this);
        initComponents();
        setupToolbar();
        initSubjects();
    }

    /**
     * Posts one history record built from stored preferences and the selected service, with a
     * fresh UTC stamp in both time fields. Both callbacks are empty, so a failed history post is
     * never shown to the user. Status "1" is sent after a successful dial and "0" after a failed
     * request.
     */
    private void addCallHistory(String status, String phoneNumber, String callId) {

        new RestClient().getApiService().addHistoryOneContact(
                "AddHistoryOneContact",
                prefs.getString("token", ""),
                callId, status,
                prefs.getString("organization", ""),
                selectedService.getR_Language(),
                prefs.getString("phoneNumber", ""),
                prefs.getString("email", ""),
                "talk",
                selectedService.getDisplayName(),
                phoneNumber,
                "",
                TimeHelper.getUtcTimestamp(),
                prefs.getString("location", ""),
                TimeHelper.getUtcTimestamp(),
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Styles the layout's own toolbar and hides the support action bar, so the title and back
     * arrow come from the layout views; back goes through onBackPressed.
     */
    private void setupToolbar() {

        View backButton;

        findViewById(R.id.toolbar).setBackgroundColor(App.instance.topBarBackgroundColor);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Utils.getLocalizedString("Talkwithanagent", prefs));
        getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);

        getSupportActionBar().hide();

        backButton = findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(v -> onBackPressed());
    }

    private void initComponents() {
        subjectSpinner = findViewById(R.id.spinner);
        titleView = findViewById(R.id.talkTitle);
        okButton = findViewById(R.id.buttonOk);
        cancelButton = findViewById(R.id.buttonCancel);
    }

    public void cancelClicked(View view) {
        finish();
    }

    public void okClicked(View view) {
        requestCall();
    }

    /**
     * Shows a prompt toast when the spinner has no selection; otherwise sends the call request for
     * the selected subject.
     */
    private void requestCall() {

        if (subjectSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            ToastCV.show(this, Utils.getLocalizedString("Pleaseselectasubject", prefs));
        } else {
            // Each response path dismisses this dialog: success through dialCallback and error
            // through onCallFailed.
            loadingDialog.show();
            ToastCV.show(this, Utils.getLocalizedString("Dialingnumberpleasewait", prefs));

            selectedService = services.get(subjectSpinner.getSelectedItemPosition());
            // The comparison ignores case, so "Nice" and "NICE" also take the nice path.
            isNiceCustomer = selectedService.getR_Customer().equalsIgnoreCase("nice");
            String endpoint;

            String email = prefs.getString("email", "");
            String phoneNumber = prefs.getString("phoneNumber", "");
            String token = prefs.getString("token", "");
            String organization = prefs.getString("organization", "");
            String language = prefs.getString("lang", "");
            String location = prefs.getString("location", "");
            String displayName = selectedService.getDisplayName();

            if (isNiceCustomer) {

                endpoint = selectedService.getRoot() + selectedService.getPath();
                new RestClient(endpoint).getApiService().talkAgentNice(

                        email,
                        token,
                        organization,
                        phoneNumber,
                        language,
                        location,
                        App.instance.platform,
                        App.instance.osVersion,
                        App.instance.appVersion,
                        selectedService.getGMS_Resource_Group(),
                        displayName,
                        selectedService.getObjectId_trafficlight(),
                        TimeHelper.getUtcTimestamp(),

                        new Callback<CallbackTalkAgentNice>() {
                            @Override
                            public void success(CallbackTalkAgentNice result, Response response) {
                                // The nice response carries no number, so null makes dialCallback
                                // dial the service's routing prefix with an empty call id.
                                dialCallback(null);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                onCallFailed();
                            }
                        }
                );

            } else {

                endpoint = selectedService.getRoot() + ":" + selectedService.getPort() + selectedService.getPath();
                // The phone number is sent once as stored and once with "00" in front, e.g.
                // "4412345" and "004412345".
                new RestClient(endpoint).getApiService().immediateCall(

                        selectedService.getR_Customer(),
                        selectedService.getR_ServiceFamily(),
                        selectedService.getR_service(),
                        selectedService.getR_Language(),
                        "1",
                        App.instance.platform,
                        App.instance.osVersion,
                        App.instance.appVersion,
                        selectedService.getGMS_Resource_Group(),
                        selectedService.getGVP_ROUTINGPREFIX(),
                        phoneNumber,
                        "00" + phoneNumber,
                        email,
                        displayName,
                        "",

                        new Callback<ImmediateCallback>() {
                            @Override
                            public void success(ImmediateCallback result, Response response) {
                                dialCallback(result);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                onCallFailed();
                            }
                        }
                );
            }
        }
    }

    /**
     * Picks the number to dial: the response's access number, or the routing prefix when there is
     * no response (nice path). For non-nice services the number is normalised: "000123" loses the
     * three zeros and becomes "123", "4412" becomes "+4412", and "+4412" stays as it is. Nice
     * numbers are dialled unchanged.
     */
    private void dialCallback(ImmediateCallback callback) {

        loadingDialog.dismiss();

        String phoneNumber = callback != null ? callback.get_access_number() :
                selectedService.getGVP_ROUTINGPREFIX();
        String cdrId = callback != null ? callback.get_id() : "";

        if (!isNiceCustomer) {

            if (phoneNumber.startsWith("000")) {
                phoneNumber = phoneNumber.substring(3);
            } else {
                if (!phoneNumber.startsWith("+")) {
                    phoneNumber = "+" + phoneNumber;
                }
            }
        }

        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivityForResult(callIntent, 103);

        // History is recorded only on the non-nice path, with the response's id as the call id and
        // the number as it was dialled.
        if (!isNiceCustomer) {
            addCallHistory("1", phoneNumber, cdrId);
        }
    }

    /**
     * Request code 200 retries requestCall when the first result is granted, and shows a settings
     * hint otherwise. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 200:

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    requestCall();
                } else {
                    // Permission Denied
                    ToastCV.show(this, Utils.getLocalizedString("Pleaseallowapptomakephonecallinyoursettings", prefs));
                }
                break;
        }
    }

    /**
     * Builds the spinner from the "VOICE" subjects. With no service table the user is sent to
     * login and the labels are not set.
     */
    private void initSubjects() {
        // Get Subjects
        ServicesTable serviceTable = App.instance.services;
        if (serviceTable != null) {
            services = serviceTable.getSubjects("VOICE");
            subjectTexts = ServicesTable.toSubjectsTxt(services, "VOICE");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, subjectTexts);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            subjectSpinner.setAdapter(adapter);
            subjectSpinner.setPrompt(Utils.getLocalizedString("Chooseasubject", prefs));
            // Preselects the first subject so OK works without opening the spinner.
            if (subjectTexts.size() > 0)
                subjectSpinner.setSelection(0);
            // With one subject or none there is nothing to choose, so the spinner is disabled and
            // given a plain white background.
            if (subjectTexts.size() <= 1) {
                subjectSpinner.setEnabled(false);
                subjectSpinner.setBackgroundColor(getResources().getColor(R.color.white));
            }

            titleView.setText(Utils.getLocalizedString("Iwanttotalkabout", prefs));
            titleView.setTextColor(App.instance.primaryTextColor);
            okButton.setText(Utils.getLocalizedString("Ok", prefs));
            cancelButton.setText(Utils.getLocalizedString("Cancel", prefs));
        } else
            Utils.redirectToLogin(this);
    }

    /**
     * Offline failures only show a connectivity error. Online failures show a generic error and
     * also post a "0" history record with an empty number and call id.
     */
    private void onCallFailed() {

        loadingDialog.dismiss();

        if (!Utils.isOnline())
            Utils.showPoorConnectivityError(this);
        else {
            Utils.showGenericError(this);
            addCallHistory("0", "", "");
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        ImageView trafficLight = findViewById(R.id.trafficLight);
        // The traffic light is set back to the red clock on every resume.
        trafficLight.setImageResource(R.drawable.clock_red);

        // The static flag is cleared only when the dialog is actually shown. If the survey
        // preference is not "true" or nothing is selected, the flag stays set and later resumes
        // check it again.
        if (CallBroadcastReceiver.show_rate_dialog) {

            Log.logDebug("Survey", prefs.getString("survey", ""));

            if (prefs.getString("survey", "").equalsIgnoreCase("true") &&
                    subjectSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                // The dialog is labelled with the subject text at the current spinner position.
                RateDialogFragment rateDialogFragment = new RateDialogFragment(TalkActivity.this, false, subjectTexts.get(subjectSpinner.getSelectedItemPosition()));
                rateDialogFragment.show();
                CallBroadcastReceiver.show_rate_dialog = false;
            }
        }
    }
}
