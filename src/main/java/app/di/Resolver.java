/*
 * Static null checks used by the dependency wiring. Each raises a runtime exception rather than
 * passing a missing value on.
 */
package app.di;

public abstract class Resolver {

    public static Object requireNonNull(Object obj) {
        // Throws NullPointerException when obj is null
        //noinspection ResultOfMethodCallIgnored
        obj.getClass();
        return obj;
    }

    public static Object checkNonNullReturn(Object obj) {
        // The specific message makes a null returned by a provider method distinguishable from a
        // plain requireNonNull failure.
        if (obj == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return obj;
    }

    public static void checkNotNullBinding(Object obj, Class cls) {
        // Reports an unset binding as an IllegalStateException that names the class.
        if (obj == null) {
            throw new IllegalStateException(cls.getCanonicalName() + " must be set");
        }
    }
}
