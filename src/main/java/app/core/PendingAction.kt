/*
 * A runnable action that is also a threshold counter constructed with the value 2.
 */
package app.core

import app.core2.ThresholdCounter

abstract class PendingAction : ThresholdCounter(2), Runnable
