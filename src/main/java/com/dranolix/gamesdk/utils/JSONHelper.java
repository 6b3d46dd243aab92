/*
 * Converts JSON text into objects with one shared Gson, turning Gson parse errors and null results
 * into org.json JSONException so callers handle a single checked exception type.
 */
package com.dranolix.gamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;

import org.json.JSONException;

public class JSONHelper {

    private static final Gson GSON = new Gson();

    public static Collection<?> parseCollection(String json, Class<? extends Collection> collectionClass, Class<?> itemClass) throws JSONException {
        try {
            // getParameterized builds a type such as ArrayList<PermissionInfo>, so Gson fills
            // items of itemClass instead of generic maps.
            Collection<?> result = GSON.fromJson(json, TypeToken.getParameterized(collectionClass, itemClass).getType());
            // Gson returns null for null or empty input and for the literal null, and that counts
            // as an error here.
            if (result == null) {
                throw new JSONException("empty json");
            }
            return result;
        } catch (JsonParseException e) {
            // Only the Gson message is carried over into the new exception.
            throw new JSONException(e.getMessage());
        }
    }

    public static <T> T parseObject(String json, Class<T> cls) throws JSONException {
        try {
            T result = GSON.fromJson(json, cls);
            if (result == null) {
                throw new JSONException("empty json");
            }
            return result;
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
