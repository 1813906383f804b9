// Stand-in for LitePal's SQLite layer (com.example.litepal as the code names it): one table per model class, made from its fields.
package com.example.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataHandler {
    private static final String DB_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sTables = new HashSet<>();

    private DataHandler() {
    }

    public static synchronized void initialize(Context context) {
        if (sContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = null;
            sTables.clear();
            sContext = context;
        }
    }

    static synchronized void save(LitePalSupport model) {
        SQLiteDatabase db = database(model.getClass());
        if (model.baseObjId > 0) {
            update(db, model, model.baseObjId);
        } else {
            model.baseObjId = db.insertOrThrow(table(model.getClass()), null, values(model));
        }
    }

    static synchronized void saveOrUpdate(LitePalSupport model, String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            save(model);
            return;
        }
        SQLiteDatabase db = database(model.getClass());
        db.beginTransaction();
        try {
            List<Long> ids = new ArrayList<>();
            try (Cursor c = db.query(table(model.getClass()), new String[]{"id"}, conditions[0],
                    args(conditions), null, null, null)) {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            }
            if (ids.isEmpty()) {
                model.baseObjId = 0;
                save(model);
            }
            for (long id : ids) {
                update(db, model, id);
                model.baseObjId = id;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static synchronized <T> List<T> find(Class<T> modelClass, String[] conditions) {
        SQLiteDatabase db = database(modelClass);
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        List<Field> fields = fields(modelClass);
        List<T> rows = new ArrayList<>();
        // Rows come sorted by id here; LitePal adds no order unless order() is called.
        try (Cursor c = db.query(table(modelClass), null, where, args(conditions), null, null, "id")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T row = constructor.newInstance();
                for (Field f : fields) {
                    read(c, c.getColumnIndexOrThrow(f.getName()), f, row);
                }
                if (row instanceof LitePalSupport) {
                    ((LitePalSupport) row).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't build " + modelClass.getName(), e);
        }
        return rows;
    }

    private static void update(SQLiteDatabase db, LitePalSupport model, long id) {
        db.update(table(model.getClass()), values(model), "id = ?", new String[]{String.valueOf(id)});
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    // Opens the database and makes (or widens) the class's table the first time it is used.
    private static SQLiteDatabase database(Class<?> modelClass) {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize() was not called");
        }
        if (sHelper == null) {
            // The name and version 1 are fixed and both callbacks do nothing; LitePal reads the
            // database name, version and mapped classes from litepal.xml and rebuilds the schema
            // when that version rises.
            sHelper = new SQLiteOpenHelper(sContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (sTables.add(modelClass)) {
            String table = table(modelClass);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            }
            for (Field f : fields(modelClass)) {
                String col = f.getName();
                if (!existing.contains(col.toLowerCase())) {
                    // Columns are only ever added, so a field that is removed keeps its column
                    // here; LitePal drops such columns when the version in litepal.xml is raised.
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col + " " + sqlType(f.getType()));
                }
                // Only unique and index are honoured here; LitePal's Column also has nullable,
                // defaultValue and ignore.
                Column column = f.getAnnotation(Column.class);
                if (column != null && (column.unique() || column.index())) {
                    db.execSQL("CREATE " + (column.unique() ? "UNIQUE " : "") + "INDEX IF NOT EXISTS "
                            + table + "_" + col + "_index ON " + table + " (" + col + ")");
                }
            }
        }
        return db;
    }

    // The stored fields: those of the class and its supers below LitePalSupport, of a column type.
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * Date, char and byte fields, and fields holding other models, get null and are never stored;
     * LitePal maps dates and those basic types to columns and builds foreign keys for
     * associations.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    private static ContentValues values(LitePalSupport model) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                String k = f.getName();
                if (v == null) cv.putNull(k);
                else if (v instanceof String) cv.put(k, (String) v);
                else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) cv.put(k, ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(k, ((Number) v).longValue());
                else if (v instanceof byte[]) cv.put(k, (byte[]) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private static void read(Cursor c, int i, Field f, Object row) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) f.set(row, null);
        } else if (t == String.class) f.set(row, c.getString(i));
        else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
        else if (t == short.class || t == Short.class) f.set(row, c.getShort(i));
        else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
        else if (t == float.class || t == Float.class) f.set(row, c.getFloat(i));
        else if (t == double.class || t == Double.class) f.set(row, c.getDouble(i));
        else if (t == byte[].class) f.set(row, c.getBlob(i));
    }
}
