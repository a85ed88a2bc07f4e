package support

import android.webkit.WebChromeClient
import android.webkit.WebView

/** A chrome client that tells when the page has finished loading. */
abstract class BillingManager : WebChromeClient() {

    abstract fun onPageFinished()

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (newProgress >= 100) onPageFinished()
    }
}
