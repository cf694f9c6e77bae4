// Stand-in for the ignrando.fr REST service (api/rest/: accounts, options, favourites, communities,
// positions, ratings, uploads, search and details), written for this project.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import static standin.Main.obj;

/**
 * A small working replacement kept in memory: it keeps what is posted and answers from it.
 * Accounts, communities, subscription options and community objects exist only when a test makes
 * them through the admin paths (POST /standin/accounts, /standin/options, /standin/communautes,
 * /standin/objets, JSON bodies); nothing is made in advance, so options are empty (no
 * subscription) unless a test sets one.
 */
class IgnRando {
    static final class Account {
        int id;
        String email;
        String password;
        String nom = "";
        String prenom = "";
        String genre = "";
        String societe = "";
        Long communaute;
        JsonArray options = new JsonArray();
        Set<String> favoris = new LinkedHashSet<>();
        Set<Long> suivies = new LinkedHashSet<>();
        Set<String> partages = new LinkedHashSet<>();
        double[] position;
        String statut;
        long positionTime;
    }

    static final class Obj {
        int id;
        String type;
        String titre = "";
        String description = "";
        double lat;
        double lon;
        List<double[]> trace = new ArrayList<>();
        String category = "";
        String difficulte = "";
        String duree = "";
        Account owner;
        Long communaute;
        long modified = System.currentTimeMillis();
        List<String> photos = new ArrayList<>();
        Map<Integer, Integer> notes = new LinkedHashMap<>();
        List<String> commentaires = new ArrayList<>();
    }

    static final class Communaute {
        long id;
        String nom = "";
        String description = "";
        String url = "";
        String region = "";
        String type = "";
        boolean prive;
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Account> tokens = new LinkedHashMap<>();
    private static final Map<Integer, Obj> objects = new LinkedHashMap<>();
    private static final Map<Long, Communaute> communautes = new LinkedHashMap<>();
    private static final List<byte[]> images = new ArrayList<>();
    private static int nextId = 1000;

