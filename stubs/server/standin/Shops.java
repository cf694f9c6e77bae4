// Stand-in for the shops the app asks about subscriptions (WooCommerce at shop.example, AVC at avc.example),
// written for this project.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static standin.Main.obj;

/**
 * Both shops answer unpaid: no account has a subscription. WooCommerce: a JWT login of an account
 * a test made (POST https://shop.example/standin/accounts {"email","password","first_name",
 * "last_name"}), the profile of the token's user, customers by e-mail, and an empty subscription
 * list. AVC: an admin token, then connect, which lists no subscription.
 */
class Shops {
    private static final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private static final Set<String> avcTokens = new HashSet<>();

    static synchronized void handle(Main.Req r) throws IOException {
        String p = r.path;
        if (r.host.equals("avc.example")) {
            // Any POST here gets a fresh token without reading the body, unlike Magento's admin
            // token route, which checks username and password and refuses bad ones.
            if (p.equals("/rest/V1/integration/admin/token") && r.method.equals("POST")) {
                String token = UUID.randomUUID().toString().replace("-", "");
                avcTokens.add(token);
                r.json(200, token);
            } else if (p.equals("/rest/V1/ignrando/connect") && r.method.equals("POST")) {
                if (r.bearer() == null || !avcTokens.contains(r.bearer()))
                    r.json(401, obj("message", "The consumer isn't authorized to access %resources."));
                else
                    r.json(200, new JsonArray());
            } else {
                r.json(404, obj("message", "Request does not match any route."));
            }
            return;
        }
        if (p.equals("/standin/accounts") && r.method.equals("POST")) {
            JsonObject b = r.json();
            String email = str(b, "email");
            if (email == null || str(b, "password") == null || accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
                r.json(400, obj("message", "email and password needed, email not taken"));
                return;
            }
            b.addProperty("id", accounts.size() + 1);
            accounts.put(email.toLowerCase(Locale.ROOT), b);
            r.json(200, obj("id", b.get("id")));
        } else if (p.equals("/wp-json/jwt-auth/v1/token") && r.method.equals("POST")) {
            JsonObject b = r.json();
            JsonObject a = find(str(b, "username"));
            if (a == null || !str(a, "password").equals(str(b, "password"))) {
                r.json(403, obj("code", "[jwt_auth] incorrect_password", "message", "Identifiant ou mot de passe incorrect.",
                        "data", obj("status", 403)));
                return;
            }
            String claims = Main.GSON.toJson(obj("email", str(a, "email"), "iat", System.currentTimeMillis() / 1000));
            // The token is unsigned (alg none, empty signature), and fromToken reads its claims
            // unchecked, where the WordPress JWT Auth plugin signs and verifies tokens.
            String token = b64("{\"typ\":\"JWT\",\"alg\":\"none\"}") + "." + b64(claims) + ".";
            r.json(200, obj("token", token, "user_email", str(a, "email"), "user_nicename", str(a, "email"),
                    "user_display_name", name(a)));
        } else if (p.equals("/wp-json/wp/v2/users/me") && r.method.equals("GET")) {
            JsonObject a = fromToken(r.bearer());
            if (a == null) {
                r.json(401, obj("code", "rest_not_logged_in", "message", "Vous n'êtes actuellement pas connecté.", "data", obj("status", 401)));
                return;
            }
            r.json(200, obj("id", a.get("id"), "name", name(a), "url", "", "description", "", "link", "https://shop.example/author/" + a.get("id"),
                    "is_super_admin", false, "user", obj("user_email", str(a, "email"), "first_name", str(a, "first_name"),
                            "last_name", str(a, "last_name")), "subscriptions", new JsonArray()));
        } else if (p.equals("/wp-json/wc/v3/customers") && r.method.equals("GET")) {
            // Customers and subscriptions are answered without any authentication, while the
            // WooCommerce REST API requires it.
            JsonArray list = new JsonArray();
            JsonObject a = find(r.param("email"));
            if (a != null)
                list.add(obj("id", a.get("id"), "email", str(a, "email"), "first_name", str(a, "first_name"), "last_name", str(a, "last_name")));
            r.json(200, list);
        } else if (p.equals("/wp-json/wc/v2/subscriptions") && r.method.equals("GET")) {
            r.json(200, new JsonArray());
        } else {
            r.json(404, obj("code", "rest_no_route", "message", "Aucune route correspondante.", "data", obj("status", 404)));
        }
    }

    private static JsonObject find(String email) {
        return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
    }

    private static JsonObject fromToken(String token) {
        if (token == null || token.split("\\.").length < 2)
            return null;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return find(str(claims, "email"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String name(JsonObject a) {
        String n = ((str(a, "first_name") == null ? "" : str(a, "first_name")) + " " + (str(a, "last_name") == null ? "" : str(a, "last_name"))).trim();
        return n.isEmpty() ? str(a, "email") : n;
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
