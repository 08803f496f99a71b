/*
 * Holds a single token string that kotlinx.serialization reads from and writes to JSON. The nested
 * serializer decodes fields into locals plus a bit mask of which keys appeared, then calls the
 * mask-taking constructor, which fills a missing key with its default. Writing goes the other way
 * through writeSelf, which leaves out a token equal to the default unless the format asks for
 * defaults. Companion.serializer() hands out the shared serializer instance.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@kotlinx.serialization.Serializable
public final class ChatResponseInfo {
    public static final ChatResponseInfo.Companion Companion = new ChatResponseInfo.Companion(null);
    /**
     * Not null after decoding, because an absent key gives the empty string.
     */
    private final String token;

    /**
     * Bit 1 of seen marks whether the token key was present. An empty object {} gives seen 0 and
     * token "", while {"token":"abc"} gives seen 1 and keeps "abc".
     */
    public ChatResponseInfo(int seen, String token, SerializationConstructorMarker serializationConstructorMarker) {
        super();
        if ((seen & 1) == 0) {
            this.token = "";
        } else {
            this.token = token;
        }
    }

    public static final void writeSelf(ChatResponseInfo self, kotlinx.serialization.encoding.CompositeEncoder output, kotlinx.serialization.descriptors.SerialDescriptor serialDesc) {
        // Skips the token when it equals the default "", so decoding {} and encoding it again
        // gives {}. A format set to encode defaults writes the token regardless.
        if (output.shouldEncodeElementDefault(serialDesc, 0) ? true : !Intrinsics.areEqual(self.token, "")) {
            output.encodeStringElement(serialDesc, 0, self.token);
        }

    }

    public final String getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ChatResponseInfo)) {
            return false;
        } else {
            ChatResponseInfo info = (ChatResponseInfo) other;
            if (!Intrinsics.areEqual(this.token, info.token)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        return this.token.hashCode();
    }

    @Override
    public String toString() {
        return "ChatResponseInfo(token=" + this.token + ")";
    }

    public static final class ChatResponseInfoSerializer implements GeneratedSerializer {
        public static final ChatResponseInfoSerializer INSTANCE = new ChatResponseInfoSerializer();
        /**
         * Capacity 1 matches the single addElement call below, and that call's position fixes
         * index 0 for the decoder and writeSelf.
         */
        private static final PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.ChatResponseInfo", INSTANCE, 1);

        static {
            // Marking the element optional lets input without a token key decode instead of
            // failing as a missing field.
            descriptor.addElement("token", true);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer[] childSerializers() {
            return new KSerializer[]{StringSerializer.INSTANCE};
        }

        @Override
        public ChatResponseInfo deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            int seen;
            String token = null;
            // In sequential mode the decoder supplies every element in index order, so the mask is
            // set to 1 without checking.
            if (input.decodeSequentially()) {
                token = input.decodeStringElement(serialDesc, 0);
                seen = 1;
            } else {
                boolean reading = true;
                int seenBits = 0;

                while (reading) {
                    // Index -1 signals the end of the object. Any index other than -1 or 0 cannot
                    // belong to this one-element descriptor and throws UnknownFieldException.
                    int index = input.decodeElementIndex(serialDesc);
                    if (index == -1) {
                        reading = false;
                    } else {
                        if (index != 0) {
                            throw new UnknownFieldException(index);
                        }

                        token = input.decodeStringElement(serialDesc, 0);
                        seenBits |= 1;
                    }
                }

                seen = seenBits;
            }

            // Closes the object before building the instance, so the decoder is not left
            // positioned inside the structure.
            input.endStructure(serialDesc);
            return new ChatResponseInfo(seen, token, null);
        }

        public void serialize(Encoder encoder, ChatResponseInfo value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = this.getDescriptor();
            // beginStructure, writeSelf and endStructure must run in this order to emit one
            // complete object.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            ChatResponseInfo.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public void serialize(final Encoder encoder, final Object value) {
            // Bridges the untyped interface method. A value of another type fails here with
            // ClassCastException.
            this.serialize(encoder, (ChatResponseInfo) value);
        }

        private ChatResponseInfoSerializer() {
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the same serializer instance on every call.
         */
        public final KSerializer<ChatResponseInfo> serializer() {
            return ChatResponseInfo.ChatResponseInfoSerializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
