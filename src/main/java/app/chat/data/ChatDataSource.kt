package app.chat.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import network.response.ApiClient
import network.response.NetworkResponse
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Business-server side of the chat: the chat login (chat token and server address), the hot
 * services and entities, and the business tool calls. Requests go through the app's business
 * Retrofit ([ApiClient]) on [dispatcher].
 */
class ChatDataSource(
    private val dispatcher: CoroutineDispatcher,
    private val apiClient: ApiClient,
) {
    /**
     * A new proxy is made on every call from whatever apiClient.retrofit holds at that moment.
     */
    private fun api(): ChatApi = apiClient.retrofit.create(ChatApi::class.java)

    suspend fun postToUrl(url: String, fieldMap: Map<String, String>): Response<ResponseBody> =
        withContext(dispatcher) { api().postToUrl(url, fieldMap) }

    suspend fun getChatServer(): NetworkResponse<GetChatServerData> =
        withContext(dispatcher) { api().getChatServer() }

    /**
     * This returns a bare body rather than a NetworkResponse envelope, so callApi cannot wrap it.
     */
    suspend fun queryHot(fieldMap: Map<String, String>): QueryHotData =
        withContext(dispatcher) { api().queryHot(fieldMap) }
}

