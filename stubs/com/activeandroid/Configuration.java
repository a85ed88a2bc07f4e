// Stand-in for ActiveAndroid's Configuration (see com.activeandroid.ActiveAndroid): the database
// name and version, the model classes that get tables, the type serializers and the model cache
// size.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;
    final int cacheSize;
    final List<Class<? extends Model>> modelClasses;
    final List<Class<? extends TypeSerializer>> typeSerializers;

    private Configuration(Builder b) {
        context = b.context;
        databaseName = b.databaseName;
        databaseVersion = b.databaseVersion;
        cacheSize = b.cacheSize;
        modelClasses = b.modelClasses;
        typeSerializers = b.typeSerializers;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;
        private String databaseName = "Application.db";
        private int databaseVersion = 1;
        private int cacheSize = 1024;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();
        private final List<Class<? extends TypeSerializer>> typeSerializers = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addModelClass(Class<? extends Model> modelClass) {
            modelClasses.add(modelClass);
            return this;
        }

        public Builder addTypeSerializer(Class<? extends TypeSerializer> serializer) {
            typeSerializers.add(serializer);
            return this;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * Uses only what the builder was given, unlike ActiveAndroid, which reads the name and
         * version from manifest meta-data when they are unset and scans the app for models when
         * none were added.
         */
        public Configuration create() {
            return new Configuration(this);
        }
    }
}
