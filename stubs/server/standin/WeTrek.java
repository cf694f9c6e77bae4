// Stand-in for the WeTrek REST service (api.wetrek.app, photos also under api.trails.example),
// written for this project.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.Main.obj;

/**
 * A small working replacement kept in memory: routes, POIs, photos, communities and favourites,
 * stored as posted and answered from. The caller is the user of the Bearer token, an ID token of
 * the Firebase Auth stand-in (an unsigned JWT whose claims carry user_id, email and exp); a
 * missing, unreadable or expired token gets 403, as the app expects. Routes and POIs are listed to
 * others when published and not private; "mine" lists the user's own and favourite ones. The
 * favourite communities list also holds the user's own community, with isFav false, as the app
 * reads it. A community's objects are those of the user who made it.
 */
class WeTrek {
    static final class Item {
        long id;
        String kind;
        String owner;
        String ownerName;
        JsonObject data;
        Set<String> favs = new LinkedHashSet<>();
        List<Long> photos = new ArrayList<>();
        List<Long> pois = new ArrayList<>();
        String urlImage;
        long modified = System.currentTimeMillis();
    }

    static final class Photo {
        long id;
        String titre;
        String name;
        String mimetype;
        byte[] data;
        String poi;
        String parcour;
        long time = System.currentTimeMillis();
    }

    private static final Map<Long, Item> items = new LinkedHashMap<>();
    private static final Map<Long, Item> communautes = new LinkedHashMap<>();
    private static final Map<Long, Photo> photos = new LinkedHashMap<>();
    private static long nextId = 1;

    static synchronized void handle(Main.Req r) throws IOException {
        String[] all = r.path.split("/");
        // "", "api", "rest", "v1", "m", "<app>", ...
        if (all.length < 7 || !r.path.startsWith("/api/rest/v1/m/")) {
            r.text(404, "not found");
            return;
        }
        String[] seg = java.util.Arrays.copyOfRange(all, 6, all.length);
        if (seg[0].equals("photos") && seg.length == 2 && r.method.equals("GET")) {
            Photo ph = photos.get((long) Geo.parseInt(seg[1], -1));
            if (ph == null)
                r.json(404, obj("message", "photo not found"));
            else
                r.send(200, ph.mimetype, ph.data);
            return;
        }
        if (!r.host.equals("api.wetrek.app")) {
            r.text(404, "not found");
            return;
        }
        String[] user = user(r);
        if (user == null) {
            r.json(403, obj("message", "invalid or expired token"));
            return;
        }
        String uid = user[0];
        String name = user[1] == null ? "Randonneur" : user[1].replaceAll("@.*", "");
        String kind = seg[0];
        String m = r.method;

        if ((kind.equals("parcours") || kind.equals("pois")) && seg.length == 1 && m.equals("GET")) {
            String community = r.param("communautes_id");
            String idIgn = r.param("id_ign");
            double[] box = bbox(r.param("boundingBox"));
            JsonArray list = new JsonArray();
            for (Item it : items.values()) {
                if (!it.kind.equals(kind) || !visible(it, uid))
                    continue;
                if (community != null && !community.equals(String.valueOf(communityOf(it))))
                    continue;
                if (idIgn != null && !idIgn.equals(str(it.data, "id_ign")))
                    continue;
                if (box != null && !inside(it, box))
                    continue;
                list.add(info(it, uid));
            }
            r.json(200, obj("data", list));
        } else if ((kind.equals("parcours") || kind.equals("pois")) && seg.length == 2 && seg[1].equals("mine") && m.equals("GET")) {
            JsonArray list = new JsonArray();
            for (Item it : items.values())
                if (it.kind.equals(kind) && (uid.equals(it.owner) || it.favs.contains(uid)))
                    list.add(info(it, uid));
            r.json(200, obj("data", list));
        } else if ((kind.equals("parcours") || kind.equals("pois")) && seg.length == 2 && m.equals("GET")) {
            Item it = items.get((long) Geo.parseInt(seg[1], -1));
            if (it == null || !it.kind.equals(kind) || !visible(it, uid))
                r.json(404, obj("message", "not found"));
            else
                r.json(200, obj("data", info(it, uid)));
        } else if ((kind.equals("parcours") || kind.equals("pois")) && seg.length == 2 && m.equals("DELETE")) {
            Item it = items.get((long) Geo.parseInt(seg[1], -1));
            if (it == null || !it.kind.equals(kind) || !uid.equals(it.owner)) {
                r.json(404, obj("data", obj("count", 0)));
                return;
            }
            items.remove(it.id);
            r.json(200, obj("data", obj("count", 1)));
        } else if ((kind.equals("parcours") || kind.equals("pois")) && seg.length == 1 && m.equals("POST")) {
            JsonObject body = r.json();
            Item it = create(kind, body, uid, name);
            if (kind.equals("parcours") && body.has("pois") && body.get("pois").isJsonArray())
                for (JsonElement p : body.getAsJsonArray("pois"))
                    if (p.isJsonObject())
                        it.pois.add(create("pois", p.getAsJsonObject(), uid, name).id);
            r.json(200, obj("data", info(it, uid)));
        } else if (kind.equals("photos") && seg.length == 1 && m.equals("POST")) {
            Main.Part file = r.parts().get("file");
            String poi = r.partText("poi");
            String parcour = r.partText("parcour");
            String target = poi != null && !poi.isEmpty() ? poi : parcour;
            Item it = target == null ? null : items.get((long) Geo.parseInt(target.trim(), -1));
            if (file == null || it == null || !uid.equals(it.owner)) {
                r.json(404, obj("message", "file and an own route or POI needed"));
                return;
            }
            Photo ph = new Photo();
            ph.id = nextId++;
            ph.titre = r.partText("titre") == null ? "" : r.partText("titre");
            ph.name = file.filename == null ? "photo" : file.filename;
            ph.mimetype = file.contentType;
            ph.data = file.data;
            ph.poi = it.kind.equals("pois") ? String.valueOf(it.id) : null;
            ph.parcour = it.kind.equals("parcours") ? String.valueOf(it.id) : null;
            photos.put(ph.id, ph);
            it.photos.add(ph.id);
            if ("true".equalsIgnoreCase(r.partText("featured")) || ph.titre.startsWith("_"))
                it.urlImage = photoUrl(ph.id);
            r.json(200, obj("id", String.valueOf(ph.id), "poi", ph.poi, "parcour", ph.parcour, "name", ph.name,
                    "size", String.valueOf(ph.data.length), "mimetype", ph.mimetype, "timestamp", String.valueOf(ph.time / 1000)));
        } else if (kind.equals("favoris") && seg.length == 1 && m.equals("POST")) {
            JsonObject b = r.json();
            String type = str(b, "type") == null ? "" : str(b, "type");
            long id = b.has("id_objet") ? b.get("id_objet").getAsLong() : -1;
            Item it = type.startsWith("communaute") ? communautes.get(id) : items.get(id);
            String wanted = type.startsWith("poi") ? "pois" : type.startsWith("parcour") ? "parcours" : "communautes";
            if (it == null || !it.kind.equals(wanted)) {
                r.json(404, obj("message", "not found"));
                return;
            }
            if (b.has("add") && b.get("add").getAsBoolean())
                it.favs.add(uid);
            else
                it.favs.remove(uid);
            r.json(200, new JsonObject());
        } else if (kind.equals("communautes")) {
            communautes(r, seg, uid);
        } else {
            r.json(404, obj("message", "not found"));
        }
    }

