package retrofit.serialization;

import java.io.IOException;
import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.StringFormat;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Reads and writes bodies with one serialization format; the converters share one instance.
 */
public abstract class Serializer {

    /**
     * The private constructor limits subclasses to nested classes such as FromFormat.
     */
    private Serializer() {
    }

    public abstract Object fromResponseBody(DeserializationStrategy loader, ResponseBody body) throws IOException;

    public abstract RequestBody toRequestBody(MediaType contentType, SerializationStrategy saver, Object value);

    /**
     * Looks up the serializer for a Java type in the format's module.
     */
    public abstract KSerializer serializer(Type type);

    /**
     * A text format such as Json: bodies are read as strings and written as strings.
     */
    public static final class FromFormat extends Serializer {
        private final StringFormat format;

        public FromFormat(StringFormat format) {
            // These checks mirror Kotlin's non-null parameters, so a null format fails at
            // construction rather than on first use.
            Intrinsics.checkNotNullParameter(format, "format");
            this.format = format;
        }

        @Override
        public Object fromResponseBody(DeserializationStrategy loader, ResponseBody body) throws IOException {
            Intrinsics.checkNotNullParameter(loader, "loader");
            Intrinsics.checkNotNullParameter(body, "body");
            // body.string() reads the whole body into memory and consumes it, so the body cannot
            // be read again.
            return format.decodeFromString(loader, body.string());
        }

        @Override
        public RequestBody toRequestBody(MediaType contentType, SerializationStrategy saver, Object value) {
            Intrinsics.checkNotNullParameter(contentType, "contentType");
            Intrinsics.checkNotNullParameter(saver, "saver");
            // value is not checked for null. The saver decides how it is encoded.
            return RequestBody.create(format.encodeToString(saver, value), contentType);
        }

        @Override
        public KSerializer serializer(Type type) {
            Intrinsics.checkNotNullParameter(type, "type");
            // The lookup goes through the format's module, so serializers registered there are
            // found. An unknown type throws.
            return SerializersKt.serializer(format.getSerializersModule(), type);
        }
    }
}
