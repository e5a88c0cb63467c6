// Stand-in for the app's chat server (GMS chat API v1: request-chat, /{serviceId}/ixn/chat[/op]).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.Store.obj;
import static stubserver.Store.str;

final class ChatApi {
    private final Store s;

    ChatApi(Store s) {
        this.s = s;
    }

    Resp handle(Req r) {
        if (!r.method.equals("POST")) return error(405, r.method + " not allowed");
        if (r.path.startsWith("/genesys/1/service/request-chat")) {
            String id = "chat-" + s.hex(8);
            return Resp.json(obj("_id", id, "_chatIxnAPI-CREATE-URL",
                    r.scheme + "://" + r.host + "/genesys/1/service/" + id + "/ixn/chat"));
        }
        String[] p = r.path.split("/");
        String serviceId = p[4], op = p.length > 7 ? p[7] : "";
        JsonObject c = session(serviceId);
        if (op.isEmpty()) {
            String nick = r.s("userDisplayName").isEmpty() ? (r.s("firstName") + " " + r.s("lastName")).trim() : r.s("userDisplayName");
            if (c != null) s.kept.getAsJsonArray("chats").remove(c);
            c = obj("serviceId", serviceId, "chatSessionId", s.hex(8), "state", "CONNECTED", "nickname", nick.isEmpty() ? "Guest" : nick,
                    "gmsUser", String.valueOf(r.headers.getFirst("gms_user")), "email", r.s("email"), "subject", r.s("subject"),
                    "started", Store.DB.format(Instant.now()));
            c.add("transcript", new JsonArray());
            s.kept.getAsJsonArray("chats").add(c);
            add(c, "Notice.Joined", str(c, "nickname"), "has joined the session", "1", "CLIENT");
            // The stub has an agent join at the moment the chat is created. The real service adds
            // an agent only once the chat is routed to one, so tests here never wait for an agent
            // to join.
            add(c, "Notice.Joined", "Agent", "has joined the session", "2", "AGENT");
            return answer(c, 0);
        }
        if (c == null) return error(400, "Chat session not found: " + serviceId);
        boolean over = str(c, "state").equals("DISCONNECTED");
        if (over && !op.equals("refresh")) return error(400, "Chat session is disconnected: " + serviceId);
        int size = c.getAsJsonArray("transcript").size();
        switch (op) {
            case "send":
                add(c, "Message.Text", str(c, "nickname"), r.s("message"), "1", "CLIENT");
                return answer(c, size);
            case "refresh":
                if (!r.s("message").isEmpty() && !over) add(c, "Message.Text", str(c, "nickname"), r.s("message"), "1", "CLIENT");
                int from;
                try {
                    from = Integer.parseInt(r.s("transcriptPosition"));
                } catch (NumberFormatException e) {
                    from = 0;
                }
                return answer(c, Math.max(0, from));
            case "startTyping":
            case "stopTyping":
                add(c, op.equals("startTyping") ? "Notice.TypingStarted" : "Notice.TypingStopped", str(c, "nickname"), "", "1", "CLIENT");
                return answer(c, size);
            case "disconnect":
                add(c, "Notice.Left", str(c, "nickname"), "has left the session", "1", "CLIENT");
                c.addProperty("state", "DISCONNECTED");
                return answer(c, size);
        }
        return error(404, "Unknown chat request " + op);
    }

    private JsonObject session(String serviceId) {
        for (var e : s.kept.getAsJsonArray("chats"))
            if (str(e.getAsJsonObject(), "serviceId").equals(serviceId)) return e.getAsJsonObject();
        return null;
    }

    private static void add(JsonObject c, String event, String nick, String text, String partyId, String partyType) {
        JsonArray e = new JsonArray();
        for (String x : new String[]{event, nick, text, partyId, partyType}) e.add(x);
        c.getAsJsonArray("transcript").add(e);
    }

    /** The interaction's state, its position (entries so far) and the entries from position {@code from} on. */
    private static Resp answer(JsonObject c, int from) {
        JsonArray t = c.getAsJsonArray("transcript"), show = new JsonArray();
        for (int i = from; i < t.size(); i++) show.add(t.get(i));
        JsonObject o = obj("chatIxnState", str(c, "state"), "chatSessionId", str(c, "chatSessionId"));
        o.addProperty("transcriptPosition", t.size());
        o.add("transcriptToShow", show);
        return Resp.json(o);
    }

    private static Resp error(int code, String message) {
        return Resp.json(code, obj("message", message));
    }
}
