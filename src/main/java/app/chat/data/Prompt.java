/*
 * Holds a prompt record with three text fields (type, prompt and extra_info) and its
 * kotlinx.serialization support. PromptSerializer decodes the elements that are present into local
 * variables and marks each one in a three-bit mask. The mask constructor then replaces every
 * missing field with its default: "normal" for type and an empty string for the other two.
 * writeSelf omits fields still at those defaults unless the encoder asks for them, so encoding and
 * then decoding gives back an equal object.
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
public final class Prompt {
    public static final PromptCompanion Companion = new PromptCompanion(null);
    private final String extraInfo;
    private final String prompt;
    private final String type;

    public static final class PromptSerializer implements GeneratedSerializer {
        public static final PromptSerializer INSTANCE = new PromptSerializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // Declares three elements, all optional through the true flag. Index 0 is type, 1 is
            // prompt and 2 is extra_info, an order that deserialize, the constructor and writeSelf
            // share.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.Prompt", INSTANCE, 3);
            serialDescriptor.addElement("type", true);
            serialDescriptor.addElement("prompt", true);
            serialDescriptor.addElement("extra_info", true);
            descriptor = serialDescriptor;
        }

        private PromptSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer};
        }

        @Override
        public Prompt deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            String type;
            String prompt;
            String extraInfo;
            int mask;
            // In sequential mode all three elements are read in order, and mask 7 (binary 111)
            // marks every field as present.
            if (input.decodeSequentially()) {
                type = input.decodeStringElement(desc, 0);
                prompt = input.decodeStringElement(desc, 1);
                extraInfo = input.decodeStringElement(desc, 2);
                mask = 7;
            } else {
                boolean decoding = true;
                type = null;
                prompt = null;
                extraInfo = null;
                mask = 0;
                // Loops until the decoder returns -1, setting bit 1 for type, 2 for prompt and 4
                // for extra_info as each element arrives. A field that never arrives stays null
                // with its bit clear.
                while (decoding) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        type = input.decodeStringElement(desc, 0);
                        mask |= 1;
                    } else if (index == 1) {
                        prompt = input.decodeStringElement(desc, 1);
                        mask |= 2;
                    } else if (index == 2) {
                        extraInfo = input.decodeStringElement(desc, 2);
                        mask |= 4;
                    } else {
                        // An index outside 0 to 2 aborts decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(desc);
            // Example: an input with only prompt "hello" gives mask 2, producing type "normal",
            // prompt "hello" and extraInfo "".
            return new Prompt(mask, type, prompt, extraInfo, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge from the untyped interface method; a value of another type fails the cast
            // with ClassCastException.
            serialize(encoder, (Prompt) value);
        }

        public void serialize(Encoder encoder, Prompt value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            Prompt.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class PromptCompanion {
        public PromptCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PromptCompanion() {
        }

        public final KSerializer serializer() {
            return PromptSerializer.INSTANCE;
        }
    }

    // Used by the serializer: fields whose bit is missing from mask take their default value.
    public Prompt(int mask, String type, String prompt, String extraInfo, SerializationConstructorMarker marker) {
        // A clear bit selects the default literal, so absent input does not leave a field null.
        String typeValue;
        String promptValue;
        String extraInfoValue;
        if ((mask & 1) == 0) {
            typeValue = "normal";
        } else {
            typeValue = type;
        }
        this.type = typeValue;
        if ((mask & 2) == 0) {
            promptValue = "";
        } else {
            promptValue = prompt;
        }
        this.prompt = promptValue;
        if ((mask & 4) == 0) {
            extraInfoValue = "";
        } else {
            extraInfoValue = extraInfo;
        }
        this.extraInfo = extraInfoValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Prompt)) {
            return false;
        }
        Prompt other = (Prompt) obj;
        // Equality and hashCode both cover all three fields, in the same order.
        if (!Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.prompt, other.prompt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extraInfo, other.extraInfo)) {
            return false;
        }
        return true;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final String getPrompt() {
        return this.prompt;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on each string, so it relies on all three being non-null.
        return (((this.type.hashCode() * 31) + this.prompt.hashCode()) * 31) + this.extraInfo.hashCode();
    }

    @Override
    public String toString() {
        return "Prompt(type=" + this.type + ", prompt=" + this.prompt + ", extraInfo=" + this.extraInfo + ")";
    }

    public static final void writeSelf(Prompt self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // type is written only when it differs from "normal" or the encoder asks for defaults. A
        // prompt whose fields are all defaults therefore writes an empty structure.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.type, "normal")) {
            output.encodeStringElement(serialDesc, 0, self.type);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.prompt, "")) {
            output.encodeStringElement(serialDesc, 1, self.prompt);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.extraInfo, "")) {
            output.encodeStringElement(serialDesc, 2, self.extraInfo);
        }
    }
}
