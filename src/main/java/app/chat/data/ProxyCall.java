package app.chat.data;

import de.c0_2;
import de.g1_2;
import de.q1_2;
import de.u1_2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@zd.h_2
public final class ProxyCall {
    public static final ProxyCallCompanion Companion = new ProxyCallCompanion(null);
    private final String arguments;
    private final String callingMessage;
    private final boolean needConfirm;
    private final String path;
    private final String server;

    public static final class ProxyCallSerializer implements c0_2 {
        public static final ProxyCallSerializer INSTANCE = new ProxyCallSerializer();
        private static final g1_2 descriptor;

        static {
            // Five optional elements; their names and indices are the wire contract shared with
            // decode and writeSelf.
            g1_2 serialDescriptor = new g1_2("com.draveto.auto.compose.chat.data.ProxyCall", INSTANCE, 5);
            serialDescriptor.m("path", true);
            serialDescriptor.m("arguments", true);
            serialDescriptor.m("need_confirm", true);
            serialDescriptor.m("calling_message", true);
            serialDescriptor.m("server", true);
            descriptor = serialDescriptor;
        }

        private ProxyCallSerializer() {
        }

        @Override
        public be.f_2 a() {
            return descriptor;
        }

        @Override
        public zd.b_2[] e() {
            u1_2 stringSerializer = u1_2.a;
            // Index 2 is the boolean need_confirm; the others are strings.
            return new zd.b_2[]{stringSerializer, stringSerializer, de.i_2.a, stringSerializer, stringSerializer};
        }

        @Override
        public ProxyCall d(ce.e_2 decoder) {
            ed.r_2.f(decoder, "decoder");
            be.f_2 desc = a();
            ce.c_2 input = decoder.c(desc);
            String path;
            String arguments;
            boolean needConfirm;
            String callingMessage;
            String server;
            int mask;
            // Sequential mode reads all five fields, so mask is 31 and no defaults apply.
            if (input.x()) {
                path = input.D(desc, 0);
                arguments = input.D(desc, 1);
                needConfirm = input.l(desc, 2);
                callingMessage = input.D(desc, 3);
                server = input.D(desc, 4);
                mask = 31;
            } else {
                boolean decoding = true;
                path = null;
                arguments = null;
                needConfirm = false;
                callingMessage = null;
                server = null;
                mask = 0;
                while (decoding) {
                    // Fields may come in any order or be missing; a missing one leaves its bit
                    // clear and takes its default.
                    int index = input.k(desc);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        path = input.D(desc, 0);
                        mask |= 1;
                    } else if (index == 1) {
                        arguments = input.D(desc, 1);
                        mask |= 2;
                    } else if (index == 2) {
                        needConfirm = input.l(desc, 2);
                        mask |= 4;
                    } else if (index == 3) {
                        callingMessage = input.D(desc, 3);
                        mask |= 8;
                    } else if (index == 4) {
                        server = input.D(desc, 4);
                        mask |= 16;
                    } else {
                        // Indices beyond 0..4 are rejected.
                        throw new zd.n_2(index);
                    }
                }
            }
            input.b(desc);
            return new ProxyCall(mask, path, arguments, needConfirm, callingMessage, server, null);
        }

        @Override
        public void b(ce.f_2 encoder, Object value) {
            serialize(encoder, (ProxyCall) value);
        }

        public void serialize(ce.f_2 encoder, ProxyCall value) {
            ed.r_2.f(encoder, "encoder");
            ed.r_2.f(value, "value");
            be.f_2 desc = a();
            ce.d_2 output = encoder.c(desc);
            ProxyCall.writeSelf(value, output, desc);
            output.b(desc);
        }

