// Stand-in for the app's per-service servers: GMS callback/voice/mail services and the Nice callback service.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.Store.obj;
import static stubserver.Store.str;

final class ServiceApi {
    private static final String NOT_CANCELLABLE = "Request cannot be cancelled or completed: ";
    private final Store s;

    ServiceApi(Store s) {
        this.s = s;
    }

    /** /genesys/1/service/{definition id}[/availability | /{request id}] */
    Resp gms(Req r) {
        String[] p = r.path.split("/");
        JsonObject d = p.length > 4 ? s.def(p[4]) : null;
        if (d == null || Store.isNice(d)) return error(404, "Unknown service " + r.path);
        String x = p.length > 5 ? p[5] : "";
        if (x.equals("availability")) {
            Instant from = Store.parse(r.s("start")), to = Store.parse(r.s("end"));
            if (from == null || to == null) return error(400, "start and end are required");
            JsonObject o = new JsonObject();
            for (Instant t : Store.quarters(from, to)) if (s.canBook(d, t, null)) o.addProperty(Store.ISO.format(t), 1);
            return Resp.json(o);
        }
        if (!x.isEmpty()) {
            JsonObject b = s.booking(x);
            if (b == null || !str(b, "def").equals(str(d, "id"))) return error(404, "Callback request " + x + " not found");
            boolean done = str(b, "status").equals("CANCELLED") || Instant.parse(str(b, "start")).isBefore(Instant.now());
            if (r.method.equals("DELETE")) {
                if (done) return error(400, NOT_CANCELLABLE + "callback " + x + " is " + (str(b, "status").equals("CANCELLED") ? "already cancelled" : "over"));
                b.addProperty("status", "CANCELLED");
                return Resp.json(obj("_id", x, "_status", "CANCELLED"));
            }
            if (r.method.equals("PUT")) {
                Instant t = Store.parse(r.s("_new_desired_time"));
                if (done) return error(400, "Request cannot be rescheduled: callback " + x + " is " + str(b, "status").toLowerCase());
                if (t == null || !s.canBook(d, t, b)) return error(400, "The requested time slot is not available");
                b.addProperty("start", Store.ISO.format(t));
                return Resp.json(obj("_id", x, "_desired_time", Store.ISO.format(t)));
            }
            return error(405, r.method + " not allowed");
        }
        if (!r.method.equals("POST")) return error(405, r.method + " not allowed");
        switch (str(d, "ServiceType")) {
            case "CALLBACK":
            case "TECHBAR": {
                Instant t = Store.parse(r.s("_desired_time"));
                if (t == null || !s.canBook(d, t, null)) return error(400, "The requested time slot is not available");
                JsonObject b = s.book(d, t, r.s("EmailAddress"), r.s("_customer_number"));
                return Resp.json(obj("_id", str(b, "id")));
            }
            case "VOICE": {
                JsonObject c = call(d, r.s("EmailAddress"), r.s("_phone_number"));
                return Resp.json(obj("_id", str(c, "id"), "_access_number", str(c, "accessNumber")));
            }
            case "EMAIL": {
                String id = s.hex(12);
                mail(id, r.s("fromAddress"), r.s("subject"), r.s("text"), r.s("mailbox"), r);
                JsonArray a = new JsonArray();
                JsonObject o = obj("interactionId", id);
                o.addProperty("statusCode", 0);
                a.add(o);
                return Resp.json(a);
            }
        }
        return error(400, "Service " + str(d, "id") + " takes no requests");
    }

