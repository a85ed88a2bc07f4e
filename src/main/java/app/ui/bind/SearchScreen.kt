/*
 * A search screen that exposes its active flag, its action and search views, and a way to clear
 * its state.
 */
package app.ui.bind

import app.ads.PayWallHost
import com.welrino.tags_for_promo.view.widget.ActionsView
import com.welrino.tags_for_promo.view.widget.SearchView

interface SearchScreen : PayWallHost {
    val isActive: Boolean

    val actionsView: ActionsView

    val searchView: SearchView

    fun clearState()
}
