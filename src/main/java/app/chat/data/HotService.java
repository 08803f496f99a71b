/*
 * Carries a numeric guid and a name through kotlinx.serialization. Decoding gathers values into
 * locals along with a bit mask of the keys present. The constructor then replaces each absent key
 * with its default: -1 for guid and the empty string for name. Encoding calls writeSelf, which
 * omits values still equal to those defaults unless the format asks for defaults.
 * Companion.serializer() supplies the shared serializer.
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
public final class HotService {
    public static final HotService.Companion Companion = new HotService.Companion(null);
    /**
     * Holds -1 when the input had no guid key, and that value also counts as the default when
     * encoding.
     */
    private final long guid;
    private final String name;

    /**
     * Bit 1 of seen is guid and bit 2 is name. Input {"guid":7} gives seen 1, so guid is 7 and
     * name is "". Input {"guid":7,"name":"b"} gives 3 and keeps both values.
     */
    public HotService(int seen, long guid, String name, SerializationConstructorMarker serializationConstructorMarker) {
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

    public static final void writeSelf(HotService self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // A guid is written whenever it is not -1, so 0 and other negative values are kept.
        if (output.shouldEncodeElementDefault(serialDesc, 0) ? true : self.guid != -1L) {
            output.encodeLongElement(serialDesc, 0, self.guid);
        }

        // The name is left out when empty, unless defaults are requested.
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
        } else if (!(other instanceof HotService)) {
            return false;
        } else {
            HotService service = (HotService) other;
            // guid is compared first as a primitive, then name by value.
            if (this.guid != service.guid) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, service.name)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Mixes the int fold of the 64-bit guid with the name hash using 31, consistent with
        // equals.
        return Long.hashCode(this.guid) * 31 + this.name.hashCode();
    }

    @Override
    public String toString() {
        return "HotService(guid=" + this.guid + ", name=" + this.name + ")";
    }

    public static final class HotServiceSerializer implements GeneratedSerializer {
        public static final HotService.HotServiceSerializer INSTANCE = new HotService.HotServiceSerializer();
        /**
         * Two elements, declared below in the order that fixes their indices: guid is 0 and name
         * is 1.
         */
        private static final PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.HotService", INSTANCE, 2);

        static {
            // Optional elements let either key be missing without a decoding error.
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
        public HotService deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            // The starting guid and name are placeholders. The constructor discards them when
            // their bit is clear.
            int seen = 0;
            String name = null;
            long guid = 0L;
            // In sequential mode both elements come in index order, so the mask is 3 directly.
            if (input.decodeSequentially()) {
                guid = input.decodeLongElement(serialDesc, 0);
                name = input.decodeStringElement(serialDesc, 1);
                seen = 3;
            } else {
                boolean reading = true;
                int seenBits = 0;

                // Loops over keys in input order until -1. An index that is neither 0 nor 1 throws
                // UnknownFieldException, and a key reported twice keeps its later value.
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

            // Ends the structure first, then builds the instance from the values and mask.
            input.endStructure(serialDesc);
            return new HotService(seen, guid, name, null);
        }

        public void serialize(Encoder encoder, HotService value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = this.getDescriptor();
            // Writes one complete object: open, fields through writeSelf, then close.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            HotService.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public void serialize(final Encoder encoder, final Object value) {
            this.serialize(encoder, (HotService) value);
        }

        private HotServiceSerializer() {
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            return HotService.HotServiceSerializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
