package retrofit.serialization;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;

import retrofit2.Converter;

import serialformat.EncodingFormat;

public abstract class SerializationConverterKt {

    /**
     * Wraps the format in Serializer.FromFormat so every converter uses that format and the given
     * content type.
     */
    public static final Converter.Factory asConverterFactory(
            EncodingFormat json,
            MediaType contentType
    ) {
        Intrinsics.f(json, "<this>");
        Intrinsics.f(contentType, "contentType");
        return new SerializationConverterFactory(contentType, new Serializer.FromFormat(json));
    }

}
