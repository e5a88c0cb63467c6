package com.drarimex.contact2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.models.ChatInfo;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.services.LoginManager;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.Utils;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity Login.
 */



public class LoginActivity extends AppCompatActivity {

    /**
     * The Email.
     */

    public EditText emailField;
    /**
     * The Password.
     */

    public EditText passwordField;

    public Integer loginAttempts = 0;

    public CountryCodePicker countryCodePicker;

    public EditText phoneField;

    /**
     * TextView Privacy Notice.
     */

    private TextView privacyText;
    /**
     * SharedPreferences.
     */

    private SharedPreferences preferences;
    /**
     * Login manager.
     */

    private LoginManager loginManager;
    /**
     * Loading bar.
     */

    public LoadingDialog loadingDialog;

    boolean networkAvailable;
    /**
     * Application context.
     */

    private Context context;
    /**
     * Email address returned with the activity result.
     */

    private String email;

    private String token;

    /**
     * Screens.
     */

    private View screenMailPhone, screenConfirmation, screenUnauthorized, screenLoading;
    /**
     * Progress Bar
     */

    private ProgressBar progressBar;
    /**
     * Progress Bar Label
     */

    private TextView progressLabel;
    /**
     * Buttons.
     */

    private Button loginButton, submitButton, requestNewCodeButton;

