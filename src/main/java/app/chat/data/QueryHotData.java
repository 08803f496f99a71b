/*
 * Holds two lists, one of HotService and one of HotEntity, and serializes them with
 * kotlinx.serialization under the names hot_service_list and hot_entity_list. Both list
 * serializers come from one shared static array, $childSerializers, which the class's static block
 * builds once. The serializer's childSerializers, deserialize and writeSelf all read from that
 * array. Decoding tracks which lists arrived in a two-bit mask, and the mask constructor replaces
 * an absent list with an empty list. writeSelf leaves a list out when it is empty unless the
 * encoder asks for defaults.
 */
package app.chat.data;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import java.util.List;

@kotlinx.serialization.Serializable
public final class QueryHotData {
    public static final GetHotDataResponseCompanion Companion = new GetHotDataResponseCompanion(null);
    /**
     * Index 0 holds the list serializer for HotService and index 1 the one for HotEntity; this
     * order must match the descriptor elements.
     */
    private static final KSerializer[] $childSerializers;
    public static final int MAX_LIST_SIZE = 8;
    private final List<HotEntity> hotEntityList;
    private final List<HotService> hotServiceList;

    public static final class QueryHotDataSerializer implements GeneratedSerializer {
        public static final QueryHotDataSerializer INSTANCE = new QueryHotDataSerializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // Declares two optional elements: index 0 is hot_service_list and index 1 is
            // hot_entity_list.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.QueryHotData", INSTANCE, 2);
            serialDescriptor.addElement("hot_service_list", true);
            serialDescriptor.addElement("hot_entity_list", true);
            descriptor = serialDescriptor;
        }

        private QueryHotDataSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            // Returns a fresh two-element array holding the shared serializers, so writes to it do
            // not reach $childSerializers.
            KSerializer[] childSerializers = QueryHotData.getChildSerializers();
            return new KSerializer[]{childSerializers[0], childSerializers[1]};
        }

        @Override
        public QueryHotData deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            KSerializer[] serializers = QueryHotData.getChildSerializers();
            List services;
            List entities;
            int mask;
            if (input.decodeSequentially()) {
                // In sequential mode both lists are decoded in order with no previous value, and
                // mask 3 marks both as present.
                services = (List) input.decodeSerializableElement(desc, 0, serializers[0], null);
                entities = (List) input.decodeSerializableElement(desc, 1, serializers[1], null);
                mask = 3;
            } else {
                boolean decoding = true;
                services = null;
                entities = null;
                mask = 0;
                while (decoding) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        // Passes the list decoded so far for this element (null the first time) as
                        // the previous value.
                        services = (List) input.decodeSerializableElement(desc, 0, serializers[0], services);
                        mask |= 1;
                    } else if (index == 1) {
                        entities = (List) input.decodeSerializableElement(desc, 1, serializers[1], entities);
                        mask |= 2;
                    } else {
                        // Any index other than 0 or 1 aborts decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(desc);
            // Example: an input containing only hot_entity_list gives mask 2, so hotServiceList
            // becomes an empty list while hotEntityList keeps the decoded list.
            return new QueryHotData(mask, services, entities, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (QueryHotData) value);
        }

        public void serialize(Encoder encoder, QueryHotData value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            QueryHotData.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class GetHotDataResponseCompanion {
        public GetHotDataResponseCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private GetHotDataResponseCompanion() {
        }

        public final KSerializer serializer() {
            return QueryHotDataSerializer.INSTANCE;
        }
    }

    static {
        // Each entry wraps the element type's serializer in ArrayListSerializer, so decoded lists
        // are built as ArrayList.
        $childSerializers = new KSerializer[]{new ArrayListSerializer(HotService.HotServiceSerializer.INSTANCE), new ArrayListSerializer(HotEntity.HotEntitySerializer.INSTANCE)};
    }

    // Used by the serializer: fields whose bit is missing from mask take their default value.
    public QueryHotData(int mask, List<HotService> hotServiceList, List<HotEntity> hotEntityList, SerializationConstructorMarker marker) {
        List<HotService> services;
        List<HotEntity> entities;
        if ((mask & 1) == 0) {
            // An absent list becomes CollectionsKt.emptyList(), the same value writeSelf compares
            // against before omitting a list.
            services = CollectionsKt.emptyList();
        } else {
            services = hotServiceList;
        }
        this.hotServiceList = services;
        if ((mask & 2) == 0) {
            // Bit 2 governs the entity list in the same way.
            entities = CollectionsKt.emptyList();
        } else {
            entities = hotEntityList;
        }
        this.hotEntityList = entities;
    }

    public static final KSerializer[] getChildSerializers() {
        return $childSerializers;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QueryHotData)) {
            return false;
        }
        QueryHotData other = (QueryHotData) obj;
        if (!Intrinsics.areEqual(this.hotServiceList, other.hotServiceList)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hotEntityList, other.hotEntityList)) {
            return false;
        }
        return true;
    }

    public final List<HotEntity> getHotEntityList() {
        return this.hotEntityList;
    }

    public final List<HotService> getHotServiceList() {
        return this.hotServiceList;
    }

    @Override
    public int hashCode() {
        // Combines both lists' hashCode values, which matches equals comparing the lists through
        // List.equals.
        return (this.hotServiceList.hashCode() * 31) + this.hotEntityList.hashCode();
    }

    @Override
    public String toString() {
        return "QueryHotData(hotServiceList=" + this.hotServiceList + ", hotEntityList=" + this.hotEntityList + ")";
    }

    public static final void writeSelf(QueryHotData self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] serializers = QueryHotData.$childSerializers;
        // areEqual against an empty list uses List.equals, so any empty list counts as the default
        // and is omitted, not only the shared empty instance. For example, a decoded "[]" becomes
        // an empty ArrayList, is skipped on re-encode, and comes back as an empty list that still
        // compares equal.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.hotServiceList, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 0, serializers[0], self.hotServiceList);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.hotEntityList, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 1, serializers[1], self.hotEntityList);
        }
    }
}
