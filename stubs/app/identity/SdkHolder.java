/*
 * Stand-in for the state holder of the HeyTap (OPPO) OpenID SDK (see IdentityStore): whether
 * init ran and what the provider reported.
 */
package app.identity;

public final class SdkHolder {
    public static volatile boolean initialized;
    public static volatile boolean result;

    private SdkHolder() {
    }
}
