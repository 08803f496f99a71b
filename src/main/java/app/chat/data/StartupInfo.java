/*
 * Carries startup content, namely a welcome string, a list of Prompt entries and a batch size,
 * keyed "welcome_message", "prompt_list" and "prompt_batch_size". A static childSerializers array
 * lines up with the descriptor indices and is shared by deserialize, writeSelf and the
 * serializer's own childSerializers. Only index 1, the list serializer, is filled; the string and
 * int use typed element calls. Decoding gathers the fields and a three-bit presence mask. The
 * constructor applies the defaults "", an empty list and 3 for missing keys, and writeSelf leaves
 * out fields that equal those defaults.
 */
package app.chat.data;

import java.util.List;
import kotlin.collections.CollectionsKt;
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
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class StartupInfo {

    public static final StartupInfoCompanion Companion = new StartupInfoCompanion(null);
    public static final int MAX_PROMPT_BATCH = 8;
    private final String welcomeMessage;
    private final List<Prompt> promptList;
    /**
     * Defaults to 3 when absent; any decoded int, including 0 or a negative value, is stored as
     * is.
     */
    private final int promptBatchSize;

    /**
     * Indexed like the descriptor elements; the null slots at 0 and 2 are never read because those
     * fields use decodeStringElement and decodeIntElement.
     */
    private static final KSerializer[] childSerializers = {null, new ArrayListSerializer(Prompt.PromptSerializer.INSTANCE), null};

    // Each bit of seenMask marks a field that was present in the input.
    public StartupInfo(int seenMask, String welcomeMessage, List list, int promptBatchSize, SerializationConstructorMarker marker) {
        List<Prompt> prompts;
        if ((seenMask & 1) == 0) {
            this.welcomeMessage = "";
        } else {
            this.welcomeMessage = welcomeMessage;
        }
        if ((seenMask & 2) == 0) {
            // A missing key gives the shared empty list rather than null, so getPromptList and
            // hashCode can use the value directly.
            prompts = CollectionsKt.emptyList();
        } else {
            prompts = list;
        }
        this.promptList = prompts;
        if ((seenMask & 4) == 0) {
            // Example: mask 3 (message and list present, batch size absent) yields promptBatchSize
            // 3 regardless of the 0 passed in.
            this.promptBatchSize = 3;
        } else {
            this.promptBatchSize = promptBatchSize;
        }
    }

    public static final class StartupInfoSerializer implements GeneratedSerializer {

        public static final StartupInfoSerializer instance;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            StartupInfoSerializer serializer = new StartupInfoSerializer();
            instance = serializer;
            // The element count 3 must match the addElement calls below, whose order sets indices
            // 0, 1 and 2.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.draveto.auto.compose.chat.data.StartupInfo", serializer, 3);
            // Every element is marked optional, so even {} decodes and takes the constructor
            // defaults.
            desc.addElement("welcome_message", true);
            desc.addElement("prompt_list", true);
            desc.addElement("prompt_batch_size", true);
            descriptor = desc;
        }

        private StartupInfoSerializer() {
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public StartupInfo deserialize(Decoder decoder) {
            int seenMask;
            String welcomeMessage;
            List list;
            int promptBatchSize;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            // Read from the shared static array so the list serializer is the same instance on
            // both the read and write paths.
            KSerializer[] serializers = StartupInfo.getChildSerializers();
            String decodedMessage = null;
            // Sequential mode delivers all three elements in order, so mask 7 marks bits 0, 1 and
            // 2 as present.
            if (input.decodeSequentially()) {
                String firstMessage = input.decodeStringElement(desc, 0);
                // null is passed as the previous value because nothing has been decoded for this
                // element yet.
                list = (List) input.decodeSerializableElement(desc, 1, serializers[1], null);
                welcomeMessage = firstMessage;
                promptBatchSize = input.decodeIntElement(desc, 2);
                seenMask = 7;
            } else {
                // Starts with no bits set; each branch below ORs in the bit for its index as that
                // key is read.
                int mask = 0;
                List decodedList = null;
                boolean running = true;
                int decodedBatchSize = 0;
                while (running) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        running = false;
                    } else if (index == 0) {
                        decodedMessage = input.decodeStringElement(desc, 0);
                        mask |= 1;
                    } else if (index == 1) {
                        // The list decoded so far for this key is passed as the previous value, so
                        // a repeated key is either merged or replaced, depending on the format.
                        decodedList = (List) input.decodeSerializableElement(desc, 1, serializers[1], decodedList);
                        mask |= 2;
                    } else {
                        // Only indices 0 to 2 exist, so any other index aborts decoding.
                        if (index != 2) {
                            throw new UnknownFieldException(index);
                        }
                        decodedBatchSize = input.decodeIntElement(desc, 2);
                        mask |= 4;
                    }
                }
                // Copies the loop results into the shared locals so that both branches reach the
                // same endStructure and constructor call.
                seenMask = mask;
                welcomeMessage = decodedMessage;
                list = decodedList;
                promptBatchSize = decodedBatchSize;
            }
            input.endStructure(desc);
            // Missing keys reach the constructor as null or 0 with their bit clear, and the
            // constructor swaps in the defaults.
            return new StartupInfo(seenMask, welcomeMessage, list, promptBatchSize, (SerializationConstructorMarker) null);
        }

        @Override // kotlinx.serialization.KSerializer
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (StartupInfo) value);
        }

        public void serialize(Encoder encoder, StartupInfo value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            StartupInfo.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer[] childSerializers() {
            // Pairs typed serializers for the primitives with the shared list serializer, in
            // descriptor index order.
            KSerializer[] serializers = StartupInfo.getChildSerializers();
            return new KSerializer[]{StringSerializer.INSTANCE, serializers[1], IntSerializer.INSTANCE};
        }
    }

    public static final class StartupInfoCompanion {
        private StartupInfoCompanion() {
        }

        /**
         * Returns the static serializer instance shared by all callers.
         */
        public final KSerializer serializer() {
            return StartupInfoSerializer.instance;
        }

        public StartupInfoCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final KSerializer[] getChildSerializers() {
        return childSerializers;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartupInfo)) {
            return false;
        }
        StartupInfo other = (StartupInfo) obj;
        // The lists are compared through List.equals, so two lists with equal elements in the same
        // order match even when they are different instances.
        if (Intrinsics.areEqual(this.welcomeMessage, other.welcomeMessage) && Intrinsics.areEqual(this.promptList, other.promptList) && this.promptBatchSize == other.promptBatchSize) {
            return true;
        }
        return false;
    }

    public final int getPromptBatchSize() {
        return this.promptBatchSize;
    }

    public final List<Prompt> getPromptList() {
        return this.promptList;
    }

    public final String getWelcomeMessage() {
        return this.welcomeMessage;
    }

    public int hashCode() {
        // Folds the three fields with the multiplier 31 in declaration order, matching the fields
        // that equals compares.
        return (((this.welcomeMessage.hashCode() * 31) + this.promptList.hashCode()) * 31) + this.promptBatchSize;
    }

    public String toString() {
        return "StartupInfo(welcomeMessage=" + this.welcomeMessage + ", promptList=" + this.promptList + ", promptBatchSize=" + this.promptBatchSize + ")";
    }

    public static final void writeSelf(StartupInfo self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] serializers = childSerializers;
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.welcomeMessage, "")) {
            output.encodeStringElement(serialDesc, 0, self.welcomeMessage);
        }
        // The comparison goes through equals, so any empty list is treated as the default and
        // skipped, not only the shared empty instance.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.promptList, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 1, serializers[1], self.promptList);
        }
        // Example: a batch size of 3 is left out of the output and comes back as 3 on decode,
        // while 5 is written as "prompt_batch_size":5.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.promptBatchSize != 3) {
            output.encodeIntElement(serialDesc, 2, self.promptBatchSize);
        }
    }
}
