/*
 * Holds five values (a path, arguments as JSON text, a confirmation flag, a calling message and a
 * server name) with kotlinx.serialization support under the wire names path, arguments,
 * need_confirm, calling_message and server. ProxyCallSerializer records which elements were
 * decoded in a five-bit mask. The mask constructor gives absent fields their defaults: empty
 * strings, false, and "business" for server. writeSelf skips fields still at those defaults unless
 * the encoder asks for them. parseArguments turns the stored arguments text into a map of strings
 * using org.json.
 */
package app.chat.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@kotlinx.serialization.Serializable
public final class ProxyCall {
    public static final ProxyCallCompanion Companion = new ProxyCallCompanion(null);
    private final String arguments;
    private final String callingMessage;
    private final boolean needConfirm;
    private final String path;
    private final String server;

    public static final class ProxyCallSerializer implements GeneratedSerializer {
        public static final ProxyCallSerializer INSTANCE = new ProxyCallSerializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // Declares five optional elements. Indices 0 to 4 map to path, arguments,
            // need_confirm, calling_message and server, and bit 1 << index stands for each one in
            // the mask.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.ProxyCall", INSTANCE, 5);
            serialDescriptor.addElement("path", true);
            serialDescriptor.addElement("arguments", true);
            serialDescriptor.addElement("need_confirm", true);
            serialDescriptor.addElement("calling_message", true);
            serialDescriptor.addElement("server", true);
            descriptor = serialDescriptor;
        }

