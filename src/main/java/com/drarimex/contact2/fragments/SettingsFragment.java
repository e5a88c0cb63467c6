/*
 * Shows a settings screen with the user's profile, read from shared preferences, and lets the user
 * change dark mode, push notifications, location, organization and language. onCreateView binds
 * the views, applies the stored switch states, attaches the listeners and then calls refreshUi.
 * refreshUi fills texts, colors and the location and organization spinners, then calls
 * loadLanguages, which fills the language spinner from the server or from cached JSON. Each
 * spinner keeps its selected index as its view tag, so its listener can tell a user's choice from
 * the selection made during setup. Changing location, organization or a non-Czech language writes
 * preferences and restarts into LoginActivity; a language change also stores fetched translation
 * tables.
 */
package com.drarimex.contact2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.WebViewActivity;
import com.drarimex.contact2.models.CallbackLanguages;
import com.drarimex.contact2.models.CallbackTranslations;
import com.drarimex.contact2.models.LangMap;
import com.drarimex.contact2.models.Language;
import com.drarimex.contact2.models.Text;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.ColorHelper;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends Fragment {
    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;
    private TextView versionText;
    private TextView logoutButton;
    private TextView privacyText;
    private TextView reportProblemText;

    private IconTextView iconName;
    private IconTextView iconEmail;
    private IconTextView iconPhone;
    private IconTextView iconVersion;
    private IconTextView iconCompany;
    private IconTextView iconLang;
    private IconTextView iconLocalization;
    private IconTextView iconDarkMode;
    private IconTextView iconPushNotification;

    private View locationSettingsLayout;
    private RelativeLayout darkModeLayout;
    private RelativeLayout darkAppearanceLayout;
    private Spinner languageSpinner;
    private Spinner localizationSpinner;
    private Spinner companySpinner;
    /**
     * Organization name read from preferences in refreshUi; the company listener compares the
     * newly chosen name with it to decide whether to restart into LoginActivity.
     */
    private String organization;

    private SharedPreferences preferences;
    /**
     * Hosting activity captured in onCreateView; the error dialogs shown from network callbacks
     * and the push listener use it.
     */
    private Context context;
    /**
     * Becomes true after the first location change is handled; from then on every selection event
     * on the localization spinner counts as a change, even at the same index.
     */
    private boolean locationChanged = false;
    private Switch pushSwitch;
    private Switch darkModeSwitch;
    private TextView copyrightText;
    private TextView notificationText;
    private TextView languagesTitle;
    private TextView  notificationsTitle;
    private TextView appearanceTitle;
    private TextView darkAppearanceText;
    private TextView profileTitle;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public SettingsFragment()
    {
    }

    /**
     * Takes no arguments and attaches no Bundle, so every setting is read from preferences rather
     * than from fragment arguments.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // Every setting on this screen is read from and written to this one SharedPreferences
        // instance held by the App singleton.
        preferences = App.instance.getPreferences();

        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        bindViews(v);
        // The stored dark-mode and push states are applied before listeners are attached. Otherwise
        // setChecked would run the listeners, restarting the activity or sending a subscription.
        updateDarkModeSwitch();
        pushSwitch.setChecked(preferences.getBoolean("pushNotifications", true));
        setListeners();

        // Runs after the listeners are attached; the spinner listeners rely on the view tags that
        // refreshUi and populateLanguageSpinner set to ignore these setup selections.
        refreshUi();

        return v;
    }

    private void bindViews(View v) {

        logoutButton = v.findViewById(R.id.button);
        nameText = v.findViewById(R.id.name);
        emailText = v.findViewById(R.id.email);
        phoneText = v.findViewById(R.id.phone);
        versionText = v.findViewById(R.id.version);
        privacyText = v.findViewById(R.id.privacyTV);
        reportProblemText = v.findViewById(R.id.report_problem_tv);
        iconVersion = v.findViewById(R.id.iconVersion);
        iconName = v.findViewById(R.id.iconName);
        iconEmail = v.findViewById(R.id.iconEmail);
        iconPhone = v.findViewById(R.id.iconPhone);
        iconLang = v.findViewById(R.id.iconLang);
        iconCompany = v.findViewById(R.id.iconCompany);
        iconDarkMode = v.findViewById(R.id.iconDarkMode);
        iconPushNotification = v.findViewById(R.id.iconPushNotification);
        iconLocalization = v.findViewById(R.id.iconLocalization);
        locationSettingsLayout = v.findViewById(R.id.layoutLocationSettings);

        languageSpinner = v.findViewById(R.id.lang);
        localizationSpinner = v.findViewById(R.id.localization);

        pushSwitch = v.findViewById(R.id.sw_notification_push);
        notificationText = v.findViewById(R.id.tv_notification_text);
        copyrightText = v.findViewById(R.id.privacyStaticTV);
        companySpinner = v.findViewById(R.id.company);
        languagesTitle = v.findViewById(R.id.tv_languages_location_title);
        notificationsTitle = v.findViewById(R.id.tv_notification_settings_title);
        appearanceTitle = v.findViewById(R.id.tv_appearance_title);
        darkModeLayout = v.findViewById(R.id.rl_darkMode);
        darkAppearanceLayout = v.findViewById(R.id.ll_darkAppearance);
        darkAppearanceText = v.findViewById(R.id.tv_darkAppearance_text);
        darkModeSwitch = v.findViewById(R.id.sw_darkModeToggle);
        profileTitle = v.findViewById(R.id.tv_your_profile_title);

        // Starts the language spinner with an empty adapter; populateLanguageSpinner swaps in the
        // real list when languages arrive. The cast assumes the host is MainActivity.
        ArrayAdapter<LangMap> langAdapter = new ArrayAdapter<LangMap>((MainActivity) getActivity(), R.layout.spinner_item);
        languageSpinner.setAdapter(langAdapter);
    }

    private void updateDarkModeSwitch() {

        // On Android 10 and above both dark-mode rows are hidden and the stored preference is not
        // applied to the switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            darkModeLayout.setVisibility(View.GONE);
            darkAppearanceLayout.setVisibility(View.GONE);
        } else {
            darkModeSwitch.setChecked(preferences.getBoolean("darkMode", false));
        }
    }

    private void setListeners() {

        privacyText.setOnClickListener(v -> ((MainActivity)getActivity()).openWebView(
                "Privacy Policy",
                "https://www.portal.example/privacy-policy.html", null));

        logoutButton.setOnClickListener(v -> ((MainActivity) getActivity()).showLogoutDialog());

        // Builds the report page address with the session token and email URL-encoded into the
        // query string; missing values are read as empty strings before encoding.
        reportProblemText.setOnClickListener(v -> {

            String token = preferences.getString("token", "");
            String user = preferences.getString("email", "");

            String url = "https://www.portal.example/webviews/contact.html?token=" + StringUtils.encodeUrl(token) + "&user=" + StringUtils.encodeUrl(user);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("screenname", Utils.getLocalizedString("Reportaproblem", preferences));
            intent.putExtra("link", url);
            startActivity(intent);
        });

        // Saves the choice, sets the process-wide night mode, then starts a fresh MainActivity and
        // finishes the current one so every screen is inflated again with the new theme.
        darkModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            preferences.edit().putBoolean("darkMode",isChecked).apply();

            if (isChecked) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            Intent main = new Intent(getActivity(), MainActivity.class);
            startActivity(main);
            getActivity().finish();
        });

        pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only when online is the preference saved and the server told; offline, the switch is
            // put back to its previous value and neither preferences nor server are touched.
            if (Utils.isOnline()) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("pushNotifications", isChecked);
                editor.apply();
                // updatePushSubscription reads the value just saved; apply() updates the in-memory
                // preferences at once, so the read already sees the new value.
                updatePushSubscription();
            } else {
                pushSwitch.setChecked(!isChecked);
                Utils.showPoorConnectivityError(context);
            }
        });

        localizationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Captured once, when setListeners creates this listener, and used later even after
            // the activity has been finished.
            MainActivity mainActivity = (MainActivity) getActivity();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The tag holds the index chosen in refreshUi. For example, with tag 2 a pick at
                // index 0 counts as a change, while a repeat event at 2 is ignored until
                // locationChanged is set.
                if (((int) localizationSpinner.getTag()) != position || locationChanged) {

                    // The new location is saved and langCz is cleared, so no Czech code carries
                    // over to the new location.
                    preferences.edit().putString("location", localizationSpinner.getSelectedItem().toString()).apply();
                    preferences.edit().putString("langCz", "").apply();
                    locationChanged = true;

                    // The login screen is started and the host finished first; the remaining steps
                    // below still run on the finishing activity.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                    App.instance.services.resetFallbackServices();
                    mainActivity.selectSettingsTab();
                    refreshMainActivity();
                    localizationSpinner.setTag(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The stored organization is overwritten and location and langCz are cleared
                // whenever the index differs from the tag, even if the chosen name equals the
                // current organization.
                if (((int) companySpinner.getTag()) != position) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("organization", companySpinner.getSelectedItem().toString());
                    editor.putString("location", "");
                    editor.putString("langCz", "");
                    editor.apply();

                    if(organization.contentEquals(companySpinner.getSelectedItem().toString()))
                    {
                        // do nothing
                    }
                    else
                    {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        // The tag is updated only when a restart happens; if the name matched, the
                        // tag keeps its old index.
                        companySpinner.setTag(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This block runs on every selection event, including the one set during setup, so
                // lang, langCz and currentLang are always rewritten from the selected entry.
                LangMap lang = (LangMap) languageSpinner.getSelectedItem();
                String isoCode = lang.getIsoone();
                String localizedGMSCode = lang.getGmsCode();
                // "lang" stores the current localized gms code
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("lang", localizedGMSCode);

                // langCz holds the GMS code only when the ISO code is "cs" in any case; for any
                // other language it is emptied.
                if (isoCode.equalsIgnoreCase("cs")) {
                    editor.putString("langCz", localizedGMSCode);
                } else {
                    editor.putString("langCz", "");
                }
                editor.apply();

                App.instance.currentLang = localizedGMSCode;

                // Only a position that differs from the tag set in populateLanguageSpinner starts
                // the translation download and the restart.
                if (((int)languageSpinner.getTag()) != position) {

                    LangMap newlang = (LangMap) languageSpinner.getSelectedItem();
                    String newIsoCode = newlang.getIsoone();
                    String newlocalizedGMSCode = newlang.getGmsCode();
                    // The same editor, already applied once above, gathers these puts; they are
                    // committed by the apply below or by the one in the translation callback.
                    editor.putString("lang", newlocalizedGMSCode);

                    // Czech keeps the current activity; every other language restarts into
                    // LoginActivity before the translation request is sent.
                    if (newIsoCode.equalsIgnoreCase("cs")) {
                        editor.putString("langCz", newlocalizedGMSCode);
                    } else {
                        editor.putString("langCz", "");

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    ApiService apiService = new RestClient().getApiService();
                    final MainActivity mainActivity = (MainActivity) getActivity();

                    // Asks for translations for the new ISO code. The callback checks isAdded
                    // because the response can arrive after the fragment has been detached.
                    apiService.getTranslations("GetTranslations", preferences.getString("token", ""), newIsoCode, new Callback<CallbackTranslations>() {
                        @Override
                        public void success(CallbackTranslations callbackTranslations, Response response) {

                            if (isAdded()) {

                                // Requested-language entries are saved under their reference name;
                                // a null table is skipped. Values are URL-decoded as UTF-8, and an
                                // entry that fails is logged and left out.
                                if (callbackTranslations.getRequestedLang().getTable() != null) {
                                    for (Text requestedLang : callbackTranslations.getRequestedLang().getTable()) {
                                        try {
                                            String key = requestedLang.getRefName();
                                            String value = URLDecoder.decode(requestedLang.getRefValue(), "UTF-8");
                                            editor.putString(key, value);
                                        } catch (Exception e) {
                                            Log.logDebug("DECODELANG", e.getMessage());
                                        }
                                    }
                                }

                                // English entries are saved under keys prefixed with "EN:", so
                                // they sit next to the requested-language entries without
                                // overwriting them. This table is not checked for null.
                                for (Text enLang : callbackTranslations.getEN().getTable()) {
                                    try {
                                        String key = "EN:" + enLang.getRefName();
                                        String value = URLDecoder.decode(enLang.getRefValue(), "UTF-8");
                                        editor.putString(key, value);
                                    } catch (Exception e) {
                                        Log.logDebug("DECODELANG", e.getMessage());
                                    }
                                }

                                // Commits the translation strings together with any other edits
                                // still pending on the shared editor.
                                editor.apply();

                                App.instance.services.resetFallbackServices();

                                // Update UI
                                mainActivity.selectSettingsTab();
                                refreshMainActivity();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.fillInStackTrace();
                            if (!Utils.isOnline()) {
                                Utils.showPoorConnectivityError(context);
                            } else {
                                Utils.showGenericError(context);
                            }
                        }
                    });

                    // Runs straight after the request is queued, before any response, so the new
                    // lang and langCz are saved even if the translation call fails.
                    editor.apply();

                    App.instance.currentLang = newlocalizedGMSCode;
                    ((MainActivity) getActivity()).loadSliders();
                    languageSpinner.setTag(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills every label, color and spinner from preferences and App state; it ends by starting the
     * language load.
     */
    private void refreshUi() {

        logoutButton.setText(Utils.getLocalizedString("Logout", preferences));

        // Without dark mode the logout text uses the App button text color; in dark mode it is
        // black. The background always uses the App button color.
        if (!preferences.getBoolean("darkMode", false)) {

            logoutButton.setTextColor(App.instance.buttonTextColor);
        } else {
            logoutButton.setTextColor(getResources().getColor(R.color.black));
        }

        logoutButton.setBackgroundColor(App.instance.buttonBackgroundColor);

        // Missing name parts become empty strings, so a user without stored names shows a single
        // space.
        nameText.setText(preferences.getString("firstName", "") + " " + preferences.getString("lastName", ""));

        profileTitle.setText(Utils.getLocalizedString("Yourprofile", preferences));
        darkAppearanceText.setText(Utils.getLocalizedString("DarkAppearance", preferences));
        notificationText.setText(Utils.getLocalizedString("Receivepushnotifications", preferences));
        appearanceTitle.setText(Utils.getLocalizedString("Appearance", preferences));
        languagesTitle.setText(Utils.getLocalizedString("Languages&country", preferences));
        notificationsTitle.setText(Utils.getLocalizedString("Notifications", preferences));

        emailText.setText(preferences.getString("email", ""));
        // A plus sign is put in front of the stored number; with no number stored, only "+" shows.
        phoneText.setText("+" + preferences.getString("phoneNumber", ""));

        copyrightText.setText(getString(R.string.atosFooterCopyright, Calendar.getInstance().get(Calendar.YEAR)));

        // Sets the same value as onCreateView, so the checked state does not change and the push
        // listener does not fire.
        pushSwitch.setChecked(preferences.getBoolean("pushNotifications", true));

        String versionName = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // From Android 9 the long version code is added in parentheses, for example version
            // 2.3 with code 45 shows "2.3(45)". Any failure leaves the name empty, so only the
            // label shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionName = pInfo.versionName + "(" + pInfo.getLongVersionCode() + ")";
            }
            else {
                versionName = pInfo.versionName;
            }
        } catch (Exception ex) {
        }
        versionText.setText(Utils.getLocalizedString("Appversion", preferences) + " " + versionName);

        // The report entry is hidden only when the stored "report" string equals "false", ignoring
        // case; a missing or other value keeps it visible.
        if(preferences.getString("report", "").equalsIgnoreCase("false")) {
            reportProblemText.setVisibility(View.GONE);
        }

        String reportLinkHtml = "<a href=https://www.portal.example/privacy-policy.html>" + Utils.getLocalizedString("Reportaproblem", preferences) + "</a>";
        // The localized label is wrapped in an anchor and rendered through Html.fromHtml, with
        // compact mode on Android 7 and above and the older overload below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            reportProblemText.setText(Html.fromHtml(reportLinkHtml, Html.FROM_HTML_MODE_COMPACT));

        } else {
            reportProblemText.setText(Html.fromHtml(reportLinkHtml));
        }

        iconVersion.setTextColor(App.instance.iconTextColor);
        iconName.setTextColor(App.instance.iconTextColor);
        iconEmail.setTextColor(App.instance.iconTextColor);
        iconPhone.setTextColor(App.instance.iconTextColor);
        iconLang.setTextColor(App.instance.iconTextColor);
        iconDarkMode.setTextColor(App.instance.iconTextColor);
        iconCompany.setTextColor(App.instance.iconTextColor);
        iconPushNotification.setTextColor(App.instance.iconTextColor);
        iconLocalization.setTextColor(App.instance.iconTextColor);

        // The location section is shown only when serviceTimes has entries. Keys are sorted so an
        // index always maps to the same name.
        if (App.instance.serviceTimes != null && App.instance.serviceTimes.size() > 0) {

            locationSettingsLayout.setVisibility(View.VISIBLE);

            ArrayList<String> keys = new ArrayList<>(App.instance.serviceTimes.keySet());
            Collections.sort(keys);
            ArrayAdapter<String> locAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, keys);
            localizationSpinner.setAdapter(locAdapter);

            // Defaults to index 0 when the stored location matches no key; for example, keys [A,
            // B, C] with stored "B" give index 1.
            int locCurrSel = 0;
            String currentLocation = preferences.getString("location", "");
            for (String l : keys) {
                if (currentLocation.contentEquals(l)) {
                    locCurrSel = keys.indexOf(l);
                }
            }

            // With a single location the spinner is locked on it and given a white background.
            localizationSpinner.setSelection(locCurrSel, false);
            if (keys.size() == 1) {
                localizationSpinner.setSelection(0);
                localizationSpinner.setEnabled(false);
                localizationSpinner.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Set last, so the tag holds the index the location listener compares against.
            localizationSpinner.setTag(locCurrSel);
        } else {
            locationSettingsLayout.setVisibility(View.GONE);
        }

        // Organization switching is allowed only when "quickswitch" is exactly "True"; the match
        // is case-sensitive.
        companySpinner.setEnabled(preferences.getString("quickswitch","").contentEquals("True"));

        ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, App.instance.dataAccessList);
        companyAdapter.setDropDownViewResource(R.layout.spinner_item);
        companySpinner.setAdapter(companyAdapter);

        organization = preferences.getString("organization", "");
        // Finds the index of the stored organization in dataAccessList; if none matches, index 0
        // is used.
        int orgCurrSel = 0;
        int orgIndex = 0;
        for(String org : App.instance.dataAccessList)
        {
            if (org.contentEquals(organization)) {
                orgCurrSel = orgIndex;
            }
            orgIndex++;
        }
        // The tag is set before the selection, so the listener finds tag and position equal and
        // takes no action for this setup selection.
        companySpinner.setTag(orgCurrSel);
        companySpinner.setSelection(orgCurrSel, false);
        // A single organization locks the spinner with a white background, whatever the
        // quickswitch flag allows.
        if(App.instance.dataAccessList.size() == 1)
        {
            companySpinner.setSelection(0);
            companySpinner.setEnabled(false);
            companySpinner.setBackgroundColor(getResources().getColor(R.color.white));
        }

        loadLanguages(preferences, languageSpinner);
    }

    private void loadLanguages(SharedPreferences preferences, final Spinner spinner) {

        String location = "";

        try {
            // The stored location is URL-encoded for the request; if encoding fails it stays
            // empty.
            location = URLEncoder.encode(preferences.getString("location", ""), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RestClient client = new RestClient();
        ApiService apiService = client.getApiService();

        // Check if we have internet
        if (!Utils.isOnline()) {

            // use cached data if no internet
            String cachedLanguages = preferences.getString("languages", "");
            // Offline, the list comes from JSON cached under "languages". An empty or absent cache
            // leaves the spinner with its empty adapter.
            List<LangMap> languages = new Gson().fromJson(cachedLanguages, new TypeToken<ArrayList<LangMap>>() {
            }.getType());

            if (languages != null && !languages.isEmpty()) {

                populateLanguageSpinner(languages, spinner);
            }
        } else {
            // Online, the server returns languages for the user's token, organization and encoded
            // location; each row becomes a LangMap of ISO code, international name and GMS code.
            apiService.getLanguages(
                    "GetLanguages",
                    preferences.getString("token", ""),
                    preferences.getString("organization", ""),
                    location,
                    new Callback<CallbackLanguages>() {
                        @Override
                        public void success(CallbackLanguages callbackLanguages, Response response) {

                            if (isAdded()) {

                                // A null table leaves the spinner as it was; failures show a
                                // connectivity or generic error depending on whether the device is
                                // online.
                                if (callbackLanguages.getTable() != null) {

                                    List<LangMap> languages = new ArrayList<>();

                                    for (Language lang : callbackLanguages.getTable()) {

                                        languages.add(new LangMap(lang.getIsoone(), lang.getName_International(), lang.getGMS_Code()));
                                    }
                                    populateLanguageSpinner(languages, spinner);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            error.fillInStackTrace();
                            if (!Utils.isOnline()) {
                                Utils.showPoorConnectivityError(context);
                            } else {
                                Utils.showGenericError(context);
                            }
                        }
                    });
        }
    }

    /**
     * Picks the entry matching App.instance.currentLang, otherwise the English entry, and fills
     * the spinner.
     */
    private void populateLanguageSpinner(List<LangMap> langMaps, Spinner spinner){
        int langCurrSel = -1;
        int enSel = 0;
        int index = 0;

        for (LangMap lang : langMaps) {

            // The match is on the localized GMS code held in App.instance.currentLang. If several
            // entries match, the last one wins.
            if (App.instance.currentLang.contentEquals(lang.getGmsCode())) {
                langCurrSel = index;
            }

            // fallback to English always
            if (lang.getIsoone().contentEquals("EN")) {
                enSel = index;
            }

            index++;
        }

        // With no match the English index is used; if no entry has ISO code exactly "EN", enSel
        // stays 0. For example, [DE, EN, FR] with no match selects index 1.
        if(langCurrSel == -1) {
            langCurrSel = enSel;
        }

        ArrayAdapter<LangMap> langAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, langMaps);
        langAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(langAdapter);
        // the tag holds the selected index so the listener can detect a real change
        spinner.setTag(langCurrSel);
        // This selection equals the tag, so the language listener skips the change branch, though
        // it still rewrites lang, langCz and currentLang.
        spinner.setSelection(langCurrSel);

        // A single language locks the spinner and colors both its background and tint altWhite.
        if (langMaps.size() == 1) {
            spinner.setSelection(0);
            spinner.setEnabled(false);
            spinner.setBackgroundColor(getResources().getColor(R.color.altWhite));
            spinner.setBackgroundTintList(ColorHelper.createColorStateList(R.color.altWhite));
        }
    }

    /**
     * Sends the stored push preference to the server as "1" or "0"; both success and failure are
     * only logged.
     */
    private void updatePushSubscription() {

        Callback<Response> cb = new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (isAdded()) {
                    Log.logDebug("updateNotifications", "OK");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.logDebug("updateNotifications", "KO : " + error.toString());
            }
        };
        RestClient client = new RestClient();
        ApiService apiService = client.getApiService();
        apiService.updateSubscribeNotifications(
                "UpdateSubscribeNotifications",
                preferences.getString("token", ""),
                preferences.getBoolean("pushNotifications", true) ? "1" : "0",
                cb);
    }

    /**
     * Does nothing unless the fragment is attached and hosted by MainActivity; then it switches
     * the host back to the settings tab.
     */
    public void refreshMainActivity(){
        if (this.isAdded()) {
            Activity activity = getActivity();

            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.selectSettingsTab();
            }
        }
    }
}
