/*
 * Reads each "Chat-Response-Info" header from the server's response, decodes it as JSON into
 * ChatResponseInfo, and saves its token to ChatPreferences, blocking the calling thread until each
 * save finishes. The response itself is returned unchanged.
 */
package chat.interceptor

import app.chat.data.ChatResponseInfo
import app.chat.preference.ChatPreferences
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.Response

class ChatResponseInterceptor(
    private val chatPref: ChatPreferences,
    private val networkJson: Json,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        // The request is sent first, because the token comes from the response headers.
        val response = chain.proceed(request)

        val responseHeaderList: List<String> = response.headers("Chat-Response-Info")
        // With no such header, the stored token is left as it was.
        if(responseHeaderList.isNotEmpty()) {
            responseHeaderList.forEach { responseHeader: String ->
                val chatInfo: ChatResponseInfo = networkJson.decodeFromString(
                    ChatResponseInfo.Companion.serializer(),
                    responseHeader
                )
                // Saved in header order, so the last header's token is the one left stored.
                runBlocking {
                    chatPref.saveToken(
                        token = chatInfo.token
                    )
                }
            }
        }

        return response
    }
}
