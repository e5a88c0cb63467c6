/*
 * Exercises the history list and detail screens. Entries come from the signed-in account or are
 * booked directly through call and bookGms, which post to the same local server the app reads.
 * Several tests open two detail screens for one entry with detail, cancel in the first, and then
 * expect the second to be refused, because each tap starts its own screen. Expected times come
 * from local, which formats in the JVM default zone, so the checks hold in whatever zone the tests
 * run.
 */
package com.drarimex.contact2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarimex.contact2.activity.HistoryActivity;
import com.drarimex.contact2.activity.HistoryDetailActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.RequestCallActivity;
import com.drarimex.contact2.models.History;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.function.Predicate;

/** History: the list, the detail screen, and cancelling a booked callback or Techbar appointment. */
public class HistoryTest extends StandInTest {
    /**
     * CANNOT is the refusal text that a second cancel of the same entry must show.
     */
    private static final String ANNA = "anna.novak@example.com", CANNOT = "This request cannot be cancelled";

    @Test
    public void listShowsTheEntriesAndOpensEachAsItsTypeSays() {
        MainActivity main = signIn(ANNA, "+420601000001", "Anna#2024");
        HistoryActivity h = history(main);
        // populateItems lays out the list rows so their text can be read.
        shadowOf((ListView) h.findViewById(R.id.listView)).populateItems();
        String list = String.join("|", show(h));
        for (String[] e : new String[][]{{"IT hotline", "2024-04-20T16:45:00Z"}, {"IT support", "2024-04-02T08:30:00Z"},
                {"IT support e-mail", "2024-03-12T14:02:00Z"}, {"IT support chat", "2024-03-04T10:15:00Z"}})
            assertTrue(e[0], list.contains(e[0] + "|" + local(Instant.parse(e[1]), "yyyy-MM-dd|HH:mm")));
        Instant cb = Instant.parse("2024-04-02T08:30:00Z");
        // Each row starts with the request id, followed by the texts the detail screen must show;
        // the callback row expects a 15-minute window, its start plus 900 seconds.
        for (String[] c : new String[][]{{"0001CH", "I chatted about", "IT support chat", "Started on", "My printer is jammed"},
                {"0002EM", "I wrote about", "IT support e-mail", "Sent on", "Please reset my VPN token", "Prague"},
                {"0004TK", "I talked about", "IT hotline", local(Instant.parse("2024-04-20T16:45:00Z"), "HH:mm")},
                {"0003CB", "I planned to talk about", "IT support", "+420601000001",
                        local(cb, "HH:mm") + " - " + local(cb.plusSeconds(900), "HH:mm")}}) {
            List<String> t = show(detail(h, x -> x.getGenesysRequestID().equals(c[0])).get());
            // The first element is the id, so only the remaining elements are required texts.
            assertTrue(t.toString(), t.containsAll(asList(c).subList(1, c.length)));
            assertFalse("a past or done entry offers no cancel", t.contains("Cancel"));
        }
        h.findViewById(R.id.toolbar_back).performClick();
        // Back starts the main screen and finishes the history list.
        assertEquals(MainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h.isFinishing());
    }

