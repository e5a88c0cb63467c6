package com.drarimex.contact2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.hbb20.CountryCodePicker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in servers (stubs/), started once for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /**
     * Shared by every test in a class. It is null between classes, so startStandIn starts a fresh
     * server for the next class.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startStandIn() {
        // The null check keeps a second server from being started while the field still holds a
        // running one.
        if (server == null) server = StubServer.start(0, 443);
    }

    /** Frees port 443 for the next class, which may run in another sandbox (graphics mode) with its own classes. */
    @AfterClass
    public static void stopStandIn() {
        // Relies on startStandIn having set the field. Clearing it afterwards lets the next
        // class's startStandIn start a new server.
        server.stop();
        server = null;
    }

    /**
     * Lets answers still on their way arrive within this test, not the next one; then takes this test's
     * ChatServiceManager (registered by its App) off the process-wide EventBus.
     */
    @org.junit.After
    public void leaveTheBus() {
        // waitFor serves here as a fixed 400 ms pause that keeps idling the main looper, so
        // answers posted in that time are processed instead of left queued. Its condition is only
        // the clock.
        long end = System.currentTimeMillis() + 400;
        waitFor("the answers on their way", () -> System.currentTimeMillis() > end);
        // EventBus.getDefault() is one instance for the whole process, so a subscriber left
        // registered here would also receive the next test's events.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(App.instance.chatServiceManager);
    }

    /** Runs the main looper until the condition holds (the app's network answers arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Allows 20 seconds. Each round idles the looper before checking, so the condition always
        // sees the latest posted work, and the timeout is raised only after a failed check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // The pause gives the app's background threads time to post their answers to the
                // looper before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given intent names and brings it to the front. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit. An
            // implicit intent has a null component and getClassName throws a NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, so the activity is on
            // screen when it is returned.
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that the given one started, opened. */
    protected static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue. Each call to follow
        // therefore opens the next started activity rather than the same one again.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        return open(next);
    }

    /** The texts a person sees on the screen, in order. */
    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        // Starting from the decor view includes the toolbar and the rest of the window, not only
        // the activity's layout.
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there. Otherwise
        // children are visited depth first, in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Null and empty texts are skipped, so blank labels and empty fields add nothing.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Prints the screen's visible texts, as the README's start command shows them. */
    protected static List<String> show(Activity a) {
        List<String> t = texts(a);
        // For example, a screen showing Email and Login prints [LoginActivity] Email | Login.
        System.out.println("[" + a.getClass().getSimpleName() + "] " + String.join(" | ", t));
        return t;
    }

    /** Opens the login screen as the launcher does, past the splash screen. */
    protected static LoginActivity openLogin() {
        // The explicit intent goes straight to LoginActivity, with no SplashScreenActivity in
        // between.
        return open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Types the e-mail and phone and taps Login, as a user does on the login screen. */
    protected static void enterEmailAndPhone(LoginActivity login, String email, String phone) {
        ((EditText) login.findViewById(R.id.login)).setText(email);
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setFullNumber(phone);
        // performClick runs the listener at once. Any server answer it triggers arrives later on
        // the main looper, so callers follow it with waitFor.
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Signs in through the login screen with a password and returns the main screen it opens. */
    protected static MainActivity signIn(String email, String phone, String password) {
        LoginActivity login = openLogin();
        enterEmailAndPhone(login, email, phone);
        // The confirmation part appears only after the login answer is handled. isShown also
        // requires every parent to be visible.
        waitFor("the password screen", () -> login.findViewById(R.id.screenConfirmation).isShown());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnSubmit).performClick();
        // peekNextStartedActivity leaves the intent in the queue so that follow can still take it.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    /** What the stand-in keeps of the user with this e-mail. */
    protected static com.google.gson.JsonObject user(String email) {
        // Parses the server's whole state on each call, so the result is a snapshot that later
        // requests do not change. Every user entry needs a string email, or getAsString fails.
        for (com.google.gson.JsonElement u : com.google.gson.JsonParser.parseString(server.state()).getAsJsonObject().getAsJsonArray("users"))
            if (email.equals(u.getAsJsonObject().get("email").getAsString())) return u.getAsJsonObject();
        throw new AssertionError("no user " + email);
    }

    protected static String lastToast() {
        // Returns null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the shown text (a tile's label, a button) once it is on the screen. */
    protected static void tap(Activity a, String text) {
        // The one-element array lets the lambda store the found view, since a lambda may capture
        // only effectively final locals.
        View[] v = {null};
        waitFor(text, () -> (v[0] = find(a.getWindow().getDecorView(), text)) != null);
        while (!v[0].hasOnClickListeners()) v[0] = (View) v[0].getParent();
        // By now v[0] has climbed from the matched text, such as a tile's label, to the nearest
        // ancestor that has a click listener, so the click reaches the tappable container.
        v[0].performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares the characters of any CharSequence, including spanned text.
        // isShown drops matches under hidden parents. The depth-first search returns the first
        // match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** How the page's web view answers each site that asks for the camera: "grant <site>" or "deny <site>". */
    protected static List<String> askCamera(android.webkit.WebView web, String... sites) {
        // Each site gets its own PermissionRequest whose grant and deny record the decision, so
        // the list holds the page client's answers in the order asked. A request that is neither
        // granted nor denied adds nothing.
        List<String> out = new ArrayList<>();
        for (String site : sites)
            shadowOf(web).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
                @Override
                public android.net.Uri getOrigin() {
                    return android.net.Uri.parse(site);
                }

                @Override
                public String[] getResources() {
                    // Only video capture is requested, which is the camera permission in WebView
                    // terms.
                    return new String[]{RESOURCE_VIDEO_CAPTURE};
                }

                @Override
                public void grant(String[] resources) {
                    out.add("grant " + site);
                }

                @Override
                public void deny() {
                    out.add("deny " + site);
                }
            });
        return out;
    }

    /** The stand-in's kept list (calls, emails, surveys, history...), newest last. */
    protected static com.google.gson.JsonArray kept(String list) {
        // Gives null when the state has no member with that name.
        return com.google.gson.JsonParser.parseString(server.state()).getAsJsonObject().getAsJsonArray(list);
    }
}
