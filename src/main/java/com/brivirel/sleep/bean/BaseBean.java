/*
 * Saves a subclass's declared fields through SPUtils, one key per field, reads them back into the
 * same instance, and removes them, all by reflection. Keys take the form
 * SimpleClassName.fieldName, so saveObject, getObject and clearObject must run on the same
 * concrete class to reach the same entries. Two classes with the same simple name in different
 * packages therefore share keys. Each method catches any exception, prints it and returns, so
 * fields after the failing one are skipped.
 */
package com.brivirel.sleep.bean;

import android.util.Log;

import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.util.SPUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

public class BaseBean<T> {
    /**
     * Resolves the type argument a subclass passes in, e.g. SleepSourceBean for
     * BaseBean<SleepSourceBean>; the cast needs the direct superclass to be a parameterized
     * BaseBean.
     */
    @SuppressWarnings("unchecked")
    public Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass()
            .getGenericSuperclass()).getActualTypeArguments()[0];

    public void saveObject() {
        Class cls = getClass();

        String className = cls.getSimpleName();

        try {
            // getDeclaredFields lists only the runtime class's own fields, so BaseBean's own
            // fields such as entityClass are never stored.
            Field[] mFields = cls.getDeclaredFields();
            for (int i = 0; i < mFields.length; i++) {
                Field mField = cls.getDeclaredField(mFields[i].getName());
                mField.setAccessible(true);
                String classAtName = className + "." + mFields[i].getName();
                Object object = mField.get(this);
                SPUtils.put(MyApplication.getContext(), classAtName, object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getObject() {
        Class cls = getClass();
        String className = cls.getSimpleName();

        try {
            Field[] mFields = cls.getDeclaredFields();
            for (int i = 0; i < mFields.length; i++) {
                Field mField = cls.getDeclaredField(mFields[i].getName());
                mField.setAccessible(true);
                String classAtName = className + "." + mFields[i].getName();

                // The field's declared type decides which default SPUtils.get is given.
                Object mObject = getKeyValue(classAtName,
                        mFields[i].getType());
                // A null result for a primitive field makes set throw, and the catch then ends the
                // loop early.
                mField.set(this, mObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String is checked first, so a field declared as Object, CharSequence or Serializable also
     * reads as a String; other types, such as double or a nested object, log an error and return
     * null.
     */
    @SuppressWarnings("unchecked")
    private <T> T getKeyValue(String key, Class<T> tClz) {

        if (tClz.isAssignableFrom(String.class)) {
            return (T) SPUtils.get(MyApplication.getContext(), key, "");
        } else if (tClz.isAssignableFrom(Integer.class)
                || tClz.isAssignableFrom(int.class)) {
            return (T) SPUtils.get(MyApplication.getContext(), key, 0);
        } else if (tClz.isAssignableFrom(Float.class)
                || tClz.isAssignableFrom(float.class)) {
            return (T) SPUtils.get(MyApplication.getContext(), key, 0f);
        } else if (tClz.isAssignableFrom(Long.class)
                || tClz.isAssignableFrom(long.class)) {
            return (T) SPUtils.get(MyApplication.getContext(), key, 0);
        } else if (tClz.isAssignableFrom(Boolean.class) || tClz.isAssignableFrom(boolean.class)) {
            return (T) SPUtils.get(MyApplication.getContext(), key, false);
        }

        Log.e("PreferenceConfig-->", key + "is not Basic attributes");
        return null;
    }

    public void clearObject() {
        Class<? extends BaseBean> cls = getClass();
        String className = cls.getSimpleName();
        try {

            Field[] mFields = cls.getDeclaredFields();
            for (int i = 0; i < mFields.length; i++) {
                Field mField = cls.getDeclaredField(mFields[i].getName());
                mField.setAccessible(true);
                String classAtName = className + "." + mFields[i].getName();
                SPUtils.remove(MyApplication.getContext(), classAtName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one of the runtime class's own fields by name; returns null both when the field holds
     * null and when no such field exists.
     */
    public Object getFieldValue(String fieldName) {
        try {
            Field field = getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
