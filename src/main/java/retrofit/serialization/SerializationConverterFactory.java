/*
 * Retrofit Converter.Factory that builds request and response converters for a type by asking one
 * shared Serializer for a KSerializer matching the Java Type. Every request body gets the same
 * content type, and each created converter receives the same Serializer instance.
 */
package retrofit.serialization;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;

import okhttp3.MediaType;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class SerializationConverterFactory extends Converter.Factory {

    private final MediaType contentType;
    private final Serializer serializer;

    public SerializationConverterFactory(
            MediaType contentType,
            Serializer serializer
    ) {
        super();
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        this.contentType = contentType;
        this.serializer = serializer;
    }

    @Override
	public Converter requestBodyConverter(Type type,
			Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
			Retrofit retrofit) {
		Intrinsics.checkNotNullParameter(type, "type");
		Intrinsics.checkNotNullParameter(parameterAnnotations, "parameterAnnotations");
		Intrinsics.checkNotNullParameter(methodAnnotations, "methodAnnotations");
		Intrinsics.checkNotNullParameter(retrofit, "retrofit");

		// Annotations and the Retrofit instance are only null-checked, so the converter depends on
		// the type alone. This factory returns a converter rather than null, so it never defers a
		// type to later factories.
		KSerializer t = serializer.serializer(type);
		return new RequestBodyConverter(contentType, t, serializer);
	}

	@Override
	public Converter responseBodyConverter(Type type, Annotation[] annotations,
			Retrofit retrofit) {
		Intrinsics.checkNotNullParameter(type, "type");
		Intrinsics.checkNotNullParameter(annotations, "annotations");
		Intrinsics.checkNotNullParameter(retrofit, "retrofit");
		KSerializer l = serializer.serializer(type);
		return new ResponseBodyConverter(l, serializer);
	}
}