    private static void communautes(Main.Req r, String[] seg, String uid) throws IOException {
        if (seg.length == 1 && r.method.equals("POST")) {
            Item c = new Item();
            c.id = nextId++;
            c.kind = "communautes";
            c.owner = uid;
            c.data = r.json();
            communautes.put(c.id, c);
            r.json(200, obj("data", communaute(c, uid)));
            return;
        }
        if (!r.method.equals("GET") || seg.length > 2) {
            r.json(404, obj("message", "not found"));
            return;
        }
        if (seg.length == 2 && !seg[1].equals("mine") && !seg[1].equals("favoris")) {
            Item c = communautes.get((long) Geo.parseInt(seg[1], -1));
            if (c == null || (isPrivate(c) && !uid.equals(c.owner)))
                r.json(404, obj("message", "not found"));
            else
                r.json(200, obj("data", communaute(c, uid)));
            return;
        }
        String which = seg.length == 2 ? seg[1] : "";
        JsonArray list = new JsonArray();
        for (Item c : communautes.values()) {
            boolean in = which.equals("mine") ? uid.equals(c.owner)
                    : which.equals("favoris") ? c.favs.contains(uid) || uid.equals(c.owner)
                    : !isPrivate(c) || uid.equals(c.owner);
            if (in)
                list.add(communaute(c, uid));
        }
        r.json(200, obj("data", list));
    }

    private static Item create(String kind, JsonObject body, String uid, String name) {
        Item it = new Item();
        it.id = nextId++;
        it.kind = kind;
        it.owner = uid;
        it.ownerName = name;
        it.data = body;
        items.put(it.id, it);
        return it;
    }

