/*
 * Extension on BillingManager that returns TagConfig.getInstance() without using its receiver.
 */
package app.review

fun BillingManager.createReviewManager(): TagConfig {
    return TagConfig.getInstance()
}
