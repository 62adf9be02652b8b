/*
 * Reads and writes the private SharedPreferences file named by TABLE_NAME, which holds two
 * entries. One is a JSON map from each permission name to the time it was first recorded as
 * denied; the other is a locale setting. The denied map is parsed through GsonUtil with a
 * HashMap<String, Long> type token, so the stored JSON must match that shape.
 */
package cn.talvilix.superpermission.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.talvilix.superpermission.SuperPermission;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class SharePerfenceUtil {
    private static String TABLE_NAME = "permission_tb";
    private static final String TAG = "SharePerfenceUtil";
    public static final String KEY_LOCALE = "KEY_LOCALE";
    public static final String PERMISSION_REQUEST_DENIED = "permission_denied";
    public static final String VALUE_FOLLOW_SYSTEM = "VALUE_FOLLOW_SYSTEM";

    //所有被拒绝过一次的权限字段及到记录时间
    public static HashMap<String, Long> getPermissionDeniedRecord() {
        Context context = SuperPermission.getApp();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(PERMISSION_REQUEST_DENIED, "");
        Log.e(TAG, "getPermissionDeniedRecord: json = " + json);
        // The parameterized type keeps the values typed as Long; a null parse result becomes an
        // empty map, so callers never receive null.
        Type type = TypeToken.getParameterized(HashMap.class, String.class, Long.class).getType();
        HashMap<String, Long> deniedMap = GsonUtil.fromJson(json, type);
        if (deniedMap == null) {
            return new HashMap<>();
        }
        return deniedMap;
    }

    /**
     * Null or empty input returns without touching storage.
     */
    public static void addermissionDeniedRecord(List<String> deniedPermissions) {
        if (deniedPermissions == null || deniedPermissions.size() == 0) {
            return;
        }
        Context context = SuperPermission.getApp();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(PERMISSION_REQUEST_DENIED, "");
        Log.e(TAG, "addermissionDeniedRecord: json = " + json);
        Type type = TypeToken.getParameterized(HashMap.class, String.class, Long.class).getType();
        HashMap<String, Long> deniedMap = GsonUtil.fromJson(json, type);
        if (deniedMap == null) {
            deniedMap = new HashMap<>();
        }
        // Existing keys are not overwritten, so each permission keeps its first denial time: a
        // stored {A:1000} plus [A, B] at time 2000 becomes {A:1000, B:2000}.
        for (String key : deniedPermissions) {
            if (!deniedMap.containsKey(key)) {
                deniedMap.put(key, System.currentTimeMillis());
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PERMISSION_REQUEST_DENIED, GsonUtil.toJson(deniedMap));
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // JSON for the next read.
        editor.apply();
    }

    public static String getLocalSetting() {
        Context context = SuperPermission.getApp();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no locale has been stored.
        return sharedPreferences.getString(KEY_LOCALE, "");
    }

    public static void setLocalSetting() {
        Context context = SuperPermission.getApp();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.getString(KEY_LOCALE, "");

    }

    public static void removeLocalSetting() {
        Context context = SuperPermission.getApp();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        // Removes only the locale key; the denied-permission record stays.
        sharedPreferences.edit().remove(KEY_LOCALE).apply();
    }

}
