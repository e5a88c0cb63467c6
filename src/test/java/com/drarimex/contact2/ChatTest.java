/*
 * Drives the chat flows after signing in through the StandInTest helpers. The UI tests open the
 * pre-chat screen from the main screen and check the chat page link it builds, while the bus tests
 * post chat request events and wait for the answer events that Answers collects. ask matches each
 * request to the first answer that arrives after it is posted. Preferences in App.instance are
 * changed partway through to steer the link, the language and the server address.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.PreChatActivity;
import com.drarimex.contact2.activity.WebViewActivity;
import com.drarimex.contact2.data.api.pojo.ChatEvent;
import com.drarimex.contact2.data.api.pojo.ChatPartyType;
import com.drarimex.contact2.data.api.pojo.ChatResponse;
import com.drarimex.contact2.data.api.pojo.TranscriptEntry;
import com.drarimex.contact2.data.events.UnknownErrorEvent;
import com.drarimex.contact2.data.events.chat.ChatErrorEvent;
import com.drarimex.contact2.data.events.chat.ChatRefreshEvent;
import com.drarimex.contact2.data.events.chat.ChatResponseEvent;
import com.drarimex.contact2.data.events.chat.ChatSendEvent;
import com.drarimex.contact2.data.events.chat.ChatStartEvent;
import com.drarimex.contact2.data.gson.TranscriptEntryTypeAdapter;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat with an agent: the pre-chat screen, the chat page it opens, and chat requests through the event bus. */
public class ChatTest extends StandInTest {

