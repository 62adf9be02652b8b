/*
 * Typed wrapper around one private SharedPreferences file. put picks the editor method from the
 * value's runtime type, and get picks the getter from the type of its default; remove, clear,
 * contains and getAll work on the same file. Writes go through SharedPreferencesCompat, which
 * calls Editor.apply by reflection and falls back to commit. The public constants are the keys
 * other classes use; for example, MyUtils.getSource reads MEDIA_PLAYER_SOURCE.
 */
package com.brivirel.sleep.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {
    /**
     * 存放文件的名字
     */
    private static final String FILE_NAME = "brivirel_data";

    /**
     * 用户Token
     */
    public static final String USER_TOKEN = "user_token";

    /**
     * 用户id
     */
    public static final String USER_ID = "user_id";

    /**
     * 当前用户信息
     */
    public static final String USER_INFO = "user_info";

    /**
     * 用户协议
     */
    public static final String USER_AGREEMENT = "user_agreement";

    /**
     * 播放时长
     */
    public static final String PLAY_TIME = "play_time";

    /**
     * 播放内容底部图片
     */
    public static final String MEDIA_PLAYER_IMG = "media_player_img";

    /**
     * 媒体播放源
     */
    public static final String MEDIA_PLAYER_SOURCE = "media_player_source";

    /**
     * 启动的次数
     */
    public static final String LAUNCH_NUM_MYAPP = "launch_num_myapp";


    /**
     * 保存在手机里的key，value。
     *
     * @param context
     * @param key
     * @param value
     */
    public static void put(Context context, String key, Object value) {
        // A null value removes the key instead of storing anything.
        if (value == null) {
            remove(context, key);
        } else {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Any other type, such as Double, is stored as its toString() text, so it must be
                // read back with a String default and parsed by the caller.
                editor.putString(key, value.toString());
            }
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 根据key得到value，有默认值
     *
     * @param context       context
     * @param key           key
     * @param defaultObject :默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type must match the stored type. For example, put(ctx, PLAY_TIME, 30)
        // stores an int, so get with a default of 0 returns 30, but a default of 0L makes
        // SharedPreferences throw ClassCastException. A null default, or a default of any other
        // type, returns null without reading.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 移除key
     *
     * @param context context
     * @param key     key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context context
     */
    @SuppressWarnings("unused")
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Empties the whole file, including the token, user id and user info keys.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询key是否存在
     *
     * @param context context
     * @param key     key
     * @return 是否存在
     */
    @SuppressWarnings("unused")
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    @SuppressWarnings("unused")
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class loads, and null if the lookup fails.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * When the method was found, apply is invoked and the call returns there. If none was
         * found, or if one of the three caught reflection exceptions is thrown, commit writes
         * synchronously instead.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
