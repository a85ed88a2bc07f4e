package app.threading

import lc.h2_2
import lc.v0_2

/**
 * Base of the dispatchers that run their work through an Android [android.os.Handler].
 */
sealed class MainDispatcher : h2_2(), v0_2
