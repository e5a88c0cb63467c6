/*
 * Drives the call-request form end to end against the test server, entering the tile form from the
 * main screen, picking a weekday and a one-hour window, then tapping a slot in the picker. The
 * server's JSON state is read back to check bookings and history entries. The helpers must run in
 * order: window() sets the day and both times, then tapSlot() confirms and picks, and every dialog
 * step idles the main looper so its posted work runs before the next tap.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.RequestCallActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;

/** Requesting a call or a Techbar appointment: the form's checks, the slot picker, and rescheduling from the history. */
public class RequestCallTest extends StandInTest {

    /** The next weekday after today at the given hour of the location's clock, on the device's clock. */
    private static ZonedDateTime nextWeekday(String zone, int hour) {
        // Starting from tomorrow means today is never returned, even when it is a weekday.
        ZonedDateTime t = ZonedDateTime.now(ZoneId.of(zone)).plusDays(1);
        while (t.getDayOfWeek().getValue() > 5) t = t.plusDays(1);
        // The hour is set on the location's clock and then converted to the device zone, so
        // getHour() matches what the form's pickers show; 11:00 in a zone at UTC+1 on a UTC device
        // becomes 10:00.
        return t.withHour(hour).withMinute(0).withSecond(0).withNano(0).withZoneSameInstant(ZoneId.systemDefault());
    }

    /**
     * Depth-first search that tests a parent before its children and returns the first match, or
     * null when nothing in the tree matches.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the main screen's tile with the given title and opens the form it starts. */
    private static RequestCallActivity tile(MainActivity main, String title) {
        tap(main, title);
        return follow(main);
    }

    /** Turns the time picker's wheels and taps its OK. */
    private static void time(Activity a, int id, int hour, int minute) {
        // Clicking the time field opens a platform AlertDialog, which ShadowAlertDialog reports as
        // the latest one.
        a.findViewById(id).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The wheels are reached through the parent of the first NumberPicker found: child 0 holds
        // the hour and child 1 the minute in half-hour steps, so minute 30 sets index 1.
        ViewGroup wheels = (ViewGroup) find(d.getWindow().getDecorView(), v -> v instanceof NumberPicker).getParent();
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(1)).setValue(minute / 30);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the OK click posts, so the field holds the new time before the
        // caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the day in the week strip and sets the window from..from+1h. */
    private static void window(Activity rc, ZonedDateTime from) {
        // Each day cell in the week strip carries its LocalDate string as its tag, in the form
        // yyyy-MM-dd, which is how the cell for the wanted date is found.
        find(rc.findViewById(R.id.weekCalendar), v -> from.toLocalDate().toString().equals(String.valueOf(v.getTag()))).performClick();
        time(rc, R.id.request_time_from, from.getHour(), from.getMinute());
        // The end of the window is always one hour after the start.
        time(rc, R.id.request_time_to, from.getHour() + 1, from.getMinute());
    }

    /** Taps OK, then the slot at the given place in the picker; returns the label's start as the stand-in writes it. */
    private static String tapSlot(Activity rc, ZonedDateTime day, int index) {
        rc.findViewById(R.id.buttonOk).performClick();
        // Waits for the appcompat AlertDialog, which the earlier time-picker dialogs are not.
        waitFor("the slot picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String label = list.getAdapter().getItem(index).toString();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // The start time is read between the first colon followed by two spaces and " - "; a label
        // ending ":  11:30 - 12:00" gives 11:30.
        LocalTime t = LocalTime.parse(label.substring(label.indexOf(":  ") + 3, label.indexOf(" - ")));
        // The label's time is applied to the given day in the device zone and written in UTC with
        // milliseconds and a Z, the same form as a booking's start, so it can be matched against
        // the server state.
        return day.with(t).withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }

    /**
     * Returns the first object in the named array of the server state whose key equals the value,
     * or null, which lets waitFor poll until an entry appears.
     */
    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : JsonParser.parseString(server.state()).getAsJsonObject().getAsJsonArray(list))
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    /**
     * Cuts an ISO instant to its first 19 characters and swaps the T for a space, so
     * "yyyy-MM-ddTHH:mm:ss.SSSZ" becomes "yyyy-MM-dd HH:mm:ss", the form history entries use.
     */
    private static String db(String iso) {
        return iso.substring(0, 19).replace('T', ' ');
    }

