/*
 * Sets up the database that subclasses use, choosing it from the keys string in prefs. With no
 * keys, or a config without a name, the default instance is used. Otherwise the named app is
 * reused if it exists, or created from the parsed config. isInitialized reports whether any path
 * assigned database.
 */
package app.search

import android.content.Context
import app.config.FirebaseConfig
import app.model.Prefs
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.FirebaseDatabase

/*
Holds a Firebase database, set up from the keys in the prefs
 */
abstract class FirebaseSourceBase {

  lateinit var database: FirebaseDatabase

  val isInitialized: Boolean
    get() = this::database.isInitialized

  @Throws(Throwable::class)
  fun initialize(context: Context, prefs: Prefs) {
    val keys = prefs.keys

    if (keys.isNullOrEmpty()) {
      database = FirebaseDatabase.getInstance()
    } else {
      val config : FirebaseConfig = FirebaseConfig().parse(keys)

      val name = config.name

      if (name.isNullOrEmpty()) {
        database = FirebaseDatabase.getInstance()
      } else {
        var firebaseApp: FirebaseApp

        try {
          // getInstance throws when no app has this name, which sends control to the catch that
          // creates one.
          firebaseApp = FirebaseApp.getInstance(name)
          database = FirebaseDatabase.getInstance(firebaseApp)
        } catch (e: Throwable) {
          // No app with this name yet, so create it from the config
          val options = FirebaseOptions.Builder()
            .setProjectId(config.projectId)
            .setApplicationId(config.appId!!)
            .setApiKey(config.apiKey!!)
            .setDatabaseUrl(config.databaseUrl)
            .setGcmSenderId(config.gcmSenderId)
            .setStorageBucket(config.storageBucket)
            .build()

          firebaseApp = FirebaseApp.initializeApp(context, options, name)
          database = FirebaseDatabase.getInstance(firebaseApp)
        }
      }
    }
  }
}
