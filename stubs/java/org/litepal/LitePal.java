/*
 * Stand-in for the outside ORM LitePal (org.litepal), which no registry here serves: a small
 * mapping of model classes onto Android's SQLite, one table per class.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库入口：每个模型类一张表（表名为类名），每个字段一列（列名为字段名），字段 id 为自增主键。
 * 支持的字段类型：int、long、short、boolean、float、double 及其包装类和 String，其余字段不存。
 */
public class LitePal {
    private static final String DATABASE_NAME = "sleep.db";

    private static SQLiteOpenHelper mHelper;
    private static final Set<String> mCreatedTables = new HashSet<>();

    /**
     * Opens the app's database; call once from the Application before any other use. A call
     * with another application (as each Robolectric test brings) reopens it.
     */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        if (mHelper != null) {
            mHelper.close();
        }
        mHelper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        mCreatedTables.clear();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new Query().find(modelClass);
    }

    /**
     * A query whose rows come back ordered by orderBy, an SQL ORDER BY clause such as
     * "startTime desc".
     */
    public static Query order(String orderBy) {
        Query query = new Query();
        query.mOrderBy = orderBy;
        return query;
    }

    /**
     * A query limited by conditions: the first is an SQL WHERE clause with ? marks, the rest are
     * the values for them.
     */
    public static Query where(String... conditions) {
        Query query = new Query();
        query.mWhere = conditions[0];
        query.mWhereArgs = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, query.mWhereArgs, 0, query.mWhereArgs.length);
        return query;
    }

    /**
     * The database with modelClass's table in it, created on first use. For LitePalSupport.
     */
    public static synchronized SQLiteDatabase openTable(Class<?> modelClass) {
        if (mHelper == null) {
            throw new IllegalStateException("LitePal.initialize 未调用");
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String table = modelClass.getSimpleName();
        // An existing table is never altered, so a field added to a model later gets no column,
        // and reads leave it unset. The real LitePal adds such columns when the version in
        // litepal.xml is raised.
        if (mCreatedTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                if (!field.getName().equals("id")) {
                    Class<?> type = field.getType();
                    String sqlType = type == String.class ? "TEXT"
                            : type == float.class || type == Float.class || type == double.class
                            || type == Double.class ? "REAL" : "INTEGER";
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType);
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /**
     * The stored fields of modelClass and its superclasses, id included, made accessible. For
     * LitePalSupport.
     */
    public static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> type = field.getType();
                boolean stored = type.isPrimitive() && type != char.class && type != byte.class
                        || type == String.class || type == Integer.class || type == Long.class
                        || type == Short.class || type == Boolean.class || type == Float.class
                        || type == Double.class;
                if (stored && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * One built query; find and sum run it.
     */
    public static class Query {
        private String mWhere;
        private String[] mWhereArgs;
        private String mOrderBy;

        /**
         * Every matching row as a new modelClass object.
         */
        public <T> List<T> find(Class<T> modelClass) {
            List<T> models = new ArrayList<>();
            List<Field> fields = fields(modelClass);
            try (Cursor cursor = openTable(modelClass).query(modelClass.getSimpleName(), null,
                    mWhere, mWhereArgs, null, null, mOrderBy)) {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T model = constructor.newInstance();
                    for (Field field : fields) {
                        int column = cursor.getColumnIndex(field.getName());
                        if (column >= 0 && !cursor.isNull(column)) {
                            field.set(model, read(cursor, column, field.getType()));
                        }
                    }
                    models.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("无法读取 " + modelClass.getName(), e);
            }
            return models;
        }

        /**
         * The sum of column over the matching rows of modelClass's table, read as a long.
         */
        @SuppressWarnings("unchecked")
        public <T> T sum(Class<?> modelClass, String column, Class<T> resultType) {
            // This always gives a Long, whatever resultType asks for. The real LitePal returns the
            // requested type, so a caller passing int.class or Integer.class gets a
            // ClassCastException here.
            String sql = "SELECT SUM(" + column + ") FROM " + modelClass.getSimpleName()
                    + (mWhere == null ? "" : " WHERE " + mWhere);
            try (Cursor cursor = openTable(modelClass).rawQuery(sql, mWhereArgs)) {
                return (T) Long.valueOf(cursor.moveToFirst() ? cursor.getLong(0) : 0);
            }
        }

        private static Object read(Cursor cursor, int column, Class<?> type) {
            if (type == String.class) {
                return cursor.getString(column);
            } else if (type == int.class || type == Integer.class) {
                return cursor.getInt(column);
            } else if (type == long.class || type == Long.class) {
                return cursor.getLong(column);
            } else if (type == short.class || type == Short.class) {
                return cursor.getShort(column);
            } else if (type == boolean.class || type == Boolean.class) {
                return cursor.getInt(column) != 0;
            } else if (type == float.class || type == Float.class) {
                return cursor.getFloat(column);
            }
            return cursor.getDouble(column);
        }
    }
}
