// Stand-in for the outside services the app calls (ignrando.fr, WeTrek, IGN Géoplateforme, tile servers,
// Suricate, shops, OutdoorVision SFTP), written for this project. Run in its own JVM by StandInServer.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One process serving every outside host the app names, told apart by the Host header: HTTPS on
 * 127.0.0.1:443 (certificate made at build time for those names), HTTP on 127.0.0.1:80, SFTP on
 * {@link Sftp#PORT}. Arguments: keystore, keystore password, data folder. The process ends when its
 * standard input closes, that is when the JVM that started it ends.
 * Every host also answers GET /standin/ping with the keystore path, so a starter can tell its own
 * server from another one.
 */
public class Main {
    /** The loopback address to listen on (127.0.0.1 unless the build sets standin.ip). */
    static final String IP = System.getProperty("standin.ip", "127.0.0.1");

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static String keystorePath;
    static File dataDir;

    public static void main(String[] args) throws Exception {
        keystorePath = new File(args[0]).getAbsolutePath();
        char[] password = args[1].toCharArray();
        dataDir = new File(args[2]);
        dataDir.mkdirs();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // SFTP first: the starter waits for HTTP, which then means everything is up
        Sftp.start(new File(dataDir, "sftp"));

        HttpsServer https = HttpsServer.create(new InetSocketAddress(IP, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Main::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(IP, 80), 50);
        http.createContext("/", Main::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("stand-in ready");
        System.out.flush();

        while (System.in.read() != -1) {
        }
        System.exit(0);
    }

    private static void handle(HttpExchange ex) {
        Req r = null;
        try {
            r = new Req(ex);
            route(r);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                if (r != null && !r.sent)
                    r.text(500, String.valueOf(t));
            } catch (IOException ignored) {
            }
        } finally {
            if (r != null)
                System.out.println(r.method + " " + r.host + r.ex.getRequestURI() + " -> " + r.status);
            ex.close();
        }
    }

    private static void route(Req r) throws IOException {
        if (r.path.equals("/standin/ping")) {
            r.text(200, keystorePath);
            return;
        }
        switch (r.host) {
            case "ignrando.fr":
            case "www.ignrando.fr":
            case "ignrando.app":
                IgnRando.handle(r);
                return;
            case "api.wetrek.app":
            case "api.trails.example":
                WeTrek.handle(r);
                return;
            case "sentinelles.sportsdenature.fr":
            case "sentinelles-preprod.sportsdenature.fr":
                Suricate.handle(r);
                return;
            case "shop.example":
            case "avc.example":
                Shops.handle(r);
                return;
            case "data.geopf.fr":
            case "wxs.ign.fr":
            case "apicarto.ign.fr":
            case "lanmelia.example":
                if (Geo.handle(r))
                    return;
                Tiles.handle(r);
                return;
            case "www.ign.es":
            case "wmts10.geo.admin.ch":
            case "tile.thunderforest.com":
            case "tiles.opensnowmap.org":
            case "boutique.ign.fr":
                Tiles.handle(r);
                return;
            default:
                // Any Host not in this list gets a plain-text 404 from this one process, where
                // each real name would lead to its own server.
                r.text(404, "unknown host " + r.host);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC, the date form of the ignrando.fr and WeTrek answers. */
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** The request, read whole, and the ways to answer it. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String host;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        int status;
        boolean sent;
        private Map<String, Part> parts;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase(Locale.ROOT);
            int colon = h.indexOf(':');
            host = colon >= 0 ? h.substring(0, colon) : h;
            path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath());
            query = parseForm(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A query parameter, else a form field of a urlencoded body, else null. */
        String param(String name) {
            String v = query.get(name);
            if (v == null && contentType().startsWith("application/x-www-form-urlencoded"))
                v = parseForm(bodyText()).get(name);
            return v;
        }

        /** A query parameter whatever the case of its name (WMS/WMTS parameters). */
        String paramIgnoreCase(String name) {
            for (Map.Entry<String, String> e : query.entrySet())
                if (e.getKey().equalsIgnoreCase(name))
                    return e.getValue();
            return null;
        }

        String contentType() {
            String ct = header("Content-Type");
            return ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(bodyText());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The Bearer token of the Authorization header, or null. */
        String bearer() {
            String a = header("Authorization");
            if (a == null || !a.regionMatches(true, 0, "Bearer ", 0, 7))
                return null;
            String t = a.substring(7).trim();
            return t.isEmpty() ? null : t;
        }

        /** user and password of a Basic Authorization header, or null. */
        String[] basic() {
            String a = header("Authorization");
            if (a == null || !a.regionMatches(true, 0, "Basic ", 0, 6))
                return null;
            String s = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
        }

        /** The parts of a multipart/form-data body by name. */
        Map<String, Part> parts() {
            if (parts != null)
                return parts;
            parts = new LinkedHashMap<>();
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(header("Content-Type") == null ? "" : header("Content-Type"));
            if (!m.find())
                return parts;
            byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                    break;
                start += 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headersEnd < 0 || next < 0)
                    break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (n.find())
                    p.name = n.group(1);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (f.find())
                    p.filename = f.group(1);
                Matcher c = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                p.contentType = c.find() ? c.group(1).trim() : "text/plain";
                int dataEnd = next - 2;
                p.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
                if (p.name != null)
                    parts.put(p.name, p);
                pos = next;
            }
            return parts;
        }

        /** A multipart field as text, or null. */
        String partText(String name) {
            Part p = parts().get(name);
            return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
        }

        void send(int code, String contentType, byte[] bytes) throws IOException {
            status = code;
            sent = true;
            if (contentType != null)
                ex.getResponseHeaders().set("Content-Type", contentType);
            if (bytes == null || bytes.length == 0 || method.equals("HEAD")) {
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }

        void json(int code, Object answer) throws IOException {
            String s = answer instanceof JsonElement ? GSON.toJson((JsonElement) answer) : GSON.toJson(answer);
            send(code, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        void text(int code, String s) throws IOException {
            send(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(decodeForm(k), decodeForm(v));
        }
        return map;
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String decode(String s) {
        return decodeForm(s.replace("+", "%2B"));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** A JSON object from key, value pairs; values go through Gson (null gives JSON null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
