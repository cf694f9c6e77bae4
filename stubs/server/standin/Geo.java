// Stand-in for the IGN Géoplateforme / WXS services (place search, completion, reverse geocoding,
// altitude, routes), apicarto map sheets, mobile coverage layers and the Lanmelia parameters, written for this project.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers computed from the request: places come from the small list below matched by the query
 * words; altitude is a formula of the position; a route is the straight segments between the
 * requested points; map sheets are boxes around the listed places that the geometry crosses.
 */
class Geo {
    /** name, nature, postcode, city, latitude, longitude; "adresse" entries are street addresses */
    static final Object[][] PLACES = {
            {"Paris", "commune", "75001", "Paris", 48.8566, 2.3522},
            {"Lyon", "commune", "69001", "Lyon", 45.7640, 4.8357},
            {"Marseille", "commune", "13001", "Marseille", 43.2965, 5.3698},
            {"Toulouse", "commune", "31000", "Toulouse", 43.6047, 1.4442},
            {"Bordeaux", "commune", "33000", "Bordeaux", 44.8378, -0.5792},
            {"Nantes", "commune", "44000", "Nantes", 47.2184, -1.5536},
            {"Brest", "commune", "29200", "Brest", 48.3904, -4.4861},
            {"Lille", "commune", "59000", "Lille", 50.6292, 3.0573},
            {"Strasbourg", "commune", "67000", "Strasbourg", 48.5734, 7.7521},
            {"Clermont-Ferrand", "commune", "63000", "Clermont-Ferrand", 45.7772, 3.0870},
            {"Grenoble", "commune", "38000", "Grenoble", 45.1885, 5.7245},
            {"Annecy", "commune", "74000", "Annecy", 45.8992, 6.1294},
            {"Chamonix-Mont-Blanc", "commune", "74400", "Chamonix-Mont-Blanc", 45.9237, 6.8694},
            {"Briançon", "commune", "05100", "Briançon", 44.8986, 6.6426},
            {"Fontainebleau", "commune", "77300", "Fontainebleau", 48.4047, 2.7016},
            {"Cauterets", "commune", "65110", "Cauterets", 42.8887, -0.1145},
            {"Ajaccio", "commune", "20000", "Ajaccio", 41.9192, 8.7386},
            {"Mont Blanc", "sommet", "74170", "Saint-Gervais-les-Bains", 45.8326, 6.8652},
            {"Mont Ventoux", "sommet", "84410", "Bédoin", 44.1739, 5.2786},
            {"Puy de Dôme", "sommet", "63870", "Orcines", 45.7723, 2.9628},
            {"Lac d'Annecy", "lac", "74000", "Annecy", 45.8500, 6.1700},
            {"Cirque de Gavarnie", "cirque", "65120", "Gavarnie-Gèdre", 42.6953, -0.0100},
            {"1 Place de l'Hôtel de Ville", "adresse", "75004", "Paris", 48.8565, 2.3514},
            {"Place Bellecour", "adresse", "69002", "Lyon", 45.7578, 4.8320},
            {"Rue du Docteur Paccard", "adresse", "74400", "Chamonix-Mont-Blanc", 45.9229, 6.8690},
            {"Cherbourg-en-Cotentin", "commune", "50100", "Cherbourg-en-Cotentin", 49.6337, -1.6222},
    };

