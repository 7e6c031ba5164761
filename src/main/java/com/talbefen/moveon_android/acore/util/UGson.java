/*
 * Wraps Gson to turn objects into JSON and back, turning parse failures into null so callers check
 * for null instead of catching.
 */
package com.talbefen.moveon_android.acore.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/** JSON to and from objects; text that doesn't parse gives null. */
public class UGson {

    public static String flatten(Object object) {
        // A new Gson is built for each call; no instance is kept.
        return new Gson().toJson(object);
    }

    public static <T> T reflect(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> reflectToArray(String json, Type listType) {
        try {
            return new Gson().fromJson(json, listType);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
