package api

import kotlinx.coroutines.CancellationException
import network.response.NetworkResponse
import network.response.NetworkResult

/**
 * Runs one request of the chat Retrofit layer and folds its envelope into a [NetworkResult]:
 * status_code 200 with data is a success; any other reply is a NetworkError with the server's
 * desc; a thrown exception (other than cancellation) is a NetworkException.
 */
suspend fun <T> callApi(call: suspend () -> NetworkResponse<T>): NetworkResult = try {
    val response = call()
    val data = response.data
    // A 200 reply with null data becomes a NetworkError carrying status 200.
    if (response.statusCode == 200 && data != null) {
        NetworkResult.Success(data)
    } else {
        NetworkResult.Failure.NetworkError(response.statusCode, response.desc)
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    NetworkResult.Failure.NetworkException(e)
}
