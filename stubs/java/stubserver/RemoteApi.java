// Stand-in for the app's remote API (RemoteAPI.aspx): form posts chosen by their "command" field.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.Store.obj;
import static stubserver.Store.str;
import static stubserver.Store.table;

final class RemoteApi {
    private final Store s;

    RemoteApi(Store s) {
        this.s = s;
    }

    Resp handle(Req r) {
        String c = r.s("command");
        switch (c) {
            case "CheckUrlBack": {
                // a company with a backend of its own is sent there; the others stay on the host asked
                JsonObject co = companyOfDomain(r.s("param1"));
                return Resp.json(obj("urlBackend", co == null ? "" : co.has("backend") ? str(co, "backend")
                        : r.scheme + "://" + r.host + "/RemoteAPI.aspx"));
            }
            case "ValidatePhoneEmail": {
                JsonObject u = s.user(r.s("param1"));
                if (u == null || !digits(str(u, "phone")).equals(digits(r.s("param2")))) return Resp.json(obj("status", "KO"));
                JsonObject co = s.company(str(u, "organization"));
                return Resp.json(u.has("sso") ? obj("status", "SSO", "SSOCode", str(co.getAsJsonObject("sso"), "SSOCode"))
                        : obj("status", "OK"));
            }
            case "CheckSSOCode": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement co : s.seed.getAsJsonObject("companies").asMap().values()) {
                    JsonObject sso = co.getAsJsonObject().getAsJsonObject("sso");
                    if (sso != null && str(sso, "SSOCode").equals(r.s("param1"))) rows.add(sso);
                }
                return Resp.json(table(rows));
            }
            case "CheckLogin":
                return checkLogin(r);
        }
        JsonObject u = s.byToken(r.s(c.equals("AddLogActions") ? "param5" : "token"));
        if (u == null) return Resp.json(401, obj("message", "Invalid or expired token"));
        String org = str(u, "organization");
        JsonObject co = s.company(org);
        switch (c) {
            case "UpdateUserPhone":
                u.addProperty("phone", r.s("phone"));
                return Resp.text(200, "1");
            case "GetCompanyConfiguration": {
                JsonObject cfg = co.getAsJsonObject("theme").deepCopy();
                cfg.addProperty("select_Company", org);
                cfg.addProperty("lastUpdate", "2024-01-02 08:00:00");
                return Resp.json(table(List.of(cfg)));
            }
            case "GetLanguages": {
                // the languages of the location asked for; all of them for a location the seed does not list
                JsonArray codes = s.seed.getAsJsonObject("languagesByLocation").getAsJsonArray(Req.dec(r.s("location")));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject l : rows(s.seed.getAsJsonArray("languages")))
                    if (codes == null || codes.contains(l.get("GMS_Code"))) rows.add(l);
                return Resp.json(table(rows));
            }
            case "GetTranslations": {
                JsonObject o = new JsonObject();
                o.add("EN", table(texts("en")));
                o.add("requestedLang", table(texts(r.s("lang").toLowerCase())));
                return Resp.json(o);
            }
            case "GetServiceDefinitionFallback": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject d : s.services) if (str(d, "select_Company").equals(org)) rows.add(d);
                return Resp.json(table(rows));
            }
            case "GetServiceTimesEncoded": {
                List<JsonObject> rows = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("locations").entrySet()) {
                    int sec = ZoneId.of(e.getValue().getAsString()).getRules().getOffset(Instant.now()).getTotalSeconds();
                    JsonObject t = obj("location", Store.enc(e.getKey()));
                    t.addProperty("offsetHours", sec / 3600);
                    t.addProperty("offsetMinutes", sec % 3600 / 60);
                    rows.add(t);
                }
                return Resp.json(table(rows));
            }
            case "GetDynaMenuDefinition": {
                JsonObject menus = s.seed.getAsJsonObject("menus");
                return Resp.json(table(rows(menus.getAsJsonArray(menus.has(r.s("param1")) ? r.s("param1") : str(co, "menu")))));
            }
            case "GetSlider":
                return Resp.json(table(rows(s.seed.getAsJsonArray("slides"))));
            case "GetFeedDetails": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : rows(s.seed.getAsJsonArray("feeds"))) if (str(f, "id").equals(r.s("param1"))) rows.add(f);
                return Resp.json(table(rows));
            }
            case "GetHistoryOneContact": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject h : s.history) if (str(h, "email").equalsIgnoreCase(str(u, "email"))) rows.add(h);
                rows.sort(Comparator.comparing((JsonObject h) -> str(h, "requestDateTime"))
                        .thenComparing(h -> Integer.parseInt(str(h, "id"))).reversed());
                return Resp.json(table(rows));
            }
            case "AddHistoryOneContact": {
                if (!r.files.isEmpty() || String.valueOf(r.headers.getFirst("Content-Type")).startsWith("multipart/")) {
                    JsonObject mail = obj("from", str(u, "email"), "subject", r.s("subject"), "mailbox", r.s("target"),
                            "text", r.s("msgContent"), "at", Store.DB.format(Instant.now()));
                    mail.add("files", StubServer.GSON.toJsonTree(r.files));
                    s.kept.getAsJsonArray("emails").add(mail);
                }
                return Resp.json(s.addHistory(str(u, "email"), r.f));
            }
            case "UpdateHistoryOneContact": {
                JsonObject h = s.historyEntry(r.s("historyID"), u);
                if (h == null) return Resp.json(404, obj("message", "No history entry " + r.s("historyID")));
                if (!r.s("status").isEmpty()) h.addProperty("status", Store.status(r.s("status")));
                if (!r.s("requestDateTime").isEmpty()) h.addProperty("requestDateTime", Store.db(r.s("requestDateTime")));
                if (!r.s("location").isEmpty()) h.addProperty("location", r.s("location"));
                h.addProperty("lastUpdate", Store.DB.format(Instant.now()));
                return Resp.text(200, "1");
            }
            case "AddLogActions":
                s.kept.getAsJsonArray("logs").add(obj("email", str(u, "email"), "action", r.s("param1"), "target", r.s("param7"),
                        "location", r.s("param4"), "at", Store.DB.format(Instant.now())));
                return Resp.text(200, "1");
            case "UpdateUserSettings":
                if (!r.s("lang").isEmpty()) u.addProperty("lang", r.s("lang"));
                if (!r.s("location").isEmpty()) u.addProperty("location", Req.dec(r.s("location")));
                u.addProperty("push", r.s("subscribedToPushNotifications"));
                return Resp.text(200, "1");
            case "UpdateSubscribeNotifications":
                u.addProperty("push", r.s("subscribedToPushNotifications"));
                return Resp.text(200, "1");
            case "UpdatePushToken":
                u.addProperty("pushToken", r.s("pushToken"));
                u.addProperty("platform", r.s("platform"));
                return Resp.text(200, "1");
            case "AddSurvey": {
                JsonObject sv = StubServer.GSON.toJsonTree(r.f).getAsJsonObject();
                sv.remove("token");
                sv.remove("command");
                sv.addProperty("email", str(u, "email"));
                s.kept.getAsJsonArray("surveys").add(sv);
                return Resp.text(200, "1");
            }
            case "getCallBackAgentAvailability":
                return niceSlots(r, u);
        }
        return Resp.json(400, obj("message", "Unknown command: " + c));
    }

    /** Password, stored-token and single-sign-on logins; a refused one answers no Table. */
    private Resp checkLogin(Req r) {
        JsonObject u = s.user(r.s("param1"));
        String token = r.s("token");
        if (u != null && !token.isEmpty() && str(u, "email").equals(s.tokens.get(token))) return login(u, token, r.s("company"));
        if (u != null && token.isEmpty() && !u.has("sso") && str(u, "password").equals(r.s("param2")))
            return login(u, s.issueToken(u), r.s("company"));
        return Resp.json(new JsonObject());
    }

    private Resp login(JsonObject u, String token, String company) {
        // a company the user may access is signed in to, and the answers that follow are that company's
        if (access(u).contains(company)) u.addProperty("organization", company);
        String org = str(u, "organization");
        JsonObject co = s.company(org), l = co.getAsJsonObject("theme").deepCopy();
        for (String k : new String[]{"email", "firstName", "lastName", "lang"}) l.addProperty(k, str(u, k));
        JsonObject x = obj("Location", Store.enc(str(u, "location")), "Organization", org,
                "DataAccessList", String.join(",", access(u)), "bool_quickSwitch", u.has("quickSwitch") ? str(u, "quickSwitch") : "0",
                "select_Menu", str(co, "menu"), "token", token, "survey", "true", "report", "1",
                "urlGenesys", "http://127.0.0.1:" + s.port);
        x.entrySet().forEach(e -> l.add(e.getKey(), e.getValue()));
        return Resp.json(table(List.of(l)));
    }

    /** Nice's agent calendar: every quarter of the window, count 1 where a call can still be booked. */
    private Resp niceSlots(Req r, JsonObject u) {
        Instant from = Store.parse(r.s("date")), to = Store.parse(r.s("endDate"));
        if (from == null || to == null) return Resp.json(400, obj("message", "date and endDate are required"));
        JsonObject d = null;
        for (JsonObject x : s.services)
            if (str(x, "select_Company").equals(str(u, "organization")) && str(x, "ServiceType").equals("CALLBACK")
                    && (d == null || Req.dec(str(x, "select_Location")).equals(str(u, "location")) && str(x, "R_Language").equals(str(u, "lang"))))
                d = x;
        JsonArray a = new JsonArray();
        if (d != null && Store.isNice(d))
            for (Instant t : Store.quarters(from, to)) {
                JsonObject o = obj("start", Store.SHORT.format(t), "end", Store.SHORT.format(t.plusSeconds(900)));
                o.addProperty("count", s.canBook(d, t, null) ? 1 : 0);
                o.addProperty("slot", t.getEpochSecond() / 900);
                a.add(o);
            }
        return Resp.json(a);
    }

    private JsonObject companyOfDomain(String domain) {
        for (JsonElement co : s.seed.getAsJsonObject("companies").asMap().values())
            if (str(co.getAsJsonObject(), "domain").equalsIgnoreCase(domain)) return co.getAsJsonObject();
        return null;
    }

    /** The companies the user may sign in to: the seed's "access" list, or the user's own company. */
    private static List<String> access(JsonObject u) {
        List<String> l = new ArrayList<>();
        if (u.has("access")) u.getAsJsonArray("access").forEach(e -> l.add(e.getAsString()));
        else l.add(str(u, "organization"));
        return l;
    }

    private List<JsonObject> texts(String iso) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject t = s.seed.getAsJsonObject("texts").getAsJsonObject(iso);
        if (t != null) t.entrySet().forEach(e -> rows.add(obj("refName", e.getKey(), "refValue", Store.enc(e.getValue().getAsString()))));
        return rows;
    }

    private static List<JsonObject> rows(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static String digits(String s) {
        return s.replaceAll("\\D", "");
    }
}
