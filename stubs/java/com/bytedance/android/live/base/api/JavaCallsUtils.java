// Stands in for the live-streaming plugin's JavaCallsUtils reflection helper (outside plugin, not served by any registry).
package com.bytedance.android.live.base.api;

import java.lang.reflect.Field;

public class JavaCallsUtils {

    /**
     * Reads the named field of the object, looking in its class and then its superclasses.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
