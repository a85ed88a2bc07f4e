package app.db

import android.database.Cursor

/**
 * Turns the row a cursor stands on into an object.
 */
abstract class CursorMapper<T> {
    abstract fun map(cursor: Cursor): T
}
