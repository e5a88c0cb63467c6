/*
 * Exercises the e-mail form for three kinds of company setup, with the server's kept e-mails and
 * history read back to check what arrived. pick() answers the permission request and then the
 * gallery request, always in that order, because each answer is taken from the next activity
 * started for a result. A send is confirmed by the body being cleared and a success toast, while
 * failed or offline sends must leave the text, the pictures and the server's mail count unchanged.
 */
package com.drarimex.contact2;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.SendEmailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/** Send an e-mail: subject, text and pictures, by the stand-in's mail service, Nice's, or the helpdesk history. */
public class SendEmailTest extends StandInTest {
    /**
     * Bytes written to each temporary file that is returned from the gallery as the picked
     * picture.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /**
     * The extra under which Android's permission request carries the names of the permissions it
     * asks for.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private static SendEmailActivity openMail(String email, String phone, String password) {
        MainActivity main = signIn(email, phone, password);
        tap(main, "Send an e-mail");
        return follow(main);
    }

    /** Attach: the permissions are asked and granted, then a picture is picked in the gallery. */
    private static void pick(SendEmailActivity a) throws IOException {
        a.findViewById(R.id.gallery_button).performClick();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        // The names are echoed back with an all-zero result array, and zero is PERMISSION_GRANTED;
        // the array's size of 2 matches the two permissions the form asks for.
        shadowOf(a).receiveResult(ask, RESULT_OK, new Intent().putExtra(NAMES, ask.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[2])); // both 0: granted
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), PNG);
        // The next request for a result is the gallery, answered with a file URI for the written
        // picture.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    private static void send(SendEmailActivity a, String text) {
        ((EditText) a.findViewById(R.id.body)).setText(text);
        a.findViewById(R.id.buttonOk).performClick();
    }

    private static void waitSent(SendEmailActivity a) {
        // The body is emptied only after a successful send, so an empty body signals that the
        // e-mail went through.
        waitFor("the e-mail to go", () -> ((EditText) a.findViewById(R.id.body)).length() == 0);
        assertEquals("E-mail sent successfully", lastToast());
    }

    private static JsonObject lastMail() {
        JsonArray a = kept("emails");
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private static String mail(JsonObject m) {
        // Joins sender, subject, mailbox, text and the number of attached files with spaces, so a
        // whole mail can be checked with one string.
        return m.get("from").getAsString() + " " + m.get("subject").getAsString() + " " + m.get("mailbox").getAsString()
                + " " + m.get("text").getAsString() + " " + m.get("files").getAsJsonArray().size();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void mailWithTwoPicturesReachesTheStandInAndTheHistory() throws IOException {
        SendEmailActivity s = openMail("anna.novak@example.com", "+420601000001", "Anna#2024");
        ListView files = s.findViewById(R.id.listFiles);
        for (int i = 0; i < 3; i++) pick(s);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, files.getChildCount());
        files.getChildAt(0).findViewById(R.id.buttonRemove).performClick();
        // Removing one row leaves two pictures, and those two are what the server must receive.
        assertEquals(2, files.getCount());
        send(s, "The printer on floor 2 is broken");
        waitSent(s);
        assertEquals(0, files.getCount());
        JsonObject m = lastMail();
        assertEquals("anna.novak@example.com IT support e-mail it-support@example.com The printer on floor 2 is broken 2", mail(m));
        waitFor("the history entry", () -> kept("history").toString().contains(m.get("interactionId").getAsString()));
    }

    @Test
    public void emptyTextFailureAndNoNetworkShowTheirMessages() throws IOException {
        SendEmailActivity s = openMail("anna.novak@example.com", "+420601000001", "Anna#2024");
        int mails = kept("emails").size();
        send(s, "");
        assertEquals("Please enter your e-mail content", lastToast());
        // Pointing the e-mail subject at another path makes the server fail the send, so the error
        // branch runs.
        App.instance.services.getSubjects("EMAIL").get(0).setPath("/genesys/1/service/0");
        pick(s);
        send(s, "Lost");
        waitFor("the error", () -> "An error occurred, please try again later".equals(lastToast()));
        // After the failure the text and the one picture are kept, so the user can send again.
        assertEquals("Lost 1", ((EditText) s.findViewById(R.id.body)).getText() + " "
                + ((ListView) s.findViewById(R.id.listFiles)).getCount());
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(s, "Lost");
        assertEquals("Poor connectivity. Please check your internet connection.", lastToast());
        // None of the three attempts in this test may have reached the server's mail list.
        assertEquals(mails, kept("emails").size());
    }

    @Test
    public void niceMailIsSentDirectlyWithoutAttachments() {
        SendEmailActivity s = openMail("nicole.martin@nice.example", "+33601000003", "Nice#2024");
        assertFalse(s.findViewById(R.id.attachment_layout).isShown());
        send(s, "My screen flickers");
        waitSent(s);
        JsonObject m = lastMail();
        // The mailbox is read from the company's first e-mail subject rather than written out, and
        // the count of 0 shows that no files went along.
        assertEquals("nicole.martin@nice.example Service desk e-mail " + App.instance.services.getSubjects("EMAIL").get(0)
                .getMailbox() + " My screen flickers 0", mail(m));
        assertEquals(m.get("interactionId"), kept("history").get(kept("history").size() - 1).getAsJsonObject().get("genesysRequestID"));
    }

    @Test
    public void helpdeskCustomerSendsThePicturesWithTheHistoryEntry() throws IOException {
        SendEmailActivity s = openMail("olivia.reed@helpdesk.example", "+33601000006", "Olivia#2024");
        assertEquals("https://us.helpdesk-portal.example/RemoteAPI.aspx", App.instance.getPreferences().getString("remoteURL", ""));
        pick(s);
        // a request that fails keeps the text and the picture
        App.instance.getPreferences().edit().putString("remoteURL", "https://us.helpdesk-portal.example:1/RemoteAPI.aspx").apply();
        send(s, "Kept when it fails");
        waitFor("the error", () -> "An error occurred, please try again later".equals(lastToast()));
        assertEquals("Kept when it fails 1", ((EditText) s.findViewById(R.id.body)).getText() + " "
                + ((ListView) s.findViewById(R.id.listFiles)).getCount());
        App.instance.getPreferences().edit().putString("remoteURL", "https://us.helpdesk-portal.example/RemoteAPI.aspx").apply();
        // The picture kept from the failed send plus this new one make the two files expected in
        // the sent mail.
        pick(s);
        send(s, "Sent with its history");
        waitFor("the answer", () -> "E-mail sent successfully".equals(lastToast()));
        assertEquals("olivia.reed@helpdesk.example Helpdesk e-mail support@helpdesk.example Sent with its history 2", mail(lastMail()));
        assertEquals(0, ((ListView) s.findViewById(R.id.listFiles)).getCount());
    }
}