    /** A caller of ChatServiceManager: what the bus brings back. */
    public static class Answers {
        /**
         * A copy-on-write list, because answers may be added on a delivery thread while the test
         * thread polls the size.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ChatResponseEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(ChatErrorEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(UnknownErrorEvent e) {
            got.add(e);
        }
    }

    private final Answers answers = new Answers();

    @After
    public void stopListening() {
        // The default bus is static and outlives this test instance; without unregistering, this
        // Answers would go on collecting events from later tests.
        EventBus.getDefault().unregister(answers);
    }

    private <T> T ask(Object request, Class<T> type) {
        if (!EventBus.getDefault().isRegistered(answers)) EventBus.getDefault().register(answers);
        // Example: with two earlier answers n is 2, the wait ends when a third arrives, and index
        // 2 is the answer that is checked.
        int n = answers.got.size();
        EventBus.getDefault().post(request);
        waitFor("the answer to " + request.getClass().getSimpleName(), () -> answers.got.size() > n);
        Object a = answers.got.get(n);
        // An answer of the wrong type fails the test with that answer's own text as the message.
        assertTrue(a.toString(), type.isInstance(a));
        return type.cast(a);
    }

    private static String entries(ChatResponse r) {
        StringBuilder b = new StringBuilder();
        // One line per shown transcript entry: its chat event, a space and its text.
        for (TranscriptEntry e : r.getTranscriptToShow()) b.append(e.getChatEvent()).append(' ').append(e.getText()).append('\n');
        return b.toString();
    }

    private static PreChatActivity openPreChat(MainActivity main) {
        tap(main, "Chat with an agent");
        return follow(main);
    }

    private static WebViewActivity okOpensChatPage(PreChatActivity pre) {
        pre.findViewById(R.id.buttonOk).performClick();
        WebViewActivity web = follow(pre);
        assertEquals("Chat with an agent", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        String link = web.getIntent().getStringExtra("link");
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.genwebview)).getLastLoadedUrl());
        // A "{" left in the link, or the text "null", means a template value was not filled in.
        assertFalse(link, link.contains("{") || link.contains("null"));
        return web;
    }

    @Test
    public void chatTileListsTheOpenChatSubjectsAndOkOpensTheChatPage() {
        PreChatActivity pre = openPreChat(signIn("anna.novak@example.com", "+420601000001", "Anna#2024"));
        Spinner subjects = pre.findViewById(R.id.subject);
        // This account offers exactly one chat subject, and it is already selected.
        assertEquals(1, subjects.getCount());
        assertEquals("IT support chat", subjects.getSelectedItem());
        SharedPreferences p = App.instance.getPreferences();
        String id = App.instance.services.getSubjects("CHAT").get(0).getId();
        WebViewActivity web = okOpensChatPage(pre);
        // The email appears URL-encoded, with "@" as "%40"; the token, the first CHAT subject's
        // id, language EN and location Prague fill the rest, and the trailing "&" shows that more
        // parameters follow.
        assertTrue(web.getIntent().getStringExtra("link").startsWith("https://www.chatportal.example/views/out/chat/chat.html?userMail=anna.novak%40example.com&token="
                + p.getString("token", "?") + "&organization=EXAMPLECO&idService=" + id + "&lang=EN&location=Prague&"));
        // this second template's page is not told it is the first one's: leaving it calls no leaveChat()
        ActivityController<WebViewActivity> second = Robolectric.buildActivity(WebViewActivity.class, web.getIntent()).setup();
        WebView view = second.get().findViewById(R.id.genwebview);
        second.destroy();
        // If teardown had loaded anything into the page, the last loaded URL would no longer be
        // the chat link.
        assertEquals(web.getIntent().getStringExtra("link"), shadowOf(view).getLastLoadedUrl());

        // leaving the chat page brings the rating, and Send has the stand-in keep it
        web.findViewById(R.id.toolbar_back).performClick();
        // Robolectric does not pass results between activities by itself, so the chat page's
        // result code and data are delivered to the pre-chat screen by hand, and this is what
        // brings up the rating dialog.
        shadowOf(pre).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rate_rb)).setRating(5);
        ((EditText) rate.findViewById(R.id.details_et)).setText("Solved in the chat");
        rate.findViewById(R.id.send_btn).performClick();
        // The survey is sent asynchronously, so the test polls the recorded surveys until the
        // typed text appears.
        waitFor("the rating", () -> kept("surveys").toString().contains("Solved in the chat"));
        JsonObject survey = kept("surveys").get(kept("surveys").size() - 1).getAsJsonObject();
        // The last recorded survey must read rate 5, action type chat and the selected subject,
        // giving "5 chat IT support chat".
        assertEquals("5 chat IT support chat", survey.get("rate").getAsString() + " " + survey.get("actionType").getAsString()
                + " " + survey.get("subject").getAsString());
    }

    @Test
    public void niceCustomersGetTheirChatPageAndCancelNoNetworkAndNoSubjectAreHandled() {
        PreChatActivity pre = openPreChat(signIn("nicole.martin@nice.example", "+33601000003", "Nice#2024"));
        // This account's organisation gets a different chat page and a different subject.
        assertEquals("Service desk chat", ((Spinner) pre.findViewById(R.id.subject)).getSelectedItem());
        // A location containing "&" checks that the value is encoded in the link; it is set back
        // to "Lyon" once the link is built.
        App.instance.getPreferences().edit().putString("location", "Lyon R&D").apply();
        Uri link = Uri.parse(okOpensChatPage(pre).getIntent().getStringExtra("link"));
        App.instance.getPreferences().edit().putString("location", "Lyon").apply();
        assertTrue(link.toString(), link.toString().startsWith("https://www.chatportal.example/nice/chat/chat.html?email="));
        // getQueryParameter decodes each value, so "Lyon R&D" comes back whole only if its "&" was
        // escaped.
        assertEquals("nicole.martin@nice.example NICECO Lyon R&D EN ANDROID", link.getQueryParameter("email") + " "
                + link.getQueryParameter("organization") + " " + link.getQueryParameter("location") + " "
                + link.getQueryParameter("lang") + " " + link.getQueryParameter("os"));

        ConnectivityManager cm = (ConnectivityManager) pre.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app's network check fails, so Ok shows the toast and
        // starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        pre.findViewById(R.id.buttonOk).performClick();
        assertEquals("Poor connectivity. Please check your internet connection.", lastToast());
        assertNull(shadowOf(pre).getNextStartedActivity());
        pre.findViewById(R.id.buttonCancel).performClick();
        assertTrue(pre.isFinishing());

        App.instance.getPreferences().edit().putString("lang", "DE").apply();
        // The network is still off from above, yet Ok shows the subject prompt, so the subject
        // check runs before the network check.
        PreChatActivity none = open(new Intent(RuntimeEnvironment.getApplication(), PreChatActivity.class));
        none.findViewById(R.id.buttonOk).performClick();
        assertEquals("Please select a subject", lastToast());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void chatRequestsPostedOnTheBusBringTheChatBack() {
        signIn("anna.novak@example.com", "+420601000001", "Anna#2024");
        // A new service name on each run keeps this session apart from any earlier session on the
        // same server.
        String service = "bus-" + System.nanoTime();
        ChatResponse start = ask(new ChatStartEvent(service, true, "Anna", "Novak", "anna.novak@example.com", "Printer",
                null, "Anna", null, null, null, false), ChatResponseEvent.class).response;
        // Starting a session must add a party-joined entry to the shown transcript.
        assertTrue(entries(start), entries(start).contains(ChatEvent.PARTY_JOINED + " has joined the session"));
        ChatResponseEvent sent = ask(new ChatSendEvent(service, "My printer is jammed", true), ChatResponseEvent.class);
        assertEquals(ChatResponseEvent.ChatRequestType.SEND, sent.requestType);
        // Refreshing from the start response's transcript position returns only what came after
        // it, which is the one sent message.
        ChatResponseEvent refreshed = ask(new ChatRefreshEvent(service, start.getTranscriptPosition(), null, true), ChatResponseEvent.class);
        assertEquals(ChatResponseEvent.ChatRequestType.REFRESH, refreshed.requestType);
        assertEquals(ChatEvent.MESSAGE + " My printer is jammed\n", entries(refreshed.response));
    }

    @Test
    public void aTranscriptEntryWithEmptyFieldsReadsBackAsWritten() throws Exception {
        TranscriptEntryTypeAdapter adapter = new TranscriptEntryTypeAdapter();
        // Every field except the nickname and party type is null, so the round trip shows that
        // nulls stay null rather than becoming empty strings.
        TranscriptEntry back = adapter.fromJson(adapter.toJson(new TranscriptEntry(null, "Anna", null, null, ChatPartyType.CLIENT, null)));
        assertEquals("null Anna null null CLIENT", back.getChatEvent() + " " + back.getNickname() + " " + back.getText() + " "
                + back.getPartyId() + " " + back.getChatPartyType());
    }

    @Test
    public void anUnknownSessionBringsAChatErrorAndNoServerAnUnknownError() throws Exception {
        signIn("anna.novak@example.com", "+420601000001", "Anna#2024");
        // A session the server does not know is answered with a ChatErrorEvent whose message names
        // that session.
        ChatErrorEvent error = ask(new ChatSendEvent("no-such-session", "Hello", true), ChatErrorEvent.class);
        assertTrue(error.exception.getMessage(), error.exception.getMessage().contains("no-such-session"));
        int closed;
        // Port 0 asks the system for a free port, and closing the socket at the end of the block
        // leaves nothing listening there, so the connection below is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        App.instance.getPreferences().edit().putString("url_genesys", "http://127.0.0.1:" + closed).apply();
        // A refused connection comes back as UnknownErrorEvent, not as ChatErrorEvent.
        ask(new ChatRefreshEvent("no-such-session", 0, null, true), UnknownErrorEvent.class);
    }
}
