/*
 * Pairs a conversation id with a last-sync timestamp as two long values under "conversation_id"
 * and "last_sync_message_ts". The nested serializer reads whichever keys appear and records their
 * presence bits. The mask-taking constructor fills any missing value with -1. writeSelf leaves out
 * values equal to -1 unless the encoder asks for defaults. Because of this, -1 works as the "not
 * set" marker, and a stored -1 cannot be told apart from an absent key after a round trip.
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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

@Serializable
public final class SyncMessageData {
    /**
     * -1 when the key is absent; any other long, including 0, counts as a real value and is
     * written out.
     */
    private final long conversationId;
    private final long lastSyncMessageTimestamp;

    public static final SyncMessageDataCompanion Companion = new SyncMessageDataCompanion(null);

    // Each bit of seenMask marks a field that was present in the input; missing ones default to -1.
    public SyncMessageData(int seenMask, long conversationId, long lastSyncMessageTimestamp, SerializationConstructorMarker marker) {
        // Example: mask 1 keeps the decoded conversation id and sets the timestamp to -1, whatever
        // value was passed in.
        if ((seenMask & 1) == 0) {
            this.conversationId = -1L;
        } else {
            this.conversationId = conversationId;
        }
        if ((seenMask & 2) == 0) {
            this.lastSyncMessageTimestamp = -1L;
        } else {
            this.lastSyncMessageTimestamp = lastSyncMessageTimestamp;
        }
    }

    public static final class SyncMessageDataSerializer implements GeneratedSerializer {

        public static final SyncMessageDataSerializer instance;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            SyncMessageDataSerializer serializer = new SyncMessageDataSerializer();
            instance = serializer;
            // The element count 2 must match the two addElement calls, whose order fixes index 0
            // for the id and index 1 for the timestamp.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.SyncMessageData", serializer, 2);
            // Optional elements let {} decode into an object with both fields set to -1.
            desc.addElement("conversation_id", true);
            desc.addElement("last_sync_message_ts", true);
            descriptor = desc;
        }

        private SyncMessageDataSerializer() {
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public SyncMessageData deserialize(Decoder decoder) {
            long conversationId;
            int seenMask;
            long lastTimestamp;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            // Sequential mode reads both longs in order, so mask 3 marks both fields as present.
            if (input.decodeSequentially()) {
                conversationId = input.decodeLongElement(desc, 0);
                lastTimestamp = input.decodeLongElement(desc, 1);
                seenMask = 3;
            } else {
                // Placeholder zeros are discarded by the constructor whenever their bit is clear,
                // so 0 never stands in for a missing key.
                conversationId = 0;
                long decodedTimestamp = 0;
                int mask = 0;
                boolean running = true;
                while (running) {
                    int index = input.decodeElementIndex(desc);
                    // -1 here is the decoder's end-of-structure signal and has nothing to do with
                    // the -1 field default.
                    if (index == -1) {
                        running = false;
                    } else if (index == 0) {
                        conversationId = input.decodeLongElement(desc, 0);
                        mask |= 1;
                    } else {
                        // Only indices 0 and 1 exist, so any other index aborts decoding.
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        decodedTimestamp = input.decodeLongElement(desc, 1);
                        // A repeated key overwrites the earlier value and leaves the bit set.
                        mask |= 2;
                    }
                }
                seenMask = mask;
                lastTimestamp = decodedTimestamp;
            }
            input.endStructure(desc);
            // endStructure has already run, so the constructor only applies defaults to fields
            // whose bit is clear.
            return new SyncMessageData(seenMask, conversationId, lastTimestamp, (SerializationConstructorMarker) null);
        }

        @Override // kotlinx.serialization.KSerializer
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, Object value) {
            // Bridges the untyped interface method; any other type throws ClassCastException.
            serialize(encoder, (SyncMessageData) value);
        }

        public void serialize(Encoder encoder, SyncMessageData value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            SyncMessageData.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] childSerializers() {
            // One long serializer per element, in descriptor index order.
            return new KSerializer[]{LongSerializer.INSTANCE, LongSerializer.INSTANCE};
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncMessageData)) {
            return false;
        }
        SyncMessageData other = (SyncMessageData) obj;
        // Compares both longs by value; two objects that were both decoded from {} are equal
        // because both hold -1 twice.
        if (this.conversationId == other.conversationId && this.lastSyncMessageTimestamp == other.lastSyncMessageTimestamp) {
            return true;
        }
        return false;
    }

    public final long getConversationId() {
        return this.conversationId;
    }

    public final long getLastSyncMessageTimestamp() {
        return this.lastSyncMessageTimestamp;
    }

    public int hashCode() {
        // Long.hashCode folds the upper and lower 32 bits together, and the results are combined
        // with the multiplier 31 in field order.
        return (Long.hashCode(this.conversationId) * 31) + Long.hashCode(this.lastSyncMessageTimestamp);
    }

    public String toString() {
        return "SyncMessageData(conversationId=" + this.conversationId + ", lastSyncMessageCreateTimestamp=" + this.lastSyncMessageTimestamp + ")";
    }

    public static final void writeSelf(SyncMessageData self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Example: conversationId 42 is written as "conversation_id":42, while -1 is left out
        // unless defaults are requested.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.conversationId != -1) {
            output.encodeLongElement(serialDesc, 0, self.conversationId);
        }
        // The same rule applies to the timestamp: only values other than -1 are written by
        // default.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.lastSyncMessageTimestamp != -1) {
            output.encodeLongElement(serialDesc, 1, self.lastSyncMessageTimestamp);
        }
    }

    public static final class SyncMessageDataCompanion {
        private SyncMessageDataCompanion() {
        }

        public final KSerializer serializer() {
            // Returns the shared static serializer instance.
            return SyncMessageDataSerializer.instance;
        }

        public SyncMessageDataCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
