/*
 * Passes each call straight through to ChatDataSource with its arguments and coroutine
 * continuation unchanged, so suspension, errors and results all come from the data source.
 */
package app.chat.data;

import java.util.Map;

import network.response.NetworkResponse;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ChatRepository {
    private final ChatDataSource dataSource;

    public ChatRepository(ChatDataSource dataSource) {
        // Fails at construction on a null data source instead of later on the first request.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dataSource, "dataSource");
        this.dataSource = dataSource;
    }

    public final Object postToUrl(String url, Map fieldMap, kotlin.coroutines.Continuation<? super Response<ResponseBody>> continuation) {
        return this.dataSource.postToUrl(url, fieldMap, continuation);
    }

    public final Object getChatServer(kotlin.coroutines.Continuation<? super NetworkResponse<GetChatServerData>> continuation) {
        return this.dataSource.getChatServer(continuation);
    }

    public final Object queryHot(Map fieldMap, kotlin.coroutines.Continuation<? super QueryHotData> continuation) {
        return this.dataSource.queryHot(fieldMap, continuation);
    }
}
