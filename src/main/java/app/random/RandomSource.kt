package app.random

import java.io.Serializable

/**
 * The abstract base class for pseudo-random number generators.
 */
public abstract class RandomSource {

    /**
     * Returns an [Int] number from a uniform distribution in the range between 0 (inclusive) and [until] (exclusive).
     * @throws [IllegalArgumentException] if [until] is non-positive.
     */
    public abstract fun nextIntBelow(until: Int): Int

    /**
     * Returns an [Int] from a uniform distribution in the given range from [from] (inclusive) to [until] (exclusive),
     * which can be a negative number.
     * @throws [IllegalArgumentException] if [from] is greater than or equal to [until].
     */
    public open fun nextIntInRange(from: Int, until: Int): Int {
        RandomUtils.checkRange(from, until)

        // The subtraction can wrap: from = -2, until = Int.MAX_VALUE gives -2147483647.
        val diff = until - from
        // A wrapped size covers more than half of all Int values, so plain rejection ends quickly.
        // A size of exactly 2^31 wraps to Int.MIN_VALUE and is left to the power-of-two path,
        // since -Int.MIN_VALUE equals Int.MIN_VALUE.
        if (diff <= 0 && diff != Int.MIN_VALUE) {
            // the range size overflowed, so draw until a value falls into it
            while (true) {
                val bits = nextInt2
                if (from <= bits && bits < until) {
                    return bits
                }
            }
        } else {
            var m: Int
            // x and -x keeps the lowest set bit, which equals x only for powers of two: 8 and -8
            // is 8, 6 and -6 is 2.
            if ((-diff and diff) == diff) {
                // fast path for a range of powers of two
                m = nextBits(RandomUtils.fastLog2(diff))
            } else {
                while (true) {
                    // generate numbers within the largest range `0 until A*fff..f` that is a multiple of `diff`
                    val v = (nextInt2.toUInt() shr 1).toInt()
                    m = v % diff
                    // v - m starts the diff-sized block holding v; if its last value overflows,
                    // the block is partial and the draw is retried to avoid bias. For diff = 3,
                    // only 2147483646 and 2147483647 are rejected.
                    if (v - m + (diff - 1) >= 0) break
                }
            }
            return from + m
        }
    }

    /**
     * Generates an [Int] value.
     */
    public abstract val nextInt2: Int

    /**
     * The next generated pseudo-random number takes up to [bitCount] least significant bits of an [Int] number.
     */
    public abstract fun nextBits(bitCount: Int): Int

    public companion object {

        /** The default platform-specific implementation of [RandomSource]. */
        public val Default:DefaultRandomSource = DefaultRandomSource()

        /**
         * Default is created before this value, which works only because DefaultRandomSource reads
         * platformRandom on each call.
         */
        public val platformRandom:RandomSource=PlatformRandomProvider.provide()
    }
    /**
     * The default platform-specific implementation of [RandomSource] which delegates to [platformRandom].
     */
    public class DefaultRandomSource : RandomSource(), Serializable {
        override fun nextBits(bitCount: Int): Int = platformRandom.nextBits(bitCount)
        override val nextInt2: Int
        get() = platformRandom.nextInt2
        override fun nextIntBelow(until: Int): Int = platformRandom.nextIntBelow(until)
        /**
         * Delegates the whole range computation, so platformRandom's own nextIntInRange is used.
         */
        override fun nextIntInRange(from: Int, until: Int): Int = platformRandom.nextIntInRange(from, until)
    }

}
