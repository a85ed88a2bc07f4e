/*
 * Holds the state that every mediation network shares: an init state code, an enabled flag that
 * configure sets through the subclass checkCondition, and an optional error listener. enabled
 * starts false, so calling initializeSdk before configure always ends in reportDisabled.
 */
package ads.mediation

import android.content.Context
import ads.config.ConfigProvider
import com.fenlavo.ads.model.AdTypeSource
import com.fenlavo.ads.model.AdsError
import com.fenlavo.ads.model.AdsErrorListener

abstract class AdNetwork(protected val context: Context, protected val configProvider: ConfigProvider) : AdTypeSource {

    // 1: initializing, 4: initialized, 5: disabled by the initialization conditions
    private var state = 0

    private var enabled = false

    private var listener: AdsErrorListener? = null

    protected open val state1: Int
        get() = state

    val isInitializing: Boolean
        get() = state1 == 1

    val isEnabled: Boolean
        get() = enabled

    open val isInitialized: Boolean
        get() = state1 == 4

    protected abstract fun checkCondition(condition: AdNetworkManager.NetworkCondition): Boolean

    /**
     * Moves to state 5 and sends error code -5 to the listener; with no listener, only the state
     * changes.
     */
    protected fun reportDisabled() {
        setState(5)
        if (listener != null) {
            val type = adType
            listener!!.onAdError(AdsError(type, -5, "Ad network is not enabled due to initialization conditions."))
        }
    }

    fun configure(condition: AdNetworkManager.NetworkCondition, listener: AdsErrorListener?) {
        this.listener = listener
        enabled = checkCondition(condition)
    }

    internal open fun setState(initState: Int) {
        this.state = initState
    }
}
