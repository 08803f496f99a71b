/*
 * Holds a token and a server URL that kotlinx.serialization decodes from or encodes to JSON, using
 * server_url as the JSON key for the URL. Decoding collects each field into a local and sets one
 * bit for each key seen. The mask-taking constructor then substitutes the empty string for any key
 * that was absent. Encoding runs through writeSelf, which drops fields still at their default
 * unless the format requests defaults. Companion.serializer() returns the shared serializer.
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
public final class GetChatServerData {
    public static final GetChatServerData.Companion Companion = new GetChatServerData.Companion(null);
    /**
     * Both fields fall back to the empty string, not null, when their key is missing from the
     * input.
     */
    private final String token;
    private final String serverUrl;

    /**
     * Bit 1 of seen covers token and bit 2 covers serverUrl. Input {"server_url":"x"} gives seen
     * 2, so token becomes "" and serverUrl keeps "x".
     */
    public GetChatServerData(int seen, String token, String serverUrl, SerializationConstructorMarker serializationConstructorMarker) {
        super();
        if ((seen & 1) == 0) {
            this.token = "";
        } else {
            this.token = token;
        }

        if ((seen & 2) == 0) {
            this.serverUrl = "";
        } else {
            this.serverUrl = serverUrl;
        }

    }

    /**
     * Each field is checked on its own, so an object with only a server URL serializes as just
     * that key.
     */
    public static final void writeSelf(GetChatServerData self, kotlinx.serialization.encoding.CompositeEncoder output, kotlinx.serialization.descriptors.SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) ? true : !Intrinsics.areEqual(self.token, "")) {
            output.encodeStringElement(serialDesc, 0, self.token);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 1) ? true : !Intrinsics.areEqual(self.serverUrl, "")) {
            output.encodeStringElement(serialDesc, 1, self.serverUrl);
        }

    }

    public final String getServerUrl() {
        return this.serverUrl;
    }

    public final String getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof GetChatServerData)) {
            return false;
        } else {
            GetChatServerData data = (GetChatServerData) other;
            if (!Intrinsics.areEqual(this.token, data.token)) {
                return false;
            } else if (!Intrinsics.areEqual(this.serverUrl, data.serverUrl)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the two string hashes with multiplier 31, consistent with equals, which
        // compares both fields.
        return this.token.hashCode() * 31 + this.serverUrl.hashCode();
    }

    @Override
    public String toString() {
        return "GetChatServerData(token=" + this.token + ", serverUrl=" + this.serverUrl + ")";
    }

    public static final class GetChatServerDataSerializer implements GeneratedSerializer {
        public static final GetChatServerData.GetChatServerDataSerializer INSTANCE = new GetChatServerData.GetChatServerDataSerializer();
        /**
         * Element count 2 must match the two addElement calls. Their order fixes index 0 for token
         * and index 1 for server_url.
         */
        private static final PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.GetChatServerData", INSTANCE, 2);

        static {
            descriptor.addElement("token", true);
            // server_url is the key read and written for serverUrl. Both elements are optional, so
            // either key may be absent.
            descriptor.addElement("server_url", true);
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
            KSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{stringSerializer, stringSerializer};
        }

        @Override
        public GetChatServerData deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = this.getDescriptor();
            int seen = 0;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            String token = null;
            String serverUrl = null;
            // In sequential mode the decoder hands over both elements in index order, so the mask
            // goes straight to 3, with both bits set.
            if (input.decodeSequentially()) {
                token = input.decodeStringElement(serialDesc, 0);
                serverUrl = input.decodeStringElement(serialDesc, 1);
                seen = 3;
            } else {
                boolean reading = true;
                int seenBits = 0;

                // Reads keys in whatever order the input gives them until index -1. If the decoder
                // reports an index twice, the later value replaces the earlier one, and an index
                // outside 0..1 throws.
                while (true) {
                    if (!reading) {
                        break;
                    }

                    int index = input.decodeElementIndex(serialDesc);
                    if (index == -1) {
                        reading = false;
                        continue;
                    }

                    if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }

                        serverUrl = input.decodeStringElement(serialDesc, 1);
                        seenBits |= 2;
                        continue;
                    }

                    token = input.decodeStringElement(serialDesc, 0);
                    seenBits |= 1;
                }

                seen = seenBits;
            }

            // Closes the structure before the instance is built. The constructor then resolves
            // defaults from the mask.
            input.endStructure(serialDesc);
            return new GetChatServerData(seen, token, serverUrl, null);
        }

        public void serialize(Encoder encoder, GetChatServerData value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = this.getDescriptor();
            // Opens the object, lets writeSelf emit the fields, then closes it. The three calls
            // must stay in this order.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            GetChatServerData.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public void serialize(final Encoder encoder, final Object value) {
            // This is the untyped entry point from the KSerializer interface. A value of another
            // class fails on the cast.
            this.serialize(encoder, (GetChatServerData) value);
        }

        private GetChatServerDataSerializer() {
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            // Returns the same serializer instance each time.
            return GetChatServerData.GetChatServerDataSerializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
