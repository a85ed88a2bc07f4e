package app.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core2.ErrorLogger

/**
 * Base of the app's activities: runs [onStartup] once the activity is created and sends errors to
 * the app's error log.
 */
abstract class CoreActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onStartup()
    }

    protected open fun onStartup() {}

    protected fun logError(throwable: Throwable) {
        ErrorLogger.log(throwable)
    }
}
