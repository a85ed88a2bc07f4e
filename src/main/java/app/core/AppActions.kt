/*
 * Groups app-level user actions: sharing the device id, composing a feedback email with device and
 * debug details, and opening store or web links. Work that reads identifiers or builds text runs
 * in a BaseTask background step. Its result arrives in onPostExecute, which hands it to share or
 * sendEmail. Every intent is started from the ServiceLocator context with FLAG_ACTIVITY_NEW_TASK,
 * so a non-Activity context can start it.
 */
package app.core

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Pair
import android.widget.Toast
import app.core2.AppCharsets
import app.core2.HtmlTextHelper
import app.detection.RootDetector
import app.di.ServiceLocator
import app.di.StringIds
import app.error.DeviceIdentity
import app.task.BaseTask

object AppActions {

    fun sendDeviceInfo() {
        DeviceIdTask().execute()
    }

    @Suppress("unused")
    private class DeviceIdTask : BaseTask<String>() {
        /**
         * Reads the Android id in the background step; onPostExecute then shares that string.
         */
        override fun doInBackground(): String = DeviceIdentity.get().androidId.id

        @SuppressLint("MissingSuperCall")
        override fun onPostExecute(result: String) {
            HtmlTextHelper.share(result)
        }
    }

    @Suppress("unused")
    fun buildDeviceInfo(): String {
        val deviceInfo = StringBuilder()
        val stringResources = AppCharsets.getInstance().resources

        deviceInfo.append(stringResources.getString(StringIds.deviceInfo))
        deviceInfo.append("FINGERPRINT: ").append(Build.FINGERPRINT).append("\n")
        deviceInfo.append("MODEL: ").append(Build.MODEL).append("\n")
        deviceInfo.append("CPU_ABI: ").append(RootDetector.getPrimaryAbi()).append("\n")
        deviceInfo.append("topicId: ").append(DeviceIdentity.get().androidId.id).append("\n")
        deviceInfo.append(buildDebugState()).append("\n")
        deviceInfo.append("version: ").append(ServiceLocator.getInstance().config.versionName).append("\n")
        deviceInfo.append(stringResources.getString(StringIds.feedback)).append(":\n")
        deviceInfo.append("----------------------------------------------------").append("\n\n\n")

        return deviceInfo.toString()
    }

    /**
     * Encodes billing status and five flags as one slash-separated string, each flag written as 1
     * or 0. For example, status 3 with feature 10 supported and only the package flag set gives
     * BO:3/FP:1/EM:0/RO:0/MO:0/PA:1.
     */
    fun buildDebugState(): String {
        val billingTask = ServiceLocator.getApp().billing
        val rootDetector = ServiceLocator.getApp().adsLoader

        val bo = billingTask.status()
        val fp = if (billingTask.isSupportedCode(10)) 1 else 0
        val em = if (rootDetector.getSystemFlagged()) 1 else 0
        val ro = if (rootDetector.getBinaryFlagged()) 1 else 0
        val mo = if (rootDetector.getCacheFlagged()) 1 else 0
        val pa = if (rootDetector.getPackageFlagged()) 1 else 0
        var debugState = "BO:$bo/FP:$fp/EM:$em/RO:$ro/MO:$mo/PA:$pa"

        // Only when the package flag is set is the detector's result encrypted and prefixed. A
        // null or empty encryption result leaves the string as it was.
        if (pa == 1) {
            val appInfo = rootDetector.getResult()
            if (appInfo != null) {
                val deviceInfoString = appInfo.toString()
                val packageCommand = AppCharsets.getInstance().encryption.encoder.encrypt(deviceInfoString)
                if (!TextUtils.isEmpty(packageCommand)) {
                    debugState = "$packageCommand$debugState"
                }
            }
        }

        return debugState
    }

    fun openPlayStore(packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The market: scheme is tried first. If that start throws, the same intent is retried with
        // the web URL; a failure of that second start is not caught and propagates to the caller.
        try {
            intent.data = Uri.parse("market://details?id=$packageName")
            ServiceLocator.getInstance().context.startActivity(intent)
        } catch (ignored: Throwable) {
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            ServiceLocator.getInstance().context.startActivity(intent)
        }
    }

    fun openUrl(url: String?) {
        // Null or empty urls do nothing. A missing browser shows a long toast, and any other
        // failure is swallowed.
        if (!TextUtils.isEmpty(url)) {
            val context = ServiceLocator.getInstance().context
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Cannot open $url because web browser not found", Toast.LENGTH_LONG).show()
            } catch (ignored: Throwable) {
            }
        }
    }

    fun shareApp(appName: String, withDeviceInfo: Boolean) {
        ShareAppTask(appName, withDeviceInfo).execute()
    }

    fun sendEmail(subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Address, subject and body are each percent-encoded, so spaces, ampersands or question
        // marks in them cannot break the mailto query.
        intent.data = Uri.parse("mailto:" + Uri.encode(ServiceLocator.getApp().settings.email) +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(body)
        )

        try {
            // The chooser is the intent actually started, so NEW_TASK is set on it rather than on
            // the inner mail intent.
            val actionIntent = Intent.createChooser(intent, "Share with")
            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ServiceLocator.getInstance().context.startActivity(actionIntent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(ServiceLocator.getInstance().context, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("unused")
    private class ShareAppTask(
        private val appName: String,
        private val withDeviceInfo: Boolean
    ) : BaseTask<Pair<String, String>>() {
        override fun doInBackground(): Pair<String, String> {
            // The title is the localized feedback string, a space and the app name. The body is
            // the device report only when requested, otherwise empty.
            val title = AppCharsets.getInstance().resources.getString(StringIds.feedback) + " " + appName

            val body = if (withDeviceInfo) {
                buildDeviceInfo()
            } else {
                ""
            }

            return Pair(title, body)
        }

        @SuppressLint("MissingSuperCall")
        override fun onPostExecute(data: Pair<String, String>) {
            // Runs after the background step, so the email opens with the already-built title and
            // body.
            sendEmail(data.first, data.second)
        }
    }
}
