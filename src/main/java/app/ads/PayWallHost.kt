package app.ads

/**
 * Host that can show a pay wall; flags default to 2.
 */
interface PayWallHost {

    fun showPayWall(isTriggered: Boolean, flags: Int = 2)
}
