/*
 * Stand-in for the identity provider of the HeyTap (OPPO) OpenID SDK, which the app carries
 * repackaged as app.sdk.Sdk: the real provider binds to the phone vendor's system identity
 * service, which no registry serves and this host does not have. Called members only: the
 * provider reports the service as unsupported and has no identifiers.
 */
package app.identity;

import android.content.Context;

public final class IdentityStore {
    private IdentityStore() {
    }

    public enum IdentityProvider {
        INSTANCE;

        /** Whether the vendor identity service is usable on this device: never here. */
        public boolean register(Context context) {
            return false;
        }

        /** The identifier stored under key (e.g. "OUID"); none without the service. */
        public String getValue(Context context, String key) {
            return "";
        }
    }
}
