// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: a small real
// replacement on Android's SQLite, written from its callers (the models under
// com/welrino/tags_for_promo/model, app/bridge/LocalTagRepository.java, AppInitializer.kt). Tables
// and columns come from the models' @Table/@Column fields; values always go to SQLite as bound
// parameters. initialize() opens the database and creates the tables that don't exist.
package com.activeandroid;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration) {
        Cache.initialize(configuration);
    }

    /** The stand-in writes no log, so there is nothing to switch. */
    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void clearCache() {
        Cache.clear();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