    static synchronized void handle(Main.Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/standin/")) {
            admin(r, p.substring("/standin/".length()));
            return;
        }
        if (!p.startsWith("/api/rest/")) {
            r.text(404, "not found");
            return;
        }
        p = p.substring("/api/rest/".length());
        while (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        String[] seg = p.split("/");
        String m = r.method;

        if (p.equals("client/token")) {
            token(r);
            return;
        }
        if (p.equals("recherche")) {
            search(r);
            return;
        }
        if ((p.equals("parcours") || p.equals("poi")) && m.equals("GET")) {
            details(r, p, Geo.parseInt(r.param("idobjet"), -1));
            return;
        }
        if (seg.length == 2 && (seg[0].equals("parcours") || seg[0].equals("poi")) && seg[1].matches("\\d+") && m.equals("GET")) {
            details(r, seg[0], Integer.parseInt(seg[1]));
            return;
        }
        if (seg.length == 3 && seg[0].equals("parcours") && seg[2].equals("trace.kml")) {
            kml(r, Geo.parseInt(seg[1], -1));
            return;
        }
        if (seg[0].equals("communaute") && seg.length >= 2) {
            communaute(r, seg);
            return;
        }

        Account me = tokens.get(r.param("customer_token"));
        if (me == null) {
            error(r, 401, "Token client invalide ou expiré");
            return;
        }
        switch (m + " " + p) {
            case "GET profil":
                r.json(200, obj("time", 0.01, "client", obj("id_ign", "U" + me.id, "genre", me.genre, "nom", me.nom,
                        "prenom", me.prenom, "email", me.email, "societe", me.societe,
                        "id_communaute", me.communaute == null ? null : String.valueOf(me.communaute))));
                return;
            case "GET option":
                r.json(200, obj("time", 0.01, "options", me.options));
                return;
            case "GET client/position":
                r.json(200, obj("time", 0.01, "position", me.position == null ? null : position(me)));
                return;
            case "PUT client/position": {
                JsonObject pos = r.json().getAsJsonObject("position");
                if (pos == null) {
                    error(r, 400, "position manquante");
                    return;
                }
                me.position = new double[]{num(pos, "lat"), num(pos, "lng"), num(pos, "alt")};
                me.statut = str(pos, "statut");
                me.positionTime = System.currentTimeMillis();
                ok(r, "Position enregistrée");
                return;
            }
            case "GET client/position/visible": {
                JsonArray list = new JsonArray();
                for (Account a : accounts.values())
                    if (a != me && a.position != null && a.partages.contains(me.email))
                        list.add(position(a));
                r.json(200, obj("time", 0.01, "positions", list));
                return;
            }
            case "GET client/position/partage": {
                JsonArray list = new JsonArray();
                for (String email : me.partages) {
                    Account a = accounts.get(email);
                    list.add(obj("email", email, "nom", a == null ? "" : (a.prenom + " " + a.nom).trim()));
                }
                r.json(200, obj("time", 0.01, "clients", list));
                return;
            }
            case "PUT client/position/partage":
            case "DELETE client/position/partage": {
                String email = str(r.json(), "email");
                if (email == null || email.isEmpty()) {
                    error(r, 400, "email manquant");
                    return;
                }
                email = email.toLowerCase(Locale.ROOT);
                if (m.equals("PUT"))
                    me.partages.add(email);
                else
                    me.partages.remove(email);
                ok(r, m.equals("PUT") ? "Partage ajouté" : "Partage supprimé");
                return;
            }
            case "GET objets": {
                String types = r.param("types") == null ? "tous" : r.param("types");
                String selection = r.param("selection") == null ? "" : r.param("selection");
                long size = Geo.parseInt(r.param("taille_page"), 100);
                JsonArray list = new JsonArray();
                for (Obj o : objects.values()) {
                    if (list.size() >= size)
                        break;
                    if (!types.equals("tous") && !types.contains(o.type))
                        continue;
                    boolean mine = selection.equals("auteur") ? o.owner == me : me.favoris.contains(o.type + ":" + o.id);
                    if (mine)
                        list.add(summary(o));
                }
                r.json(200, obj("time", 0.01, "total", list.size(), "objets", list));
                return;
            }
            case "GET communautes/suivie": {
                JsonArray list = new JsonArray();
                for (Long id : me.suivies) {
                    Communaute c = communautes.get(id);
                    if (c != null)
                        list.add(obj("id", c.id, "nom", c.nom, "url", c.url));
                }
                r.json(200, obj("time", 0.01, "communautes", list));
                return;
            }
            case "GET communautes/suivie/poi":
            case "GET communautes/suivie/parcours": {
                String type = p.endsWith("poi") ? "poi" : "parcours";
                JsonArray list = new JsonArray();
                for (Obj o : objects.values())
                    if (o.type.equals(type) && o.communaute != null && me.suivies.contains(o.communaute))
                        list.add(summary(o));
                r.json(200, obj("time", 0.01, "total", list.size(), type, list));
                return;
            }
            case "PUT communautes/suivie":
            case "DELETE communautes/suivie": {
                long id = (long) num(r.json(), "id");
                Communaute c = communautes.get(id);
                if (c == null) {
                    error(r, 404, "Communauté inconnue");
                    return;
                }
                if (m.equals("PUT")) {
                    me.suivies.add(id);
                    r.json(200, obj("time", 0.01, "message", "Vous avez rejoint la communauté " + c.nom + " avec succès"));
                } else {
                    me.suivies.remove(id);
                    r.json(200, obj("time", 0.01, "message", "Communauté suivie supprimée"));
                }
                return;
            }
            case "PUT favoris":
            case "DELETE favoris": {
                JsonObject b = r.json();
                int id = (int) num(b, "id_objet");
                String type = "poi".equals(str(b, "type_objet")) ? "poi" : "parcours";
                Obj o = objects.get(id);
                if (o == null || !o.type.equals(type)) {
                    error(r, 404, "Objet inconnu");
                    return;
                }
                if (m.equals("PUT"))
                    me.favoris.add(type + ":" + id);
                else
                    me.favoris.remove(type + ":" + id);
                ok(r, m.equals("PUT") ? "Favori ajouté" : "Favori supprimé");
                return;
            }
            case "PUT note":
            case "PUT commentaire": {
                JsonObject b = r.json();
                Obj o = objects.get((int) num(b, "id_objet"));
                if (o == null) {
                    error(r, 404, "Objet inconnu");
                    return;
                }
                if (p.equals("note")) {
                    int note = (int) num(b, "note");
                    if (note < 0 || note > 5) {
                        error(r, 400, "Note entre 0 et 5");
                        return;
                    }
                    o.notes.put(me.id, note);
                    ok(r, "Note enregistrée");
                } else {
                    o.commentaires.add(str(b, "contenu"));
                    ok(r, "Commentaire enregistré");
                }
                return;
            }
            case "POST parcours":
            case "POST poi": {
                List<Integer> ids = upload(me, p, str(r.json(), "xml"));
                if (ids == null) {
                    error(r, 400, "XML illisible");
                    return;
                }
                r.json(200, obj("time", 0.01, p, ids));
                return;
            }
            case "POST parcours/image":
            case "POST poi/image": {
                String type = seg[0];
                String idText = r.partText(type + "_id");
                Obj o = idText == null ? null : objects.get(Geo.parseInt(idText, -1));
                Main.Part image = r.parts().get("image");
                if (o == null || !o.type.equals(type) || o.owner != me || image == null) {
                    error(r, 400, "Objet ou image manquant");
                    return;
                }
                images.add(image.data);
                String url = "https://ignrando.fr/standin/images/" + (images.size() - 1) + ".jpg";
                o.photos.add(url);
                r.json(200, obj("time", 0.01, type + "_id", String.valueOf(o.id), "image", url));
                return;
            }
            default:
                error(r, 404, "Ressource inconnue");
        }
    }

