// Stand-in for the Suricate trail-problem report service (sentinelles.sportsdenature.fr), written for this project.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import static standin.Main.obj;

/**
 * Checks requests the way the app builds them: HTTP Basic user and password, and "check" the MD5
 * (lower-case hex) of the client-server key followed by "" for the activities list or by id_user
 * for a report. The credentials and key are those of the Firestore seed's Settings/suricate (the
 * prod_ set on the production host, dev_ on the preprod host), read from the class path. Reports
 * are kept and listed on GET /standin/reports.
 */
class Suricate {
    private static final JsonArray reports = new JsonArray();

    static synchronized void handle(Main.Req r) throws IOException {
        if (r.path.equals("/standin/reports")) {
            r.json(200, reports);
            return;
        }
        String[] key = settings(r.host.startsWith("sentinelles-preprod") ? "dev_" : "prod_");
        String[] basic = r.basic();
        if (basic == null || !basic[0].equals(key[0]) || !basic[1].equals(key[1])) {
            r.json(401, obj("code_ok", false, "error", obj("message", "Authentification refusée", "code", 401)));
            return;
        }
        if (r.path.endsWith("/wsGetActivities") && r.method.equals("GET")) {
            if (!md5(key[2]).equals(r.param("check"))) {
                r.json(200, obj("code_ok", false, "error", "check invalide", "message", "check invalide"));
                return;
            }
            String[][] names = {{"1", "Randonnée pédestre"}, {"2", "VTT"}, {"3", "Équitation"}, {"4", "Trail"},
                    {"5", "Cyclisme sur route"}, {"6", "Escalade"}, {"7", "Canoë-kayak"}, {"8", "Ski de randonnée"}};
            JsonArray list = new JsonArray();
            for (String[] a : names)
                list.add(obj("id", Integer.parseInt(a[0]), "libelle", a[1]));
            r.json(200, obj("code_ok", true, "check", md5(key[3]), "message", "", "activites", list));
        } else if (r.path.endsWith("/wsSendReport") && r.method.equals("POST")) {
            Map<String, String> form = Main.parseForm(r.bodyText());
            String user = form.get("id_user");
            if (user == null || !md5(key[2] + user).equals(form.get("check"))) {
                r.json(200, obj("code_ok", false, "error", obj("message", "check invalide", "code", 2)));
                return;
            }
            reports.add(Main.GSON.toJsonTree(form));
            r.json(200, obj("code_ok", true, "id_user", user, "check", md5(key[3] + user), "message", "Signalement enregistré"));
        } else {
            r.json(404, obj("code_ok", false, "error", obj("message", "service inconnu", "code", 404)));
        }
    }

    /** {username, password, key_client_server, key_server_client} of the seed, with the app's defaults. */
    private static String[] settings(String prefix) {
        String[] s = {"apitest", "YOUR_SURICATE_PASSWORD", prefix.equals("dev_") ? "YOUR_DEV_KEY_CLIENT_SERVER" : "YOUR_PROD_KEY_CLIENT_SERVER",
                prefix.equals("dev_") ? "YOUR_DEV_KEY_SERVER_CLIENT" : "YOUR_PROD_KEY_SERVER_CLIENT"};
        try (InputStream in = Suricate.class.getResourceAsStream("/com/google/firebase/firestore/seed.json")) {
            if (in == null)
                return s;
            JsonObject seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject sur = seed.getAsJsonObject("Settings/suricate");
            String[] names = {"username", "password", "key_client_server", "key_server_client"};
            for (int i = 0; i < names.length; i++)
                if (sur != null && sur.has(prefix + names[i]))
                    s[i] = sur.get(prefix + names[i]).getAsString();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return s;
    }

    static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
