/*
 * Counts allowed attempts for a rating mode and signals once, when the count reaches three. In
 * mode 1 an attempt counts only while the settings allow showing a rating. In mode 2 it counts
 * only after the rating check time has passed. Any other mode gives 0.
 */
package app.config2

class ThresholdCounter(
    private val settings: AppConfig
) {
    private var mode = 0
    private var count = 0
    private var threshold = 3

    init {
        setMode(settings.ratingType)
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    // Returns the current mode once the allowed attempts reach the threshold, otherwise 0.
    fun nextAttempt(shouldDetect: Boolean): Int = when {
        // Example in mode 1 with threshold 3: three allowed calls return 0, 0 and 1, and every
        // later call returns 0 because count is no longer below the threshold.
        mode == 0 || !shouldDetect || count >= threshold -> 0

        mode == 1 -> {
            if (!settings.shouldShowRating()) 0 else {
                count++

                when {
                    count != threshold -> 0
                    else -> 1
                }
            }
        }

        else -> when {
            mode != 2 -> 0
            !settings.isRatingCheckingTimePassed() -> 0
            else -> {
                count++

                if (count == threshold) 2 else 0
            }
        }
    }

    fun refresh() {
        // This only postpones the check in the settings; count and mode stay as they are.
        settings.postponeRatingCheck()
    }
}
