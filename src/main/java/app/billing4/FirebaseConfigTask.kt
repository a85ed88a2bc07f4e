package app.billing4

import app.config.AppConstants
import app.core2.AppCharsets
import app.task.BaseTask
import app.tags2.TagKeyStore

/**
 * Stores the config server's address from the key store in the preferences, where [SyncTask] and
 * [SettingsReportTask] read it.
 */
class FirebaseConfigTask(private val keys: TagKeyStore) : BaseTask<Unit>() {

    override fun doInBackground() {
        AppCharsets.getInstance().preferences.putString(AppConstants.CONFIG_URL_KEY, keys.configUrl())
    }
}
