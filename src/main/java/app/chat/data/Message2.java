/*
 * Holds one immutable chat message with five fields and converts it to and from a
 * kotlinx.serialization format under the wire names id, type, content, extra_info and create_ts.
 * Message2Serializer decodes each element into a local variable and records which elements arrived
 * in a bit mask. It passes that mask to a constructor that fills every missing field with its
 * default: -1 for id, "user" for type, empty strings for content and extra info, and -1 for the
 * timestamp. Encoding goes the other way through writeSelf, which leaves out any field still at
 * that same default unless the encoder asks for defaults, so decoding the output restores an equal
 * object.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@kotlinx.serialization.Serializable
public final class Message2 {
    /**
     * Callers get the singleton serializer through Companion.serializer().
     */
    public static final Message2Companion Companion = new Message2Companion(null);
    private final String content;
    private final long createTimestamp;
    private final String extraInfo;
    private final int messageId;
    private final String messageType;

    /**
     * Singleton serializer whose element indices 0 to 4 fix the order id, type, content,
     * extra_info, create_ts. The descriptor, childSerializers, deserialize, the mask constructor
     * and writeSelf must all use that order and the same bit per index.
     */
    public static final class Message2Serializer implements GeneratedSerializer {
        public static final Message2Serializer INSTANCE = new Message2Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // Declares five elements, and each addElement passes true, which marks the element
            // optional so an input may omit it and still decode.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.Message", INSTANCE, 5);
            serialDescriptor.addElement("id", true);
            serialDescriptor.addElement("type", true);
            serialDescriptor.addElement("content", true);
            serialDescriptor.addElement("extra_info", true);
            serialDescriptor.addElement("create_ts", true);
            descriptor = serialDescriptor;
        }

        private Message2Serializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer stringSerializer = StringSerializer.INSTANCE;
            // Element serializers in index order, one per descriptor element: int for id, string
            // for the three text fields, long for the timestamp.
            return new KSerializer[]{IntSerializer.INSTANCE, stringSerializer, stringSerializer, stringSerializer, LongSerializer.INSTANCE};
        }

        @Override
        public Message2 deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            int id;
            String type;
            String content;
            String extraInfo;
            long createTimestamp;
            int mask;
            // When the decoder promises every element in declaration order, each field is read
            // straight by index and the mask is 31 (binary 11111), so no default is applied.
            if (input.decodeSequentially()) {
                id = input.decodeIntElement(desc, 0);
                type = input.decodeStringElement(desc, 1);
                content = input.decodeStringElement(desc, 2);
                extraInfo = input.decodeStringElement(desc, 3);
                createTimestamp = input.decodeLongElement(desc, 4);
                mask = 31;
            } else {
                // Otherwise elements arrive by index in any order. Each branch stores its value
                // and sets bit 1 << index, so the constructor can tell a decoded value from a
                // local that was never touched.
                boolean decoding = true;
                id = 0;
                type = null;
                content = null;
                extraInfo = null;
                createTimestamp = 0L;
                mask = 0;
                while (decoding) {
                    int index = input.decodeElementIndex(desc);
                    // -1 is the decoder's signal that the structure has no more elements.
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        id = input.decodeIntElement(desc, 0);
                        mask |= 1;
                    } else if (index == 1) {
                        type = input.decodeStringElement(desc, 1);
                        mask |= 2;
                    } else if (index == 2) {
                        content = input.decodeStringElement(desc, 2);
                        mask |= 4;
                    } else if (index == 3) {
                        extraInfo = input.decodeStringElement(desc, 3);
                        mask |= 8;
                    } else if (index == 4) {
                        createTimestamp = input.decodeLongElement(desc, 4);
                        mask |= 16;
                    } else {
                        // Any other index fails the whole decode with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(desc);
            // Example: an input holding only id 5 and content "hi" gives mask 1 | 4 = 5, so type
            // becomes "user", extraInfo becomes "" and createTimestamp becomes -1.
            return new Message2(mask, id, type, content, extraInfo, createTimestamp, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (Message2) value);
        }

        public void serialize(Encoder encoder, Message2 value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            Message2.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    // Used by the serializer: fields whose bit is missing from mask take their default value.
    public Message2(int mask, int id, String type, String content, String extraInfo, long createTimestamp, SerializationConstructorMarker marker) {
        // Each bit tested here must match the bit deserialize set for the same index. If two were
        // swapped, a decoded field would get its default while another field kept the null or zero
        // left in the local.
        this.messageId = (mask & 1) == 0 ? -1 : id;
        if ((mask & 2) == 0) {
            this.messageType = "user";
        } else {
            this.messageType = type;
        }
        if ((mask & 4) == 0) {
            this.content = "";
        } else {
            this.content = content;
        }
        if ((mask & 8) == 0) {
            this.extraInfo = "";
        } else {
            this.extraInfo = extraInfo;
        }
        if ((mask & 16) == 0) {
            this.createTimestamp = -1L;
        } else {
            this.createTimestamp = createTimestamp;
        }
    }

    public static final class Message2Companion {
        public Message2Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Message2Companion() {
        }

        public final KSerializer<Message2> serializer() {
            return Message2Serializer.INSTANCE;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Message2)) {
            return false;
        }
        Message2 message = (Message2) obj;
        // All five fields are compared, so two messages that differ only in their timestamp are
        // not equal.
        if (this.messageId != message.messageId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.messageType, message.messageType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, message.content)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extraInfo, message.extraInfo)) {
            return false;
        }
        if (this.createTimestamp != message.createTimestamp) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, with multiplier 31. It calls hashCode on
        // the three strings, so it relies on them being non-null, which the five-argument
        // constructor checks.
        return ((((((((Integer.hashCode(this.messageId) * 31) + this.messageType.hashCode()) * 31) + this.content.hashCode()) * 31) + this.extraInfo.hashCode()) * 31) + Long.hashCode(this.createTimestamp));
    }

    @Override
    public String toString() {
        int id = this.messageId;
        String type = this.messageType;
        String content = this.content;
        String extraInfo = this.extraInfo;
        long createTimestamp = this.createTimestamp;
        // The printed label is "Message", not the class name.
        return "Message(id=" + id + ", type=" + type + ", content=" + content + ", extraInfo=" + extraInfo + ", createTimestamp=" + createTimestamp + ")";
    }

    // Applies default values for the arguments whose bit is set in defaultsMask.
    public Message2(int id, String type, String content, String extraInfo, long createTimestamp, int defaultsMask, DefaultConstructorMarker marker) {
        // Each set bit in defaultsMask replaces its argument with the same default the
        // serialization constructor uses. For example, defaultsMask 2 turns any type into "user"
        // and keeps the other arguments. The extraInfo test is written the other way round but has
        // the same effect.
        this((defaultsMask & 1) != 0 ? -1 : id, (defaultsMask & 2) != 0 ? "user" : type, (defaultsMask & 4) != 0 ? "" : content, (defaultsMask & 8) == 0 ? extraInfo : "", (defaultsMask & 16) != 0 ? -1L : createTimestamp);
    }

    public Message2(int id, String type, String content, String extraInfo, long createTimestamp) {
        // Rejects null text fields up front, because equals, hashCode and writeSelf all use these
        // strings.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(extraInfo, "extraInfo");
        this.messageId = id;
        this.messageType = type;
        this.content = content;
        this.extraInfo = extraInfo;
        this.createTimestamp = createTimestamp;
    }

    /**
     * An element is written when the encoder asks for defaults or when the value differs from its
     * default. With defaults off, new Message2(-1, "user", "", "", -1) writes no elements at all.
     */
    public static final void writeSelf(Message2 self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.messageId != -1) {
            output.encodeIntElement(serialDesc, 0, self.messageId);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.messageType, "user")) {
            output.encodeStringElement(serialDesc, 1, self.messageType);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.content, "")) {
            output.encodeStringElement(serialDesc, 2, self.content);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.extraInfo, "")) {
            output.encodeStringElement(serialDesc, 3, self.extraInfo);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.createTimestamp != -1L) {
            output.encodeLongElement(serialDesc, 4, self.createTimestamp);
        }
    }
}
