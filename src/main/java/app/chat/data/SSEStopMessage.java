/*
 * Represents a stop event with a finish reason and a sync flag, mapped to the keys "finish_reason"
 * and "sync_message". Decoding collects whichever fields appear, along with a presence mask. The
 * mask-taking constructor then fills absent fields with "" and true. Encoding through writeSelf
 * leaves out any field equal to its default unless the encoder asks for defaults, so an empty
 * reason and a true flag usually produce {}. Because the flag defaults to true, a missing key and
 * an explicit true decode to the same object.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class SSEStopMessage {
    private final String finishReason;
    /**
     * Defaults to true when absent, so only an explicit false in the input turns it off.
     */
    private final boolean syncMessage;

    public static final SSEStopMessageCompanion Companion = new SSEStopMessageCompanion(null);

    // Each bit of seenMask marks a field that was present in the input.
    public SSEStopMessage(int seenMask, String finishReason, boolean syncMessage, SerializationConstructorMarker marker) {
        // Example: mask 2 (only "sync_message" present) gives finishReason "" and keeps the
        // decoded flag.
        if ((seenMask & 1) == 0) {
            this.finishReason = "";
        } else {
            this.finishReason = finishReason;
        }
        // Example: mask 1 gives syncMessage true even though the local passed in was false.
        if ((seenMask & 2) == 0) {
            this.syncMessage = true;
        } else {
            this.syncMessage = syncMessage;
        }
    }

    public static final class SSEStopMessageSerializer implements GeneratedSerializer {

        public static final SSEStopMessageSerializer instance;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            SSEStopMessageSerializer serializer = new SSEStopMessageSerializer();
            instance = serializer;
            // The element count 2 must match the two addElement calls below, and the index order
            // fixes which decode call handles which key.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.SSEStopMessage", serializer, 2);
            // Both elements are marked optional, so {} decodes to the defaults instead of
            // throwing.
            desc.addElement("finish_reason", true);
            desc.addElement("sync_message", true);
            descriptor = desc;
        }

        private SSEStopMessageSerializer() {
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public SSEStopMessage deserialize(Decoder decoder) {
            String finishReason;
            boolean syncMessage;
            int seenMask;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            // Sequential mode reads both elements in order, so mask 3 records bits 0 and 1 as
            // present.
            if (input.decodeSequentially()) {
                finishReason = input.decodeStringElement(desc, 0);
                syncMessage = input.decodeBooleanElement(desc, 1);
                seenMask = 3;
            } else {
                // These placeholders only survive when their bit is set; otherwise the constructor
                // replaces them with the defaults.
                syncMessage = false;
                finishReason = null;
                seenMask = 0;
                boolean running = true;
                while (running) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        running = false;
                    } else if (index == 0) {
                        finishReason = input.decodeStringElement(desc, 0);
                        seenMask |= 1;
                    } else {
                        // Only indices 0 and 1 exist, so anything else aborts decoding.
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        syncMessage = input.decodeBooleanElement(desc, 1);
                        // A repeated key overwrites the earlier value while the bit stays set.
                        seenMask |= 2;
                    }
                }
            }
            input.endStructure(desc);
            // endStructure runs before construction, so the decoder finishes the object before any
            // default is applied.
            return new SSEStopMessage(seenMask, finishReason, syncMessage, (SerializationConstructorMarker) null);
        }

        @Override // kotlinx.serialization.KSerializer
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, Object value) {
            // Bridges the untyped interface method; any other type throws ClassCastException.
            serialize(encoder, (SSEStopMessage) value);
        }

        public void serialize(Encoder encoder, SSEStopMessage value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            SSEStopMessage.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] childSerializers() {
            // Ordered to match element indices: 0 is the string, 1 is the boolean.
            return new KSerializer[]{StringSerializer.INSTANCE, BooleanSerializer.INSTANCE};
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SSEStopMessage)) {
            return false;
        }
        SSEStopMessage other = (SSEStopMessage) obj;
        if (Intrinsics.areEqual(this.finishReason, other.finishReason) && this.syncMessage == other.syncMessage) {
            return true;
        }
        return false;
    }

    public final boolean getSyncMessage() {
        return this.syncMessage;
    }

    public int hashCode() {
        // Combines the fields with the multiplier 31 in declaration order; finishReason is
        // dereferenced directly because decoding never leaves it null.
        return (this.finishReason.hashCode() * 31) + Boolean.hashCode(this.syncMessage);
    }

    public String toString() {
        return "SSEStopMessage(finishReason=" + this.finishReason + ", syncMessage=" + this.syncMessage + ")";
    }

    public static final void writeSelf(SSEStopMessage self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Writes the reason unless it is "" and the encoder does not ask for defaults.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.finishReason, "")) {
            output.encodeStringElement(serialDesc, 0, self.finishReason);
        }
        // Since the default is true, only false is written normally. Example: syncMessage false
        // emits "sync_message":false, while true is left out and decodes back to true.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !self.syncMessage) {
            output.encodeBooleanElement(serialDesc, 1, self.syncMessage);
        }
    }

    public static final class SSEStopMessageCompanion {
        private SSEStopMessageCompanion() {
        }

        /**
         * Returns the static instance, which is set in the serializer's static block before any
         * caller can reach it.
         */
        public final KSerializer<SSEStopMessage> serializer() {
            return SSEStopMessageSerializer.instance;
        }

        public SSEStopMessageCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