    @Test
    public void cancellingABookedCallbackMarksItCancelledAndCannotBeRepeated() throws IOException {
        MainActivity main = signIn(ANNA, "+420601000001", "Anna#2024");
        String[] booked = bookGms("9", "callback", "IT support");
        Instant slot = Instant.parse(booked[1]);
        HistoryActivity h = history(main);
        // Two screens on the same entry: a cancels it, and b first serves the edit step and later
        // tries to cancel again from its now stale state.
        ActivityController<HistoryDetailActivity> a = detail(h, x -> x.getId().equals(booked[0])),
                b = detail(h, x -> x.getId().equals(booked[0]));
        List<String> t = show(a.get());
        assertTrue(t.toString(), t.containsAll(asList("I planned to talk about", "+420601000001", "Edit", "Cancel",
                local(slot, "HH:mm") + " - " + local(slot.plusSeconds(900), "HH:mm"))));

        // Edit hands the entry to the request-a-call screen; the rescheduled entry it leaves shows on return
        b.get().findViewById(R.id.buttonOk).performClick();
        Intent edit = shadowOf(b.get()).getNextStartedActivity();
        assertEquals(RequestCallActivity.class.getName(), edit.getComponent().getClassName());
        // The entry travels in the intent as a serialized History with the same id.
        History moved = (History) edit.getSerializableExtra("history");
        assertEquals(booked[0], moved.getId());
        // a request at hh:35 is offered the hour that starts at the next full hour
        moved.setRequestDateTime("2024-06-03 10:35:00");
        RequestCallActivity form = open(new Intent(edit).putExtra("history", moved));
        // "2024-06-03 10:35:00" is read as UTC, so the form must offer 11:00 to 12:00 UTC, shown
        // in local time.
        assertEquals(local(Instant.parse("2024-06-03T11:00:00Z"), "HH:mm") + "-" + local(Instant.parse("2024-06-03T12:00:00Z"), "HH:mm"),
                ((TextView) form.findViewById(R.id.request_time_from)).getText() + "-"
                        + ((TextView) form.findViewById(R.id.request_time_to)).getText());
        Instant later = slot.plus(1, ChronoUnit.DAYS);
        // Instant text such as "2024-06-04T08:30:00Z" becomes "2024-06-04 08:30:00": the T turns
        // into a space, and cutting at 19 characters drops the Z and any fraction.
        moved.setRequestDateTime(later.toString().replace('T', ' ').substring(0, 19));
        App.instance.currentHistory = moved;
        // With the moved entry in App.instance.currentHistory, cycling pause and resume makes b
        // show its new date.
        b.pause().resume();
        assertEquals(local(later, "yyyy-MM-dd"), ((TextView) b.get().findViewById(R.id.requestCal)).getText().toString());

        confirm(a.get(), "Do you really want to cancel the call?");
        waitFor("the cancelled message", () -> "Your service request is now cancelled".equals(lastToast()));
        // After a successful cancel the screen stays open but hides its request buttons.
        assertFalse(a.get().findViewById(R.id.reqButtonsContainer).isShown());
        assertFresh(booked[0]);

        confirm(b.get(), "Do you really want to cancel the call?");
        // b still shows Cancel, but the server now refuses it with CANNOT.
        waitFor("the cannot-be-cancelled message", () -> CANNOT.equals(lastToast()));
    }

    @Test
    public void techbarAppointmentIsCancelledWithItsOwnTexts() throws IOException {
        MainActivity main = signIn(ANNA, "+420601000001", "Anna#2024");
        String[] booked = bookGms("17", "techbar", "Laptop repair");
        Instant slot = Instant.parse(booked[1]);
        HistoryDetailActivity d = detail(history(main), x -> x.getId().equals(booked[0])).get();
        // An appointment window is 30 minutes, its start plus 1800 seconds, compared with 15
        // minutes for a callback.
        assertTrue(show(d).contains(local(slot, "HH:mm") + " - " + local(slot.plusSeconds(1800), "HH:mm")));
        confirm(d, "Do you really want to cancel the appointment?");
        waitFor("the cancelled message", () -> "Your appointment is now cancelled".equals(lastToast()));
    }

