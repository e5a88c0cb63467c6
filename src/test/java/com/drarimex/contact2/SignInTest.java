/*
 * Covers the sign-in chain: e-mail and phone, then the password or a single sign-on page, then the
 * main screen, plus the errors on each step. Every toast check counts toasts first, so a message
 * repeated from the previous step is still detected. The single sign-on test has to do by hand
 * what a real browser would do: fetch the cookies from the server, put them into CookieManager,
 * and hand the sign-on activity's result back to the login screen.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.SsoWebActivity;
import com.drarimex.contact2.models.LoginTable;
import com.drarimex.contact2.services.LoginManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Sign-in: e-mail and phone, the password or single sign-on, the setup chain, then the main screen. */
public class SignInTest extends StandInTest {

    @Test
    public void passwordSignInReachesTheMainScreen() {
        MainActivity main = signIn("anna.novak@example.com", "+420601000001", "Anna#2024");
        waitFor("the welcome header", () -> texts(main).toString().contains("Anna"));
        SharedPreferences p = App.instance.getPreferences();
        // The log-out label is stored both as it is and under an EN: key for the current language.
        assertEquals("Log out", p.getString("Logout", ""));
        assertEquals("Log out", p.getString("EN:Logout", ""));
        // The phone number is kept without its leading plus.
        assertEquals("420601000001", p.getString("phoneNumber", ""));
    }

    private static void toast(String expected, Runnable action) {
        int n = ShadowToast.shownToastCount();
        action.run();
        waitFor(expected, () -> ShadowToast.shownToastCount() > n);
        assertEquals(expected, lastToast());
    }

    @Test
    public void inputMistakesShowTheirMessages() {
        LoginActivity login = openLogin();
        toast("Please enter your email address", () -> enterEmailAndPhone(login, "", "+420601000001"));
        // A phone number this short is rejected before any request is sent.
        toast("Please enter your phone number", () -> enterEmailAndPhone(login, "anna.novak@example.com", "+4206"));
        toast("Wrong email address or phone number. Please try again.",
                () -> enterEmailAndPhone(login, "nobody@example.com", "+420601000009"));
        enterEmailAndPhone(login, "anna.novak@example.com", "+420601000001");
        waitFor("the password screen", () -> login.findViewById(R.id.screenConfirmation).isShown());
        EditText password = login.findViewById(R.id.password);
        password.setText("wrong");
        for (int i = 0; i < 3; i++) {
            // Three wrong passwords entered with the keyboard's Done each show the error and leave
            // the password screen up.
            toast("Password invalid. Please try again", () -> password.onEditorAction(EditorInfo.IME_ACTION_DONE));
            assertTrue(login.findViewById(R.id.screenConfirmation).isShown());
        }
        // Submitting the wrong password once more leads to the unauthorized screen.
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor("the unauthorized screen", () -> login.findViewById(R.id.screenUnauthorized).isShown());
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toast("Poor connectivity. Please check your internet connection.",
                () -> enterEmailAndPhone(login, "anna.novak@example.com", "+420601000001"));
    }

    @Test
    public void anEmptyLoginAnswerShowsThePasswordError() {
        LoginActivity login = openLogin();
        LoginTable none = new LoginTable();
        none.setTable(new ArrayList<>());
        // The callback is driven directly with a result holding an empty table, with no server
        // call, and an empty answer must be treated like a wrong password.
        toast("Password invalid. Please try again", () -> new LoginManager(login).loginCallback(false).success(none, null));
        assertTrue(login.findViewById(R.id.screenConfirmation).isShown());
    }

