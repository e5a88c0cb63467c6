/*
 * Robolectric tests that drive the signed-in main activity and read what it shows and starts. The
 * helper anna signs in and waits for a tile. The helpers card and find walk the window's views for
 * a shown ContactCardView with an exact label, and opens taps a tile and takes the Intent it
 * started. The helper logs counts a target in the server's state text. Tests change shared
 * App.instance state, such as the services table, menuTabs and preferences, after signing in and
 * before acting. They check navigation through the shadow's started-activity queue:
 * getNextStartedActivity removes each Intent, so each one can be read only once.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.daimajia.slider.library.SliderLayout;
import com.drarimex.contact2.activity.HistoryActivity;
import com.drarimex.contact2.activity.HistoryDetailActivity;
import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.PreChatActivity;
import com.drarimex.contact2.activity.RequestCallActivity;
import com.drarimex.contact2.activity.SendEmailActivity;
import com.drarimex.contact2.activity.TalkActivity;
import com.drarimex.contact2.activity.WebViewActivity;
import com.drarimex.contact2.models.History;
import com.drarimex.contact2.models.ServiceDefinition;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.customviews.ContactCardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The main screen: menu tiles on pages, slider, history card, Info and Self-Help tabs, logout. */
public class MainScreenTest extends StandInTest {

    /**
     * Returns only after the Techbar tile is visible, so callers can look up tiles at once without
     * waiting themselves.
     */
    private static MainActivity anna() {
        MainActivity main = signIn("anna.novak@example.com", "+420601000001", "Anna#2024");
        waitFor("the tiles", () -> card(main, "Techbar") != null);
        return main;
    }

    @Test
    public void mainScreenShowsTilesOnTwoPagesSliderAndHistory() {
        MainActivity main = anna();
        // The history adapter is set later than the tiles, so the test waits for it before reading
        // its count.
        ListView rows = main.findViewById(R.id.rv_history_home);
        waitFor("the history rows", () -> rows.getAdapter() != null);
        assertTrue(show(main).contains("Welcome Anna"));
        for (String label : new String[]{"Chat with an agent", "Talk with an agent", "Request a call", "Send an e-mail", "Self-Help"})
            assertNotNull(label, card(main, label));
        TextView icon = card(main, "Request a call").findViewById(R.id.iv_item_image);
        // The icon is a glyph held as text in a TextView, so it is compared as a string.
        assertEquals("\uf133", icon.getText().toString());
        // card matches the whole label and only shown views, so the "Chat" tile on page two is
        // null here and "Chat with an agent" does not match it.
        assertNull(card(main, "Chat"));
        assertTrue(main.findViewById(R.id.pager_tab_layout).isShown());
        ((ViewPager2) main.findViewById(R.id.grid_pager)).setCurrentItem(1, false);
        waitFor("the second page", () -> card(main, "Chat") != null);
        assertTrue(main.findViewById(R.id.navigation_info).isShown() && main.findViewById(R.id.navigation_selfhelp).isShown());

        SliderLayout slider = main.findViewById(R.id.slider);
        waitFor("the slider", slider::isShown);
        assertTrue(slider.getCurrentSlider().getUrl().contains("/img/slide-"));

        // This account has exactly three history rows on the server.
        assertEquals(3, rows.getAdapter().getCount());
        // Tapping row 0 must start the detail screen with that row's item as the serializable
        // "history" extra.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rows.getAdapter().getItem(0), detail.getSerializableExtra("history"));
        // The "view more" link opens the full history list.
        main.findViewById(R.id.ll_view_more).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTileOpensItsScreenAndIsLogged() {
        MainActivity main = anna();
        // a chat subject the server gives no show order is offered all the same
        for (ServiceDefinition d : App.instance.services.getTable())
            if (d.getServiceType().equals("CHAT")) d.setShowOrder(null);
        // The server state grows across calls, so the baseline is taken first. The four counted
        // targets are Talk, Request a call, Techbar and Self-Help, so the final wait expects
        // exactly four more.
        int logged = logs("Talkwithanagent") + logs("Requestacall") + logs("Techbar") + logs("Self-Help");
        assertEquals(TalkActivity.class.getName(), opens(main, "Talk with an agent").getComponent().getClassName());
        assertEquals(PreChatActivity.class.getName(), opens(main, "Chat with an agent").getComponent().getClassName());
        assertEquals(SendEmailActivity.class.getName(), opens(main, "Send an e-mail").getComponent().getClassName());
        // Request a call and Techbar start the same activity and differ only by the serviceType
        // extra.
        Intent callback = opens(main, "Request a call");
        assertEquals(RequestCallActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals("CALLBACK", callback.getStringExtra("serviceType"));
        Intent techbar = opens(main, "Techbar");
        assertEquals(RequestCallActivity.class.getName(), techbar.getComponent().getClassName());
        assertEquals("TECHBAR", techbar.getStringExtra("serviceType"));

        card(main, "Self-Help").performClick();
        // The Self-Help tile loads its page inside the main screen's web_container instead of
        // starting an activity.
        waitFor("the page inside the main screen", () -> main.findViewById(R.id.web_container).isShown());
        // The expected URL carries the e-mail with "@" encoded as %40, the stored token and the
        // location.
        String token = App.instance.getPreferences().getString("token", "");
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wb_fragment)).getLastLoadedUrl()
                .endsWith("/pages/selfhelp?email=anna.novak%40example.com&token=" + token + "&location=Prague"));