    @Test
    public void niceCancelClosesTheScreenAndCannotBeRepeated() throws IOException {
        MainActivity main = signIn("nicole.martin@nice.example", "+33601000003", "Nice#2024");
        String token = App.instance.getPreferences().getString("token", ""), now = Instant.now().toString();
        JsonObject free = null;
        // Availability covers the next 14 days, and the first slot whose count is 1 is chosen.
        for (JsonElement e : call("/RemoteAPI.aspx", "command", "getCallBackAgentAvailability", "token", token, "date", now,
                "endDate", Instant.now().plus(14, ChronoUnit.DAYS).toString()).getAsJsonArray())
            if (free == null && e.getAsJsonObject().get("count").getAsInt() == 1) free = e.getAsJsonObject();
        // Booking returns a callbackId inside payload, and the history entry's request id ends
        // with "-" followed by that id.
        String id = call("/api/nice/service/35", "token", token, "dateTime", free.get("start").getAsString(), "slot",
                free.get("slot").getAsString(), "phoneNumber", "33601000003", "company", "NICECO", "location", "Lyon")
                .getAsJsonObject().getAsJsonObject("payload").get("callbackId").getAsString();
        HistoryActivity h = history(main);
        ActivityController<HistoryDetailActivity> a = detail(h, x -> x.getGenesysRequestID().endsWith("-" + id)),
                b = detail(h, x -> x.getGenesysRequestID().endsWith("-" + id));
        List<String> t = show(a.get());
        assertTrue(t.toString(), t.containsAll(asList("Service desk callback", "Cancel",
                local(Instant.parse(free.get("start").getAsString() + "Z"), "HH:mm"))));
        confirm(a.get(), "Do you really want to cancel the call?");
        // Unlike the callback booked by bookGms, a successful cancel here closes the detail
        // screen.
        waitFor("the screen to close", () -> a.get().isFinishing());
        assertEquals("Your service request is now cancelled", lastToast());
        // The history id is taken from the entry the screen was opened with, because only the
        // request id was known.
        assertFresh(((History) a.get().getIntent().getSerializableExtra("history")).getId());

        confirm(b.get(), "Do you really want to cancel the call?");
        waitFor("the cannot-be-cancelled message", () -> CANNOT.equals(lastToast()));
    }