    private static void token(Main.Req r) throws IOException {
        if (r.method.equals("DELETE")) {
            tokens.remove(r.param("customer_token"));
            r.json(200, obj("time", 0.01, "message", "Token révoqué"));
            return;
        }
        String email;
        String password;
        if (r.method.equals("POST")) {
            JsonObject b = r.json();
            email = str(b, "email");
            password = str(b, "password");
        } else {
            email = r.param("email");
            password = r.param("password");
        }
        Account a = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null || !a.password.equals(password)) {
            error(r, 401, "Identifiant ou mot de passe incorrect");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        r.json(200, obj("time", 0.01, "access_token", token));
    }

    /** boundingBox "right,top;left,bottom" */
    private static void search(Main.Req r) throws IOException {
        String types = r.param("types") == null ? "parcours" : r.param("types");
        long size = Geo.parseInt(r.param("taille_page"), 100);
        double[] box = null;
        String bb = r.param("boundingBox");
        if (bb != null) {
            String[] corners = bb.split(";");
            double[] a = Geo.parseLonLat(corners[0]);
            double[] b = corners.length > 1 ? Geo.parseLonLat(corners[1]) : null;
            if (a != null && b != null)
                box = new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
        }
        JsonArray list = new JsonArray();
        for (Obj o : objects.values()) {
            if (list.size() >= size)
                break;
            if (!types.contains(o.type))
                continue;
            if (box != null && !(o.lon >= box[0] && o.lon <= box[2] && o.lat >= box[1] && o.lat <= box[3]))
                continue;
            list.add(summary(o));
        }
        r.json(200, obj("success", true, "status", 0, "time", 0.01, "objets", list));
    }

