package app.chat.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import network.response.NetworkResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Chat-server side: startup info, message sync and the chat tool calls, all at full URLs under
 * the chat server's address, through the chat Retrofit on [dispatcher].
 */
class ServerDataSource(
    private val dispatcher: CoroutineDispatcher,
    retrofit: Retrofit,
) {
    /**
     * Created once, so it stays bound to the Retrofit passed in.
     */
    private val api: ServerApi = retrofit.create(ServerApi::class.java)

    suspend fun fetchRecords(url: String, param: Map<String, String>): NetworkResponse<StartupInfo> =
        withContext(dispatcher) { api.fetchRecords(url, param) }

    suspend fun fetchDetails(uuid: String, param: Map<String, String>): NetworkResponse<SyncMessageData> =
        withContext(dispatcher) { api.fetchDetails(uuid, param) }

    /**
     * This returns the raw response rather than a NetworkResponse envelope, so callApi does not
     * apply to it.
     */
    suspend fun fetchHot(uuid: String, param: Map<String, String>): Response<ResponseBody> =
        withContext(dispatcher) { api.postToUrl(uuid, param) }
}
