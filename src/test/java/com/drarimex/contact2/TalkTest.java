package com.drarimex.contact2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.TalkActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Talk with an agent: OK on a voice subject, the dialer, the history entry, and the rating after the call. */
public class TalkTest extends StandInTest {

    private static Intent openTalk(String email, String phone, String password) {
        MainActivity main = signIn(email, phone, password);
        tap(main, "Talk with an agent");
        // The intent is removed from the queue, so it can be opened only once.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The number the dialer was opened with. */
    private static String dialed(Activity a) {
        Intent[] i = {null};
        // Each round takes one intent from the queue and drops it unless it has ACTION_DIAL, so an
        // earlier started screen does not end the wait.
        waitFor("the dialer", () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null
                && Intent.ACTION_DIAL.equals(i[0].getAction()));
        // The data string is the tel: URI, for example tel:+33170000000.
        return i[0].getDataString();
    }

    private static JsonObject last(JsonArray a) {
        // Throws on an empty array, since index -1 is out of range.
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    @Test
    public void callDialsTheGivenNumberIsRecordedAndRatedAfterwards() {
        ActivityController<TalkActivity> c = Robolectric.buildActivity(TalkActivity.class,
                openTalk("anna.novak@example.com", "+420601000001", "Anna#2024")).setup();
        c.get().findViewById(R.id.buttonOk).performClick();
        String number = dialed(c.get());
        JsonObject call = last(kept("calls"));
        // The dialer must get exactly the access number that the server handed out for this call.
        assertEquals("tel:" + s(call, "accessNumber"), number);
        assertEquals("anna.novak@example.com", s(call, "email"));
        // The history entry arrives after the call answer, so the test waits until the newest
        // entry carries this call's id.
        waitFor("the talk entry", () -> s(last(kept("history")), "genesysRequestID").equals(s(call, "id")));
        JsonObject entry = last(kept("history"));
        assertEquals("talk SUCCESS IT hotline " + s(call, "accessNumber"), s(entry, "actionType") + " "
                + s(entry, "status") + " " + s(entry, "subject") + " " + s(entry, "target"));

        // the call is made and ends while the dialer is in front; the phone-state broadcast reaches the receiver
        c.pause().stop();
        // The broadcast is sent only for OFFHOOK, while the screen is stopped. IDLE is set
        // silently before the screen restarts, after which the rating dialog is expected.
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the call state changes again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        c.restart().resume();
        // getLatestDialog returns the dialog shown most recently, here the rating dialog that
        // appeared on resume.
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rate_rb)).setRating(4);
        ((EditText) rate.findViewById(R.id.details_et)).setText("Quick and kind");
        rate.findViewById(R.id.send_btn).performClick();
        // Waits on the detail text rather than on the list size, because the survey list may
        // already hold older entries.
        waitFor("the rating", () -> kept("surveys").toString().contains("Quick and kind"));
        JsonObject survey = last(kept("surveys"));
        assertEquals("4 call IT hotline anna.novak@example.com", s(survey, "rate") + " " + s(survey, "actionType")
                + " " + s(survey, "subject") + " " + s(survey, "email"));
    }

    @Test
    public void niceCallDialsTheRoutingNumber() {
        TalkActivity t = open(openTalk("nicole.martin@nice.example", "+33601000003", "Nice#2024"));
        t.findViewById(R.id.buttonOk).performClick();
        // For this user the dialer gets a fixed routing number rather than a per-call access
        // number as in the first test.
        assertEquals("tel:+33170000000", dialed(t));
        JsonObject call = last(kept("calls"));
        assertEquals("nicole.martin@nice.example Service desk hotline", s(call, "email") + " " + s(call, "subject"));
    }

    @Test
    public void failedCallShowsTheErrorAndIsRecordedAsFailed() {
        TalkActivity t = open(openTalk("anna.novak@example.com", "+420601000001", "Anna#2024"));
        int entries = kept("history").size();
        // Points the first voice subject in the app's services at a path whose request fails, as
        // the expected error toast shows. The change stays in App.instance for the rest of this
        // test.
        App.instance.services.getSubjects("VOICE").get(0).setPath("/genesys/1/service/0");
        t.findViewById(R.id.buttonOk).performClick();
        waitFor("the error", () -> "An error occurred, please try again later".equals(lastToast()));
        waitFor("the failed entry", () -> kept("history").size() == entries + 1);
        JsonObject entry = last(kept("history"));
        assertEquals("talk FAILED IT hotline", s(entry, "actionType") + " " + s(entry, "status") + " " + s(entry, "subject"));

        // With no active network the app shows its offline message, and the check below proves
        // that no history entry is written.
        shadowOf((ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        t.findViewById(R.id.buttonOk).performClick();
        waitFor("the offline message", () -> lastToast().startsWith("Poor connectivity"));
        assertEquals(entries + 1, kept("history").size());
    }
}
