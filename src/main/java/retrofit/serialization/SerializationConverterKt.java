/*
 * Adapts a kotlinx StringFormat, such as a Json instance, into a Retrofit converter factory by
 * wrapping it in Serializer.FromFormat with the given content type.
 */
package retrofit.serialization;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;

import retrofit2.Converter;

import kotlinx.serialization.StringFormat;

public abstract class SerializationConverterKt {

    public static final Converter.Factory asConverterFactory(
            StringFormat json,
            MediaType contentType
    ) {
        Intrinsics.checkNotNullParameter(json, "<this>");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        return new SerializationConverterFactory(contentType, new Serializer.FromFormat(json));
    }

}