    /** The WT_ParcourInfo / WT_PoiInfo shape. */
    private static JsonObject info(Item it, String uid) {
        JsonObject d = it.data;
        double[][] coords = coordinates(it);
        double lon = coords.length > 0 ? coords[0][0] : 0;
        double lat = coords.length > 0 ? coords[0][1] : 0;
        JsonArray photoList = new JsonArray();
        for (long pid : it.photos)
            if (photos.containsKey(pid))
                photoList.add(obj("id", pid, "titre", photos.get(pid).titre));
        Long community = communityOf(it);
        JsonObject o = obj("id", it.id, "id_ign", d.get("id_ign"), "titre", str(d, "titre"), "description", str(d, "description"),
                "localisation", obj("latitude", lat, "longitude", lon, "altitude", Geo.altitude(lat, lon)),
                "auteur", obj("user_id", it.owner, "id_communaute", community, "avatar_url", null,
                        "id_utilisateur", d.has("id_utilisateur") ? d.get("id_utilisateur") : null, "nom", it.ownerName),
                "url_image", it.urlImage, "photos", photoList, "derniere_modification", Main.date(it.modified),
                "isFav", it.favs.contains(uid));
        if (it.kind.equals("pois")) {
            JsonArray cats = d.has("categories") && d.get("categories").isJsonArray() ? d.getAsJsonArray("categories") : new JsonArray();
            o.add("categories", cats);
            o.add("category", cats.size() > 0 && cats.get(0).isJsonObject() ? cats.get(0).getAsJsonObject().get("categorie") : null);
            return o;
        }
        List<double[]> line = new ArrayList<>();
        for (double[] c : coords)
            line.add(c);
        double distance = Geo.length(line);
        JsonArray locos = d.has("locomotions") && d.get("locomotions").isJsonArray() ? d.getAsJsonArray("locomotions") : new JsonArray();
        JsonObject first = locos.size() > 0 && locos.get(0).isJsonObject() ? locos.get(0).getAsJsonObject() : null;
        JsonArray poiList = new JsonArray();
        for (long pid : it.pois)
            if (items.containsKey(pid))
                poiList.add(info(items.get(pid), uid));
        o.addProperty("type", "parcours");
        o.addProperty("distance", Math.round(distance));
        o.addProperty("category", first == null ? null : str(first, "id_locomotion"));
        o.add("locomotions", locos);
        o.addProperty("difficulte", first == null ? null : "DESCRIPTION_DIFFICULTE_" + str(first, "difficulte"));
        o.addProperty("longueur", String.format(Locale.FRANCE, "%.2f km", distance / 1000));
        o.addProperty("duree", first == null ? null : str(first, "duree"));
        o.add("pois", poiList);
        o.add("geometry", d.get("geometry"));
        return o;
    }

    private static JsonObject communaute(Item c, String uid) {
        JsonObject o = c.data.deepCopy();
        o.addProperty("id", c.id);
        o.addProperty("user_id", c.owner);
        o.addProperty("derniere_modification", Main.date(c.modified));
        o.addProperty("isFav", c.favs.contains(uid));
        return o;
    }

    private static boolean isPrivate(Item c) {
        return c.data.has("private") && c.data.get("private").getAsBoolean();
    }

    private static Long communityOf(Item it) {
        for (Item c : communautes.values())
            if (c.owner.equals(it.owner))
                return c.id;
        return null;
    }

    private static boolean visible(Item it, String uid) {
        boolean publie = it.data.has("publie") && it.data.get("publie").getAsBoolean();
        boolean prive = !it.data.has("prive") || it.data.get("prive").getAsBoolean();
        return uid.equals(it.owner) || (publie && !prive);
    }

    /** lon,lat pairs of the posted geometry (LineString or Point). */
    private static double[][] coordinates(Item it) {
        JsonObject g = it.data.has("geometry") && it.data.get("geometry").isJsonObject() ? it.data.getAsJsonObject("geometry") : null;
        if (g == null || !g.has("coordinates") || !g.get("coordinates").isJsonArray())
            return new double[0][];
        JsonArray c = g.getAsJsonArray("coordinates");
        if (c.size() > 0 && c.get(0).isJsonPrimitive())
            return new double[][]{{c.get(0).getAsDouble(), c.get(1).getAsDouble()}};
        double[][] out = new double[c.size()][];
        for (int i = 0; i < c.size(); i++)
            out[i] = new double[]{c.get(i).getAsJsonArray().get(0).getAsDouble(), c.get(i).getAsJsonArray().get(1).getAsDouble()};
        return out;
    }

    /** "lon1,lat1,lon2,lat2" as {minLon, minLat, maxLon, maxLat}, or null. */
    private static double[] bbox(String s) {
        if (s == null)
            return null;
        String[] v = s.split(",");
        if (v.length != 4)
            return null;
        double[] n = new double[4];
        for (int i = 0; i < 4; i++)
            n[i] = Double.parseDouble(v[i].trim());
        return new double[]{Math.min(n[0], n[2]), Math.min(n[1], n[3]), Math.max(n[0], n[2]), Math.max(n[1], n[3])};
    }

    private static boolean inside(Item it, double[] box) {
        for (double[] c : coordinates(it))
            if (c[0] >= box[0] && c[0] <= box[2] && c[1] >= box[1] && c[1] <= box[3])
                return true;
        return false;
    }

    static String photoUrl(long id) {
        return "https://api.trails.example/api/rest/v1/m/client/photos/" + id;
    }

    /** {uid, email} from the claims of the Bearer token, or null when missing, unreadable or expired. */
    private static String[] user(Main.Req r) {
        String token = r.bearer();
        if (token == null)
            return null;
        String[] parts = token.split("\\.");
        if (parts.length < 2)
            return null;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String uid = str(claims, "user_id") != null ? str(claims, "user_id") : str(claims, "sub");
            if (uid == null || uid.isEmpty())
                return null;
            if (claims.has("exp") && claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000)
                return null;
            return new String[]{uid, str(claims, "email")};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
