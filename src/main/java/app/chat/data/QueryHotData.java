package app.chat.data;

import de.c0_2;
import de.g1_2;
import de.q1_2;

import java.util.List;

@zd.h_2
public final class QueryHotData {
    public static final GetHotDataResponseCompanion Companion = new GetHotDataResponseCompanion(null);
    private static final zd.b_2[] $childSerializers;
    /**
     * Upper bound on list size; these files only declare it and do not check it.
     */
    public static final int MAX_LIST_SIZE = 8;
    private final List<HotEntity> hotEntityList;
    private final List<HotService> hotServiceList;

    public static final class QueryHotDataSerializer implements c0_2 {
        public static final QueryHotDataSerializer INSTANCE = new QueryHotDataSerializer();
        private static final g1_2 descriptor;

        static {
            // Two optional list elements; a missing list decodes to the default list.
            g1_2 serialDescriptor = new g1_2("com.draveto.auto.compose.chat.data.QueryHotData", INSTANCE, 2);
            serialDescriptor.m("hot_service_list", true);
            serialDescriptor.m("hot_entity_list", true);
            descriptor = serialDescriptor;
        }

        private QueryHotDataSerializer() {
        }

        @Override
        public be.f_2 a() {
            return descriptor;
        }

        @Override
        public zd.b_2[] e() {
            zd.b_2[] childSerializers = QueryHotData.getChildSerializers();
            return new zd.b_2[]{childSerializers[0], childSerializers[1]};
        }

        @Override
        public QueryHotData d(ce.e_2 decoder) {
            ed.r_2.f(decoder, "decoder");
            be.f_2 desc = a();
            ce.c_2 input = decoder.c(desc);
            // Element serializers come from the shared table built in the static block, so decode
            // and writeSelf use the same list serializers.
            zd.b_2[] serializers = QueryHotData.getChildSerializers();
            List services;
            List entities;
            int mask;
            if (input.x()) {
                // Sequential mode reads both lists in order, so mask is 3.
                services = (List) input.A(desc, 0, serializers[0], null);
                entities = (List) input.A(desc, 1, serializers[1], null);
                mask = 3;
            } else {
                boolean decoding = true;
                services = null;
                entities = null;
                mask = 0;
                while (decoding) {
                    int index = input.k(desc);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        // The current value is passed as the previous one, so a repeated key is
                        // decoded with the earlier list available to the element serializer.
                        services = (List) input.A(desc, 0, serializers[0], services);
                        mask |= 1;
                    } else if (index == 1) {
                        entities = (List) input.A(desc, 1, serializers[1], entities);
                        mask |= 2;
                    } else {
                        // Indices beyond 0..1 are rejected.
                        throw new zd.n_2(index);
                    }
                }
            }
            input.b(desc);
            return new QueryHotData(mask, services, entities, null);
        }

        @Override
        public void b(ce.f_2 encoder, Object value) {
            serialize(encoder, (QueryHotData) value);
        }

        public void serialize(ce.f_2 encoder, QueryHotData value) {
            ed.r_2.f(encoder, "encoder");
            ed.r_2.f(value, "value");
            be.f_2 desc = a();
            ce.d_2 output = encoder.c(desc);
            QueryHotData.writeSelf(value, output, desc);
            output.b(desc);
        }

        @Override
        public zd.b_2[] c() {
            return c0_2.a_2.a(this);
        }
    }

    public static final class GetHotDataResponseCompanion {
        public GetHotDataResponseCompanion(ed.j_2 marker) {
            this();
        }

        private GetHotDataResponseCompanion() {
        }

        public final zd.b_2 serializer() {
            return QueryHotDataSerializer.INSTANCE;
        }
    }

    static {
        // Index 0 holds HotService items and index 1 HotEntity items; this order must match the
        // descriptor element order.
        $childSerializers = new zd.b_2[]{new de.f_2(HotService.HotServiceSerializer.INSTANCE), new de.f_2(HotEntity.HotEntitySerializer.INSTANCE)};
    }

    // Used by the serializer: fields whose bit is missing from mask take their default value.
    public QueryHotData(int mask, List<HotService> hotServiceList, List<HotEntity> hotEntityList, q1_2 marker) {
        List<HotService> services;
        List<HotEntity> entities;
        if ((mask & 1) == 0) {
            // An absent list becomes sc.r_2.j(), the same value writeSelf compares against before
            // omitting a list.
            services = sc.r_2.j();
        } else {
            services = hotServiceList;
        }
        this.hotServiceList = services;
        if ((mask & 2) == 0) {
            entities = sc.r_2.j();
        } else {
            entities = hotEntityList;
        }
        this.hotEntityList = entities;
    }

    public static final zd.b_2[] getChildSerializers() {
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
        if (!ed.r_2.b(this.hotServiceList, other.hotServiceList)) {
            return false;
        }
        if (!ed.r_2.b(this.hotEntityList, other.hotEntityList)) {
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
        // Hashes both lists, matching equals.
        return (this.hotServiceList.hashCode() * 31) + this.hotEntityList.hashCode();
    }

    @Override
    public String toString() {
        return "QueryHotData(hotServiceList=" + this.hotServiceList + ", hotEntityList=" + this.hotEntityList + ")";
    }

    public static final void writeSelf(QueryHotData self, ce.d_2 output, be.f_2 serialDesc) {
        zd.b_2[] serializers = QueryHotData.$childSerializers;
        // A list is written only when it differs from that default or the format asks for
        // defaults.
        if (output.t(serialDesc, 0) || !ed.r_2.b(self.hotServiceList, sc.r_2.j())) {
            output.v(serialDesc, 0, serializers[0], self.hotServiceList);
        }
        if (output.t(serialDesc, 1) || !ed.r_2.b(self.hotEntityList, sc.r_2.j())) {
            output.v(serialDesc, 1, serializers[1], self.hotEntityList);
        }
    }
}