    @Test
    public void ssoUserReachesTheMainScreenThroughThePicker() throws Exception {
        LoginActivity login = openLogin();
        // on a fresh install, the keyboard's Done on the phone field instead of Login
        ((EditText) login.findViewById(R.id.login)).setText("samuel.dvorak@example.com");
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setFullNumber("+420601000002");
        ((EditText) login.findViewById(R.id.phone)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the sign-on page", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent page = shadowOf(login).getNextStartedActivity();
        SsoWebActivity sso = open(page);
        WebView web = sso.findViewById(R.id.genwebview);
        // The sign-on page is the remote service's SAML start page for the company's code.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://remote.service.example/sso/SAMLAuthRequestInit.aspx?ssoCode=EXSSO&"));
        // the identity provider's form (the stand-in) sets the cookies, then the page moves to Auth.aspx
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort()
                + "/sso/Login.aspx?ssoCode=EXSSO&email=samuel.dvorak%40example.com&password=Sso%232024").openConnection();
        String auth = "https://remote.service.example/Auth.aspx";
        // Header index 0 of an HttpURLConnection is the status line, which has no key, so the scan
        // starts at 1 and every Set-Cookie is copied for the Auth.aspx address.
        for (int i = 1; c.getHeaderFieldKey(i) != null; i++)
            if (c.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) CookieManager.getInstance().setCookie(auth, c.getHeaderField(i));
        CookieManager.getInstance().setCookie(auth, "emailHint=samuel; Path=/");
        assertEquals(List.of("grant https://remote.service.example/", "deny https://www.other.example/"),
                askCamera(web, "https://remote.service.example/", "https://www.other.example/"));
        // Loading Auth.aspx is what makes the sign-on page finish and return the e-mail read from
        // the cookies.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, auth);
        assertTrue(sso.isFinishing());
        assertEquals("samuel.dvorak@example.com", shadowOf(sso).getResultIntent().getStringExtra("email"));
        // The result is handed to the login screen by hand, because the sign-on activity ran on
        // its own and did not return to it.
        shadowOf(login).receiveResult(page, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        waitFor("the picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner locations = picker.findViewById(R.id.locationSpinner), languages = picker.findViewById(R.id.langSpinner);
        locations.setSelection(0);
        // The language list follows the chosen location: one language for position 0 and two for
        // position 1.
        waitFor("Lyon's languages: English alone", () -> languages.getCount() == 1);
        locations.setSelection(1);
        waitFor("Prague's languages: English and Czech", () -> languages.getCount() == 2);
        String location = locations.getSelectedItem().toString();
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = follow(login);
        waitFor("the welcome header", () -> texts(main).toString().contains("Samuel"));
        // The location chosen in the picker must reach the server's record for the single sign-on
        // user.
        waitFor("the settings sent", () -> location.equals(samuel().get("location").getAsString()));
    }

    private static JsonObject samuel() {
        // The single sign-on user is the one whose record has an "sso" field; the test fails if
        // there is none.
        for (JsonElement u : JsonParser.parseString(server.state()).getAsJsonObject().getAsJsonArray("users"))
            if (u.getAsJsonObject().has("sso")) return u.getAsJsonObject();
        throw new AssertionError("no SSO user");
    }

    @Test
    public void storedTokenSignsInSilentlyUntilTheServerRejectsIt() {
        signIn("nicole.martin@nice.example", "+33601000003", "Nice#2024");
        // commit() makes sure the stored preference is written before the login screen reopens, so
        // its survival can be checked at the end.
        App.instance.getPreferences().edit().putBoolean("pushNotifications", false).commit();
        LoginActivity again = openLogin();
        // With a stored token, the login screen starts the main screen on its own, without any
        // input.
        waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(again).getNextStartedActivity()).setup();
        server.revokeTokens();
        // Pausing and resuming makes the main screen check its session again, which now fails
        // because the tokens were revoked.
        main.pause().resume();
        waitFor("the login screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        LoginActivity login = follow(main.get());
        // The login screen comes back filled with the user's e-mail, country code and formatted
        // number.
        assertTrue(texts(login).containsAll(List.of("nicole.martin@nice.example", "+33", "6 01 00 00 03")));
        assertFalse(App.instance.getPreferences().getBoolean("pushNotifications", true));
        // The token is cleared while the push preference stays false, so signing out this way
        // keeps the user's settings.
        assertEquals("", App.instance.getPreferences().getString("token", ""));
    }
}