    private static void details(Main.Req r, String type, int id) throws IOException {
        Obj o = objects.get(id);
        if (o == null || !o.type.equals(type)) {
            error(r, 404, "Objet inconnu");
            return;
        }
        JsonObject d = obj("type", o.type, "id", o.id, "derniere_modification", Main.date(o.modified), "titre", o.titre,
                "url_image", o.photos.isEmpty() ? "" : o.photos.get(0), "payant", false, "description", o.description,
                "note_moyenne", average(o), "thematique", "", "photos", o.photos, "videos", new JsonArray(),
                "sons", new JsonArray(), "auteur", auteur(o));
        JsonObject commune = obj("insee_commune", "", "libelle_commune", Geo.nearest(o.lat, o.lon).get(0)[3]);
        if (o.type.equals("poi")) {
            d.add("localisation", obj("communes", List.of(commune), "departements", new JsonArray(), "region", "",
                    "longitude", o.lon, "latitude", o.lat));
            d.addProperty("altitude", Geo.altitude(o.lat, o.lon));
            d.add("commentaires", Main.GSON.toJsonTree(o.commentaires));
            d.add("notes", new JsonArray());
            JsonArray cats = new JsonArray();
            for (String c : o.category.split(";"))
                if (!c.isEmpty())
                    cats.add(obj("categorie_code", c, "categorie_libelle", c, "souscategorie_code", "", "souscategorie_libelle", ""));
            d.add("categories", cats);
        } else {
            d.add("localisation", obj("communes", List.of(commune), "departements", new JsonArray(), "regions", new JsonArray(),
                    "longitude_depart", o.lon, "latitude_depart", o.lat));
            JsonArray trace = new JsonArray();
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, up = 0, down = 0, last = Double.NaN;
            for (double[] pt : o.trace) {
                double alt = Geo.altitude(pt[1], pt[0]);
                trace.add(obj("longitude", pt[0], "latitude", pt[1], "altitude", alt));
                min = Math.min(min, alt);
                max = Math.max(max, alt);
                if (!Double.isNaN(last)) {
                    up += Math.max(0, alt - last);
                    down += Math.min(0, alt - last);
                }
                last = alt;
            }
            d.addProperty("type_itineraire", "");
            d.addProperty("distance", Math.round(Geo.length(o.trace)));
            d.addProperty("altitude_maximum", o.trace.isEmpty() ? 0 : max);
            d.addProperty("altitude_minimum", o.trace.isEmpty() ? 0 : min);
            d.addProperty("denivele_positif", Math.round(up));
            d.addProperty("denivele_negatif", Math.round(down));
            d.add("tags_personnalises", new JsonArray());
            d.add("informations_complementaires", new JsonArray());
            d.add("etapes", new JsonArray());
            d.addProperty("trace_gpx", "");
            d.addProperty("trace_kml", "https://ignrando.fr/api/rest/parcours/" + o.id + "/trace.kml");
            d.addProperty("trace_trk", "");
            d.add("trace", trace);
            JsonArray loisirs = new JsonArray();
            String[] cats = o.category.split(";");
            String[] diffs = o.difficulte.split(";");
            String[] durees = o.duree.split(";");
            for (int i = 0; i < cats.length; i++)
                if (!cats[i].isEmpty())
                    loisirs.add(obj("categorie_code", cats[i], "categorie_libelle", cats[i], "activite_code", cats[i],
                            "activite_libelle", cats[i], "duree", i < durees.length ? durees[i] : "",
                            "difficulte_code", i < diffs.length ? diffs[i] : "", "difficulte_libelle", i < diffs.length ? diffs[i] : ""));
            d.add("loisirs", loisirs);
        }
        r.json(200, obj("success", true, "status", 0, "time", 0.01, "objet", d));
    }

