// Stand-in for ActiveAndroid's Model (see com.activeandroid.ActiveAndroid): a row of its class's
// table. save() inserts (and sets the id) or updates by id, delete() removes the row, and
// loadFromCursor() fills the @Column fields. A field of a model type is stored as that model's id
// and read back through Model.load; a field with a type serializer is stored serialized.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<Field, String> e : info.columns.entrySet()) {
                put(values, e.getValue(), toColumnValue(e.getKey().getType(), e.getKey().get(this)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            // insertOrThrow raises SQLException on failure, where ActiveAndroid's save calls
            // insert and gets an id of -1.
            mId = Cache.openDatabase().insertOrThrow(info.getTableName(), null, values);
        } else {
            Cache.openDatabase().update(info.getTableName(), values, "Id=?", new String[]{mId.toString()});
        }
        // Notifies no content observer, unlike ActiveAndroid, whose save signals a change for the
        // saved row's URI.
        Cache.addEntity(this);
        return mId;
    }

    public final void delete() {
        Cache.openDatabase().delete(Cache.getTableInfo(getClass()).getTableName(), "Id=?", new String[]{String.valueOf(mId)});
        // Unlike ActiveAndroid, no change notification follows the delete.
        Cache.removeEntity(this);
    }

    public final void loadFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("Id");
        if (idIndex >= 0) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Map.Entry<Field, String> e : Cache.getTableInfo(getClass()).columns.entrySet()) {
                Field field = e.getKey();
                int i = cursor.getColumnIndex(e.getValue());
                if (i < 0 || (cursor.isNull(i) && field.getType().isPrimitive())) {
                    continue;
                }
                TypeSerializer serializer = Cache.getParserForType(field.getType());
                Object value = cursor.isNull(i) ? null
                        : read(cursor, i, serializer != null ? serializer.getSerializedType() : field.getType());
                field.set(this, serializer != null ? serializer.deserialize(value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> T load(Class<T> type, long id) {
        Model cached = Cache.getEntity(type, id);
        if (cached != null) {
            return (T) cached;
        }
        return new Select().from(type).where("Id=?", id).executeSingle();
    }

    /** The value a field is stored as: serialized, a model's id, or a boolean as 1/0. */
    static Object toColumnValue(Class<?> type, Object value) {
        TypeSerializer serializer = Cache.getParserForType(type);
        if (serializer != null) {
            value = serializer.serialize(value);
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (Model.class.isAssignableFrom(type)) {
            return load((Class<? extends Model>) type, cursor.getLong(i));
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(i);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        } else if (type == byte[].class) {
            return cursor.getBlob(i);
        }
        // An enum field falls through to its stored string, unlike ActiveAndroid, which converts
        // it back with Enum.valueOf.
        return cursor.getString(i);
    }
}
