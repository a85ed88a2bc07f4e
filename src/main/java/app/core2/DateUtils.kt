package app.core2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    @JvmStatic
    fun defaultFormat(): String = "yyyy-MM-dd"

    // Throws ParseException when the text does not match the pattern
    @JvmStatic
    fun parse(text: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.US).parse(text)!!
}
