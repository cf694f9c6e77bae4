// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: evaluates
// style-spec expressions, legacy filters and legacy property functions against a GeoJSON feature
// at a zoom, as the renderer does when it decides what is drawn (and so what a query finds).
package org.maplibre.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StyleExpression {

    private StyleExpression() {
    }

    /** A layer or query filter: legacy syntax (["==", "key", v]) or an expression. */
    static boolean filter(JsonElement filter, Feature feature, double zoom) {
        if (filter == null || filter.isJsonNull()) {
            return true;
        }
        if (!filter.isJsonArray()) {
            return truthy(StandInRegistry.toJava(filter));
        }
        JsonArray a = filter.getAsJsonArray();
        if (isLegacy(a)) {
            return legacy(a, feature, zoom);
        }
        return Boolean.TRUE.equals(eval(a, feature, zoom));
    }

    /** A layout or paint property value: constant, expression or legacy {"stops": ...} function. */
    static Object value(JsonElement v, Feature feature, double zoom) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        if (v.isJsonObject() && v.getAsJsonObject().has("stops")) {
            return function(v.getAsJsonObject(), feature, zoom);
        }
        return eval(v, feature, zoom);
    }

    static double number(Object o, double fallback) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof String) {
            try {
                return Double.parseDouble((String) o);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    static String string(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double) {
            double d = (Double) o;
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            return Double.toString(d);
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder();
            for (Object e : (List<?>) o) {
                sb.append(string(e));
            }
            return sb.toString();
        }
        return o.toString();
    }

    static boolean truthy(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        if (o instanceof String) {
            return !((String) o).isEmpty();
        }
        return true;
    }

    static String geometryType(Feature feature) {
        Geometry g = feature == null ? null : feature.geometry();
        if (g == null) {
            return "Unknown";
        }
        String type = g.type();
        if (type.startsWith("Multi")) {
            type = type.substring(5);
        }
        return type;
    }

    static Object featureId(Feature feature) {
        if (feature == null || feature.id() == null) {
            return null;
        }
        try {
            return Double.parseDouble(feature.id());
        } catch (NumberFormatException e) {
            return feature.id();
        }
    }

    // --- legacy filters ---

    private static boolean isLegacy(JsonArray a) {
        if (a.size() == 0 || !isString(a.get(0))) {
            return false;
        }
        String op = a.get(0).getAsString();
        switch (op) {
            case "has":
                return a.size() >= 2 && isString(a.get(1))
                        && ("$id".equals(a.get(1).getAsString()) || "$type".equals(a.get(1).getAsString()));
            case "!has":
            case "!in":
            case "none":
                return true;
            case "in":
                return a.size() >= 2 && isString(a.get(1));
            case "==":
            case "!=":
            case "<":
            case "<=":
            case ">":
            case ">=":
                return a.size() == 3 && !a.get(1).isJsonArray() && !a.get(2).isJsonArray();
            case "all":
            case "any":
                for (int i = 1; i < a.size(); i++) {
                    if (a.get(i).isJsonArray() && isLegacy(a.get(i).getAsJsonArray())) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /** "all", "any" or "none" of the filters that follow the operator, in either filter syntax. */
    private static boolean combine(String op, JsonArray a, Feature f, double zoom) {
        boolean decisive = !op.equals("all");
        for (int i = 1; i < a.size(); i++) {
            if (filter(a.get(i), f, zoom) == decisive) {
                return op.equals("any");
            }
        }
        return !op.equals("any");
    }

    private static boolean legacy(JsonArray a, Feature f, double zoom) {
        String op = a.get(0).getAsString();
        switch (op) {
            case "all":
            case "any":
            case "none":
                return combine(op, a, f, zoom);
            case "has":
                return legacyHas(a.get(1).getAsString(), f);
            case "!has":
                return !legacyHas(a.get(1).getAsString(), f);
            case "in":
            case "!in": {
                Object v = legacyValue(a.get(1).getAsString(), f);
                boolean found = false;
                for (int i = 2; i < a.size(); i++) {
                    if (strictEquals(v, StandInRegistry.toJava(a.get(i)))) {
                        found = true;
                        break;
                    }
                }
                return op.equals("in") == found;
            }
            default: {
                Object v = legacyValue(string(StandInRegistry.toJava(a.get(1))), f);
                Object w = StandInRegistry.toJava(a.get(2));
                switch (op) {
                    case "==":
                        return strictEquals(v, w);
                    case "!=":
                        return !strictEquals(v, w);
                    default:
                        return compare(op, v, w);
                }
            }
        }
    }

    private static boolean legacyHas(String key, Feature f) {
        if ("$type".equals(key)) {
            return true;
        }
        if ("$id".equals(key)) {
            return f != null && f.id() != null;
        }
        return f != null && f.properties() != null && f.properties().has(key);
    }

    private static Object legacyValue(String key, Feature f) {
        if ("$type".equals(key)) {
            return geometryType(f);
        }
        if ("$id".equals(key)) {
            return featureId(f);
        }
        return property(f, key);
    }

    // --- legacy property functions ---

    private static Object function(JsonObject fn, Feature f, double zoom) {
        JsonArray stops = fn.getAsJsonArray("stops");
        String property = fn.has("property") ? fn.get("property").getAsString() : null;
        Object input = property == null ? Double.valueOf(zoom) : property(f, property);
        String type = fn.has("type") ? fn.get("type").getAsString() : null;
        if ("identity".equals(type)) {
            return input != null ? input : StandInRegistry.toJava(fn.get("default"));
        }
        if (stops == null || stops.size() == 0) {
            return StandInRegistry.toJava(fn.get("default"));
        }
        Object firstOut = StandInRegistry.toJava(stops.get(0).getAsJsonArray().get(1));
        if (type == null) {
            type = firstOut instanceof Number || firstOut instanceof List ? "exponential" : "interval";
            if (property != null && !(input instanceof Number)) {
                type = "categorical";
            }
        }
        if ("categorical".equals(type)) {
            for (JsonElement s : stops) {
                JsonArray stop = s.getAsJsonArray();
                if (looseEquals(input, StandInRegistry.toJava(stop.get(0)))) {
                    return StandInRegistry.toJava(stop.get(1));
                }
            }
            return StandInRegistry.toJava(fn.get("default"));
        }
        if (!(input instanceof Number)) {
            return StandInRegistry.toJava(fn.get("default"));
        }
        double x = ((Number) input).doubleValue();
        double base = fn.has("base") ? fn.get("base").getAsDouble() : 1;
        List<Double> ins = new ArrayList<>();
        List<Object> outs = new ArrayList<>();
        for (JsonElement s : stops) {
            JsonArray stop = s.getAsJsonArray();
            JsonElement in = stop.get(0);
            ins.add(in.isJsonObject() ? in.getAsJsonObject().get("value").getAsDouble() : in.getAsDouble());
            outs.add(StandInRegistry.toJava(stop.get(1)));
        }
        if ("interval".equals(type)) {
            Object out = outs.get(0);
            for (int i = 0; i < ins.size(); i++) {
                if (x >= ins.get(i)) {
                    out = outs.get(i);
                }
            }
            return out;
        }
        return interpolateStops(x, base, ins, outs);
    }

    private static Object interpolateStops(double x, double base, List<Double> ins, List<Object> outs) {
        int n = ins.size();
        if (x <= ins.get(0)) {
            return outs.get(0);
        }
        if (x >= ins.get(n - 1)) {
            return outs.get(n - 1);
        }
        for (int i = 0; i < n - 1; i++) {
            double s0 = ins.get(i);
            double s1 = ins.get(i + 1);
            if (x >= s0 && x <= s1) {
                double t = factor(x, s0, s1, base);
                return mix(outs.get(i), outs.get(i + 1), t);
            }
        }
        return outs.get(n - 1);
    }

    private static double factor(double x, double s0, double s1, double base) {
        double d = s1 - s0;
        if (d == 0) {
            return 0;
        }
        double p = x - s0;
        if (base == 1) {
            return p / d;
        }
        return (Math.pow(base, p) - 1) / (Math.pow(base, d) - 1);
    }

    private static Object mix(Object a, Object b, double t) {
        if (a instanceof Number && b instanceof Number) {
            double x = ((Number) a).doubleValue();
            double y = ((Number) b).doubleValue();
            return x + (y - x) * t;
        }
        if (a instanceof List && b instanceof List && ((List<?>) a).size() == ((List<?>) b).size()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ((List<?>) a).size(); i++) {
                out.add(mix(((List<?>) a).get(i), ((List<?>) b).get(i), t));
            }
            return out;
        }
        return t < 0.5 ? a : b;
    }

    // --- expressions ---

    static Object eval(JsonElement e, Feature f, double zoom) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonArray()) {
            return StandInRegistry.toJava(e);
        }
        JsonArray a = e.getAsJsonArray();
        if (a.size() == 0 || !isString(a.get(0))) {
            return StandInRegistry.toJava(a);
        }
        String op = a.get(0).getAsString();
        switch (op) {
            case "literal":
                return StandInRegistry.toJava(a.get(1));
            case "get": {
                String key = string(eval(a.get(1), f, zoom));
                if (a.size() > 2) {
                    Object o = eval(a.get(2), f, zoom);
                    return o instanceof Map ? ((Map<?, ?>) o).get(key) : null;
                }
                return property(f, key);
            }
            case "has": {
                String key = string(eval(a.get(1), f, zoom));
                if (a.size() > 2) {
                    Object o = eval(a.get(2), f, zoom);
                    return o instanceof Map && ((Map<?, ?>) o).containsKey(key);
                }
                return f != null && f.properties() != null && f.properties().has(key);
            }
            case "!has":
                return f == null || f.properties() == null || !f.properties().has(string(eval(a.get(1), f, zoom)));
            case "properties":
                return f == null || f.properties() == null ? null : StandInRegistry.toJava(f.properties());
            case "id":
                return featureId(f);
            case "geometry-type":
                return geometryType(f);
            case "zoom":
                return zoom;
            case "!":
                return !truthy(eval(a.get(1), f, zoom));
            case "==":
                return looseEquals(eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "!=":
                return !looseEquals(eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "<":
            case "<=":
            case ">":
            case ">=":
                return compare(op, eval(a.get(1), f, zoom), eval(a.get(2), f, zoom));
            case "all":
            case "any":
            case "none":
                return combine(op, a, f, zoom);
            case "in": {
                Object needle = eval(a.get(1), f, zoom);
                Object haystack = eval(a.get(2), f, zoom);
                if (haystack instanceof List) {
                    for (Object o : (List<?>) haystack) {
                        if (looseEquals(needle, o)) {
                            return true;
                        }
                    }
                    return false;
                }
                return haystack instanceof String && ((String) haystack).contains(string(needle));
            }
            case "case":
                for (int i = 1; i + 1 < a.size(); i += 2) {
                    if (truthy(eval(a.get(i), f, zoom))) {
                        return eval(a.get(i + 1), f, zoom);
                    }
                }
                return eval(a.get(a.size() - 1), f, zoom);
            case "match": {
                Object input = eval(a.get(1), f, zoom);
                for (int i = 2; i + 1 < a.size(); i += 2) {
                    JsonElement label = a.get(i);
                    if (label.isJsonArray()) {
                        for (JsonElement l : label.getAsJsonArray()) {
                            if (looseEquals(input, StandInRegistry.toJava(l))) {
                                return eval(a.get(i + 1), f, zoom);
                            }
                        }
                    } else if (looseEquals(input, StandInRegistry.toJava(label))) {
                        return eval(a.get(i + 1), f, zoom);
                    }
                }
                return eval(a.get(a.size() - 1), f, zoom);
            }
            case "coalesce":
                for (int i = 1; i < a.size(); i++) {
                    Object o = eval(a.get(i), f, zoom);
                    if (o != null) {
                        return o;
                    }
                }
                return null;
            case "step": {
                double x = number(eval(a.get(1), f, zoom), 0);
                JsonElement out = a.get(2);
                for (int i = 3; i + 1 < a.size(); i += 2) {
                    if (x >= number(eval(a.get(i), f, zoom), Double.MAX_VALUE)) {
                        out = a.get(i + 1);
                    } else {
                        break;
                    }
                }
                return eval(out, f, zoom);
            }
            // For the hcl and lab variants the outputs are blended number by number like plain
            // "interpolate", not in the HCL or Lab colour space as in MapLibre. A "cubic-bezier"
            // type is treated as linear here, since only "exponential" sets a base.
            case "interpolate":
            case "interpolate-hcl":
            case "interpolate-lab": {
                JsonArray type = a.get(1).getAsJsonArray();
                double base = 1;
                if ("exponential".equals(type.get(0).getAsString()) && type.size() > 1) {
                    base = type.get(1).getAsDouble();
                }
                double x = number(eval(a.get(2), f, zoom), 0);
                List<Double> ins = new ArrayList<>();
                List<Object> outs = new ArrayList<>();
                for (int i = 3; i + 1 < a.size(); i += 2) {
                    ins.add(number(eval(a.get(i), f, zoom), 0));
                    outs.add(eval(a.get(i + 1), f, zoom));
                }
                return ins.isEmpty() ? null : interpolateStops(x, base, ins, outs);
            }
            case "to-number":
            case "number":
                for (int i = 1; i < a.size(); i++) {
                    Object o = eval(a.get(i), f, zoom);
                    if (o instanceof Number) {
                        return ((Number) o).doubleValue();
                    }
                    if (o instanceof Boolean && op.equals("to-number")) {
                        return (Boolean) o ? 1.0 : 0.0;
                    }
                    if (o instanceof String && op.equals("to-number")) {
                        double d = number(o, Double.NaN);
                        if (!Double.isNaN(d)) {
                            return d;
                        }
                    }
                    if (o == null && op.equals("to-number")) {
                        return 0.0;
                    }
                }
                return null;
            case "to-string":
            case "string":
                return string(eval(a.get(1), f, zoom));
            case "to-boolean":
            case "boolean":
                return truthy(eval(a.get(1), f, zoom));
            // A non-number argument counts as 0 in this stub's arithmetic, where MapLibre's
            // evaluation fails with a type error instead.
            case "+": {
                double s = 0;
                for (int i = 1; i < a.size(); i++) {
                    s += number(eval(a.get(i), f, zoom), 0);
                }
                return s;
            }
            case "*": {
                double p = 1;
                for (int i = 1; i < a.size(); i++) {
                    p *= number(eval(a.get(i), f, zoom), 0);
                }
                return p;
            }
            case "-":
                if (a.size() == 2) {
                    return -number(eval(a.get(1), f, zoom), 0);
                }
                return number(eval(a.get(1), f, zoom), 0) - number(eval(a.get(2), f, zoom), 0);
            case "/":
                return number(eval(a.get(1), f, zoom), 0) / number(eval(a.get(2), f, zoom), 1);
            case "%":
                return number(eval(a.get(1), f, zoom), 0) % number(eval(a.get(2), f, zoom), 1);
            case "^":
                return Math.pow(number(eval(a.get(1), f, zoom), 0), number(eval(a.get(2), f, zoom), 1));
            case "min":
            case "max": {
                double r = op.equals("min") ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
                for (int i = 1; i < a.size(); i++) {
                    double d = number(eval(a.get(i), f, zoom), 0);
                    r = op.equals("min") ? Math.min(r, d) : Math.max(r, d);
                }
                return r;
            }
            case "abs":
                return Math.abs(number(eval(a.get(1), f, zoom), 0));
            case "floor":
                return Math.floor(number(eval(a.get(1), f, zoom), 0));
            case "ceil":
                return Math.ceil(number(eval(a.get(1), f, zoom), 0));
            // Math.round rounds halves upward, so -1.5 gives -1 here, whereas the style spec
            // rounds halves away from zero and gives -2.
            case "round":
                return (double) Math.round(number(eval(a.get(1), f, zoom), 0));
            case "sqrt":
                return Math.sqrt(number(eval(a.get(1), f, zoom), 0));
            case "concat": {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < a.size(); i++) {
                    sb.append(string(eval(a.get(i), f, zoom)));
                }
                return sb.toString();
            }
            case "upcase":
                return string(eval(a.get(1), f, zoom)).toUpperCase(Locale.ROOT);
            case "downcase":
                return string(eval(a.get(1), f, zoom)).toLowerCase(Locale.ROOT);
            case "at": {
                int index = (int) number(eval(a.get(1), f, zoom), -1);
                Object list = eval(a.get(2), f, zoom);
                if (list instanceof List && index >= 0 && index < ((List<?>) list).size()) {
                    return ((List<?>) list).get(index);
                }
                return null;
            }
            case "length": {
                Object o = eval(a.get(1), f, zoom);
                if (o instanceof List) {
                    return (double) ((List<?>) o).size();
                }
                return o instanceof String ? (double) ((String) o).length() : null;
            }
            // Only the text sections are joined into a plain string here. The style objects
            // between them are dropped, unlike MapLibre, which yields a formatted value carrying
            // them.
            case "format": {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < a.size(); i++) {
                    if (!a.get(i).isJsonObject()) {
                        sb.append(string(eval(a.get(i), f, zoom)));
                    }
                }
                return sb.toString();
            }
            // "image" gives its name unchanged and "array" returns its last argument without the
            // type checks MapLibre applies.
            case "image":
            case "array":
                return eval(a.get(a.size() - 1), f, zoom);
            // The options object is ignored, so no locale, currency or fraction digits are
            // applied, unlike MapLibre.
            case "number-format":
                return string(eval(a.get(1), f, zoom));
            // Here "rgb" and "rgba" give a string such as "rgb(255,0,0)" rather than a colour
            // value. "to-color" returns its first argument as a string without parsing it.
            case "rgb":
            case "rgba":
            case "to-color": {
                List<String> parts = new ArrayList<>();
                for (int i = 1; i < a.size(); i++) {
                    parts.add(string(eval(a.get(i), f, zoom)));
                }
                return op.equals("to-color") ? parts.get(0) : op + "(" + String.join(",", parts) + ")";
            }
            // Each of these returns null in this stub. In MapLibre, "let" and "var" bind and read
            // variables, "typeof" names the value's type, and "feature-state" reads state set on
            // the feature.
            case "feature-state":
            case "let":
            case "var":
            case "collator":
            case "within":
            case "distance":
            case "heatmap-density":
            case "line-progress":
            case "accumulated":
            case "typeof":
                return null;
            // An unknown operator returns the array itself as data, whereas MapLibre rejects such
            // an expression.
            default:
                return StandInRegistry.toJava(a);
        }
    }

    static Object property(Feature f, String key) {
        if (f == null || f.properties() == null || key == null) {
            return null;
        }
        return StandInRegistry.toJava(f.properties().get(key));
    }

    private static boolean isString(JsonElement e) {
        return e.isJsonPrimitive() && ((JsonPrimitive) e).isString();
    }

    private static boolean strictEquals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.getClass() == b.getClass() && a.equals(b);
    }

    private static boolean looseEquals(Object a, Object b) {
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!looseEquals(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return strictEquals(a, b);
    }

    private static boolean compare(String op, Object a, Object b) {
        int c;
        if (a instanceof Number && b instanceof Number) {
            c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String && b instanceof String) {
            c = ((String) a).compareTo((String) b);
        } else {
            return false;
        }
        switch (op) {
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            case ">":
                return c > 0;
            default:
                return c >= 0;
        }
    }
}
