/* Stand-in for the JSON helper of the UpYun SDK (com.upyun.api.utils.JsonUtil): builds plain model
 * objects from org.json values by field name. Written from the app's callers and models: the web
 * services answer capitalised keys ("PlayerID", "CNDescription", "SPortrait") for fields that
 * start in lower case (playerID, cNDescription, sPortrait), other answers use the field name as it
 * is (quizType, activityContent), and a few models spell their fields capitalised (Credit.Id).
 * Fields may be package-private, and some models are non-static inner classes (QuizGroup.Quiz,
 * Formation.Value). Numbers given as strings and strings given as numbers are converted to the
 * field's type; keys the model lacks are ignored and fields the answer lacks keep their value. */
package com.upyun.api.utils;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = JsonUtil.class.getSimpleName();

    /** Returned by convert when a value can't be given to a field of that type. */
    private static final Object NO_VALUE = new Object();

    /** One object of the class, its fields filled from the JSON object. */
    public static <T> T fromJson(Class<T> clazz, JSONObject json) {
        T object = newInstance(clazz);
        fill(object, clazz, json);
        return object;
    }

    /** One object per element of the array; elements that can't be converted are left out. */
    public static <T> List<T> listFromJsonArray(Class<T> clazz, JSONArray array) {
        List<T> list = new ArrayList<T>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            Object converted = convert(array.opt(i), clazz, clazz);
            if (converted != NO_VALUE && converted != null) {
                list.add(clazz.cast(converted));
            }
        }
        return list;
    }

    /** The objects of the array found under key; an empty list when the key holds no array. */
    public static <T> List<T> listFromJson(Class<T> clazz, JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            Log.w(TAG, "no array under key " + key);
        }
        return listFromJsonArray(clazz, array);
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            if (clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers())) {
                // an inner class needs an instance of its enclosing class
                Class<?> outer = clazz.getEnclosingClass();
                Constructor<T> constructor = clazz.getDeclaredConstructor(outer);
                constructor.setAccessible(true);
                return constructor.newInstance(newInstance(outer));
            }
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    private static void fill(Object object, Class<?> clazz, JSONObject json) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                    continue;
                }
                String key = keyFor(json, field.getName());
                if (key == null) {
                    continue;
                }
                Object value = convert(json.opt(key), field.getType(), field.getGenericType());
                if (value == NO_VALUE) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(object, value);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "cannot set " + field.getName(), e);
                }
            }
        }
    }

    /** The key of the field: its own name, else with the first letter in upper case, else in lower case. */
    private static String keyFor(JSONObject json, String fieldName) {
        if (json.has(fieldName)) {
            return fieldName;
        }
        String first = fieldName.substring(0, 1);
        String upper = first.toUpperCase() + fieldName.substring(1);
        if (json.has(upper)) {
            return upper;
        }
        String lower = first.toLowerCase() + fieldName.substring(1);
        if (json.has(lower)) {
            return lower;
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type, Type genericType) {
        if (value == null || value == JSONObject.NULL) {
            return NO_VALUE;
        }
        try {
            if (type == String.class) {
                return value.toString();
            }
            if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : (int) parseNumber(value);
            }
            if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : parseLong(value);
            }
            if (type == float.class || type == Float.class) {
                return value instanceof Number ? ((Number) value).floatValue() : (float) parseNumber(value);
            }
            if (type == double.class || type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : parseNumber(value);
            }
            if (type == short.class || type == Short.class) {
                return value instanceof Number ? ((Number) value).shortValue() : (short) parseNumber(value);
            }
            if (type == boolean.class || type == Boolean.class) {
                if (value instanceof Boolean) {
                    return value;
                }
                if (value instanceof Number) {
                    return ((Number) value).intValue() != 0;
                }
                String text = value.toString().trim();
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            }
            if (type == JSONObject.class || type == JSONArray.class || type == Object.class) {
                return type.isInstance(value) ? value : NO_VALUE;
            }
            if (type.isArray()) {
                if (!(value instanceof JSONArray)) {
                    return NO_VALUE;
                }
                JSONArray array = (JSONArray) value;
                Class<?> componentType = type.getComponentType();
                Object result = Array.newInstance(componentType, array.length());
                for (int i = 0; i < array.length(); i++) {
                    Object element = convert(array.opt(i), componentType, componentType);
                    if (element != NO_VALUE) {
                        Array.set(result, i, element);
                    }
                }
                return result;
            }
            if (Collection.class.isAssignableFrom(type)) {
                if (!(value instanceof JSONArray) || !type.isAssignableFrom(ArrayList.class)) {
                    return NO_VALUE;
                }
                Class<?> elementType = Object.class;
                if (genericType instanceof ParameterizedType) {
                    Type argument = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                    if (argument instanceof Class) {
                        elementType = (Class<?>) argument;
                    }
                }
                return listFromJsonArray(elementType, (JSONArray) value);
            }
            if (value instanceof JSONObject && !type.isPrimitive() && !type.getName().startsWith("java.")) {
                return fromJson(type, (JSONObject) value);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "not a number: " + value);
        }
        return NO_VALUE;
    }

    private static long parseLong(Object value) {
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return (long) parseNumber(value);
        }
    }

    private static double parseNumber(Object value) {
        String text = value.toString().trim();
        if (text.length() == 0) {
            throw new NumberFormatException("empty");
        }
        return Double.parseDouble(text);
    }
}