        @Override
        public zd.b_2[] c() {
            return c0_2.a_2.a(this);
        }
    }

    public static final class ProxyCallCompanion {
        public ProxyCallCompanion(ed.j_2 marker) {
            this();
        }

        private ProxyCallCompanion() {
        }

        public final zd.b_2 serializer() {
            return ProxyCallSerializer.INSTANCE;
        }
    }

    // Used by the serializer: fields whose bit is missing from mask take their default value.
    public ProxyCall(int mask, String path, String arguments, boolean needConfirm, String callingMessage, String server, q1_2 marker) {
        String pathValue;
        String argumentsValue;
        String callingMessageValue;
        String serverValue;
        if ((mask & 1) == 0) {
            pathValue = "";
        } else {
            pathValue = path;
        }
        this.path = pathValue;
        if ((mask & 2) == 0) {
            argumentsValue = "";
        } else {
            argumentsValue = arguments;
        }
        this.arguments = argumentsValue;
        // A missing need_confirm means false; the others default to "", and server to "business".
        this.needConfirm = (mask & 4) == 0 ? false : needConfirm;
        if ((mask & 8) == 0) {
            callingMessageValue = "";
        } else {
            callingMessageValue = callingMessage;
        }
        this.callingMessage = callingMessageValue;
        if ((mask & 16) == 0) {
            serverValue = "business";
        } else {
            serverValue = server;
        }
        this.server = serverValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProxyCall)) {
            return false;
        }
        ProxyCall proxyCall = (ProxyCall) obj;
        if (!ed.r_2.b(this.path, proxyCall.path)) {
            return false;
        }
        if (!ed.r_2.b(this.arguments, proxyCall.arguments)) {
            return false;
        }
        if (this.needConfirm != proxyCall.needConfirm) {
            return false;
        }
        if (!ed.r_2.b(this.callingMessage, proxyCall.callingMessage)) {
            return false;
        }
        if (!ed.r_2.b(this.server, proxyCall.server)) {
            return false;
        }
        return true;
    }

    public final String getCallingMessage() {
        return this.callingMessage;
    }

    public final boolean getNeedConfirm() {
        return this.needConfirm;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getServer() {
        return this.server;
    }

    @Override
    public int hashCode() {
        // Combines all five fields compared in equals.
        return (((((((this.path.hashCode() * 31) + this.arguments.hashCode()) * 31) + Boolean.hashCode(this.needConfirm)) * 31) + this.callingMessage.hashCode()) * 31) + this.server.hashCode();
    }

    // Reads the arguments JSON object into a key/value map, keeping key order.
    public final Map<String, String> parseArguments() throws JSONException {
        // LinkedHashMap keeps the order the JSON iterator yields the keys in.
        Map<String, String> map = new LinkedHashMap<>();
        // Throws JSONException if arguments is not a JSON object, which includes the default empty
        // string.
        JSONObject json = new JSONObject(this.arguments);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString throws JSONException for a missing or null value.
            String string = json.getString(key);
            ed.r_2.c(key);
            ed.r_2.c(string);
            map.put(key, string);
        }
        return map;
    }

    @Override
    public String toString() {
        return "ProxyCall(path=" + this.path + ", arguments=" + this.arguments + ", needConfirm=" + this.needConfirm + ", callingMessage=" + this.callingMessage + ", server=" + this.server + ")";
    }

    public static final void writeSelf(ProxyCall self, ce.d_2 output, be.f_2 serialDesc) {
        if (output.t(serialDesc, 0) || !ed.r_2.b(self.path, "")) {
            output.y(serialDesc, 0, self.path);
        }
        if (output.t(serialDesc, 1) || !ed.r_2.b(self.arguments, "")) {
            output.y(serialDesc, 1, self.arguments);
        }
        // need_confirm is written only when true, since false is its default; an omitted value
        // decodes back to false.
        if (output.t(serialDesc, 2) || self.needConfirm) {
            output.z(serialDesc, 2, self.needConfirm);
        }
        if (output.t(serialDesc, 3) || !ed.r_2.b(self.callingMessage, "")) {
            output.y(serialDesc, 3, self.callingMessage);
        }
        // server is omitted when it equals "business", matching the default used on decode.
        if (output.t(serialDesc, 4) || !ed.r_2.b(self.server, "business")) {
            output.y(serialDesc, 4, self.server);
        }
    }
}
