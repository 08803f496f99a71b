package app.datastore

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Builds the app's key/value DataStore, a JSON file under the app's files directory.
 */
object DataStoreBuilder {

    @JvmStatic
    fun create(context: Context): DataStore<Map<String, String>> =
        androidx.datastore.core.DataStoreFactory.create(serializer = StringMapSerializer) {
            // DataStore allows one active instance per file in a process, so callers must share
            // the returned store. applicationContext keeps it from holding an Activity.
            File(context.applicationContext.filesDir, "datastore/settings.json")
        }

    private object StringMapSerializer : Serializer<Map<String, String>> {
        private val mapSerializer = MapSerializer(String.serializer(), String.serializer())

        /**
         * A missing file reads as an empty map.
         */
        override val defaultValue: Map<String, String> = emptyMap()

        override suspend fun readFrom(input: InputStream): Map<String, String> = try {
            Json.decodeFromString(mapSerializer, input.readBytes().decodeToString())
        } catch (e: SerializationException) {
            // create is given no corruptionHandler, so this error reaches readers of data rather
            // than resetting the file.
            throw CorruptionException("Cannot read settings", e)
        }

        override suspend fun writeTo(t: Map<String, String>, output: OutputStream) {
            output.write(Json.encodeToString(mapSerializer, t).encodeToByteArray())
        }
    }
}