    @Test
    public void offlineListAndCancelShowTheConnectivityMessage() {
        signIn(ANNA, "+420601000001", "Anna#2024");
        // With a null active network info, the app sees no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // no network: nothing answers
        App.instance.getPreferences().edit().putString("remoteURL", "http://127.0.0.1:1/RemoteAPI.aspx").commit();
        open(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
        waitFor("the offline message", () -> "Poor connectivity. Please check your internet connection.".equals(lastToast()));
        // Gson reads this lenient JSON with unquoted names and single quotes; the 2099 date puts
        // the entry in the future, and msgContent points at port 1, where nothing listens.
        History x = new Gson().fromJson("{actionType:callback,status:SUCCESS,requestDateTime:'2099-01-05 10:00:00',"
                + "deviceDatetime:'',target:'1',location:'',msgContent:'http://127.0.0.1:1/genesys/1/service/9',"
                + "genesysRequestID:'x',subject:'IT support'}", History.class);
        HistoryDetailActivity d = open(new Intent(RuntimeEnvironment.getApplication(), HistoryDetailActivity.class)
                .putExtra("history", x));
        confirm(d, "Do you really want to cancel the call?");
        waitFor("the offline cancel message", () -> String.valueOf(lastToast()).startsWith("Poor connectivity. The request could not"));
        // A failed cancel leaves the request buttons visible.
        assertTrue(d.findViewById(R.id.reqButtonsContainer).isShown());
    }

    /** A fresh history list shows the entry cancelled, with the cancelled icon. */
    private void assertFresh(String historyId) {
        waitFor("the entry stored cancelled", () -> {
            // Polls the server's stored state until this entry's status reads CANCELLED; while the
            // entry is missing, the wait goes on.
            for (JsonElement e : JsonParser.parseString(server.state()).getAsJsonObject().getAsJsonArray("history"))
                if (e.getAsJsonObject().get("id").getAsString().equals(historyId))
                    return e.getAsJsonObject().get("status").getAsString().equals("CANCELLED");
            return false;
        });
        // A newly opened list must show the updated status and its icon.
        HistoryActivity h = open(new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
        ListView lv = rows(h);
        shadowOf(lv).populateItems();
        int i = index(lv, x -> x.getId().equals(historyId));
        assertEquals("CANCELLED", ((History) lv.getItemAtPosition(i)).getStatus());
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible position.
        assertTrue(((TextView) lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.status)).getText().toString()
                .contains(String.valueOf(FontAwesomeIcons.fa_minus_circle.character())));
    }

    private static HistoryActivity history(Activity main) {
        // Waits until the main screen shows its history link before tapping it.
        waitFor("View history", () -> main.findViewById(R.id.ll_view_more) != null && main.findViewById(R.id.ll_view_more).isShown());
        main.findViewById(R.id.ll_view_more).performClick();
        HistoryActivity h = follow(main);
        rows(h);
        return h;
    }

    private static ListView rows(HistoryActivity h) {
        ListView lv = h.findViewById(R.id.listView);
        // The list fills asynchronously, so the wait goes on while it is empty.
        waitFor("the history rows", () -> lv.getCount() > 0);
        return lv;
    }

    private static int index(ListView lv, Predicate<History> which) {
        int i = 0;
        while (!which.test((History) lv.getItemAtPosition(i))) i++;
        return i;
    }

    /** Taps the list row of the entry and opens the detail screen it starts. */
    private static ActivityController<HistoryDetailActivity> detail(HistoryActivity h, Predicate<History> which) {
        ListView lv = h.findViewById(R.id.listView);
        shadowOf(lv).performItemClick(index(lv, which));
        // Each call clicks the row again and builds its own controller, so two calls give two
        // separate screens for the same entry; setup takes the screen through create, start and
        // resume.
        return Robolectric.buildActivity(HistoryDetailActivity.class, shadowOf(h).getNextStartedActivity()).setup();
    }

    /** Taps Cancel, checks the question and answers Yes. */
    private static void confirm(Activity d, String question) {
        d.findViewById(R.id.buttonCancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Books the first free slot of a GMS service and records it in history as the app does: {history id, slot}. */
    private static String[] bookGms(String def, String type, String subject) throws IOException {
        Instant now = Instant.now();
        String path = "/genesys/1/service/" + def, slot = call(path + "/availability?start=" + now + "&end="
                + now.plus(14, ChronoUnit.DAYS)).getAsJsonObject().keySet().iterator().next();
        // Booking that slot returns the service's _id, which becomes the history entry's
        // genesysRequestID.
        String id = call(path, "_desired_time", slot, "EmailAddress", ANNA, "_customer_number", "420601000001")
                .getAsJsonObject().get("_id").getAsString();
        // The record's msgContent points at the booked service path on the local server.
        return new String[]{call("/RemoteAPI.aspx", "command", "AddHistoryOneContact", "token",
                App.instance.getPreferences().getString("token", ""), "genesysRequestID", id, "status", "1",
                "customer", "EXAMPLECO", "R_Language", "EN", "phone", "420601000001", "email", ANNA, "actionType", type,
                "subject", subject, "target", "420601000001", "msgContent", "http://127.0.0.1:" + server.httpPort() + path,
                "requestDateTime", slot, "location", "Prague", "deviceDatetime", now.toString())
                .getAsJsonObject().get("id").getAsString(), slot};
    }

    /** The stand-in's JSON answer to a GET, or to a form POST of the given fields. */
    private static JsonElement call(String path, String... fields) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
        if (fields.length > 0) {
            StringBuilder f = new StringBuilder();
            // Fields come as name and value pairs, so their count must be even; only values are
            // encoded, so "a", "1 2" becomes "a=1+2".
            for (int i = 0; i < fields.length; i += 2)
                f.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], UTF_8));
            // Writing a body turns the request into a POST; without fields it stays a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(f.toString().getBytes(UTF_8));
        }
        // An error status makes getInputStream throw IOException, which fails the test.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    private static String local(Instant t, String pattern) {
        // Formats in the JVM default zone, the same zone the app's own formatting uses under test,
        // so expected and shown times agree.
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(t);
    }
}
