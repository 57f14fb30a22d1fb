/*
 * Converts between JSON text and Java objects through one shared Gson instance. toArray and toObj
 * catch failures and return null, and toString returns an empty string for null or failing input.
 * toListMaps and toMaps have no catch, so a malformed string throws out to the caller instead of
 * producing null.
 */
package io.openim.android.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    private final static Gson gson = new Gson();

    /**
     * Parses s as a JSON array and converts each element to clz. A null s, or any failure such as
     * an input like "{}" that is not an array, returns null rather than a partly filled list.
     */
    public static <T> List<T> toArray(String s, Class<T> clz) {
        List<T> list = null;
        try {
            if (null != s) {
                list = new ArrayList<>();
                for (JsonElement element : JsonParser.parseString(s).getAsJsonArray()) {
                    list.add(gson.fromJson(element, clz));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static <T> List<Map<String, T>> toListMaps(String st) {

        List<Map<String, T>> list = null;
        if (null != st) {
            list = gson.fromJson(st, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        }
        return list;
    }

    public static <T> Map<String, T> toMaps(String st) {
        Map<String, T> map = null;
        if (null != st) {
            map = gson.fromJson(st, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }

    public static <T> T toObj(String st, Class<T> clz) {
        T t = null;
        try {

            if (null != st) {
                t = gson.fromJson(st, clz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Null input and a serialization failure both yield "", so a caller cannot tell them apart by
     * the return value.
     */
    public static String toString(Object object) {
        String json = "";
        try {
            if (null != object) {
                json = gson.toJson(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
