// Stand-in for the app's servers: the state they keep, seeded from stubs/seed.json, held in memory only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final DateTimeFormatter DB = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC),
            ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC),
            SHORT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Pattern TIME = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2})(:\\d{2})?(\\.\\d+)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");
    static final String[] HISTORY = {"R_Language", "actionType", "customer", "deviceDatetime", "email", "genesysRequestID",
            "location", "msgContent", "phone", "requestDateTime", "status", "subject", "target"};
    private final SecureRandom random = new SecureRandom();

    final JsonObject seed;
    final int port;
    final Map<String, String> tokens = new HashMap<>();
    final List<JsonObject> services = new ArrayList<>(), history = new ArrayList<>(), bookings = new ArrayList<>();
    final JsonObject kept = new JsonObject();
    private int historyId, bookingId = 1000;

    Store(String seedText, int port) {
        this.port = port;
        seed = JsonParser.parseString(seedText.replace("{port}", String.valueOf(port))).getAsJsonObject();
        for (String k : new String[]{"emails", "surveys", "logs", "calls", "chats"}) kept.add(k, new JsonArray());
        JsonObject locations = seed.getAsJsonObject("locations");
        for (JsonElement e : seed.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject(), co = company(str(s, "company"));
            boolean nice = str(co, "customer").equalsIgnoreCase("nice"), chat = str(s, "type").equals("CHAT");
            for (String loc : locations.keySet())
                for (JsonElement l : seed.getAsJsonArray("languages")) {
                    String lang = str(l.getAsJsonObject(), "GMS_Code"), id = String.valueOf(services.size() + 1);
                    services.add(obj("id", id, "ServiceDefinitionID", id, "FallbackId", "", "lastUpdate", "2024-01-02 08:00:00",
                            "DisplayName", str(s.getAsJsonObject("name"), lang), "R_Customer", str(co, "customer"),
                            "R_Language", lang, "LanguageName", str(l.getAsJsonObject(), "Name_International"),
                            "R_service", str(s, "service"), "R_ServiceFamily", str(s, "family"),
                            "GVP_ROUTINGPREFIX", str(s, "prefix"), "timezone_gmt", str(locations, loc),
                            "Opening_days", str(s, "days"), "Opening_time", str(s, "open"), "Closing_time", str(s, "close"),
                            "GMS_Resource_Group", str(s, "group"), "ServiceType", str(s, "type"), "Secondary_language", "",
                            "Mailbox", str(s, "mailbox"), "ObjectId_trafficlight", "TL" + id, "select_Location", enc(loc),
                            "select_Company", str(s, "company"), "showOrder", str(s, "order"),
                            // chat: the GMS server itself (App.configureChat joins root:port+path); Nice: root+path
                            "root", "http://127.0.0.1" + (nice && !chat ? ":" + port : ""), "Port", String.valueOf(port),
                            "path", chat ? "" : (nice ? "/api/nice/service/" : "/genesys/1/service/") + id));
                }
        }
        for (JsonElement h : seed.getAsJsonArray("history")) {
            Map<String, String> m = new HashMap<>();
            h.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), x.getValue().getAsString()));
            addHistory(m.get("email"), m);
        }
    }

    JsonObject dump() {
        JsonObject o = kept.deepCopy();
        o.add("users", seed.get("users"));
        o.add("tokens", StubServer.GSON.toJsonTree(tokens));
        o.add("history", StubServer.GSON.toJsonTree(history));
        o.add("bookings", StubServer.GSON.toJsonTree(bookings));
        return o;
    }

    // ---- users, companies, tokens

    JsonObject user(String email) {
        for (JsonElement e : seed.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        return null;
    }

    JsonObject company(String org) {
        JsonElement c = seed.getAsJsonObject("companies").get(org);
        return c == null ? null : c.getAsJsonObject();
    }

    String issueToken(JsonObject u) {
        String t = hex(16);
        tokens.put(t, str(u, "email"));
        return t;
    }

    JsonObject byToken(String token) {
        String email = tokens.get(token);
        return email == null ? null : user(email);
    }

    // ---- history

    JsonObject addHistory(String email, Map<String, String> f) {
        JsonObject h = new JsonObject();
        for (String k : HISTORY) h.addProperty(k, f.getOrDefault(k, ""));
        h.addProperty("email", email);
        h.addProperty("id", String.valueOf(++historyId));
        h.addProperty("status", status(f.get("status")));
        h.addProperty("requestDateTime", db(f.get("requestDateTime")));
        h.addProperty("deviceDatetime", db(f.get("deviceDatetime")));
        h.addProperty("lastUpdate", DB.format(Instant.now()));
        history.add(h);
        return h;
    }

    JsonObject historyEntry(String id, JsonObject u) {
        for (JsonObject h : history)
            if (str(h, "id").equals(id) && str(h, "email").equalsIgnoreCase(str(u, "email"))) return h;
        return null;
    }

    static String status(String s) {
        return "1".equals(s) ? "SUCCESS" : "0".equals(s) ? "FAILED" : s == null ? "" : s;
    }

    // ---- service definitions, bookings and free slots

    JsonObject def(String id) {
        for (JsonObject d : services) if (str(d, "id").equals(id)) return d;
        return null;
    }

    JsonObject booking(String id) {
        for (JsonObject b : bookings) if (str(b, "id").equals(id)) return b;
        return null;
    }

    JsonObject book(JsonObject d, Instant t, String owner, String number) {
        boolean nice = isNice(d);
        JsonObject b = obj("id", nice ? String.valueOf(++bookingId) : hex(16), "def", str(d, "id"),
                "company", str(d, "select_Company"), "type", str(d, "ServiceType"), "subject", str(d, "DisplayName"),
                "start", ISO.format(t), "status", "SCHEDULED", "owner", owner, "number", number);
        b.addProperty("minutes", minutes(d));
        bookings.add(b);
        return b;
    }

    static boolean isNice(JsonObject d) {
        return str(d, "R_Customer").equalsIgnoreCase("nice");
    }

    private static int minutes(JsonObject d) {
        return str(d, "ServiceType").equals("TECHBAR") ? 30 : 15;
    }

    /** A slot can be booked when it lies ahead, every quarter of it is in opening hours and none is taken. */
    boolean canBook(JsonObject d, Instant t, JsonObject except) {
        if (t.isBefore(Instant.now())) return false;
        for (int k = 0; k < minutes(d); k += 15) {
            Instant q = t.plusSeconds(60L * k);
            if (!open(d, q)) return false;
            for (JsonObject b : bookings) {
                Instant s = Instant.parse(str(b, "start"));
                // Nice books from one pool per company; the other services each keep their own calendar
                boolean pool = isNice(d) ? str(b, "company").equals(str(d, "select_Company")) : str(b, "def").equals(str(d, "id"));
                if (b != except && pool && !str(b, "status").equals("CANCELLED") && !q.isBefore(s)
                        && q.isBefore(s.plusSeconds(60L * b.get("minutes").getAsInt()))) return false;
            }
        }
        return true;
    }

    private static boolean open(JsonObject d, Instant t) {
        ZonedDateTime z = t.atZone(ZoneId.of(str(d, "timezone_gmt")));
        int m = z.getHour() * 60 + z.getMinute();
        return str(d, "Opening_days").contains(String.valueOf(z.getDayOfWeek().getValue()))
                && m >= hm(str(d, "Opening_time")) && m + 15 <= hm(str(d, "Closing_time"));
    }

    private static int hm(String s) {
        return Integer.parseInt(s.substring(0, 2)) * 60 + Integer.parseInt(s.substring(3, 5));
    }

    /** Quarter-hour starts from the window's start (rounded up) until its end, at most 14 days. */
    static List<Instant> quarters(Instant from, Instant to) {
        List<Instant> l = new ArrayList<>();
        long t = (from.getEpochSecond() + 899) / 900 * 900, end = Math.min(to.getEpochSecond(), t + 14 * 86400L);
        for (; t < end; t += 900) l.add(Instant.ofEpochSecond(t));
        return l;
    }

    // ---- small helpers

    /** Reads the times the app sends (ISO with or without millis/zone, or "yyyy-MM-dd HH:mm:ss"); UTC unless a zone is given. */
    static Instant parse(String s) {
        Matcher m = s == null ? null : TIME.matcher(s.trim());
        if (m == null || !m.lookingAt()) return null;
        String z = m.group(5) == null ? "Z" : m.group(5).length() == 5 ? m.group(5).substring(0, 3) + ":" + m.group(5).substring(3) : m.group(5);
        return OffsetDateTime.parse(m.group(1) + "T" + m.group(2) + (m.group(3) == null ? ":00" : m.group(3)) + z).toInstant();
    }

    static String db(String s) {
        Instant i = parse(s);
        return i != null ? DB.format(i) : s == null ? "" : s;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The {"Table": [...]} wrapper the app reads; no rows gives no Table at all (the app checks for null). */
    static JsonObject table(List<? extends JsonElement> rows) {
        JsonObject o = new JsonObject();
        if (!rows.isEmpty()) {
            JsonArray a = new JsonArray();
            rows.forEach(a::add);
            o.add("Table", a);
        }
        return o;
    }
}