        private ProxyCallSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer stringSerializer = StringSerializer.INSTANCE;
            // Index 2 is the only boolean element; the rest are strings.
            return new KSerializer[]{stringSerializer, stringSerializer, BooleanSerializer.INSTANCE, stringSerializer, stringSerializer};
        }

        @Override
        public ProxyCall deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            String path;
            String arguments;
            boolean needConfirm;
            String callingMessage;
            String server;
            int mask;
            // Sequential decoding reads all five elements in order and sets mask 31, so no
            // defaults apply.
            if (input.decodeSequentially()) {
                path = input.decodeStringElement(desc, 0);
                arguments = input.decodeStringElement(desc, 1);
                needConfirm = input.decodeBooleanElement(desc, 2);
                callingMessage = input.decodeStringElement(desc, 3);
                server = input.decodeStringElement(desc, 4);
                mask = 31;
            } else {
                boolean decoding = true;
                path = null;
                arguments = null;
                // needConfirm starts false, which matches its default, but the constructor still
                // goes by bit 4 rather than this starting value.
                needConfirm = false;
                callingMessage = null;
                server = null;
                mask = 0;
                while (decoding) {
                    int index = input.decodeElementIndex(desc);
                    // -1 ends the element loop.
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        path = input.decodeStringElement(desc, 0);
                        mask |= 1;
                    } else if (index == 1) {
                        arguments = input.decodeStringElement(desc, 1);
                        mask |= 2;
                    } else if (index == 2) {
                        needConfirm = input.decodeBooleanElement(desc, 2);
                        mask |= 4;
                    } else if (index == 3) {
                        callingMessage = input.decodeStringElement(desc, 3);
                        mask |= 8;
                    } else if (index == 4) {
                        server = input.decodeStringElement(desc, 4);
                        mask |= 16;
                    } else {
                        // Indices beyond 4 are rejected with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(desc);
            // Example: an input with only path "a/b" and need_confirm true gives mask 1 | 4 = 5,
            // so arguments and calling_message become "" and server becomes "business".
            return new ProxyCall(mask, path, arguments, needConfirm, callingMessage, server, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge from the untyped interface method; a value of another type fails the cast
            // with ClassCastException.
            serialize(encoder, (ProxyCall) value);
        }

        public void serialize(Encoder encoder, ProxyCall value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            ProxyCall.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class ProxyCallCompanion {
        public ProxyCallCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private ProxyCallCompanion() {
        }

        public final KSerializer serializer() {
            return ProxyCallSerializer.INSTANCE;
        }
    }

    // Used by the serializer: fields whose bit is missing from mask take their default value.
    public ProxyCall(int mask, String path, String arguments, boolean needConfirm, String callingMessage, String server, SerializationConstructorMarker marker) {
        // Each field falls back to its default when its bit is clear. server is the only string
        // whose default is not empty.
        String pathValue;
        String argumentsValue;
        String callingMessageValue;
        String serverValue;
        if ((mask & 1) == 0) {
            pathValue = "";
        } else {
            pathValue = path;
        }
        this.path = pathValue;
        if ((mask & 2) == 0) {
            argumentsValue = "";
        } else {
            argumentsValue = arguments;
        }
        this.arguments = argumentsValue;
        // A clear bit 4 forces false even if true was passed in.
        this.needConfirm = (mask & 4) == 0 ? false : needConfirm;
        if ((mask & 8) == 0) {
            callingMessageValue = "";
        } else {
            callingMessageValue = callingMessage;
        }
        this.callingMessage = callingMessageValue;
        if ((mask & 16) == 0) {
            serverValue = "business";
        } else {
            serverValue = server;
        }
        this.server = serverValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProxyCall)) {
            return false;
        }
        ProxyCall proxyCall = (ProxyCall) obj;
        if (!Intrinsics.areEqual(this.path, proxyCall.path)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.arguments, proxyCall.arguments)) {
            return false;
        }
        // All five fields take part in equality and in hashCode.
        if (this.needConfirm != proxyCall.needConfirm) {
            return false;
        }
        if (!Intrinsics.areEqual(this.callingMessage, proxyCall.callingMessage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.server, proxyCall.server)) {
            return false;
        }
        return true;
    }

    public final String getCallingMessage() {
        return this.callingMessage;
    }

    public final boolean getNeedConfirm() {
        return this.needConfirm;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getServer() {
        return this.server;
    }

    @Override
    public int hashCode() {
        return (((((((this.path.hashCode() * 31) + this.arguments.hashCode()) * 31) + Boolean.hashCode(this.needConfirm)) * 31) + this.callingMessage.hashCode()) * 31) + this.server.hashCode();
    }

    // Reads the arguments JSON object into a key/value map, keeping key order.
    public final Map<String, String> parseArguments() throws JSONException {
        // LinkedHashMap keeps the entries in whatever order json.keys() yields them.
        Map<String, String> map = new LinkedHashMap<>();
        // Throws JSONException if arguments is not JSON object text. That includes the
        // empty-string default, so a ProxyCall decoded without arguments cannot be parsed here.
        JSONObject json = new JSONObject(this.arguments);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is read by its key with getString and stored as text.
            String string = json.getString(key);
            // Each check throws NullPointerException if its value is null, before the map receives
            // the pair.
            Intrinsics.checkNotNull(key);
            Intrinsics.checkNotNull(string);
            map.put(key, string);
        }
        return map;
    }

    @Override
    public String toString() {
        return "ProxyCall(path=" + this.path + ", arguments=" + this.arguments + ", needConfirm=" + this.needConfirm + ", callingMessage=" + this.callingMessage + ", server=" + this.server + ")";
    }

    public static final void writeSelf(ProxyCall self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.path, "")) {
            output.encodeStringElement(serialDesc, 0, self.path);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.arguments, "")) {
            output.encodeStringElement(serialDesc, 1, self.arguments);
        }
        // needConfirm is written only when it is true or when defaults are requested, since false
        // is its default.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.needConfirm) {
            output.encodeBooleanElement(serialDesc, 2, self.needConfirm);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.callingMessage, "")) {
            output.encodeStringElement(serialDesc, 3, self.callingMessage);
        }
        // server is omitted when it equals "business" unless defaults are requested. Any other
        // value, including "", is written.
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.server, "business")) {
            output.encodeStringElement(serialDesc, 4, self.server);
        }
    }
}
