/*
 * Retrofit response converter that deserializes a ResponseBody through the Serializer using a
 * fixed deserialization strategy.
 */
package retrofit.serialization;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.DeserializationStrategy;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class ResponseBodyConverter implements Converter {

    private final DeserializationStrategy loader;
    private final Serializer serializer;

    public ResponseBodyConverter(
            DeserializationStrategy loader,
            Serializer serializer
    ) {
        Intrinsics.checkNotNullParameter(loader, "loader");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        this.loader = loader;
        this.serializer = serializer;
    }


    /**
     * Throws if value is null before any reading, and passes any IOException from the Serializer
     * through.
     */
    public Object convertBody(ResponseBody value)
            throws IOException {
        Intrinsics.checkNotNullParameter(value, "value");
        return serializer.fromResponseBody(loader, value);
    }

    @Override
	public Object convert(Object value) throws IOException {
		// The untyped Converter entry point casts its argument, so anything other than a
		// ResponseBody fails with ClassCastException.
		return convertBody((ResponseBody)value);
	}

}
