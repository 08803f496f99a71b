/*
 * Describes a tool call made of three strings, id, name and arguments, plus a required ProxyCall,
 * keyed "id", "name", "arguments" and "proxy_call". The nested serializer decodes the fields into
 * locals and a four-bit presence mask. The mask-taking constructor first checks that bit 3 is set,
 * throwing a missing-field error if it is not, and then fills any absent string with "". writeSelf
 * writes proxy_call every time and writes the strings only when they are non-empty or the encoder
 * asks for defaults.
 */
package app.chat.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class ToolCall {
    private final String arguments;
    private final String id;
    private final String name;

    /**
     * The only element that is not optional; decoding fails when it is absent.
     */
    private final ProxyCall proxyCall;

    public static final ToolCallCompanion Companion = new ToolCallCompanion(null);

    // Each bit of seenMask marks a field that was present in the input; "proxy_call" (bit 3) is required.
    public ToolCall(int seenMask, String id, String name, String arguments, ProxyCall proxyCall, SerializationConstructorMarker marker) {
        // The check runs before any field is assigned, so a failure produces no object. Example:
        // mask 7 (three strings, no proxy call) throws, while mask 8 passes and leaves all three
        // strings as "". The mask and the required bits are passed with the descriptor so the
        // exception can name the missing element.
        if (8 != (seenMask & 8)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 8, ToolCallSerializer.instance.getDescriptor());
        }
        if ((seenMask & 1) == 0) {
            this.id = "";
        } else {
            this.id = id;
        }
        if ((seenMask & 2) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        if ((seenMask & 4) == 0) {
            this.arguments = "";
        } else {
            this.arguments = arguments;
        }
        // Assigned without a mask test because the check above has already confirmed that bit 3 is
        // set.
        this.proxyCall = proxyCall;
    }

    public static final class ToolCallSerializer implements GeneratedSerializer {

        public static final ToolCallSerializer instance;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            ToolCallSerializer serializer = new ToolCallSerializer();
            instance = serializer;
            // The element count 4 must match the four addElement calls, whose order fixes indices
            // 0 to 3.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.ToolCall", serializer, 4);
            desc.addElement("id", true);
            desc.addElement("name", true);
            desc.addElement("arguments", true);
            // false marks "proxy_call" as required, matching the bit 8 check in the constructor.
            desc.addElement("proxy_call", false);
            descriptor = desc;
        }

        private ToolCallSerializer() {
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public ToolCall deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            // The sequential path reads all four elements in order and returns from inside this
            // branch, passing mask 15 so that every bit, including the required one, is set.
            if (input.decodeSequentially()) {
                String decodedId = input.decodeStringElement(desc, 0);
                String decodedName = input.decodeStringElement(desc, 1);
                String decodedArguments = input.decodeStringElement(desc, 2);
                // null is the previous value because the element has not been decoded yet.
                ProxyCall decodedProxyCall = (ProxyCall) input.decodeSerializableElement(desc, 3, ProxyCall.ProxyCallSerializer.INSTANCE, null);
                input.endStructure(desc);
                return new ToolCall(15, decodedId, decodedName, decodedArguments, decodedProxyCall, null);
            }
            boolean running = true;
            int seenMask = 0;
            String id = null;
            String name = null;
            String arguments = null;
            ProxyCall proxyCall = null;
            while (running) {
                int index = input.decodeElementIndex(desc);
                if (index == -1) {
                    running = false;
                } else if (index == 0) {
                    id = input.decodeStringElement(desc, 0);
                    seenMask |= 1;
                } else if (index == 1) {
                    name = input.decodeStringElement(desc, 1);
                    seenMask |= 2;
                } else if (index == 2) {
                    arguments = input.decodeStringElement(desc, 2);
                    seenMask |= 4;
                } else {
                    // Only indices 0 to 3 exist, so anything else aborts decoding.
                    if (index != 3) {
                        throw new UnknownFieldException(index);
                    }
                    // The value decoded earlier for a repeated key is handed to the decoder as the
                    // previous value; the format decides whether to merge or replace it.
                    proxyCall = (ProxyCall) input.decodeSerializableElement(desc, 3, ProxyCall.ProxyCallSerializer.INSTANCE, proxyCall);
                    seenMask |= 8;
                }
            }
            input.endStructure(desc);
            // If "proxy_call" never appeared, bit 3 is clear and this constructor call throws
            // instead of returning.
            return new ToolCall(seenMask, id, name, arguments, proxyCall, null);
        }

        @Override // kotlinx.serialization.KSerializer
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, Object value) {
            // Bridges the untyped interface method; any other type throws ClassCastException.
            serialize(encoder, (ToolCall) value);
        }

        public void serialize(Encoder encoder, ToolCall value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            ToolCall.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] childSerializers() {
            // Three string serializers followed by the ProxyCall serializer, in descriptor index
            // order.
            return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, ProxyCall.ProxyCallSerializer.INSTANCE};
        }
    }

    public static final class ToolCallCompanion {
        private ToolCallCompanion() {
        }

        public final KSerializer<ToolCall> serializer() {
            return ToolCallSerializer.instance;
        }

        public ToolCallCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ToolCall)) {
            return false;
        }
        ToolCall other = (ToolCall) obj;
        // All four fields must match; proxyCall is compared through its own equals.
        if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.arguments, other.arguments) && Intrinsics.areEqual(this.proxyCall, other.proxyCall)) {
            return true;
        }
        return false;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final ProxyCall getProxyCall() {
        return this.proxyCall;
    }

    public int hashCode() {
        // Combines the four fields with the multiplier 31 in declaration order, matching the
        // fields that equals compares.
        return (((((this.id.hashCode() * 31) + this.name.hashCode()) * 31) + this.arguments.hashCode()) * 31) + this.proxyCall.hashCode();
    }

    public String toString() {
        return "ToolCall(id=" + this.id + ", name=" + this.name + ", arguments=" + this.arguments + ", proxyCall=" + this.proxyCall + ")";
    }

    public static final void writeSelf(ToolCall self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Each string is written only when it is non-empty or the encoder asks for defaults; an
        // empty id is left out and decodes back to "".
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.id, "")) {
            output.encodeStringElement(serialDesc, 0, self.id);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.name, "")) {
            output.encodeStringElement(serialDesc, 1, self.name);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.arguments, "")) {
            output.encodeStringElement(serialDesc, 2, self.arguments);
        }
        // Written with no default check because the element is required, so the output can always
        // be decoded again.
        output.encodeSerializableElement(serialDesc, 3, ProxyCall.ProxyCallSerializer.INSTANCE, self.proxyCall);
    }
}
