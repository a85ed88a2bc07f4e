/*
 * Helpers for HTML text, language codes, the clipboard and sharing. The clipboard, share and
 * footer calls read the Context of AppCharsets, so AppCharsets.initialize must have run first or
 * they throw. decode and setHtml build on fromHtml, which uses the API 24 flag form or the older
 * call, and a null input is read as empty text.
 */
package app.core2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.TextView
import java.util.Locale

object HtmlTextHelper {
    private const val LONG_TEXT_LENGTH = 20

    private val context: Context
        get() = AppCharsets.getInstance().context

    /**
     * Null gives an empty string, and characters such as <, >, & and quotes become entities.
     */
    @JvmStatic
    fun encode(text: String?): String = TextUtils.htmlEncode(text ?: "")

    @JvmStatic
    fun decode(html: String?): String = fromHtml(html).toString()

    @JvmStatic
    fun fromHtml(html: String?): Spanned =
        if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)
        else @Suppress("DEPRECATION") Html.fromHtml(html ?: "")

    @JvmStatic
    fun setHtml(view: TextView, html: CharSequence?) {
        view.text = fromHtml(html?.toString())
    }

    /**
     * True only above 20 characters; null counts as length 0, so null is never long.
     */
    @JvmStatic
    fun isLongText(text: CharSequence?): Boolean = (text?.length ?: 0) > LONG_TEXT_LENGTH

    // Sets the span made by spanFactory over the first occurrence of target in text
    @JvmStatic
    fun applySpan(text: String, target: String, spanFactory: () -> Any): SpannableString {
        val result = SpannableString(text)
        // When target is absent, indexOf gives -1 and the text comes back without a span;
        // spanFactory is then not called.
        val start = text.indexOf(target)
        if (start >= 0) {
            result.setSpan(spanFactory(), start, start + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    // Null stays null; otherwise trimmed and lower case, e.g. " EN " gives "en"
    @JvmStatic
    fun normalizeLanguage(language: String?): String? = language?.trim()?.lowercase(Locale.ROOT)

    // The language's name in its own language, capitalized: "de" gives "Deutsch"
    @JvmStatic
    fun getLanguageName(language: String): String {
        val locale = Locale(language)
        return locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
    }

    // The app's store link, appended to shared text
    @JvmStatic
    fun shareFooter(): String = "https://play.google.com/store/apps/details?id=" + context.packageName

    @JvmStatic
    fun copyToClipboard(text: String?) {
        // A null text puts an empty clip on the clipboard rather than leaving the old one.
        clipboard().setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }

    @JvmStatic
    fun clearClipboard() {
        val clipboard = clipboard()
        // clearPrimaryClip exists from API 28; older systems get an empty plain-text clip instead.
        if (Build.VERSION.SDK_INT >= 28) clipboard.clearPrimaryClip()
        else clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
    }

    // Opens the system share sheet with the text
    @JvmStatic
    fun share(text: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // NEW_TASK is needed because the context here is the one initialize took from
        // applicationContext, not an activity.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun clipboard(): ClipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}
