/*
 * Whole-file text and byte helpers that close their streams through use, even when reading or
 * writing fails.
 */
package app.io

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

fun File.readText(charset: Charset = Charsets.UTF_8): String {
    InputStreamReader(FileInputStream(this), charset).use { return it.readText() }
}

fun File.writeBytes(array: ByteArray) {
    // FileOutputStream without the append flag truncates any existing file, so writeBytes and
    // writeText replace the contents.
    FileOutputStream(this).use {
        it.write(array)
    }
}

fun File.writeText(text: String, charset: Charset = Charsets.UTF_8) = writeBytes(text.toByteArray(charset))
