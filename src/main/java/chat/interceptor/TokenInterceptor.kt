package chat.interceptor

import app.chat.preference.ChatPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored token as a form field to every POST request with a form or empty body; other
 * bodies and methods pass through unchanged.
 */
class TokenInterceptor(private val chatPref: ChatPreferences) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Blocks the OkHttp thread until the first stored token is read, since intercept cannot
        // suspend.
        val token: String = runBlocking {
            chatPref.tokenFlow().first()
        }

        val body = request.body
        if ("POST" == request.method && (body == null || body is FormBody || body.contentLength() == 0L)) {
            // The token is added first, so it precedes all original fields in the rebuilt body.
            val requestBodyBuilder = FormBody.Builder()
            requestBodyBuilder.add(
                "token",
                token
            )

            // Only form bodies carry fields that need to be copied over
            val formBody = body as? FormBody
            if (formBody != null) {
                val size = formBody.size
                repeat(size) {
                    requestBodyBuilder.add(
                        name = formBody.name(it),
                        value = formBody.value(it)
                    )
                }
            }

            // An empty POST body is replaced by a form holding only the token.
            val newRequest = request.newBuilder().post(
                body = requestBodyBuilder.build()
            )
            request = newRequest.build()
        }

        return chain.proceed(request)
    }
}