    private static void kml(Main.Req r, int id) throws IOException {
        Obj o = objects.get(id);
        if (o == null || !o.type.equals("parcours")) {
            r.text(404, "not found");
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>")
                .append(o.titre.replace("&", "&amp;").replace("<", "&lt;")).append("</name><LineString><coordinates>");
        for (double[] pt : o.trace)
            sb.append(String.format(Locale.US, "%.6f,%.6f,%.1f ", pt[0], pt[1], Geo.altitude(pt[1], pt[0])));
        sb.append("</coordinates></LineString></Placemark></Document></kml>\n");
        r.send(200, "application/vnd.google-earth.kml+xml", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void communaute(Main.Req r, String[] seg) throws IOException {
        boolean list = seg.length == 3 && (seg[1].equals("poi") || seg[1].equals("parcours"));
        Communaute c = communautes.get((long) Geo.parseInt(seg[seg.length - 1], -1));
        if (c == null || (seg.length != 2 && !list)) {
            error(r, 404, "Communauté inconnue");
            return;
        }
        if (!list) {
            r.json(200, obj("time", 0.01, "communaute", obj("nom", c.nom, "private", c.prive ? 1 : 0, "description", c.description,
                    "url", c.url, "adresse", "", "email", "", "telephone", "", "region", c.region, "type", c.type,
                    "categories", new JsonArray(), "avatar_url", avatar(c), "image_url", avatar(c))));
            return;
        }
        long size = Geo.parseInt(r.param("taille_page"), 100);
        JsonArray objs = new JsonArray();
        for (Obj o : objects.values())
            if (objs.size() < size && o.type.equals(seg[1]) && Long.valueOf(c.id).equals(o.communaute))
                objs.add(summary(o));
        r.json(200, obj("time", 0.01, "total", objs.size(), seg[1], objs));
    }

    /** Objects of a ParcourPost/POIPost XML document ("circuit" or "poi" elements) become stored objects. */
    private static List<Integer> upload(Account me, String type, String xml) {
        if (xml == null)
            return null;
        List<Integer> ids = new ArrayList<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            NodeList items = doc.getElementsByTagName(type.equals("poi") ? "poi" : "circuit");
            for (int i = 0; i < items.getLength(); i++) {
                Element e = (Element) items.item(i);
                Obj o = new Obj();
                o.type = type;
                o.owner = me;
                o.communaute = me.communaute;
                o.titre = text(e, "titre");
                o.description = text(e, "description");
                NodeList points = e.getElementsByTagName("point");
                for (int k = 0; k < points.getLength(); k++) {
                    Element pt = (Element) points.item(k);
                    o.trace.add(new double[]{Double.parseDouble(text(pt, "lng")), Double.parseDouble(text(pt, "lat"))});
                }
                // a route starts at its first point; its address is often left at 0,0
                Element pos = first(e, "position");
                if (!o.trace.isEmpty()) {
                    o.lon = o.trace.get(0)[0];
                    o.lat = o.trace.get(0)[1];
                } else if (pos != null) {
                    o.lat = Double.parseDouble(text(pos, "lat"));
                    o.lon = Double.parseDouble(text(pos, "lng"));
                }
                List<String> cats = new ArrayList<>();
                List<String> diffs = new ArrayList<>();
                List<String> durees = new ArrayList<>();
                NodeList locos = e.getElementsByTagName("locomotion");
                for (int k = 0; k < locos.getLength(); k++) {
                    Element l = (Element) locos.item(k);
                    cats.add(l.getAttribute("type"));
                    diffs.add(l.getAttribute("difficulte"));
                    durees.add(l.getAttribute("duree"));
                }
                NodeList categories = e.getElementsByTagName("categorie");
                for (int k = 0; k < categories.getLength(); k++)
                    cats.add(categories.item(k).getTextContent().trim());
                o.category = String.join(";", cats);
                o.difficulte = String.join(";", diffs);
                o.duree = String.join(";", durees);
                o.id = nextId++;
                objects.put(o.id, o);
                ids.add(o.id);
            }
        } catch (Exception ex) {
            return null;
        }
        return ids;
    }

    // ---- admin paths for tests

    private static void admin(Main.Req r, String what) throws IOException {
        if (r.method.equals("GET") && what.matches("images/\\d+\\.jpg")) {
            int n = Integer.parseInt(what.substring(7, what.length() - 4));
            if (n >= images.size()) {
                r.text(404, "not found");
                return;
            }
            r.send(200, "image/jpeg", images.get(n));
            return;
        }
        if (r.method.equals("GET") && what.startsWith("avatars/")) {
            Tiles.handle(r);
            return;
        }
        if (!r.method.equals("POST")) {
            r.text(405, "POST only");
            return;
        }
        JsonObject b = r.json();
        switch (what) {
            case "accounts": {
                String email = str(b, "email");
                String password = str(b, "password");
                if (email == null || password == null || accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
                    r.json(400, obj("message", "email and password needed, email not taken"));
                    return;
                }
                Account a = new Account();
                a.id = nextId++;
                a.email = email.toLowerCase(Locale.ROOT);
                a.password = password;
                a.nom = str(b, "nom") == null ? "" : str(b, "nom");
                a.prenom = str(b, "prenom") == null ? "" : str(b, "prenom");
                a.genre = str(b, "genre") == null ? "" : str(b, "genre");
                a.societe = str(b, "societe") == null ? "" : str(b, "societe");
                a.communaute = b.has("id_communaute") ? (long) num(b, "id_communaute") : null;
                accounts.put(a.email, a);
                r.json(200, obj("id", a.id));
                return;
            }
            case "options": {
                Account a = str(b, "email") == null ? null : accounts.get(str(b, "email").toLowerCase(Locale.ROOT));
                if (a == null || !b.has("options") || !b.get("options").isJsonArray()) {
                    r.json(400, obj("message", "known email and an options array needed"));
                    return;
                }
                a.options = b.getAsJsonArray("options");
                r.json(200, obj("options", a.options));
                return;
            }
            case "communautes": {
                Communaute c = new Communaute();
                c.id = nextId++;
                c.nom = str(b, "nom") == null ? "Communauté " + c.id : str(b, "nom");
                c.description = str(b, "description") == null ? "" : str(b, "description");
                c.region = str(b, "region") == null ? "" : str(b, "region");
                c.type = str(b, "type") == null ? "" : str(b, "type");
                c.prive = b.has("private") && b.get("private").getAsBoolean();
                c.url = "https://ignrando.fr/fr/communautes/" + c.id;
                communautes.put(c.id, c);
                r.json(200, obj("id", c.id));
                return;
            }
            case "objets": {
                Obj o = new Obj();
                o.type = "poi".equals(str(b, "type")) ? "poi" : "parcours";
                o.titre = str(b, "titre") == null ? "" : str(b, "titre");
                o.description = str(b, "description") == null ? "" : str(b, "description");
                o.category = str(b, "category") == null ? "" : str(b, "category");
                o.difficulte = str(b, "difficulte") == null ? "" : str(b, "difficulte");
                o.duree = str(b, "duree") == null ? "" : str(b, "duree");
                o.communaute = b.has("id_communaute") ? (long) num(b, "id_communaute") : null;
                if (b.has("trace"))
                    for (JsonElement pt : b.getAsJsonArray("trace"))
                        o.trace.add(new double[]{pt.getAsJsonArray().get(0).getAsDouble(), pt.getAsJsonArray().get(1).getAsDouble()});
                o.lat = b.has("latitude") ? num(b, "latitude") : o.trace.isEmpty() ? 0 : o.trace.get(0)[1];
                o.lon = b.has("longitude") ? num(b, "longitude") : o.trace.isEmpty() ? 0 : o.trace.get(0)[0];
                o.id = nextId++;
                objects.put(o.id, o);
                r.json(200, obj("id", o.id));
                return;
            }
            default:
                r.text(404, "unknown admin path");
        }
    }

    // ---- answers

    private static JsonObject summary(Obj o) {
        String longueur = o.type.equals("parcours") ? String.format(Locale.FRANCE, "%.2f km", Geo.length(o.trace) / 1000) : "";
        return obj("type", o.type, "id", o.id, "derniere_modification", Main.date(o.modified), "titre", o.titre,
                "url_image", o.photos.isEmpty() ? null : o.photos.get(0), "category", o.category,
                "localisation", obj("code_pays", "FR", "insee_commune", "", "libelle_commune", Geo.nearest(o.lat, o.lon).get(0)[3],
                        "departement", "", "region", "", "longitude", o.lon, "latitude", o.lat, "altitude", Geo.altitude(o.lat, o.lon)),
                "ddr", new JsonArray(), "auteur", auteur(o), "payant", false, "difficulte", o.difficulte, "duree", o.duree,
                "classement", average(o), "longueur", longueur);
    }

    private static JsonObject auteur(Obj o) {
        Communaute c = o.communaute == null ? null : communautes.get(o.communaute);
        if (c != null)
            return obj("id_communaute", c.id, "nom", c.nom, "avatar", avatar(c), "page", c.url);
        String nom = o.owner == null ? "" : (o.owner.prenom + " " + o.owner.nom).trim();
        return obj("id_communaute", null, "nom", nom.isEmpty() ? "Randonneur Anonyme" : nom, "avatar", "", "page", "https://ignrando.fr/fr/");
    }

    private static String avatar(Communaute c) {
        return "https://ignrando.fr/standin/avatars/" + c.id + ".png";
    }

    private static double average(Obj o) {
        if (o.notes.isEmpty())
            return 0;
        double sum = 0;
        for (int n : o.notes.values())
            sum += n;
        return Math.round(sum / o.notes.size() * 10) / 10.0;
    }

    /** client is "name, email": the app takes the e-mail after the last space and the name before the character ahead of it. */
    private static JsonObject position(Account a) {
        return obj("lat", a.position[0], "lng", a.position[1], "alt", a.position[2], "statut", a.statut,
                "client", (a.prenom + " " + a.nom).trim() + ", " + a.email, "date", Main.date(a.positionTime));
    }

    private static void ok(Main.Req r, String message) throws IOException {
        r.json(200, obj("time", 0.01, "message", message));
    }

    /** The ErrorResponse shape: {"messages":{"error":[{"code":..,"message":..}]}} */
    private static void error(Main.Req r, int code, String message) throws IOException {
        JsonArray errors = new JsonArray();
        errors.add(obj("code", code, "message", message));
        r.json(code, obj("messages", obj("error", errors)));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static Element first(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    private static String text(Element e, String tag) {
        Node n = first(e, tag);
        return n == null ? "" : n.getTextContent().trim();
    }
}
