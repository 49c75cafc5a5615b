/*
 * Converts between JSON and objects with one shared Gson. Parse errors return null rather than
 * throwing, so every caller must null-check.
 */
package com.dorvazo.kl_utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GsonUtil {
    // whole numbers inside untyped data (ResponseDto.data) stay Long, so ids and flags read back as "5", not "5.0"
    private static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static <T> T stringToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String beanToString(Object object) {
        return gson.toJson(object);
    }

    /**
     * TypeToken builds ArrayList<cls> at run time, since a Class alone cannot carry the element
     * type; without it, object elements would come back as maps.
     */
    public static <T> ArrayList<T> stringToList(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
