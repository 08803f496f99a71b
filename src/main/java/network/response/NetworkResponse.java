/*
 * Envelope for JSON replies with a status code, a description and a generic payload, serialized
 * through kotlinx.serialization. The nested Serializer, made per payload type by
 * Companion.serializer, decodes the three fields into a presence bitmask and values, then calls
 * the mask constructor, which fills defaults for absent fields. write$Self does the reverse and
 * skips fields that hold their defaults unless the format asks for them.
 */
package network.response;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

/**
 * @Description: 接收后台返回的统一格式的Json数据
 */
@Serializable
public final class NetworkResponse<T> {
    /**
     * Entry point for getting a serializer; the payload's serializer must be supplied because T is
     * erased at runtime.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Class-level descriptor with no generated serializer attached; each Serializer builds its own
     * with the same serial name and elements.
     */
    private static final SerialDescriptor descriptor;
    private final Object data;
    private final String desc;
    private final int statusCode;

    /**
     * i is a presence mask: bit 1 for status_code, 2 for desc, 4 for data. A clear bit selects the
     * default 0, "" or null, so decoding {"desc":"ok"} yields statusCode 0, desc "ok" and data
     * null. The marker parameter is not read.
     */
    public NetworkResponse(int i, int i2, String str, Object obj, SerializationConstructorMarker serializationConstructorMarker) {
        if ((i & 1) == 0) {
            this.statusCode = 0;
        } else {
            this.statusCode = i2;
        }
        if ((i & 2) == 0) {
            this.desc = "";
        } else {
            this.desc = str;
        }
        if ((i & 4) == 0) {
            this.data = null;
        } else {
            this.data = obj;
        }
    }

    /**
     * Unchecked cast: the payload type is not checked here, so a mismatch shows up only where the
     * caller uses the value.
     */
    public final T getData() {
        return (T) this.data;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public static final class Serializer implements GeneratedSerializer {
        private final PluginGeneratedSerialDescriptor descriptor;
        /**
         * Payload serializer; it is wrapped as nullable, so an explicit JSON null is accepted for
         * data.
         */
        private KSerializer typeSerial0;

        /**
         * Element names are the JSON keys, and each is marked optional, so objects missing any of
         * them still decode.
         */
        private Serializer() {
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.base.network.NetworkResponse", this, 3);
            pluginGeneratedSerialDescriptor.addElement("status_code", true);
            pluginGeneratedSerialDescriptor.addElement("desc", true);
            pluginGeneratedSerialDescriptor.addElement("data", true);
            this.descriptor = pluginGeneratedSerialDescriptor;
        }

        public Serializer(KSerializer kSerializer) {
            this();
            Intrinsics.checkNotNullParameter(kSerializer, "typeSerial0");
            this.typeSerial0 = kSerializer;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return this.descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object obj) {
            serialize(encoder, (NetworkResponse) obj);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // Exposes the payload serializer so the framework can resolve this generic type.
            return new KSerializer[]{this.typeSerial0};
        }

        @Override
        public KSerializer[] childSerializers() {
            // The order matches element indices 0, 1 and 2 as used by deserialize and write$Self.
            return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, BuiltinSerializersKt.getNullable(this.typeSerial0)};
        }

        @Override
        public NetworkResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(descriptor2);
            int i;
            int i2;
            String str;
            Object obj;
            // In sequential mode the format supplies every element in index order, so all three
            // are read and the mask is 7, meaning all present.
            if (beginStructure.decodeSequentially()) {
                i2 = beginStructure.decodeIntElement(descriptor2, 0);
                str = beginStructure.decodeStringElement(descriptor2, 1);
                obj = beginStructure.decodeNullableSerializableElement(descriptor2, 2, this.typeSerial0, null);
                i = 7;
            } else {
                i = 0;
                boolean z = true;
                i2 = 0;
                str = null;
                obj = null;
                // Otherwise elements arrive in any order until the decoder returns -1. Each read
                // sets its bit, and an index outside 0 to 2 throws UnknownFieldException.
                while (z) {
                    int decodeElementIndex = beginStructure.decodeElementIndex(descriptor2);
                    if (decodeElementIndex == -1) {
                        z = false;
                    } else if (decodeElementIndex == 0) {
                        i2 = beginStructure.decodeIntElement(descriptor2, 0);
                        i |= 1;
                    } else if (decodeElementIndex == 1) {
                        str = beginStructure.decodeStringElement(descriptor2, 1);
                        i |= 2;
                    } else if (decodeElementIndex == 2) {
                        // Passes the earlier obj as the previous value when data appears more than
                        // once.
                        obj = beginStructure.decodeNullableSerializableElement(descriptor2, 2, this.typeSerial0, obj);
                        i |= 4;
                    } else {
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            // endStructure must follow the last element read and come before the result is built.
            beginStructure.endStructure(descriptor2);
            return new NetworkResponse(i, i2, str, obj, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, NetworkResponse networkResponse) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(networkResponse, "value");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(descriptor2);
            NetworkResponse.write$Self(networkResponse, beginStructure, descriptor2, this.typeSerial0);
            beginStructure.endStructure(descriptor2);
        }
    }

    public static final void write$Self(NetworkResponse networkResponse, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor, KSerializer kSerializer) {
        // Each element is written only when it differs from its default or the format requests
        // defaults, so status 0, desc "" and null data can serialize as an empty object.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || networkResponse.statusCode != 0) {
            compositeEncoder.encodeIntElement(serialDescriptor, 0, networkResponse.statusCode);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual((Object) networkResponse.desc, (Object) "")) {
            compositeEncoder.encodeStringElement(serialDescriptor, 1, networkResponse.desc);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || networkResponse.data != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, kSerializer, networkResponse.data);
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkResponse)) {
            return false;
        }
        NetworkResponse networkResponse = (NetworkResponse) obj;
        if (this.statusCode != networkResponse.statusCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.desc, networkResponse.desc)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, networkResponse.data)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // desc comes either from decodeStringElement or from the "" default, so it is not null on
        // these paths and is hashed without a guard.
        int hashCode = ((this.statusCode * 31) + this.desc.hashCode()) * 31;
        Object obj = this.data;
        return hashCode + (obj == null ? 0 : obj.hashCode());
    }

    public String toString() {
        return "NetworkResponse(statusCode=" + this.statusCode + ", desc=" + this.desc + ", data=" + this.data + ")";
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns a new Serializer on each call, bound to the given payload serializer.
         */
        public final <T0> KSerializer serializer(KSerializer kSerializer) {
            Intrinsics.checkNotNullParameter(kSerializer, "typeSerial0");
            return new Serializer(kSerializer);
        }

        private Companion() {
        }
    }

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.base.network.NetworkResponse", null, 3);
        pluginGeneratedSerialDescriptor.addElement("status_code", true);
        pluginGeneratedSerialDescriptor.addElement("desc", true);
        pluginGeneratedSerialDescriptor.addElement("data", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }
}
