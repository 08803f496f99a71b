/*
 * Maps one text value under the key "content" to and from any kotlinx.serialization format. The
 * nested serializer reads the field into a local and records a presence bit, then hands both to
 * the mask-taking constructor, which substitutes an empty string when the key was absent. Writing
 * goes through writeSelf, which leaves the key out when it holds that empty default, unless the
 * encoder asks for defaults. The companion returns the single shared serializer instance, and
 * equality, hashing and toString depend only on content.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class SSEData {
    /**
     * Holds the decoded string when the key was present and "" when it was absent.
     */
    private final String content;

    public static final SSEDataCompanion Companion = new SSEDataCompanion(null);

    // Bit 0 of seenMask is set when "content" was present in the input.
    public SSEData(int seenMask, String content, SerializationConstructorMarker marker) {
        // Example: input {} leaves bit 0 clear, so content becomes ""; input {"content":"hi"} sets
        // it, so "hi" is kept.
        if ((seenMask & 1) == 0) {
            this.content = "";
        } else {
            this.content = content;
        }
    }

    /**
     * A single instance is built in the static block and shared by every caller, so it must not
     * hold per-call state.
     */
    public static final class SSEDataSerializer implements GeneratedSerializer {

        public static final SSEDataSerializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            SSEDataSerializer serializer = new SSEDataSerializer();
            INSTANCE = serializer;
            // The last argument, 1, is the element count and must match the number of addElement
            // calls that follow.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.SSEData", serializer, 1);
            // Passing true marks the element optional, so input without "content" decodes instead
            // of failing with a missing-field error.
            desc.addElement("content", true);
            descriptor = desc;
        }

        private SSEDataSerializer() {
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public SSEData deserialize(Decoder decoder) {
            String content;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            // Every beginStructure here is paired with the endStructure call below, which lets the
            // decoder consume the end of the object.
            CompositeDecoder input = decoder.beginStructure(desc);
            // Serves first as the loop flag, then holds the mask of decoded fields.
            int mask = 1;
            // In sequential mode the decoder supplies every element in index order, so the field
            // is read directly and mask keeps its value 1, meaning bit 0 is set.
            if (input.decodeSequentially()) {
                content = input.decodeStringElement(desc, 0);
            } else {
                int seenMask = 0;
                content = null;
                while (mask != 0) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        // -1 is the decoder's end-of-structure signal, and clearing mask is what
                        // ends the loop.
                        mask = 0;
                    } else {
                        // The descriptor has only index 0, so any other index aborts decoding
                        // rather than being skipped.
                        if (index != 0) {
                            throw new UnknownFieldException(index);
                        }
                        content = input.decodeStringElement(desc, 0);
                        // If the key appears twice, the later value overwrites the earlier one and
                        // the bit stays set.
                        seenMask |= 1;
                    }
                }
                // After the loop, mask is 0 if the key never appeared and 1 if it did.
                mask = seenMask;
            }
            input.endStructure(desc);
            return new SSEData(mask, content, (SerializationConstructorMarker) null);
        }

        @Override // kotlinx.serialization.KSerializer
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, Object value) {
            // Bridges the untyped interface method; a value that is not an SSEData throws
            // ClassCastException here.
            serialize(encoder, (SSEData) value);
        }

        public void serialize(Encoder encoder, SSEData value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            SSEData.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] childSerializers() {
            // One serializer per element, in descriptor index order.
            return new KSerializer[]{StringSerializer.INSTANCE};
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SSEData)) {
            return false;
        }
        SSEData other = (SSEData) obj;
        if (Intrinsics.areEqual(this.content, other.content)) {
            return true;
        }
        return false;
    }

    public final String getContent() {
        return this.content;
    }

    public int hashCode() {
        return this.content.hashCode();
    }

    public String toString() {
        return "SSEData(content=" + this.content + ")";
    }

    /**
     * Example: content "" with default encoder settings writes nothing, giving {}; decoding that
     * input restores "" through the constructor, so the round trip keeps the value.
     */
    public static final void writeSelf(SSEData self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (!output.shouldEncodeElementDefault(serialDesc, 0) && Intrinsics.areEqual(self.content, "")) {
            return;
        }
        output.encodeStringElement(serialDesc, 0, self.content);
    }

    public static final class SSEDataCompanion {
        private SSEDataCompanion() {
        }

        public final KSerializer<SSEData> serializer() {
            return SSEDataSerializer.INSTANCE;
        }

        /**
         * The marker argument is ignored; it only provides a public route to the private
         * constructor.
         */
        public SSEDataCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
