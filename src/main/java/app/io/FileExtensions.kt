package app.io

import java.io.File

/**
 * Text after the last dot, or "" when there is none, so "a.tar.gz" gives "gz".
 */
fun File.extension(): String =
    name.substringAfterLast('.', "")