        // Going back to the contact tab rebuilds the tiles, so the test waits for them before
        // paging.
        main.findViewById(R.id.navigation_contact).performClick();
        waitFor("the contact tab", () -> card(main, "Techbar") != null);
        ((ViewPager2) main.findViewById(R.id.grid_pager)).setCurrentItem(1, false);
        waitFor("the second page", () -> card(main, "Chat") != null);
        Intent chat = opens(main, "Chat");
        assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
        // The chat link carries no location parameter, unlike the self-help link.
        assertTrue(chat.getStringExtra("link").endsWith("/pages/chat?email=anna.novak%40example.com&token=" + token));
        // Logging lands on the server some time after the taps, so the count is polled.
        waitFor("the taps logged", () -> logs("Talkwithanagent") + logs("Requestacall") + logs("Techbar") + logs("Self-Help") == logged + 4);
    }

    @Test
    public void recreatedMainScreenShowsItsTilesAgain() {
        anna();
        // As after a rotation: the fragment manager restores the pages it held.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the tiles", () -> card(c.get(), "Techbar") != null);
        c.recreate();
        waitFor("the tiles again", () -> card(c.get(), "Techbar") != null);
    }

    @Test
    public void offlineMainScreenWithoutItsMenuSaysSo() {
        anna();
        // With menuTabs cleared the screen must fetch the menu. With no active network and
        // remoteURL pointed at loopback port 1, that fetch is expected to end in the
        // poor-connectivity toast.
        App.instance.menuTabs = null;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        App.instance.getPreferences().edit().putString("remoteURL", "http://127.0.0.1:1/RemoteAPI.aspx").commit();
        open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The toast comes after the failed request, so it is polled.
        waitFor("the offline message", () -> "Poor connectivity. Please check your internet connection.".equals(lastToast()));
    }

    @Test
    public void closedChatShowsTheNextOpeningInsteadOfItsScreen() {
        MainActivity main = anna();
        // Open on Sundays only, and never at this hour (opening equals closing); each names the next as its fallback.
        List<ServiceDefinition> chats = new ArrayList<>();
        for (ServiceDefinition d : App.instance.services.getTable())
            if (d.getServiceType().equals("CHAT")) {
                // Day "7" with equal opening and closing times leaves an empty window, so the chat
                // is never open; the toast below names Sunday.
                d.setOpening_days("7");
                d.setOpening_time("12:00");
                d.setClosing_time("12:00");
                chats.add(d);
            }
        // Each chat's fallback is the next chat, and the last wraps to the first: with three
        // chats, 0→1, 1→2, 2→0, so the fallbacks form a cycle.
        for (int i = 0; i < chats.size(); i++) chats.get(i).setFallbackId(chats.get((i + 1) % chats.size()).getServiceDefinitionID());
        card(main, "Chat with an agent").performClick();
        // A closed chat starts no screen and shows a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        // " +" allows one or more spaces before the HH:mm time, followed by " - Sun".
        assertTrue(lastToast(), lastToast().matches("Sorry, there are currently no available time slots, "
                + "the first available slot is +\\d\\d:\\d\\d - Sun"));

        // whichever day it opens on, the time shown is the next opening, not one already past this week
        for (int day = 1; day <= 7; day++) {
            for (ServiceDefinition d : chats) {
                d.setOpening_days("" + day);
                d.setOpening_time("23:59");
                d.setClosing_time("23:59");
            }
            // getSubjects recomputes nearServiceDate and nsd; for every day from 1 to 7 the two
            // must hold the same milliseconds.
            App.instance.services.getSubjects("CHAT");
            assertEquals(App.instance.services.nearServiceDate.getMillis(), App.instance.services.nsd.getMillis());
        }
    }

    @Test
    public void infoAndSelfHelpTabsShowTheirPagesAndBackReturnsToContact() {
        MainActivity main = anna();
        int logged = logs("Info");
        main.findViewById(R.id.navigation_info).performClick();
        // wb_fragment exists only while a web tab is shown; pressing back removes it, as checked
        // below.
        waitFor("the info page", () -> main.findViewById(R.id.wb_fragment) != null);
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wb_fragment)).getLastLoadedUrl().contains("/pages/info"));
        assertEquals("Info", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        main.onBackPressed();
        waitFor("the contact tab", () -> card(main, "Techbar") != null);
        assertNull(main.findViewById(R.id.wb_fragment));

        main.findViewById(R.id.navigation_selfhelp).performClick();
        waitFor("the self-help page", () -> main.findViewById(R.id.wb_fragment) != null);
        // The self-help tab loads /pages/kb with no query, unlike the Self-Help tile, which loads
        // /pages/selfhelp with parameters.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wb_fragment)).getLastLoadedUrl().endsWith("/pages/kb"));
        // Only one Info log is expected, although the self-help tab was also tapped.
        waitFor("the tab change logged", () -> logs("Info") == logged + 1);

        // A download from the page waits for the storage permission the page's fragment asks for.
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The page's download listener is called directly with an empty user agent and content
        // disposition, a zip MIME type and a length of 9.
        shadowOf((WebView) main.findViewById(R.id.wb_fragment)).getDownloadListener()
                .onDownloadStart("http://127.0.0.1/files/guide.zip", "", "", "application/zip", 9);
        // Nothing is queued until storage permission is granted.
        assertEquals(0, shadowOf(dm).getRequestCount());
        PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        // The permission answer is delivered through the activity-result path that
        // Activity.requestPermissions uses. new int[1] is {0}, which is PERMISSION_GRANTED for the
        // single requested permission.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[1]));
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void thePagesFileRequestIsAnsweredWhenThePermissionIsDenied() {
        MainActivity main = anna();
        main.findViewById(R.id.navigation_selfhelp).performClick();
        waitFor("the self-help page", () -> main.findViewById(R.id.wb_fragment) != null);
        List<Uri[]> answers = new ArrayList<>();
        // answers::add serves as the ValueCallback, so every answer the page's chooser gives is
        // recorded; the params are null.
        shadowOf((WebView) main.findViewById(R.id.wb_fragment)).getWebChromeClient()
                .onShowFileChooser(main.findViewById(R.id.wb_fragment), answers::add, null);
        PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1}));
        // After a denial the callback must still be called exactly once, with null.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void logoutAsksThenOpensTheLoginScreen() {
        MainActivity main = anna();
        main.findViewById(R.id.navigation_settings).performClick();
        waitFor("the settings", () -> main.findViewById(R.id.button) != null);
        // R.id.button on the settings tab is the logout button; tapping it only shows a
        // confirmation dialog.
        main.findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the Intent queued, so the next line can still take it.
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The default "x" separates a removed key from one stored as an empty string; logout must
        // store "".
        assertEquals("", App.instance.getPreferences().getString("token", "x"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newUserHasNoHistoryThenABookedCallbackRingsTheBell() {
        // This account starts with no history.
        MainActivity main = signIn("eva.kral@example.com", "+420601000004", "Eva#2024");
        waitFor("no data", () -> texts(main).contains("No data available"));
        // With no rows, the "view more" link stays hidden.
        assertFalse(main.findViewById(R.id.ll_view_more).isShown());

        AtomicBoolean saved = new AtomicBoolean();
        // Tomorrow is now plus 86400 seconds, formatted in UTC as "yyyy-MM-dd HH:mm:ss".
        String tomorrow = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                .format(Instant.now().plusSeconds(86400));
        // A callback is booked through the REST API directly. failure does nothing, so a failed
        // booking would show as a timeout in the wait below.
        new RestClient().getApiService().addHistoryOneContact("AddHistoryOneContact",
                App.instance.getPreferences().getString("token", ""), "", "1", "EXAMPLECO", "EN", "420601000004",
                "eva.kral@example.com", "callback", "IT support", "", "", tomorrow, "Prague", tomorrow, new Callback<Response>() {
                    // Retrofit's Callback<Response> gets the body and the raw response, and both
                    // are Response here.
                    public void success(Response r, Response response) {
                        saved.set(true);
                    }

                    public void failure(RetrofitError e) {
                    }
                });
        waitFor("the booking", saved::get);

        // Reopened without the menu kept at sign-in: the screen asks for it while the history comes.
        App.instance.menuTabs = null;
        MainActivity again = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("the history row and tiles", () -> texts(again).contains("IT support") && card(again, "Techbar") != null);
        // After the booked callback, the bell shows on the Request a call tile and not on Techbar.
        assertTrue(card(again, "Request a call").findViewById(R.id.iv_bell).isShown());
        assertFalse(card(again, "Techbar").findViewById(R.id.iv_bell).isShown());
    }

    private static int logs(String target) {
        // The limit -1 keeps trailing empty strings, so pieces minus one is the match count. For
        // example, "aXbX" split on X gives ["a","b",""], which is 2 matches; without -1 the
        // trailing "" would be dropped and the count would be 1.
        return server.state().split("\"target\":\"" + target + "\"", -1).length - 1;
    }

    /** Taps the tile and returns the screen it started. */
    private static Intent opens(MainActivity main, String label) {
        tap(main, label);
        Intent i = shadowOf(main).getNextStartedActivity();
        // The label is the failure message, naming the tile that started nothing.
        assertNotNull(label, i);
        return i;
    }

    /** The visible tile with this label, or null. */
    private static ContactCardView card(Activity a, String label) {
        // Searching from the decor view covers every fragment and pager page in the window.
        return find(a.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search that returns the first shown match. It still descends into a
     * ContactCardView whose label differs.
     */
    private static ContactCardView find(View v, String label) {
        if (v instanceof ContactCardView && v.isShown()
                && label.equals(((TextView) v.findViewById(R.id.tv_item_text)).getText().toString()))
            return (ContactCardView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ContactCardView c = find(((ViewGroup) v).getChildAt(i), label);
                if (c != null) return c;
            }
        return null;
    }
}
