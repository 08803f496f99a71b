/*
 * Passes each call through to ServerDataSource, forwarding its string argument, form parameters
 * and coroutine continuation unchanged, so suspension and results come from the data source.
 */
package app.chat.data;

import java.util.Map;

import network.response.NetworkResponse;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ServerRepository {
    private final ServerDataSource dataSource;

    public ServerRepository(ServerDataSource dataSource) {
        // Rejects a null data source at construction rather than on the first call.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dataSource, "dataSource");
        this.dataSource = dataSource;
    }

    public final Object fetchRecords(String url, Map param, kotlin.coroutines.Continuation<? super NetworkResponse<StartupInfo>> continuation) {
        return this.dataSource.fetchRecords(url, param, continuation);
    }

    public final Object fetchDetails(String uuid, Map param, kotlin.coroutines.Continuation<? super NetworkResponse<SyncMessageData>> continuation) {
        return this.dataSource.fetchDetails(uuid, param, continuation);
    }

    /**
     * The result is a raw Response<ResponseBody>, not a parsed NetworkResponse like the other two
     * methods return.
     */
    public final Object fetchHot(String uuid, Map param, kotlin.coroutines.Continuation<? super Response<ResponseBody>> continuation) {
        return this.dataSource.fetchHot(uuid, param, continuation);
    }
}
