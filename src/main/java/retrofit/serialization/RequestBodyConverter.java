/*
 * Retrofit request converter that turns an outgoing value into a RequestBody by delegating to a
 * Serializer with a fixed media type and serialization strategy.
 */
package retrofit.serialization;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.SerializationStrategy;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public final class RequestBodyConverter implements Converter {

    private final MediaType contentType;
    private final SerializationStrategy saver;
    private final Serializer serializer;

    public RequestBodyConverter(
            MediaType contentType,
            SerializationStrategy saver,
            Serializer serializer
    ) {
        // Each argument is rejected with an exception if null, so convert always has all three
        // collaborators.
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(saver, "saver");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        this.contentType = contentType;
        this.saver = saver;
        this.serializer = serializer;
    }

	 @Override
	public RequestBody convert(Object value) {
		return serializer.toRequestBody(contentType, saver, value);
	}
}
