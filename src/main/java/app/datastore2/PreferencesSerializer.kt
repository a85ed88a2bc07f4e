/*
 * Parses a PreferenceMap proto from a stream and turns a malformed proto into a
 * CorruptionException, so DataStore can pass it to its corruption handler; other IOExceptions pass
 * through unchanged.
 */
package app.datastore2

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.IOException
import java.io.InputStream

object PreferencesSerializer {
    @Throws(IOException::class)
    fun parse(input: InputStream): PreferencesProto.PreferenceMap =
        try {
            PreferencesProto.PreferenceMap.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            throw CorruptionException("Unable to parse preferences proto.", exception)
        }
}
