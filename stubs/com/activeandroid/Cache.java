// Stand-in for ActiveAndroid's Cache (see com.activeandroid.ActiveAndroid): the context, the open
// database, the tables of the configured models, the type serializers, and a bounded cache of
// loaded models that Model.load looks up first.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import com.activeandroid.serializer.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();
    private static final Map<Class<?>, TypeSerializer> serializers = new HashMap<>();
    private static LruCache<String, Model> entities = new LruCache<>(1024);

    private Cache() {
    }

    /** Opens the configured database (closing one opened before) and creates missing tables. */
    static synchronized void initialize(Configuration configuration) {
        context = configuration.context;
        serializers.clear();
        tables.clear();
        entities = new LruCache<>(configuration.cacheSize);
        try {
            // Registers only the configured serializers, while ActiveAndroid also adds built-in
            // ones, such as those for dates and files.
            for (Class<? extends TypeSerializer> type : configuration.typeSerializers) {
                TypeSerializer serializer = type.getDeclaredConstructor().newInstance();
                serializers.put(serializer.getDeserializedType(), serializer);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Reopens the database on each call, unlike ActiveAndroid, whose initialize returns at
        // once if it has already run.
        if (database != null) {
            database.close();
        }
        database = context.openOrCreateDatabase(configuration.databaseName, Context.MODE_PRIVATE, null);
        // Only records the version; ActiveAndroid also runs its migration scripts on upgrade.
        database.setVersion(configuration.databaseVersion);
        for (Class<? extends Model> type : configuration.modelClasses) {
            database.execSQL(getTableInfo(type).createSql());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return database;
    }

    public static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tables.put(type, info);
        }
        return info;
    }

    static synchronized TypeSerializer getParserForType(Class<?> type) {
        return serializers.get(type);
    }

    public static void clear() {
        entities.evictAll();
    }

    public static Model getEntity(Class<?> type, long id) {
        return entities.get(type.getName() + "@" + id);
    }

    public static void addEntity(Model model) {
        entities.put(model.getClass().getName() + "@" + model.getId(), model);
    }

    public static void removeEntity(Model model) {
        entities.remove(model.getClass().getName() + "@" + model.getId());
    }
}
