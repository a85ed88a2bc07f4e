package app.random

import java.util.Random

/**
 * Intermediary [RandomSource] implementation with thread local random value implementation.
 */
public class ThreadLocalRandomSource : AbstractRandomSource() {

    private val holder = RandomHolder()

    /**
     * Read from holder on every access rather than stored in this object.
     */
    override val random: Random
    get() = holder.get()
}