    /**
     * On Create method.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        this.setContentView(R.layout.activity_login);
        context = this;

        // The login manager and loading dialog are created before the views are bound, and
        // resumeLogin runs last. That way any resumed login step finds the fields already filled
        // and the screens already set.
        loginManager = new LoginManager(context);
        // set the status bar to blue-ish color
        getWindow().setStatusBarColor(0xFF1A72A8);
        loadingDialog = new LoadingDialog(context);
        sendPendingChatInfo();
        // load app info
        loadAppInfo();
        // get preferences
        preferences = App.instance.getPreferences();
        // init components
        initComponents();
        // add listeners
        setupListeners();
        // populate fields with data
        populateFields();
        // check if login was not interrupted
        resumeLogin();
    }

    /**
     * Check if we have a request chat to be send from a past login (offline sent)
     */
    private void sendPendingChatInfo() {
        ChatInfo chatInfo;
        final SharedPreferences preferences = App.instance.getPreferences();
        String json = preferences.getString("chatInfo", "");
        Gson gson = new Gson();
        // An empty string means nothing is pending. The stored entry is removed only in success,
        // so after a failed send it stays and is sent again on the next launch.
        if (!json.isEmpty()) {
            chatInfo = gson.fromJson(json, ChatInfo.class);
            new RestClient().getApiService().addHistoryOneContact("AddHistoryOneContact", chatInfo.getToken(),
                    chatInfo.getSessionId(), chatInfo.getChatHappended(),
                    chatInfo.getOrganization(), chatInfo.getLanguage(),
                    chatInfo.getPhone(), chatInfo.getEmail(), chatInfo.getType(),
                    chatInfo.getSubject(), chatInfo.getTarget(), chatInfo.getMessage(),
                    chatInfo.getDateTime(), chatInfo.getLocation(),
                    chatInfo.getDateTime(), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            // remove chat info from earlier unsuccessful request
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.remove("chatInfo");
                            editor.apply();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });

        }
    }

    /**
     * Resumes login if it was interrupted.
     */
    private void resumeLogin() {
        // false here, whereas the Submit button and the password Done key pass true.
        loginManager.login(false);
    }


    /**
     * Populate Email field and phone field with user data if available.
     */
    private void populateFields() {

        // button colors
        loginButton.setBackgroundColor(getResources().getColor(R.color.atos_blue_profile));
        submitButton.setBackgroundColor(getResources().getColor(R.color.atos_blue_profile));
        requestNewCodeButton.setBackgroundColor(getResources().getColor(R.color.atos_blue_profile));
        // font of the country code picker
        Typeface type = ResourcesCompat.getFont(this, R.font.stag_book_webfont);
        countryCodePicker.setTypeFace(type);

        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        SharedPreferences preferences = App.instance.getPreferences();
        // get phone and country code from preferences
        String phone = preferences.getString("phoneNumber", "");
        // get current country from mobile
        String deviceCountry= getResources().getConfiguration().locale.getCountry();
        String codeSaved = preferences.getString("countryCode", "");

        // set email address read from preferences
        emailField.setText(preferences.getString("email", ""));
        // phone keyboard
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);

        countryCodePicker.registerCarrierNumberEditText(phoneField);

        // With no saved phone, a saved country code takes priority. If there is none, the device
        // locale's country is used.
        if (phone.isEmpty()) {
            if(codeSaved == null || codeSaved.isEmpty())
                countryCodePicker.setCountryForNameCode(deviceCountry);
            else
                countryCodePicker.setCountryForNameCode(codeSaved);
        } else {
            countryCodePicker.setFullNumber(phone);
            // get country code
            String countryPrefix = countryCodePicker.getSelectedCountryCode();
            // remove prefix from full phone number
            phone = phone.substring(countryPrefix.length());
            // clear field
            phoneField.setText("");

            phoneField.setText(phone);
        }
        // If the email is already known, focus goes to the phone field so the user can start
        // typing the number.
        if(emailField.getText().length()!=0){
            phoneField.requestFocus();
        }
        showScreen(0);

    }

    /**
     * Sets listeners for: Next and Done buttons on keyboard and country change.
     */
    private void setupListeners() {

        // The keyboard on both fields shows a Done key.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailField.setOnEditorActionListener((v, actionId, event) -> {
            // Next moves focus to the phone field and puts the
            // cursor at the end of its text.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                phoneField.requestFocus();
                phoneField.setSelection(phoneField.getText().length());
                return true;
            }
            return false;
        });

        phoneField.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // This path saves and checks the email like loginClicked does. Unlike it, it does not
            // reset loginAttempts.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // save mail into preferences
                preferences.edit().putString("email", emailField.getText().toString()).apply();
                //Check we have an email at least
                if (Utils.isValidEmail(emailField.getText().toString())) {
                    // check if phone and email address are correct
                    loginManager.resolveRemoteUrl();
                } else {
                    ToastCV.show(context, "Please enter your email address");
                }
                handled = true;
            }
            return handled;
        });

        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginManager.login(true);
                return true;
            }
            return false;
        });

        // Changing the country replaces whatever number was typed with the placeholder string
        // resource.
        countryCodePicker.setOnCountryChangeListener(() ->
            phoneField.setText(getResources().getString(R.string.phone))
        );
    }

    /**
     * Load application generic info
     */
    private void loadAppInfo() {
        // OS
        App.instance.platform = "ANDROID";
        // OS Version
        App.instance.osVersion = Build.VERSION.RELEASE;
        // VersionName
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            App.instance.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the app version is reported as an empty string.
            App.instance.appVersion = "";
        }
    }

    /**
     * Init components.
     */
    private void initComponents() {
        emailField = findViewById(R.id.login);
        passwordField = findViewById(R.id.password);
        phoneField = findViewById(R.id.phone);
        countryCodePicker = findViewById(R.id.ccp);
        privacyText = findViewById(R.id.tv_privacy);
        screenConfirmation = findViewById(R.id.screenConfirmation);
        screenMailPhone = findViewById(R.id.screenMailPhone);
        screenUnauthorized = findViewById(R.id.screenUnauthorized);
        screenLoading = findViewById(R.id.screenLoading);
        progressBar = findViewById(R.id.loginProgressBar);
        progressLabel = findViewById(R.id.loginProgressLabel);
        loginButton = findViewById(R.id.login_btn);
        submitButton = findViewById(R.id.btnSubmit);
        requestNewCodeButton = findViewById(R.id.btnRequestNewCode);
    }

    public interface SSODialogPickerDone {
        void onPickerDone();
    }

    /**
     * Show Screen.
     *
     * @param screen int
     */
    public void showScreen(int screen) {
        // All screens are hidden first so at most one is visible. The indices are 0 for mail and
        // phone, 1 for confirmation, 2 for unauthorized and 3 for loading; any other value leaves
        // every screen hidden.
        screenUnauthorized.setVisibility(View.GONE);
        screenMailPhone.setVisibility(View.GONE);
        screenConfirmation.setVisibility(View.GONE);
        screenLoading.setVisibility(View.GONE);

        switch (screen) {
            case 0:
                screenMailPhone.setVisibility(View.VISIBLE);
                break;
            case 1:
                screenConfirmation.setVisibility(View.VISIBLE);
                break;
            case 2:
                screenUnauthorized.setVisibility(View.VISIBLE);
                break;
            case 3:
                screenLoading.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Update progress.
     *
     * @param progress          int
     * @param secondaryProgress int
     */
    public void updateProgress(int progress, int secondaryProgress) {
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(secondaryProgress);
        // Only the primary progress is shown in the label, for example "40% completed".
        progressLabel.setText(progress + "% completed");
    }

    /**
     * Start Main Activity.
     */
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }


    public void backClicked(View view) {
        showScreen(0);
    }

    public void sendUserSettings() {

        Callback<Response> userCallback = new Callback<Response>() {

            @Override
            public void success(Response s, Response response2) {
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("updateUserSettingsError","KO : " + error.toString());
                // Check if connectivity is available
                networkAvailable = Utils.isOnline();
                // The error shown depends on connectivity: a no-connection message when offline,
                // otherwise a server error.
                if(!networkAvailable)
                    Utils.showPoorConnectivityError(context);
                else
                    Utils.showGenericError(context);
            }
        };
        // user settings
        SharedPreferences preferences = App.instance.getPreferences();
        // retrofit
        RestClient restClient = new RestClient();
        try {
            // The location is URL-encoded before sending. UTF-8 is a charset every Java runtime
            // must support, so the catch is not expected to run.
            String location = URLEncoder.encode(preferences.getString("location", ""), "UTF-8");
            String lang = preferences.getString("langCz", "");
            // A non-empty "langCz" takes priority. Otherwise "lang" is used, defaulting to "EN".
            if(lang.isEmpty())
                lang = preferences.getString("lang", "EN");

            // The push flag is sent as "1" or "0". It defaults to enabled when it has never been
            // stored.
            restClient.getApiService().updateUserSettings("UpdateUserSettings", preferences.getString("token", ""),
                    lang, location, preferences.getBoolean("pushNotifications", true) ? "1":"0",
                    preferences.getString("organization", ""), userCallback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void loginClicked(View view) {
        // reset login attempts (user manually clicked login button)
        loginAttempts = 0;
        // save mail into preferences
        preferences.edit().putString("email", emailField.getText().toString()).apply();
        // Any stored remote URL is cleared before a manual login starts.
        preferences.edit().putString("remoteURL", "").apply();
        // Hide the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        //Check we have an email at least

        if (Utils.isValidEmail(emailField.getText().toString())) {
            // check if phone and email address are correct
            loginManager.resolveRemoteUrl();
        } else {
            ToastCV.show(context, "Please enter your email address");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER is an app-specific value, not RESULT_OK (-1), so a normal OK result is
        // ignored here. On that code the data intent is expected to carry extras holding "email" and
        // "token2".
        if(resultCode == RESULT_FIRST_USER) {

            Bundle extras = data.getExtras();
            email = extras.getString("email");
            token = extras.getString("token2");
            String phone = countryCodePicker.getFullNumber();
            // The picker's full number may lack a leading plus sign; it is added so the number is
            // always sent in the "+<code><number>" form.
            if(!phone.contains("+")) {
                phone = "+"+phone;
            }

            final RestClient restClient = new RestClient();
            restClient.getApiService().savePhone("UpdateUserPhone", phone, token, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    InputStream result = null;
                    // Store response body
                    StringBuilder sb = new StringBuilder();
                    String line;
                    BufferedReader reader;
                    // Try to get InputStream returned from url call
                    try {
                        result = response.getBody().in();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // read the response body into a string
                    if (result != null) {
                        reader = new BufferedReader(new InputStreamReader(result));
                        // join the lines
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // if string matches 1 we have phone number on db
                    if(sb.toString().trim().contentEquals("1")) {
                        // redo try login
                        ApiService apiService = new RestClient().getApiService();
                        // Once the phone is saved, the login check is repeated with the email and
                        // token from the result, and its outcome is handled by the login manager's
                        // callback.
                        apiService.checkLoginSSO("CheckLogin", email, "", token, App.instance.appVersion, App.instance.platform, App.instance.osVersion, loginManager.loginCallback(true));
                    } else {
                        // if response is something else then 1 we have a server error
                        runOnUiThread(() -> ToastCV.show(LoginActivity.this, "An error occurred please try again later"));
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.e("failure", "retrofit error " + error);
                    if(!Utils.isOnline())
                        Utils.showPoorConnectivityError(context);
                    else
                        Utils.showGenericError(context);
                }
            });

        }
    }

    public void requestNewCodeClicked(View view) {
        // Requesting a new code restarts the login from the beginning instead of continuing the
        // current step.
        loginManager.resolveRemoteUrl();
    }

    public void submitClicked(View view) {
        // Hide the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        loginManager.login(true);
    }
}
