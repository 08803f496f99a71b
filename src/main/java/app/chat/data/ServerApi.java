/*
 * Declares three Retrofit suspend form POSTs that all take their target address from the caller
 * through @Url. They differ only in how the response body is returned.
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

public interface ServerApi {

    /**
     * Returns the raw Response with an unparsed body, leaving the status and bytes to the caller.
     */
    @FormUrlEncoded
    @POST()
    Object postToUrl(@Url String url, @FieldMap Map<String, String> fieldMap, Continuation<? super Response<ResponseBody>> continuation);

    @FormUrlEncoded
    @POST()
    Object fetchRecords(@Url String url, @FieldMap Map<String, String> fieldMap, Continuation<? super NetworkResponse<StartupInfo>> continuation);

    @FormUrlEncoded
    @POST
    Object fetchDetails(@Url String url, @FieldMap Map<String, String> fieldMap, Continuation<? super NetworkResponse<SyncMessageData>> continuation);
}
