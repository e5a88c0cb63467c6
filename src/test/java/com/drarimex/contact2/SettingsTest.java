/*
 * Checks the Settings tab of the main screen: the profile and app data it shows, the push switch
 * synced with the server, and language, location and company changes. A change of location, of
 * company or back to English restarts through the login screen, which signs in again by itself and
 * starts a new main screen, so restarted() follows that chain and waits at each step. settings()
 * must be reopened after any change, because it waits for the tab's texts and its language list to
 * be filled again.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.Switch;

import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.WebViewActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

/** The Settings tab: profile, version, push switch, language, location and links. */
public class SettingsTest extends StandInTest {
    private static final String ANNA = "anna.novak@example.com";

    private static MainActivity settings(MainActivity main, String logout) {
        main.findViewById(R.id.navigation_settings).performClick();
        // The tab is ready only once the log-out label shows and the language spinner has items,
        // since both load after the click.
        waitFor("the settings tab", () -> texts(main).contains(logout)
                && ((Spinner) main.findViewById(R.id.lang)).getCount() > 0);
        return main;
    }

    private static MainActivity annaSettings() {
        return settings(signIn(ANNA, "+420601000001", "Anna#2024"), "Log out");
    }

    /** Signs in again after the restart through the login screen and opens the tab. */
    private static MainActivity restarted(MainActivity old, String logout) {
        // The change must have finished the old main screen before the login screen it started is
        // followed.
        assertTrue(old.isFinishing());
        LoginActivity login = follow(old);
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return settings(follow(login), logout);
    }

    @Test
    public void tabShowsTheUsersData() {
        MainActivity main = annaSettings();
        List<String> seen = show(main);
        assertTrue(seen.toString(), seen.containsAll(List.of("Your profile", "Anna Novak", ANNA, "+420601000001",
                "EXAMPLECO", "Languages & country", "Prague", "Receive push notifications", "App version 1.0(1)",
                "© " + Calendar.getInstance().get(Calendar.YEAR) + " Drarimex. All rights reserved.")));
        assertFalse(main.findViewById(R.id.company).isEnabled());
        assertTrue(((Switch) main.findViewById(R.id.sw_notification_push)).isChecked());
    }

    @Test
    public void pushSwitchReachesTheStandInAndOfflineTheTabMakesDo() {
        MainActivity main = annaSettings();
        Switch push = main.findViewById(R.id.sw_notification_push);
        // Each click is followed by waiting for the server's user record, so the switch state
        // reaches the server as "0" and "1".
        push.performClick();
        waitFor("push off at the stand-in", () -> user(ANNA).get("push").getAsString().equals("0"));
        push.performClick();
        waitFor("push on at the stand-in", () -> user(ANNA).get("push").getAsString().equals("1"));
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        push.performClick();
        // Offline, the click is undone: the switch stays on, a connectivity toast shows and the
        // stored preference keeps true.
        assertTrue(push.isChecked());
        assertEquals(main.getString(R.string.error_poor_connectivity), lastToast());
        assertTrue(App.instance.getPreferences().getBoolean("pushNotifications", false));
        // Reopening the tab offline still lists both languages, so the tab does not need the
        // network to fill its lists.
        assertEquals(2, ((Spinner) settings(main, "Log out").findViewById(R.id.lang)).getCount());
    }

    @Test
    public void czechShowsTheTabInCzechAndEnglishRestarts() {
        MainActivity main = annaSettings();
        ((Spinner) main.findViewById(R.id.lang)).setSelection(1);
        // Czech applies in place: the texts change and the main screen keeps running.
        waitFor("Czech texts", () -> texts(main).containsAll(List.of("Váš profil", "Odhlásit", "Nastavení")));
        assertFalse(main.isFinishing());
        assertEquals("CS", App.instance.getPreferences().getString("langCz", ""));
        // The spinner is looked up again and awaited, because the tab rebuilds its views after the
        // language change.
        Spinner again = main.findViewById(R.id.lang);
        waitFor("the languages", () -> again.getCount() == 2 && again.getSelectedItemPosition() == 1);
        // Going back to English, unlike Czech, restarts through the login screen.
        again.setSelection(0);
        MainActivity english = restarted(main, "Log out");
        assertTrue(texts(english).contains("Your profile"));
    }

    @Test
    public void otherLocationSignsInAgainWithIt() {
        MainActivity main = annaSettings();
        Spinner loc = main.findViewById(R.id.localization);
        assertEquals("Prague", loc.getSelectedItem());
        // Position 0 is Lyon, which the new main screen must show as selected after signing in
        // again.
        loc.setSelection(0);
        MainActivity again = restarted(main, "Log out");
        assertEquals("Lyon", ((Spinner) again.findViewById(R.id.localization)).getSelectedItem());
    }

    @Test
    public void quickSwitchUserChangesCompanyAndSeesItsTiles() {
        MainActivity main = settings(signIn("tomas.horak@example.com", "+420601000005", "Tomas#2024"), "Log out");
        Spinner company = main.findViewById(R.id.company);
        assertTrue(company.isEnabled());
        assertEquals("HELPDESKCO", company.getItemAtPosition(1));
        // Choosing the other company finishes the main screen at once, and signing in again loads
        // that company's tiles and subjects.
        company.setSelection(1);
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main);
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity helpdesk = follow(login);
        waitFor("the company's tiles", () -> texts(helpdesk).contains("Send an e-mail"));
        assertFalse(texts(helpdesk).contains("Request a call"));
        assertEquals("HELPDESKCO", App.instance.services.getSubjects("EMAIL").get(0).getSelect_Company());
    }

    @Test
    public void linksOpenPagesAndReportCanBeHidden() {
        MainActivity main = annaSettings();
        main.findViewById(R.id.report_problem_tv).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The link carries the stored token and the URL-encoded e-mail, with @ written as %40.
        assertEquals("https://www.portal.example/webviews/contact.html?token="
                + App.instance.getPreferences().getString("token", "") + "&user=anna.novak%40example.com", report.getStringExtra("link"));
        main.findViewById(R.id.privacyTV).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The privacy page opens inside the tab's web container rather than as a new activity.
        assertTrue(main.findViewById(R.id.web_container).isShown());
        // commit() writes the preference at once, so the tab reopened on the next line already
        // reads "false" and hides the report link.
        App.instance.getPreferences().edit().putString("report", "false").commit();
        settings(main, "Log out");
        assertFalse(main.findViewById(R.id.report_problem_tv).isShown());
    }
}