    /** Books in the picker, then moves the booking with Edit on the history entry the main screen lists. */
    private static void bookAndReschedule(MainActivity main, String tile, String zone, String toast) {
        RequestCallActivity rc = tile(main, tile);
        ZonedDateTime from = nextWeekday(zone, 11);
        window(rc, from);
        String start = tapSlot(rc, from, 1);
        // The form finishes itself once the booking has gone through, so finishing stands for a
        // completed booking.
        waitFor("the booking", rc::isFinishing);
        assertTrue(lastToast(), lastToast().startsWith(toast));
        JsonObject booking = find("bookings", "start", start);
        String id = booking.get("id").getAsString();
        waitFor("the history entry", () -> find("history", "requestDateTime", db(start)) != null);
        // The history entry is tied to the booking by its request ID ending with the booking's id.
        assertTrue(find("history", "requestDateTime", db(start)).get("genesysRequestID").getAsString().endsWith(id));

        MainActivity again = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A fresh main screen loads the history, and the row is known to be there once the
        // booking's yyyy-MM-dd date shows among its texts.
        waitFor("the entry in the history", () -> texts(again).contains(db(start).substring(0, 10)));
        ListView history = again.findViewById(R.id.rv_history_home);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        Activity detail = follow(again);
        detail.findViewById(R.id.buttonOk).performClick();
        RequestCallActivity edit = follow(detail);
        // The new window starts four hours later on the same day, 15:00 on the location's clock.
        window(edit, from.plusHours(4));
        // The original day is passed on purpose, so the slot label is read as a time on the same
        // date as the booking.
        String moved = tapSlot(edit, from, 1);
        // The same booking id must now carry the new start, so the booking was moved rather than a
        // second one made.
        waitFor("the move", () -> moved.equals(find("bookings", "id", id).get("start").getAsString()));
        waitFor("the history entry", () -> find("history", "requestDateTime", db(moved)) != null);
        // Three seconds of idle time let the delayed return to the main screen run before its
        // intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(db(moved), App.instance.currentHistory.getRequestDateTime());
    }

    @Test
    public void callbackIsBookedAtTheTappedSlotAndRescheduled() {
        bookAndReschedule(signIn("anna.novak@example.com", "+420601000001", "Anna#2024"), "Request a call", "Europe/Prague",
                "You will receive a call from the agent");
    }

    @Test
    public void niceTechbarIsBookedAtTheTappedSlotAndRescheduled() {
        bookAndReschedule(signIn("nicole.martin@nice.example", "+33601000003", "Nice#2024"), "Techbar", "Europe/Paris",
                "Your appointment is scheduled for ");
    }

    /**
     * Counting toasts before the click means a new message is still detected when it has the same
     * text as the previous one.
     */
    private static void ok(Activity rc, String expected) {
        int n = ShadowToast.shownToastCount();
        rc.findViewById(R.id.buttonOk).performClick();
        waitFor(expected, () -> ShadowToast.shownToastCount() > n);
        assertTrue(lastToast(), lastToast().startsWith(expected));
    }

    /** The checked number choice has the selected colour, the other one the default. */
    private static void assertHighlighted(Activity rc, int checked, int other) {
        assertEquals(rc.getColor(R.color.textColorSelected), ((TextView) rc.findViewById(checked)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) rc.findViewById(other)).getCurrentTextColor());
    }

    @Test
    public void okChecksTheFormAndReportsTheFirstFreeSlot() {
        MainActivity main = signIn("anna.novak@example.com", "+420601000001", "Anna#2024");
        RequestCallActivity rc = tile(main, "Request a call");
        rc.findViewById(R.id.radioOtherButton).performClick();
        assertHighlighted(rc, R.id.radioOtherButton, R.id.radioDefaultButton);
        ((EditText) rc.findViewById(R.id.otherNumber)).setText("12");
        ok(rc, "Please enter a valid phone number");
        rc.findViewById(R.id.radioDefaultButton).performClick();
        assertHighlighted(rc, R.id.radioDefaultButton, R.id.radioOtherButton);
        // 00:00 today lies in the past at any moment after midnight, so only the past-time check
        // can fail.
        time(rc, R.id.request_time_from, 0, 0);
        ok(rc, "The selected time cannot be in the past");
        ZonedDateTime early = nextWeekday("Europe/Prague", 5);
        window(rc, early);
        // With the start at 05:00 on the location's clock, an end of 00:00 comes before it.
        time(rc, R.id.request_time_to, 0, 0);
        ok(rc, "The start time must be before the end time");
        window(rc, early);
        // No slot is free at 05:00, and the message begins with the first free slot's date in dd
        // MM form, which falls on the same day.
        ok(rc, "Sorry, there are currently no available time slots, the first available slot is "
                + early.format(DateTimeFormatter.ofPattern("dd MM ")));
        // With the stored location changed, a newly opened form has no subject to send.
        App.instance.getPreferences().edit().putString("location", "Brno").apply();
        RequestCallActivity none = tile(main, "Request a call");
        ok(none, "Please select a subject");
        // Removing the active network makes the next OK report poor connectivity instead.
        shadowOf((ConnectivityManager) rc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ok(none, "Poor connectivity. Please check your internet connection.");
    }
}
