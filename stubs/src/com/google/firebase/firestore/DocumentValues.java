// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns written values into stored ones and stored ones back into objects.
 * Stored values are null, String, Boolean, Long (whole numbers), Double, List and
 * Map<String, Object>; any other object is stored as the map of its getters (getX, isX for
 * booleans) and public fields, the property named like the getter without its prefix and with its
 * leading capitals lowered (getDeviceID gives "deviceID").
 */
final class DocumentValues {
    private static final String TAG = "FirebaseFirestore";

    private DocumentValues() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toStoreMap(Object value) {
        return (Map<String, Object>) toStore(value);
    }

    static Object toStore(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Double || value instanceof Float)
            return ((Number) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        // Any FieldValue becomes the local clock time as a Long here, whereas Cloud Firestore
        // fills in the server's time and reads it back as a Timestamp.
        if (value instanceof FieldValue)
            return System.currentTimeMillis();
        if (value instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            // Keys that are not strings are turned into strings here, whereas Cloud Firestore
            // refuses maps with non-string keys.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                result.put(String.valueOf(entry.getKey()), toStore(entry.getValue()));
            return result;
        }
        if (value instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<?>) value)
                result.add(toStore(item));
            return result;
        }
        // Arrays are stored as lists here, whereas Cloud Firestore rejects arrays and asks for
        // lists.
        if (value.getClass().isArray()) {
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++)
                result.add(toStore(Array.get(value, i)));
            return result;
        }
        // Enums, Dates and every other type become the map of their getters and public fields
        // here, whereas Cloud Firestore stores an enum as its name and a Date as a Timestamp.
        return beanToStore(value);
    }

    private static Map<String, Object> beanToStore(Object bean) {
        Map<String, Object> result = new HashMap<>();
        try {
            // Annotations such as @Exclude and @PropertyName are not read here, unlike Cloud
            // Firestore, which honours both when mapping a class.
            for (Method method : bean.getClass().getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class)
                    continue;
                String name = method.getName();
                String property;
                if (name.startsWith("get") && name.length() > 3)
                    property = propertyName(name.substring(3));
                else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class))
                    property = propertyName(name.substring(2));
                else
                    continue;
                result.put(property, toStore(method.invoke(bean)));
            }
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || result.containsKey(field.getName()))
                    continue;
                result.put(field.getName(), toStore(field.get(bean)));
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not serialize object of type " + bean.getClass().getName(), e);
        }
        return result;
    }

    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    static Object copy(Object value) {
        if (value instanceof Map)
            return copyMap(castMap(value));
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value)
                result.add(copy(item));
            return result;
        }
        return value;
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet())
            result.put(entry.getKey(), copy(entry.getValue()));
        return result;
    }

    // Fields of source replace those of target, except that two maps are merged field by field.
    static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map)
                merge(castMap(old), castMap(entry.getValue()));
            else
                target.put(entry.getKey(), entry.getValue());
        }
    }

    static Map<String, Object> fromJson(JSONObject json) throws JSONException {
        Map<String, Object> result = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, fromJsonValue(json.get(key)));
        }
        return result;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return fromJson((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                result.add(fromJsonValue(array.get(i)));
            return result;
        }
        if (value == JSONObject.NULL)
            return null;
        return toStore(value);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet())
                setProperty(object, entry.getKey(), entry.getValue());
            return object;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + valueType.getName() + " does not define a no-argument constructor", e);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not deserialize object of type " + valueType.getName(), e);
        }
    }

    private static void setProperty(Object object, String property, Object value)
            throws IllegalAccessException, InvocationTargetException {
        Class<?> valueType = object.getClass();
        for (Method method : valueType.getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && name.startsWith("set") && name.length() > 3
                    && method.getParameterTypes().length == 1 && propertyName(name.substring(3)).equals(property)) {
                method.invoke(object, convert(value, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = valueType; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(property);
                if (Modifier.isStatic(field.getModifiers()))
                    break;
                field.setAccessible(true);
                field.set(object, convert(value, field.getGenericType()));
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        Log.w(TAG, "No setter/field for " + property + " found on class " + valueType.getName());
    }

    private static Object convert(Object value, Type type) {
        if (value == null)
            return null;
        if (type instanceof WildcardType)
            type = ((WildcardType) type).getUpperBounds()[0];
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) value)
                    result.add(convert(item, arguments[0]));
                return result;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<String, Object> entry : castMap(value).entrySet())
                    result.put(entry.getKey(), convert(entry.getValue(), arguments[1]));
                return result;
            }
            type = raw;
        }
        if (!(type instanceof Class))
            return copy(value);
        Class<?> c = (Class<?>) type;
        if (c == Object.class || Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c))
            return copy(value);
        if (c == String.class)
            return (String) value;
        if (c == Boolean.class || c == boolean.class)
            return (Boolean) value;
        if (c == Long.class || c == long.class)
            return ((Number) value).longValue();
        // The long is narrowed without a range check here, whereas Cloud Firestore throws when the
        // number lies outside the int range.
        if (c == Integer.class || c == int.class)
            return ((Number) value).intValue();
        if (c == Double.class || c == double.class)
            return ((Number) value).doubleValue();
        if (c == Float.class || c == float.class)
            return ((Number) value).floatValue();
        return toObject(castMap(value), c);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }
}
