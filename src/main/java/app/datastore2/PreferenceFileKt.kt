package app.datastore2

import android.content.Context
import androidx.datastore.dataStoreFile
import java.io.File

/** Returns the file backing the preferences DataStore with the given [name].
 *
 * @param name Name of the preferences store
 * @return The `<name>.preferences_pb` file.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Context.preferencesFile(name: String): File = dataStoreFile("${name}.preferences_pb")