    /** /api/nice/service/{definition id}, /api/nice/rescheduleCallback, /api/nice/cancelScheduleCallback (all POST) */
    Resp nice(Req r) {
        JsonObject u = s.byToken(r.s("token"));
        if (u == null) return error(401, "Invalid or expired token");
        String[] p = r.path.split("/");
        String op = p.length > 3 ? p[3] : "";
        if (op.equals("cancelScheduleCallback")) {
            JsonObject b = s.booking(r.s("callbackID"));
            if (b == null || !str(b, "owner").equalsIgnoreCase(str(u, "email")))
                return error(400, NOT_CANCELLABLE + "callback " + r.s("callbackID") + " is unknown");
            if (str(b, "status").equals("CANCELLED") || Instant.parse(str(b, "start")).isBefore(Instant.now()))
                return error(400, NOT_CANCELLABLE + "callback " + r.s("callbackID") + " is " + (str(b, "status").equals("CANCELLED") ? "already cancelled" : "over"));
            b.addProperty("status", "CANCELLED");
            JsonObject h = s.historyEntry(str(b, "history"), u);
            if (h != null) h.addProperty("status", "CANCELLED");
            return niceResp(200, null, null);
        }
        if (op.equals("rescheduleCallback")) {
            JsonObject b = s.booking(r.s("callbackId")), d = b == null ? null : s.def(str(b, "def"));
            Instant t = Store.parse(r.s("dateTime"));
            if (d == null || !str(b, "owner").equalsIgnoreCase(str(u, "email")) || str(b, "status").equals("CANCELLED"))
                return niceResp(404, null, "Callback " + r.s("callbackId") + " cannot be rescheduled");
            if (t == null || !s.canBook(d, t, b)) return niceResp(410, null, "No available slot at " + r.s("dateTime"));
            b.addProperty("start", Store.ISO.format(t));
            JsonObject h = s.historyEntry(str(b, "history"), u);
            if (h != null) h.addProperty("requestDateTime", Store.DB.format(t));
            return niceResp(200, str(b, "id"), null);
        }
        JsonObject d = op.equals("service") && p.length > 4 ? s.def(p[4]) : null;
        if (d == null || !Store.isNice(d)) return error(404, "Unknown service " + r.path);
        switch (str(d, "ServiceType")) {
            case "CALLBACK":
            case "TECHBAR": {
                Instant t = Store.parse(r.s("dateTime"));
                if (t == null || !r.s("slot").equals(String.valueOf(t.getEpochSecond() / 900)))
                    return niceResp(409, null, "Slot " + r.s("slot") + " is not the slot at " + r.s("dateTime"));
                if (!s.canBook(d, t, null)) return niceResp(410, null, "No available slot at " + r.s("dateTime"));
                JsonObject b = s.book(d, t, str(u, "email"), r.s("phoneNumber"));
                Map<String, String> f = Store.map("actionType", str(d, "ServiceType").toLowerCase(), "status", "SUCCESS",
                        "customer", r.s("company"), "R_Language", str(d, "R_Language"), "phone", str(u, "phone").replace("+", ""),
                        "subject", str(d, "DisplayName"), "target", r.s("phoneNumber"), "msgContent", str(d, "GMS_Resource_Group"),
                        "requestDateTime", r.s("dateTime"), "location", r.s("location"), "deviceDatetime", Store.ISO.format(Instant.now()),
                        "genesysRequestID", s.hex(16) + "-" + str(d, "ObjectId_trafficlight") + "-" + str(b, "id"));
                b.addProperty("history", str(s.addHistory(str(u, "email"), f), "id"));
                return niceResp(200, str(b, "id"), null);
            }
            case "VOICE": {
                call(d, str(u, "email"), r.s("phone"));
                JsonObject o = obj("status", "success", "billedTime", "0", "execTime", "5", "logs", ""), pl = new JsonObject();
                pl.addProperty("contactId", s.kept.getAsJsonArray("calls").size());
                o.add("payload", pl);
                return Resp.json(o);
            }
            case "EMAIL": {
                String id = s.hex(12);
                mail(id, str(u, "email"), r.s("topic"), r.s("message"), r.s("routing"), r);
                s.addHistory(str(u, "email"), Store.map("actionType", "email", "status", "SUCCESS", "customer", str(d, "select_Company"),
                        "R_Language", str(d, "R_Language"), "subject", r.s("topic"), "target", r.s("routing"), "msgContent", r.s("message"),
                        "requestDateTime", Store.ISO.format(Instant.now()), "deviceDatetime", r.s("deviceDatetime"),
                        "genesysRequestID", id, "location", r.s("location")));
                return niceResp(200, null, null);
            }
        }
        return error(400, "Service " + str(d, "id") + " takes no requests");
    }

    private JsonObject call(JsonObject d, String email, String number) {
        JsonArray calls = s.kept.getAsJsonArray("calls");
        JsonObject c = obj("id", s.hex(12), "service", str(d, "id"), "subject", str(d, "DisplayName"), "email", email,
                "number", number, "accessNumber", String.format("+420225%06d", calls.size() + 1), "at", Store.DB.format(Instant.now()));
        calls.add(c);
        return c;
    }

    private void mail(String id, String from, String subject, String text, String mailbox, Req r) {
        JsonObject m = obj("interactionId", id, "from", from, "subject", subject, "text", text, "mailbox", mailbox,
                "at", Store.DB.format(Instant.now()));
        m.add("files", StubServer.GSON.toJsonTree(r.files));
        s.kept.getAsJsonArray("emails").add(m);
    }

    /** Nice's answer: {status, billedTime, execTime, logs, payload: {callbackId, code, msg}}; a msg means refused. */
    private static Resp niceResp(int code, String callbackId, String msg) {
        JsonObject o = obj("status", msg == null ? "success" : "error", "logs", ""), p = new JsonObject();
        o.addProperty("billedTime", 0);
        o.addProperty("execTime", 5);
        p.addProperty("code", code);
        if (callbackId != null) p.addProperty("callbackId", Integer.parseInt(callbackId));
        if (msg != null) p.add("msg", obj("message", msg));
        o.add("payload", p);
        return Resp.json(o);
    }

    private static Resp error(int code, String message) {
        return Resp.json(code, obj("message", message, "exception", "stubserver.StandInError"));
    }
}
