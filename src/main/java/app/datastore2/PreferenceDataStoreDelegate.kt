/*
 * Hands out one preferences DataStore per delegate instance, building it on first access with
 * double-checked locking and reusing it for every later Context. The store is built from the
 * application context, so the migrations and the file lookup never hold the caller's Context. Its
 * file comes from the delegate's name through preferencesFile.
 */
package app.datastore2

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

/**
 * Lazily creates and caches a preferences DataStore for the application context of the given Context.
 */
class PreferenceDataStoreDelegate(
    private val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    private val lock = Any()
    @Volatile
    private var INSTANCE: DataStore<Preferences>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        // The unlocked read returns the cached store, and @Volatile on INSTANCE makes a store
        // published inside the lock visible to that read.
        return INSTANCE ?: synchronized(lock) {
            if (INSTANCE == null) {
                val applicationContext = thisRef.applicationContext
                INSTANCE = PreferenceDataStoreFactory.create(
                        corruptionHandler,
                        produceMigrations(applicationContext),
                        scope
                ) {
                    applicationContext.preferencesFile(name)
                }
            }
            INSTANCE!!
        }
    }
}
