/*
 * Stand-in for the outside ORM LitePal (org.litepal), which no registry here serves: the base of
 * every stored model, with its save, update and delete.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

/**
 * 数据模型基类。行号存放在模型自己的 id 字段（int 或 long）里：save 后写入，查询出的模型也带着它。
 */
public class LitePalSupport {

    /**
     * Stores this model as a new row and puts the row's id into its id field.
     */
    public boolean save() {
        long rowId = LitePal.openTable(getClass()).insert(getClass().getSimpleName(), null, values());
        if (rowId == -1) {
            return false;
        }
        Field idField = idField();
        if (idField != null) {
            try {
                idField.set(this, idField.getType() == long.class || idField.getType() == Long.class
                        ? (Object) rowId : (Object) (int) rowId);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /**
     * Writes every stored field of this model, except id, into the row with this id; returns how
     * many rows changed.
     */
    public int update(long id) {
        // Null and default-valued fields are written too, unlike LitePal, whose update skips
        // fields at their default value unless setToDefault names them.
        return LitePal.openTable(getClass()).update(getClass().getSimpleName(), values(), "id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Deletes this model's row, the one its id field names; returns how many rows went.
     */
    public int delete() {
        Field idField = idField();
        if (idField == null) {
            return 0;
        }
        try {
            Object id = idField.get(this);
            return LitePal.openTable(getClass()).delete(getClass().getSimpleName(), "id = ?",
                    new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field idField() {
        for (Field field : LitePal.fields(getClass())) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        return null;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.fields(getClass())) {
                if (field.getName().equals("id")) {
                    continue;
                }
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
