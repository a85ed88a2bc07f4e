package app.datastore2

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Creates a property delegate for a single preferences [DataStore] that can be associated with exactly one
 * [Context] instance.
 *
 * val Context.dataStore: DataStore<Preferences> by preferenceDataStore("user_preferences")
 *
 * @param name The filename used to persist the preferences data.
 * @param corruptionHandler Optional handler invoked when the stored data cannot be read.
 * @param produceMigrations Produces the migrations. The ApplicationContext is passed in to these callbacks
 * as a parameter. DataMigrations cannot hold a reference to the calling context, otherwise the
 * DataStore delegate will leak the first Context it is called with.
 * @param scope The scope in which IO operations and transform functions will execute.
 */

fun preferenceDataStore(
    name: String,
    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = { listOf() },
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> =
    PreferenceDataStoreDelegate(name, corruptionHandler, produceMigrations, scope)
