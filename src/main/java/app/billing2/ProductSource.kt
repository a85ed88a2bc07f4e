/*
 * Nullable premium, trial and active flags plus an optional web offer.
 */
package app.billing2

interface ProductSource {
    val isPremium : Boolean?
    val offer: WebOffer?
    val isTrial: Boolean?
    val isActive: Boolean?
}
