/*
 * Models one social link parsed from JSON, with an id, an app package, a web url, day and night
 * colours, a tag and a mention. The colour getters turn hex strings into colour ints and use a
 * default resource colour when parsing fails. openApp logs the tap, then starts the package's
 * launcher activity or falls back to viewing the url.
 */
package app.model

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.core2.ErrorLogger
import app.di.ServiceLocator
import app.json.JsonModel
import app.tags.TagColors
import app.tags.TransferRepository
import org.json.JSONObject

class SocialLink : JsonModel(), Labeled {
    private var socialId = ""
    private var packageName = ""
    private var url = ""
    private var colorHex = ""
    private var nightColorHex = ""
    private var tag = ""
    private var mention = ""

    override fun populate(json: JSONObject) {
        socialId = json.optString("id")
        packageName = json.optString("pckg")
        url = json.optString("url")
        colorHex = json.optString("clr")
        // With no "clrN" key, the night colour copies the day colour. For example, clr "#FF0000"
        // alone gives both as "#FF0000".
        nightColorHex = json.optString("clrN", colorHex)
        tag = json.optString("tag", "")
        mention = json.optString("mnt", "")
    }

    override fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("id", socialId)
        json.put("pckg", packageName)
        json.put("url", url)
        json.put("clr", colorHex)
        // An empty night colour is left out. After a parse without clrN, the copied day value is
        // written back as clrN.
        if (nightColorHex.length > 0) json.put("clrN", nightColorHex)
        json.put("tag", tag)
        json.put("mnt", mention)
        return json
    }


    val color: Int
        get() = try {
            Color.parseColor(colorHex)
        } catch (e: Throwable) {
            ContextCompat.getColor(TransferRepository.context, TagColors.DEFAULT)
        }

    val nightColor: Int
        get() = try {
            Color.parseColor(nightColorHex)
        } catch (e: Throwable) {
            ContextCompat.getColor(TransferRepository.context, TagColors.DEFAULT)
        }

    // Launches the installed app if it has a launcher activity, otherwise opens the url.
    @SuppressLint("WrongConstant")
    fun openApp() {
        try {
            val repository = TransferRepository
            // The event is logged before the empty checks, so it is recorded even when nothing is
            // launched.
            ServiceLocator.getApp().adsConfig.logEvent("Social", socialId)
            val context = repository.context
            // Both the package and the url must be non-empty, even if the app is installed.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) return
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.setPackage(packageName)
            // Resolves the package's launcher activity, then starts it with an explicit component.
            // NEW_TASK is set because the context here may not be an Activity.
            val resolveInfo = context.packageManager.resolveActivity(intent, 0)
            if (resolveInfo != null) {
                val info = resolveInfo.activityInfo
                val intentLauncher = Intent(Intent.ACTION_MAIN)
                intentLauncher.addCategory(Intent.CATEGORY_LAUNCHER)
                intentLauncher.setComponent(ComponentName(info.packageName, info.name))
                intentLauncher.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intentLauncher)
            } else {
                // No launcher activity in that package, so the url is opened with ACTION_VIEW
                // instead.
                val intentWeb = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intentWeb)
            }
        } catch (e: Throwable) {
            // Any failure, such as no activity able to handle the intent, is logged and not
            // rethrown.
            ErrorLogger.log(e)
        }
    }

    override fun toString(): String {
        return packageName
    }

    override fun getLabel(): String = mention

    val id: String
        get() = socialId

    override fun getImage(): Hashtag? {
        // An empty tag gives no image. The tag defaults to empty when "tag" is absent.
        return if (tag.length == 0) null else Hashtag(tag, 0L)
    }

    companion object
}
