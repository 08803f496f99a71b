package app.chat.preference

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Chat settings kept in the app's DataStore: the token the chat server issued for this user.
 */
class ChatPreferences(private val dataStore: DataStore<Map<String, String>>) {

    suspend fun saveToken(token: String) {
        // updateData is an atomic read-modify-write, and adding to the old map keeps every other
        // key.
        dataStore.updateData { it + (KEY_TOKEN to token) }
    }

    /**
     * The stored token, or "" before one is saved.
     */
    fun tokenFlow(): Flow<String> = dataStore.data.map { it[KEY_TOKEN] ?: "" }

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
