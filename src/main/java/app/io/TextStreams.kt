/*
 * Reader helpers: copying into a Writer in chunks, reading everything into a String, and streaming
 * lines once.
 */
package app.io

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = this.read(buffer)
    // read returns -1 at end of stream, and each non-negative count is written and added to the
    // total.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = this.read(buffer)
    }
    return charsCopied
}

/**
 * constrainOnce makes a second iteration throw IllegalStateException, because the reader cannot be
 * rewound.
 */
fun BufferedReader.lineSequence(): Sequence<String> = LineSequence(this).constrainOnce()

fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}
