/*
 * Exposes a BufferedReader's lines as a lazy Sequence whose iterator reads one line ahead in
 * hasNext and hands it out in next.
 */
package app.io

import java.io.BufferedReader

internal class LineSequence(private val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        private var nextLine: String? = null
        private var done = false

        override fun hasNext(): Boolean {
            if (nextLine == null && !done) {
                nextLine = reader.readLine()
                // After end of stream, done stops further readLine calls.
                if (nextLine == null) done = true
            }
            return nextLine != null
        }

        override fun next(): String {
            if (!hasNext()) throw NoSuchElementException()
            val answer = nextLine
            // Clearing the buffered line makes the next hasNext read a fresh line. Repeated
            // hasNext calls therefore never skip lines.
            nextLine = null
            return answer!!
        }
    }

}
