package cn.valmeno.xrb.base.service.utils;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * JSON through Gson, by field name.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    /**
     * Null for a null or empty string.
     */
    public static <T> T fromJson2(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJsonReader(Reader reader, Class<T> clazz) {
        return gson.fromJson(reader, clazz);
    }

    /**
     * Copies the fields of one model into another class by name, through JSON.
     */
    public static <T> T convert(Object source, Class<T> clazz) {
        return gson.fromJson(gson.toJson(source), clazz);
    }
}
