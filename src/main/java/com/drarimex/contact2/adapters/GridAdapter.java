/*
 * Turns a page of HomeTab entries into ContactCardView tiles for a grid and handles their clicks.
 * Tabs of type srv start a service screen chosen by name. Chat and voice are first checked against
 * App.instance.services and give way to a toast naming the next free slot when none is available.
 * Other tabs open a web page, either WebViewActivity for the tab named Chat or
 * MainActivity.openWebView with placeholders filled from the preferences. Every click, whatever it
 * opens, is then sent to AddLogActions.
 */
package com.drarimex.contact2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarimex.contact2.App;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.PreChatActivity;
import com.drarimex.contact2.activity.RequestCallActivity;
import com.drarimex.contact2.activity.SendEmailActivity;
import com.drarimex.contact2.activity.TalkActivity;
import com.drarimex.contact2.activity.WebViewActivity;
import com.drarimex.contact2.fragments.ContactFragment;
import com.drarimex.contact2.models.HomeTab;
import com.drarimex.contact2.models.ServicesTable;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.customviews.ContactCardView;
import com.drarimex.contact2.ui.widget.ToastCV;
import com.drarimex.contact2.utils.StringUtils;
import com.drarimex.contact2.utils.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GridAdapter extends BaseAdapter {

    private final Context context;
    private final Activity activity;
    private final List<HomeTab> tabs;
    private final List<ContactCardView> cards;
    private final SharedPreferences preferences;

    public GridAdapter(Context context, Activity activity, List<HomeTab> tabs) {
        this.context = context;
        this.activity = activity;
        this.tabs = tabs;
        cards = new ArrayList<>();

        preferences = App.instance.getPreferences();
    }

    /**
     * Fills {email}, {token}, {location} and {organization} with URL-encoded preference values,
     * and {darkAppearance} with the plain text true or false. For example, a link ending in
     * mode={darkAppearance} becomes mode=true when darkMode is set. activity must be a
     * MainActivity, since the result goes through a cast to it.
     */
    private void openTabInMain(int position) {

        String darkAppearance = preferences.getBoolean("darkMode", false) ? "true" : "false";

        String link = tabs.get(position).getLink()
                .replace("{email}", StringUtils.encodeUrl(preferences.getString("email", "")))
                .replace("{token}", StringUtils.encodeUrl(preferences.getString("token", "")))
                .replace("{darkAppearance}", darkAppearance)
                .replace("{location}", StringUtils.encodeUrl(preferences.getString("location", "")))
                .replace("{organization}", StringUtils.encodeUrl(preferences.getString("organization", "")));

        String title = Utils.getLocalizedString(tabs.get(position).getLabel(), preferences);

        ((MainActivity)activity).openWebView(title, link, null);
    }

    private void showNoSlotsToast(){

        // No toast is shown when no next slot time is known.
        DateTime nsd = App.instance.services.nsd;

        if(nsd!=null) {
            // Converts to the device's default time zone so the day and time in the toast are
            // local.
            nsd = nsd.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
            // Joda numbers days 1 (Monday) to 7 (Sunday).
            int day = nsd.getDayOfWeek();
            // day % 7 + 1 maps Joda numbering onto the Calendar-style index of getShortWeekdays, where
            // 1 is Sunday. For example, Wednesday (3) becomes 4, which is "Wed"; Sunday (7) becomes 1.
            String dayName = Utils.getLocalizedString(DateFormatSymbols.getInstance(Locale.ENGLISH).getShortWeekdays()[day % 7 + 1], preferences);

            // Uses 24-hour, zero-padded time, e.g. 9:05 gives "09:05".
            String time = String.format("%02d:%02d", nsd.getHourOfDay(), nsd.getMinuteOfHour());

            String noServicesText = Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots", preferences);
            String firstAvailable = Utils.getLocalizedString("thefirstavailableslotis", preferences);

            // The message joins the no-slots text, a comma, the first-slot text, the time, a dash
            // and the day, so a Wednesday 09:05 slot ends the message with 09:05, a dash and the
            // localized form of Wed.
            ToastCV.show(context, noServicesText + ", " + firstAvailable + " " + time + " - " + dayName);
        }
    }

    /**
     * Only NO_AVAILABLE blocks the chat; every other availability value opens PreChatActivity.
     */
    public void openChat(){

        ServicesTable.Availability available = App.instance.services.isServiceAvailable("CHAT").getAvailability();

        if (available == ServicesTable.Availability.NO_AVAILABLE) {
            showNoSlotsToast();
        }
        else {
            Intent intent = new Intent(context, PreChatActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Callback and techbar requests share RequestCallActivity and differ only in the serviceType
     * extra; neither checks availability first.
     */
    public void openCallbackRequest() {
        Intent intent = new Intent(context, RequestCallActivity.class);
        intent.putExtra("serviceType", "CALLBACK");
        context.startActivity(intent);
    }

    public void openTechbarRequest() {
        Intent intent = new Intent(context, RequestCallActivity.class);
        intent.putExtra("serviceType", "TECHBAR");
        context.startActivity(intent);
    }

    public void openEmail() {
        Intent mIntent = new Intent(context, SendEmailActivity.class);
        context.startActivity(mIntent);
    }

    /**
     * Same availability rule as openChat, using the VOICE service entry.
     */
    public void openVoiceTalk() {

        ServicesTable.Availability available = App.instance.services.isServiceAvailable("VOICE").getAvailability();

        if (available == ServicesTable.Availability.NO_AVAILABLE){
            showNoSlotsToast();
        }
        else {
            Intent intent = new Intent(context, TalkActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int i) {
        return tabs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Only the names CALLBACK and TECHBAR set flags here; combined with the static
        // pending-request flags in ContactFragment they decide below whether the card's bell
        // shows.
        String name = tabs.get(position).getName();

        boolean isCallbackTab = false;
        boolean isTechbarTab = false;

        switch (name) {
            case "CALLBACK":
                isCallbackTab = true;
                break;
            case "TECHBAR":
                isTechbarTab = true;
                break;
        }

        // Wraps the icon name in braces, so an icon value fa-phone becomes {fa-phone}.
        String icon = "{" + tabs.get(position).getFontawesomeicon() + "}";

        String title = Utils.getLocalizedString(tabs.get(position).getLabel(), preferences);
        ContactCardView card = new ContactCardView(context, title, icon);
        card.setBellVisibility(View.GONE);

        // A tab whose name is the literal text null is kept in the grid as a hidden card.
        if(tabs.get(position).getName().equals("null")){
            card.setVisibility(View.GONE);
            card.setCardElevation(0);
        }

        if (ContactFragment.hasCallbackRequest && isCallbackTab){
            card.setBellVisibility(View.VISIBLE);
        }
        if (ContactFragment.hasTechbarRequest && isTechbarTab){
            card.setBellVisibility(View.VISIBLE);
        }

        // Elevation, radius and compat padding are set for every card, including the hidden
        // null-name ones.
        card.setElevation(10);
        card.setRadius(20);
        card.setUseCompatPadding(true);

        card.setOnClickListener(v -> {

            // Type is compared case-insensitively, so srv and SRV both count as services; a
            // service name not listed below opens nothing but is still logged.
            if(tabs.get(position).getType().equalsIgnoreCase("srv")){//service

                switch (tabs.get(position).getName()) {
                    case "VOICE":
                    case "TALK":
                        openVoiceTalk();
                        break;
                    case "CALLBACK":
                        openCallbackRequest();
                        break;
                    case "TECHBAR":
                        openTechbarRequest();
                        break;
                    case "CHAT":
                        openChat();
                        break;
                    case "MAIL":
                    case "EMAIL":
                        openEmail();
                        break;
                }
            } else {

                // Only the exact name Chat on a non-service tab opens WebViewActivity with a
                // toolbar; its link gets only {email} and {token} filled, unlike openTabInMain.
                if(tabs.get(position).getName().equals("Chat")){
                    String email = preferences.getString("email", "");
                    String token = preferences.getString("token", "");

                    String link = tabs.get(position).getLink()
                            .replace("{email}", StringUtils.encodeUrl(email))
                            .replace("{token}", StringUtils.encodeUrl(token));

                    String label = tabs.get(position).getLabel();

                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("link", link);
                    intent.putExtra("toolbar", true);
                    intent.putExtra("screenname", Utils.getLocalizedString(label, preferences));
                    activity.startActivity(intent);
                } else {
                    openTabInMain(position);
                }

            }

            // Runs after the navigation for every click; both callbacks are empty, so a failed log
            // call has no visible effect and does not block the screen that was opened.
            RestClient restClient = new RestClient();
            final ApiService apiService = restClient.getApiService();
            apiService.addLogActions("AddLogActions", "Click",
                    preferences.getString("email", ""), preferences.getString("organization", ""),
                    preferences.getString("location", ""), preferences.getString("token", ""),
                    preferences.getString("phoneNumber", ""), tabs.get(position).getLabel(),
                    App.instance.appVersion, App.instance.platform, App.instance.osVersion,
                    new Callback<Response>() {

                        @Override
                        public void success(Response data, Response response) {}

                        @Override
                        public void failure(RetrofitError error) { }

            });

        });

        // Each built card is appended to cards, which grows by one per getView call.
        cards.add(card);
        return card;
    }
}