    static boolean handle(Main.Req r) throws IOException {
        String p = r.path;
        if (p.endsWith("/rest/elevation.json")) {
            elevation(r);
        } else if (p.endsWith("/alti/wps")) {
            elevationWps(r);
        } else if (p.endsWith("/geocodage/completion") || p.endsWith("/geocodage/completion/") || p.endsWith("/ols/apis/completion")) {
            completion(r);
        } else if (p.endsWith("/look4/user/search")) {
            look4Wxs(r);
        } else if (p.endsWith("/geocodage/reverse") || p.endsWith("/geocodage/rest/0.1/reverse")) {
            reverse(r);
        } else if (p.endsWith("/navigation/itineraire") || p.endsWith("/itineraire/rest/1.0.0/route")) {
            route(r);
        } else if (p.endsWith("/itineraire/rest/route.json")) {
            routeOld(r, parseLonLat(r.param("origin")), parseLonLat(r.param("destination")), "Voiture".equalsIgnoreCase(r.param("graphName")));
        } else if (p.endsWith("/itineraire/rest/ols")) {
            // gml:pos holds "lat lon"
            List<double[]> pts = new ArrayList<>();
            Matcher m = Pattern.compile("<gml:pos>\\s*([-\\d.]+)\\s+([-\\d.]+)\\s*</gml:pos>").matcher(r.bodyText());
            while (m.find())
                pts.add(new double[]{Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1))});
            if (pts.size() < 2) {
                r.json(400, error("two positions needed"));
                return true;
            }
            routeOld(r, pts.get(0), pts.get(pts.size() - 1), r.bodyText().contains("Voiture"));
        } else if (r.host.equals("apicarto.ign.fr") && p.equals("/api/er/category")) {
            sheets(r);
        } else if (r.host.equals("lanmelia.example") && p.equals("/api/ignrando/params")) {
            params(r);
        } else if (r.host.equals("lanmelia.example") && p.equals("/api/ign/status")) {
            r.text(200, ""); // the servers are up: no warning to show
        } else if (r.host.equals("lanmelia.example") && p.startsWith("/gsm/") && p.endsWith(".json")) {
            coverage(r, p.substring("/gsm/".length(), p.length() - ".json".length()));
        } else {
            return false;
        }
        return true;
    }

    // ---- altitude

    /** Hills between 50 and 1150 m, from the position alone (degrees used as radians). */
    static double altitude(double lat, double lon) {
        // The same position always gives the same height in this stub, while the IGN altitude
        // service reads heights from a terrain model.
        double z = 600 + 250 * Math.sin(lat * 40) + 200 * Math.cos(lon * 30) + 100 * Math.sin((lat + lon) * 150);
        return Math.round(z * 100) / 100.0;
    }

    private static void elevation(Main.Req r) throws IOException {
        String lat;
        String lon;
        String delimiter;
        String zonly;
        if (r.method.equals("POST")) {
            JsonObject b = r.json();
            lat = str(b, "lat");
            lon = str(b, "lon");
            delimiter = str(b, "delimiter");
            zonly = str(b, "zonly");
        } else {
            lat = r.param("lat");
            lon = r.param("lon");
            delimiter = r.param("delimiter");
            zonly = r.param("zonly");
        }
        elevations(r, lat, lon, delimiter, !"false".equalsIgnoreCase(zonly));
    }

    private static void elevationWps(Main.Req r) throws IOException {
        String xml = r.bodyText();
        elevations(r, literal(xml, "lat"), literal(xml, "lon"), literal(xml, "delimiter"), true);
    }

    private static String literal(String xml, String id) {
        Matcher m = Pattern.compile("<ows:Identifier>" + id + "</ows:Identifier>\\s*<wps:Data>\\s*<wps:LiteralData>([^<]*)</wps:LiteralData>").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static void elevations(Main.Req r, String lat, String lon, String delimiter, boolean zonly) throws IOException {
        if (lat == null || lon == null || lat.isEmpty() || lon.isEmpty()) {
            r.json(400, error("lat and lon are required"));
            return;
        }
        String split = delimiter == null || delimiter.isEmpty() ? "[|,;]" : Pattern.quote(delimiter);
        String[] lats = lat.split(split);
        String[] lons = lon.split(split);
        if (lats.length != lons.length) {
            r.json(400, error("lat and lon lists differ in length"));
            return;
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < lats.length; i++) {
            double la = Double.parseDouble(lats[i].trim());
            double lo = Double.parseDouble(lons[i].trim());
            if (zonly) {
                out.add(altitude(la, lo));
            } else {
                JsonObject e = new JsonObject();
                e.addProperty("lon", lo);
                e.addProperty("lat", la);
                e.addProperty("z", altitude(la, lo));
                e.addProperty("acc", 2.5);
                out.add(e);
            }
        }
        JsonObject res = new JsonObject();
        res.add("elevations", out);
        r.json(200, res);
    }

    // ---- places

    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFKD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static boolean isAddress(Object[] place) {
        return place[1].equals("adresse");
    }

    static String fulltext(Object[] place) {
        return place[0] + ", " + place[2] + " " + place[3];
    }

    /** Places whose name, city or postcode words start with every word of the query. */
    static List<Object[]> search(String text, String types, double[] near) {
        List<Object[]> found = new ArrayList<>();
        // Only word prefixes are matched, against the fixed list above, with no spelling
        // tolerance; the IGN geocoding services search national address and place data.
        String[] words = fold(text == null ? "" : text).split("[^a-z0-9]+");
        for (Object[] place : PLACES) {
            String type = isAddress(place) ? "StreetAddress" : "PositionOfInterest";
            if (types != null && !types.isEmpty() && !types.contains(type))
                continue;
            String[] hay = fold(place[0] + " " + place[3] + " " + place[2]).split("[^a-z0-9]+");
            boolean all = true;
            for (String w : words) {
                if (w.isEmpty())
                    continue;
                boolean one = false;
                for (String h : hay)
                    one |= h.startsWith(w);
                all &= one;
            }
            if (all && words.length > 0)
                found.add(place);
        }
        if (near != null)
            found.sort(Comparator.comparingDouble(pl -> distance(near[1], near[0], (Double) pl[4], (Double) pl[5])));
        return found;
    }

    /** Places by distance from the position. */
    static List<Object[]> nearest(double lat, double lon) {
        List<Object[]> all = new ArrayList<>(List.of(PLACES));
        all.sort(Comparator.comparingDouble(pl -> distance(lat, lon, (Double) pl[4], (Double) pl[5])));
        return all;
    }

    private static void completion(Main.Req r) throws IOException {
        int max = parseInt(r.param("maximumResponses"), 10);
        double[] near = parseLonLat(r.param("lonlat"));
        JsonArray results = new JsonArray();
        for (Object[] place : search(r.param("text"), r.param("type"), near)) {
            if (results.size() >= max)
                break;
            JsonObject o = new JsonObject();
            o.addProperty("country", isAddress(place) ? "StreetAddress" : "PositionOfInterest");
            o.addProperty("city", (String) place[3]);
            o.addProperty("zipcode", (String) place[2]);
            o.addProperty("oldcity", "");
            o.addProperty("metropole", !((String) place[2]).startsWith("20"));
            o.addProperty("kind", (String) place[1]);
            o.addProperty("fulltext", fulltext(place));
            o.addProperty("classification", isAddress(place) ? 7 : 5);
            o.addProperty("x", (Double) place[5]);
            o.addProperty("y", (Double) place[4]);
            results.add(o);
        }
        JsonObject res = new JsonObject();
        res.addProperty("status", "OK");
        res.add("results", results);
        r.json(200, res);
    }

    private static void look4Wxs(Main.Req r) throws IOException {
        int max = parseInt(r.param("nb"), 10);
        JsonArray features = new JsonArray();
        for (Object[] place : search(r.param("match[fulltext]"), null, null)) {
            if (features.size() >= max)
                break;
            JsonObject props = new JsonObject();
            props.addProperty(isAddress(place) ? "street" : "nyme", (String) place[0]);
            props.addProperty("city", (String) place[3]);
            props.addProperty("postalCode", (String) place[2]);
            props.addProperty("nature", (String) place[1]);
            props.addProperty("importance", "1");
            props.addProperty("_score", 1.0);
            props.addProperty("_type", isAddress(place) ? "address" : "toponyme");
            features.add(feature(point((Double) place[5], (Double) place[4]), props));
        }
        r.json(200, collection(features));
    }

    /** Every point of mainland France and Corsica lies within about this distance of a place above. */
    private static final double REVERSE_MAX_M = 200000;

    private static void reverse(Main.Req r) throws IOException {
        double lat = Double.parseDouble(r.param("lat"));
        double lon = Double.parseDouble(r.param("lon"));
        int limit = parseInt(r.param("limit"), 10);
        JsonArray features = new JsonArray();
        for (Object[] place : nearest(lat, lon)) {
            // farther than that from every listed place is abroad, where the service finds nothing
            if (features.size() >= limit || distance(lat, lon, (Double) place[4], (Double) place[5]) > REVERSE_MAX_M)
                break;
            JsonObject props = new JsonObject();
            props.addProperty("label", fulltext(place));
            props.addProperty("name", (String) place[0]);
            props.addProperty("postcode", (String) place[2]);
            props.addProperty("city", (String) place[3]);
            props.addProperty("distance", Math.round(distance(lat, lon, (Double) place[4], (Double) place[5])));
            props.addProperty("_type", r.param("index") == null ? "address" : r.param("index"));
            features.add(feature(point((Double) place[5], (Double) place[4]), props));
        }
        r.json(200, collection(features));
    }

    // ---- routes

    /** lon,lat points from start, the "|"-separated intermediates and end, as a line every 100 m at most. */
    static List<double[]> line(List<double[]> stops) {
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            double[] a = stops.get(i);
            if (i == 0) {
                pts.add(a);
                continue;
            }
            double[] prev = stops.get(i - 1);
            int n = Math.max(1, (int) Math.ceil(distance(prev[1], prev[0], a[1], a[0]) / 100));
            for (int k = 1; k <= n; k++)
                pts.add(new double[]{prev[0] + (a[0] - prev[0]) * k / n, prev[1] + (a[1] - prev[1]) * k / n});
        }
        return pts;
    }

    private static void route(Main.Req r) throws IOException {
        double[] start = parseLonLat(r.param("start"));
        double[] end = parseLonLat(r.param("end"));
        if (start == null || end == null) {
            r.json(400, error("start and end are required"));
            return;
        }
        List<double[]> stops = new ArrayList<>();
        stops.add(start);
        if (r.param("intermediates") != null)
            for (String s : r.param("intermediates").split("\\|"))
                if (parseLonLat(s) != null)
                    stops.add(parseLonLat(s));
        stops.add(end);
        List<double[]> pts = line(stops);
        double length = length(pts);
        boolean car = "car".equalsIgnoreCase(r.param("profile"));
        JsonArray coords = new JsonArray();
        double[] bbox = {180, 90, -180, -90};
        for (double[] p : pts) {
            JsonArray c = new JsonArray();
            c.add(round(p[0]));
            c.add(round(p[1]));
            coords.add(c);
            bbox[0] = Math.min(bbox[0], p[0]);
            bbox[1] = Math.min(bbox[1], p[1]);
            bbox[2] = Math.max(bbox[2], p[0]);
            bbox[3] = Math.max(bbox[3], p[1]);
        }
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "LineString");
        geometry.add("coordinates", coords);
        JsonObject res = new JsonObject();
        res.addProperty("resource", r.param("resource"));
        res.addProperty("resourceVersion", "stand-in");
        res.addProperty("start", r.param("start"));
        res.addProperty("end", r.param("end"));
        res.addProperty("profile", r.param("profile"));
        // optimization is only echoed back and has no effect on the line in this stub, while the
        // IGN route service uses it to choose between the shortest and the fastest route.
        res.addProperty("optimization", r.param("optimization"));
        res.add("geometry", geometry);
        res.addProperty("distance", Math.round(length * 10) / 10.0);
        // Time is length over a fixed speed, 50 km/h by car and 4 km/h otherwise, so 1 000 m on
        // foot gives 1000 / 1.111 = 900 s; the IGN route service derives time from the network it
        // routes over.
        res.addProperty("duration", Math.round(length / (car ? 50000 / 3600.0 : 4000 / 3600.0)));
        res.addProperty("distanceUnit", "meter");
        res.addProperty("timeUnit", "second");
        JsonArray b = new JsonArray();
        for (double v : bbox)
            b.add(round(v));
        res.add("bbox", b);
        res.addProperty("crs", "EPSG:4326");
        r.json(200, res);
    }

    private static void routeOld(Main.Req r, double[] origin, double[] destination, boolean car) throws IOException {
        if (origin == null || destination == null) {
            r.json(400, error("origin and destination are required"));
            return;
        }
        List<double[]> pts = line(List.of(origin, destination));
        double length = length(pts);
        long seconds = Math.round(length / (car ? 50000 / 3600.0 : 4000 / 3600.0));
        StringBuilder wkt = new StringBuilder("LINESTRING (");
        for (int i = 0; i < pts.size(); i++)
            wkt.append(i > 0 ? ", " : "").append(String.format(Locale.US, "%.6f %.6f", pts.get(i)[0], pts.get(i)[1]));
        wkt.append(")");
        String distance = String.format(Locale.US, "%.1f Km", length / 1000);
        String duration = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        JsonObject step = new JsonObject();
        step.addProperty("distance", distance);
        step.addProperty("duration", duration);
        step.addProperty("distanceMeters", length);
        step.addProperty("durationSeconds", seconds);
        step.addProperty("name", "");
        JsonObject leg = step.deepCopy();
        leg.remove("name");
        JsonArray steps = new JsonArray();
        steps.add(step);
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject res = new JsonObject();
        res.addProperty("status", "OK");
        res.addProperty("distance", distance);
        res.addProperty("duration", duration);
        res.addProperty("distanceMeters", length);
        res.addProperty("durationSeconds", seconds);
        res.addProperty("bounds", String.format(Locale.US, "%.6f,%.6f,%.6f,%.6f",
                Math.min(origin[0], destination[0]), Math.min(origin[1], destination[1]),
                Math.max(origin[0], destination[0]), Math.max(origin[1], destination[1])));
        res.addProperty("geometryWkt", wkt.toString());
        res.addProperty("simplifiedWkt", String.format(Locale.US, "LINESTRING (%.6f %.6f, %.6f %.6f)", origin[0], origin[1], destination[0], destination[1]));
        res.add("legs", legs);
        r.json(200, res);
    }

    // ---- apicarto map sheets

    /**
     * Each listed place (not the street addresses) has a 1:25 000 sheet (category 13, 0.3° x 0.2°)
     * and a 1:100 000 sheet (category 15, 1.2° x 0.8°) centred on it.
     */
    private static void sheets(Main.Req r) throws IOException {
        List<double[]> geom = new ArrayList<>();
        try {
            JsonObject g = JsonParser.parseString(r.param("geom")).getAsJsonObject();
            JsonElement c = g.get("coordinates");
            if ("Point".equals(g.get("type").getAsString())) {
                geom.add(new double[]{c.getAsJsonArray().get(0).getAsDouble(), c.getAsJsonArray().get(1).getAsDouble()});
            } else {
                for (JsonElement p : c.getAsJsonArray())
                    geom.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
            }
        } catch (RuntimeException e) {
            r.json(400, error("geom must be a GeoJSON Point or LineString"));
            return;
        }
        String ids = r.param("category_id") == null ? "" : r.param("category_id");
        JsonArray features = new JsonArray();
        for (String id : ids.split(",")) {
            int category = parseInt(id.trim(), -1);
            if (category != 13 && category != 15)
                continue;
            double hw = category == 13 ? 0.15 : 0.6;
            double hh = category == 13 ? 0.1 : 0.4;
            for (int i = 0; i < PLACES.length; i++) {
                Object[] place = PLACES[i];
                if (isAddress(place))
                    continue;
                double[] box = {(Double) place[5] - hw, (Double) place[4] - hh, (Double) place[5] + hw, (Double) place[4] + hh};
                if (crosses(geom, box))
                    features.add(sheet(place, i, category, box));
            }
        }
        r.json(200, collection(features));
    }

    /** A mobile coverage layer (GET lanmelia.example/gsm/NAME.json): one area over metropolitan France, named NAME. */
    private static void coverage(Main.Req r, String name) throws IOException {
        JsonArray ring = new JsonArray();
        double[][] corners = {{-5.2, 41.3}, {9.6, 41.3}, {9.6, 51.1}, {-5.2, 51.1}, {-5.2, 41.3}};
        for (double[] c : corners) {
            JsonArray pt = new JsonArray();
            pt.add(c[0]);
            pt.add(c[1]);
            ring.add(pt);
        }
        JsonArray rings = new JsonArray();
        rings.add(ring);
        JsonObject polygon = new JsonObject();
        polygon.addProperty("type", "Polygon");
        polygon.add("coordinates", rings);
        JsonObject props = new JsonObject();
        props.addProperty("name", name);
        JsonArray features = new JsonArray();
        features.add(feature(polygon, props));
        r.json(200, collection(features));
    }

    private static boolean crosses(List<double[]> geom, double[] box) {
        for (int i = 0; i < geom.size(); i++) {
            double[] a = geom.get(i);
            double[] b = i + 1 < geom.size() ? geom.get(i + 1) : a;
            int n = Math.max(1, (int) Math.ceil(Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])) / 0.01));
            for (int k = 0; k <= n; k++) {
                double x = a[0] + (b[0] - a[0]) * k / n;
                double y = a[1] + (b[1] - a[1]) * k / n;
                if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3])
                    return true;
            }
        }
        return false;
    }

    private static JsonObject sheet(Object[] place, int index, int category, double[] box) {
        String scale = category == 13 ? "1:25 000" : "1:100 000";
        String ean = String.format(Locale.US, "97800000%02d%03d", category, index);
        JsonObject props = new JsonObject();
        props.addProperty("code_ean", ean);
        props.addProperty("code_article", category + "-" + index);
        props.addProperty("name", "Carte " + scale + " - " + place[0]);
        props.addProperty("name_complement", (String) place[3]);
        props.addProperty("front_image", "https://boutique.ign.fr/media/catalog/product/9/7/" + ean + ".jpg");
        props.addProperty("edition_number", "1");
        props.addProperty("publication_date", "2024-01-01");
        props.addProperty("scale", scale);
        props.addProperty("editorial", "");
        props.addProperty("category_id", category);
        props.addProperty("segment_title", "Cartes de randonnée");
        props.addProperty("segment_slug", "cartes-de-randonnee");
        props.addProperty("collection_title", scale);
        props.addProperty("price", category == 13 ? 13.9 : 9.9);
        props.addProperty("has_geometry", true);
        JsonArray bbox = new JsonArray();
        for (double v : box)
            bbox.add(round(v));
        props.add("bbox", bbox);
        JsonArray ring = new JsonArray();
        double[][] corners = {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]}, {box[0], box[1]}};
        for (double[] c : corners) {
            JsonArray pt = new JsonArray();
            pt.add(round(c[0]));
            pt.add(round(c[1]));
            ring.add(pt);
        }
        JsonArray polygon = new JsonArray();
        polygon.add(ring);
        JsonArray multi = new JsonArray();
        multi.add(polygon);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "MultiPolygon");
        geometry.add("coordinates", multi);
        JsonObject f = feature(geometry, props);
        f.addProperty("id", "er." + ean);
        f.addProperty("geometry_name", "geom");
        return f;
    }

    // ---- Lanmelia backup layers: each served by the tile stand-in under lanmelia.example/tiles/<id>

    private static final String[] BACKUP_LAYERS = {
            "ORTHOIMAGERY.ORTHOPHOTOS", "GEOGRAPHICALGRIDSYSTEMS.MAPS", "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN50.1950",
            "GEOGRAPHICALGRIDSYSTEM.DFCI", "TRANSPORTS.DRONES.RESTRICTIONS", "GEOGRAPHICALGRIDSYSTEMS.ETATMAJOR40",
            "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-OACI", "CADASTRALPARCELS.PARCELS", "GEOGRAPHICALGRIDSYSTEMS.PLANIGNV2",
            "TRANSPORTNETWORKS.ROADS", "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-EXPRESS.CLASSIQUE",
            "GEOGRAPHICALGRIDSYSTEMS.SLOPES.MOUNTAIN", "MTN", "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN25TOUR"};

    private static void params(Main.Req r) throws IOException {
        JsonArray layers = new JsonArray();
        for (String id : BACKUP_LAYERS) {
            JsonObject l = new JsonObject();
            l.addProperty("id", id);
            l.addProperty("min", 0);
            l.addProperty("max", 18);
            l.addProperty("url", "https://lanmelia.example/tiles/" + id);
            l.addProperty("type", "tile");
            layers.add(l);
        }
        JsonObject ign = new JsonObject();
        ign.addProperty("online", true);
        JsonObject res = new JsonObject();
        res.addProperty("_id", "0");
        res.add("ign", ign);
        res.add("layers", layers);
        r.json(200, res);
    }

    // ---- helpers

    /** Metres between two positions (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Length in metres of a lon,lat line. */
    static double length(List<double[]> pts) {
        double d = 0;
        for (int i = 1; i < pts.size(); i++)
            d += distance(pts.get(i - 1)[1], pts.get(i - 1)[0], pts.get(i)[1], pts.get(i)[0]);
        return d;
    }

    /** "lon,lat" as {lon, lat}, or null. */
    static double[] parseLonLat(String s) {
        if (s == null)
            return null;
        String[] v = s.split(",");
        try {
            return v.length >= 2 ? new double[]{Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int parseInt(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static double round(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject point(double lon, double lat) {
        JsonArray c = new JsonArray();
        c.add(lon);
        c.add(lat);
        JsonObject g = new JsonObject();
        g.addProperty("type", "Point");
        g.add("coordinates", c);
        return g;
    }

    static JsonObject feature(JsonObject geometry, JsonObject props) {
        JsonObject f = new JsonObject();
        f.addProperty("type", "Feature");
        f.add("geometry", geometry);
        f.add("properties", props);
        return f;
    }

    static JsonObject collection(JsonArray features) {
        JsonObject c = new JsonObject();
        c.addProperty("type", "FeatureCollection");
        c.add("features", features);
        return c;
    }

    static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", 400);
        e.addProperty("message", message);
        return e;
    }
}
