package app.random

import java.util.Random

/**
 * This implementation of [RandomSource] delegates the generation of the random numbers to an underlying instance of
 * [java.util.Random].
 */
public abstract class AbstractRandomSource: RandomSource() {

    /**
     * The underlying instance of [java.util.Random] to delegate to.
     */
    abstract val random: Random

    override val nextInt2: Int get() = random.nextInt()
    /**
     * java.util.Random throws IllegalArgumentException when bound is not positive.
     */
    override fun nextIntBelow(bound: Int): Int = random.nextInt(bound)
    /**
     * Bit selection is left to RandomUtils.takeUpperBits.
     */
    override fun nextBits(bitCount: Int): Int = RandomUtils.takeUpperBits(random.nextInt(), bitCount)
}
