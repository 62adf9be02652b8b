/*
 * Wraps one shared Gson instance for converting objects to and from JSON.
 */
package cn.talvilix.superpermission.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    /**
     * Gson is thread-safe, so this single instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null or empty JSON gives null rather than an error.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
