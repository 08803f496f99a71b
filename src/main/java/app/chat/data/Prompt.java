package app.chat.data;

import de.c0_2;
import de.g1_2;
import de.q1_2;
import de.u1_2;

@zd.h_2
public final class Prompt {
    public static final PromptCompanion Companion = new PromptCompanion(null);
    private final String extraInfo;
    private final String prompt;
    private final String type;

    public static final class PromptSerializer implements c0_2 {
        public static final PromptSerializer INSTANCE = new PromptSerializer();
        private static final g1_2 descriptor;

        static {
            // Serial name and element names fix the wire format; all three elements are optional,
            // so an empty object decodes to all defaults.
            g1_2 serialDescriptor = new g1_2("com.draveto.auto.compose.chat.data.Prompt", INSTANCE, 3);
            serialDescriptor.m("type", true);
            serialDescriptor.m("prompt", true);
            serialDescriptor.m("extra_info", true);
            descriptor = serialDescriptor;
        }

        private PromptSerializer() {
        }

        @Override
        public be.f_2 a() {
            return descriptor;
        }

        @Override
        public zd.b_2[] e() {
            u1_2 stringSerializer = u1_2.a;
            return new zd.b_2[]{stringSerializer, stringSerializer, stringSerializer};
        }

        @Override
        public Prompt d(ce.e_2 decoder) {
            ed.r_2.f(decoder, "decoder");
            be.f_2 desc = a();
            ce.c_2 input = decoder.c(desc);
            String type;
            String prompt;
            String extraInfo;
            int mask;
            // Sequential mode supplies all three fields, hence mask 7 (1|2|4).
            if (input.x()) {
                type = input.D(desc, 0);
                prompt = input.D(desc, 1);
                extraInfo = input.D(desc, 2);
                mask = 7;
            } else {
                boolean decoding = true;
                type = null;
                prompt = null;
                extraInfo = null;
                mask = 0;
                while (decoding) {
                    // Fields may come in any order or be absent; an absent one keeps its bit clear
                    // and gets its default in the constructor.
                    int index = input.k(desc);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        type = input.D(desc, 0);
                        mask |= 1;
                    } else if (index == 1) {
                        prompt = input.D(desc, 1);
                        mask |= 2;
                    } else if (index == 2) {
                        extraInfo = input.D(desc, 2);
                        mask |= 4;
                    } else {
                        // Indices beyond 0..2 are rejected.
                        throw new zd.n_2(index);
                    }
                }
            }
            input.b(desc);
            return new Prompt(mask, type, prompt, extraInfo, null);
        }

        @Override
        public void b(ce.f_2 encoder, Object value) {
            serialize(encoder, (Prompt) value);
        }

        public void serialize(ce.f_2 encoder, Prompt value) {
            ed.r_2.f(encoder, "encoder");
            ed.r_2.f(value, "value");
            be.f_2 desc = a();
            ce.d_2 output = encoder.c(desc);
            Prompt.writeSelf(value, output, desc);
            output.b(desc);
        }

        @Override
        public zd.b_2[] c() {
            return c0_2.a_2.a(this);
        }
    }

    public static final class PromptCompanion {
        public PromptCompanion(ed.j_2 marker) {
            this();
        }

        private PromptCompanion() {
        }

        public final zd.b_2 serializer() {
            return PromptSerializer.INSTANCE;
        }
    }

    // Used by the serializer: fields whose bit is missing from mask take their default value.
    public Prompt(int mask, String type, String prompt, String extraInfo, q1_2 marker) {
        String typeValue;
        String promptValue;
        String extraInfoValue;
        // An absent "type" becomes "normal", the value writeSelf omits, so writing then reading
        // preserves it.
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
        if (!ed.r_2.b(this.type, other.type)) {
            return false;
        }
        if (!ed.r_2.b(this.prompt, other.prompt)) {
            return false;
        }
        if (!ed.r_2.b(this.extraInfo, other.extraInfo)) {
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
        // Uses the same three fields as equals.
        return (((this.type.hashCode() * 31) + this.prompt.hashCode()) * 31) + this.extraInfo.hashCode();
    }

    @Override
    public String toString() {
        return "Prompt(type=" + this.type + ", prompt=" + this.prompt + ", extraInfo=" + this.extraInfo + ")";
    }

    public static final void writeSelf(Prompt self, ce.d_2 output, be.f_2 serialDesc) {
        // Each field is written only when it differs from its default or the format asks for
        // defaults; the defaults here must stay identical to those in the mask constructor.
        if (output.t(serialDesc, 0) || !ed.r_2.b(self.type, "normal")) {
            output.y(serialDesc, 0, self.type);
        }
        if (output.t(serialDesc, 1) || !ed.r_2.b(self.prompt, "")) {
            output.y(serialDesc, 1, self.prompt);
        }
        if (output.t(serialDesc, 2) || !ed.r_2.b(self.extraInfo, "")) {
            output.y(serialDesc, 2, self.extraInfo);
        }
    }
}
