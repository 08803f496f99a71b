/*
 * Represents an item with a numeric guid and a name that kotlinx.serialization decodes from or
 * encodes to JSON. The nested serializer reads keys into locals and records a presence bit for
 * each key. The mask-taking constructor fills absent keys with defaults: -1 for guid and the empty
 * string for name. writeSelf emits only fields that differ from those defaults unless the format
 * asks for defaults, and Companion.serializer() returns the shared serializer instance.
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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@kotlinx.serialization.Serializable
public final class HotEntity {
    /**
     * Set to -1 when the guid key is absent. writeSelf treats -1 as the default and omits it.
     */
    private final long guid;
    private final String name;
    public static final HotEntity.Companion Companion = new HotEntity.Companion(null);

    /**
     * Bit 1 of seen marks guid and bit 2 marks name. Input {"name":"a"} yields seen 2, so guid
     * becomes -1 and name "a". Input {} yields -1 and "".
     */
    public HotEntity(int seen, long guid, String name, SerializationConstructorMarker serializationConstructorMarker) {
        super();
        if ((seen & 1) == 0) {
            this.guid = -1L;
        } else {
            this.guid = guid;
        }

        if ((seen & 2) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }

    }

    public static final void writeSelf(HotEntity self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Compares against the -1 default rather than zero, so a guid of 0 is still written.
        if (output.shouldEncodeElementDefault(serialDesc, 0) ? true : self.guid != -1L) {
            output.encodeLongElement(serialDesc, 0, self.guid);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 1) ? true : !Intrinsics.areEqual(self.name, "")) {
            output.encodeStringElement(serialDesc, 1, self.name);
        }

    }

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HotEntity)) {
            return false;
        } else {
            HotEntity entity = (HotEntity) other;
            // Equality uses both guid and name, so two items with the same name but different
            // guids are not equal.
            if (this.guid != entity.guid) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, entity.name)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the 64-bit guid into an int before mixing it with the name hash by
        // 31.
        return Long.hashCode(this.guid) * 31 + this.name.hashCode();
    }

    @Override
    public String toString() {
        return "HotEntity(guid=" + this.guid + ", name=" + this.name + ")";
    }

    public static final class HotEntitySerializer implements GeneratedSerializer {
        public static final HotEntity.HotEntitySerializer INSTANCE = new HotEntity.HotEntitySerializer();
        private static final PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.HotEntity", INSTANCE, 2);

        static {
            // Both keys are optional, so a partial object decodes with defaults instead of raising
            // a missing-field error.
            descriptor.addElement("guid", true);
            descriptor.addElement("name", true);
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
            return new KSerializer[]{LongSerializer.INSTANCE, StringSerializer.INSTANCE};
        }

        @Override
        public HotEntity deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            int seen = 0;
            String name = null;
            // These starting values are placeholders. The constructor ignores them when their bit
            // is clear.
            long guid = 0L;
            // Sequential decoding supplies guid and then name in index order, so both bits are set
            // at once as 3.
            if (input.decodeSequentially()) {
                guid = input.decodeLongElement(serialDesc, 0);
                name = input.decodeStringElement(serialDesc, 1);
                seen = 3;
            } else {
                boolean reading = true;
                int seenBits = 0;

                // Keys may arrive in any order. Index -1 ends the loop, and any index other than 0
                // or 1 throws UnknownFieldException.
                while (reading) {
                    int index = input.decodeElementIndex(serialDesc);
                    if (index == -1) {
                        reading = false;
                    } else if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }

                        name = input.decodeStringElement(serialDesc, 1);
                        seenBits |= 2;
                    } else {
                        guid = input.decodeLongElement(serialDesc, 0);
                        seenBits |= 1;
                    }
                }

                seen = seenBits;
            }

            // Closes the object before building the instance from the collected values and mask.
            input.endStructure(serialDesc);
            return new HotEntity(seen, guid, name, null);
        }

        public void serialize(Encoder encoder, HotEntity value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            HotEntity.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public void serialize(final Encoder encoder, final Object value) {
            // Casts the untyped argument for the interface method. A value that is not a HotEntity
            // fails with ClassCastException.
            this.serialize(encoder, (HotEntity) value);
        }

        private HotEntitySerializer() {
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            return HotEntity.HotEntitySerializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
