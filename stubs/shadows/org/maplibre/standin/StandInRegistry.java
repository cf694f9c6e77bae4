// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project so that
// MapLibre's own Java classes run under Robolectric: this file keeps the "native" layers and
// sources by the pointer their Java peers hold, and converts values between Java and JSON.
package org.maplibre.standin;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class StandInRegistry {

    /**
     * Pointers are sequential counters starting at 1, not the memory addresses the native MapLibre
     * library hands out, so they stay small and zero is never issued.
     */
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, StyleLayer> LAYERS = new ConcurrentHashMap<>();
    private static final Map<Long, StyleSource> SOURCES = new ConcurrentHashMap<>();

    private StandInRegistry() {
    }

    static long nextPtr() {
        return NEXT_PTR.getAndIncrement();
    }

    static void put(StyleLayer layer) {
        LAYERS.put(layer.ptr, layer);
    }

    static void put(StyleSource source) {
        SOURCES.put(source.ptr, source);
    }

    static StyleLayer layer(long ptr) {
        return LAYERS.get(ptr);
    }

    static StyleSource source(long ptr) {
        return SOURCES.get(ptr);
    }

    static void forget(StyleLayer layer) {
        LAYERS.remove(layer.ptr);
    }

    static void forget(StyleSource source) {
        SOURCES.remove(source.ptr);
    }

    /** Java values as the JNI layer receives them (Object[], Float[], String, Number, Map...) to JSON. */
    static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Character) {
            return new JsonPrimitive(value.toString());
        }
        if (value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                array.add(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object o : (Collection<?>) value) {
                array.add(toJson(o));
            }
            return array;
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return object;
        }
        return new JsonPrimitive(value.toString());
    }

    /** JSON to plain Java: null, Double, String, Boolean, List, Map. */
    static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isNumber()) {
                return p.getAsDouble();
            }
            return p.getAsString();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : element.getAsJsonArray()) {
                list.add(toJava(e));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
            map.put(e.getKey(), toJava(e.getValue()));
        }
        return map;
    }

    /** Reads asset://, file:// and plain paths; other schemes (http...) are not fetched: null. */
    static String readUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            InputStream in;
            if (url.startsWith("asset://")) {
                Context context = RuntimeEnvironment.getApplication();
                in = context.getAssets().open(url.substring("asset://".length()));
            } else if (url.startsWith("file://")) {
                in = new FileInputStream(new File(url.substring("file://".length())));
            } else if (url.startsWith("/")) {
                in = new FileInputStream(new File(url));
            } else {
                return null;
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
