// Stand-in for the app's servers (remote API, service endpoints, chat, sign-on pages); not the real backends.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Serves the same handlers over plain HTTP (service endpoints) and HTTPS (the app's fixed host names). */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static boolean log;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer http, https;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;
    private final RemoteApi remote;
    private final ServiceApi services;
    private final ChatApi chat;

    private StubServer(int httpPort, int httpsPort) throws Exception {
        Path dir = Path.of(System.getProperty("stubs.dir", Files.exists(Path.of("stubs/seed.json")) ? "stubs" : "."));
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        char[] pw = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("stub-keystore.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https = s;
        store = new Store(Files.readString(dir.resolve("seed.json")), http.getAddress().getPort());
        remote = new RemoteApi(store);
        services = new ServiceApi(store);
        chat = new ChatApi(store);
        for (HttpServer h : new HttpServer[]{http, https}) {
            h.createContext("/", this::handle);
            h.setExecutor(pool);
            h.start();
        }
    }

    /** Starts the stand-in; port 0 takes a free port. Seed and keystore come from ./stubs (or -Dstubs.dir). */
    public static StubServer start(int httpPort, int httpsPort) {
        try {
            return new StubServer(httpPort, httpsPort);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** Everything the stand-in has kept (users with settings, tokens, history, bookings, e-mails, surveys, chats...). */
    public String state() {
        synchronized (store) {
            return GSON.toJson(store.dump());
        }
    }

    /** Makes every issued token invalid, as when the server ends the sessions. */
    public void revokeTokens() {
        synchronized (store) {
            store.tokens.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        log = true;
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085, args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Stand-in servers: http://127.0.0.1:" + s.httpPort() + "  https://127.0.0.1:" + s.httpsPort());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        Resp out;
        try {
            Req r = new Req(ex, ex.getHttpContext().getServer() instanceof HttpsServer ? "https" : "http");
            synchronized (store) {
                out = route(r);
            }
            if (log) System.out.println(r.method + " " + r.path + " " + r.s("command") + " -> " + out.code);
        } catch (Exception e) {
            e.printStackTrace();
            out = Resp.json(500, Store.obj("message", String.valueOf(e)));
        }
        try (ex) {
            out.hdr.forEach((k, v) -> ex.getResponseHeaders().put(k, v));
            ex.getResponseHeaders().set("Content-Type", out.type);
            ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
            if (out.body.length > 0) ex.getResponseBody().write(out.body);
        } catch (Exception ignored) {
        }
    }

    private Resp route(Req r) {
        String p = r.path;
        if (p.contains("RemoteAPI.aspx")) return remote.handle(r);
        if (p.contains("/ixn/chat") || p.startsWith("/genesys/1/service/request-chat")) return chat.handle(r);
        if (p.startsWith("/genesys/1/service/")) return services.gms(r);
        if (p.startsWith("/api/nice/")) return services.nice(r);
        if (p.startsWith("/sso/") || p.equals("/Auth.aspx")) return sso(r);
        if (p.startsWith("/img/")) return new Resp(200, "image/png", PNG);
        if (p.startsWith("/files/")) return Resp.text(200, "Stand-in document " + p.substring(7) + "\n");
        if (p.startsWith("/pages/")) return Resp.html("<h2>" + esc(p.substring(7)) + "</h2><p>" + esc(r.f.toString()) + "</p>");
        if (p.equals("/stub/state")) return Resp.json(200, store.dump());
        return Resp.json(404, Store.obj("message", "Not found: " + p));
    }

    /** The identity provider's pages: a sign-on form, then cookies email/token2 and a move to /Auth.aspx. */
    private Resp sso(Req r) {
        String code = r.s("ssoCode");
        if (r.path.equals("/sso/Login.aspx")) {
            JsonObject u = store.user(r.s("email"));
            JsonObject co = u == null ? null : store.company(Store.str(u, "organization"));
            if (u != null && u.has("sso") && Store.str(u, "password").equals(r.s("password"))
                    && co.has("sso") && Store.str(co.getAsJsonObject("sso"), "SSOCode").equals(code)) {
                Resp ok = Resp.html("<p>Signed in.</p><script>location.href='/Auth.aspx';</script><a href=\"/Auth.aspx\">Continue</a>");
                ok.hdr.put("Set-Cookie", List.of("email=" + Store.str(u, "email") + "; Path=/",
                        "token2=" + store.issueToken(u) + "; Path=/"));
                return ok;
            }
            return Resp.html("<p>Wrong e-mail or password.</p>" + ssoForm(code));
        }
        if (r.path.equals("/Auth.aspx")) return Resp.html("<p>Signed in.</p>");
        return Resp.html(ssoForm(code));
    }

    private static String ssoForm(String code) {
        return "<h3>Single sign-on</h3><form action=\"/sso/Login.aspx\" method=\"get\">"
                + "<input type=\"hidden\" name=\"ssoCode\" value=\"" + esc(code) + "\">"
                + "<input name=\"email\" type=\"email\" placeholder=\"E-mail\"><input name=\"password\" type=\"password\" "
                + "placeholder=\"Password\"><button type=\"submit\">Sign in</button></form>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One request: its form, multipart and query fields in one map; the names of uploaded files. */
    static final class Req {
        final String method, path, scheme, host;
        final Headers headers;
        final Map<String, String> f = new HashMap<>();
        final List<String> files = new ArrayList<>();

        Req(HttpExchange ex, String scheme) throws Exception {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            this.scheme = scheme;
            host = headers.getFirst("Host");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(headers.getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
        }

        String s(String k) {
            return f.getOrDefault(k, "");
        }

        private void put(String k, String v) {
            f.merge(k, v, (a, b) -> a + "," + b);
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
            }
        }

        private void multipart(byte[] body, String boundary) {
            Pattern fileName = Pattern.compile("filename=\"([^\"]*)\""), name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int i = part.indexOf("\r\n\r\n");
                if (i < 0) continue;
                String head = part.substring(0, i), v = part.substring(i + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                Matcher m = fileName.matcher(head), n = name.matcher(head);
                if (m.find()) files.add(m.group(1) + " (" + v.length() + " bytes)");
                else if (n.find()) put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, List<String>> hdr = new HashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp json(int code, JsonElement e) {
            return new Resp(code, "application/json; charset=UTF-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Resp json(JsonElement e) {
            return json(200, e);
        }

        static Resp text(int code, String s) {
            return new Resp(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String body) {
            return new Resp(200, "text/html; charset=UTF-8",
                    ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }
}
