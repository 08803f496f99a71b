/*
 * Declares Retrofit suspend endpoints for chat. The trailing Continuation is the coroutine slot,
 * and the Object return is either the parsed result or a suspension marker.
 */
package app.chat.data;

import network.response.NetworkResponse;

import java.util.Map;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.Response;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ChatApi {

    @FormUrlEncoded
    @POST()
    Object postToUrl(@Url String url, @FieldMap Map<String, String> fieldMap, Continuation<? super Response<ResponseBody>> continuation);

    @POST("ai/v1/get_chat_server/")
    Object getChatServer(Continuation<? super NetworkResponse<GetChatServerData>> continuation);

    /**
     * The leading slash makes this path resolve from the host root, ignoring any path segment on
     * the base URL.
     */
    @FormUrlEncoded
    @POST("/carwashing/api/query_hot/")
    Object queryHot(@FieldMap Map<String, String> fieldMap, Continuation<? super QueryHotData> continuation);
}
