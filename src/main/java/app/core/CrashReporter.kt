/*
 * Forwards log messages, exceptions and the collection-enabled flag to a Crashlytics instance that
 * can be attached after construction. Messages and errors arriving before attachCrashlytics are
 * dropped. The collection flag is remembered and replayed on attach. Both onResult and
 * attachCrashlytics ask the pending action whether its limit is reached and run it if so.
 */
package app.core

import app.core2.ClassChecker
import app.core2.LoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashReporter(
    private val resources: ClassChecker,
) : LoadCallback {

    private var crashlytics: FirebaseCrashlytics? = null

    /**
     * Checked once at construction; if the Crashlytics class is not found, every forwarding call
     * is skipped for this object's lifetime.
     */
    private val crashlyticsAvailable = resources.isClassAvailable("com.google.firebase.crashlytics.FirebaseCrashlytics")

    private var pendingAction: PendingAction? = null
    var collectionEnabled: Boolean? = null
        private set

    override fun onStart() {
        if (crashlyticsAvailable) {
            crashlytics?.sendUnsentReports()
        }
    }

    override fun shouldStop(): Boolean {
        // True only when Crashlytics is present and an instance has been attached.
        return crashlyticsAvailable && crashlytics != null
    }

    override fun onResult(result: Boolean?) {
        // Stored even when null; attachCrashlytics replays the value only when it is non-null.
        collectionEnabled = result
        if (crashlyticsAvailable) {
            crashlytics?.setCrashlyticsCollectionEnabled(result)
        }

        pendingAction?.let {
            if (it.reachLimit()) {
                it.run()
            }
        }
    }

    override fun onMessage(message: String) {
        if (crashlyticsAvailable) {
            crashlytics?.log(message)
        }
    }

    override fun onError(error: Throwable) {
        if (crashlyticsAvailable) {
            crashlytics?.recordException(error)
        }
    }

    fun setPendingAction(action: PendingAction?) {
        pendingAction = action
    }

    fun attachCrashlytics(instance: FirebaseCrashlytics?) {
        crashlytics = instance
        collectionEnabled?.let {
            crashlytics?.setCrashlyticsCollectionEnabled(it)
        }
        pendingAction?.let {
            if (it.reachLimit()) {
                it.run()
            }
        }
    }
}
