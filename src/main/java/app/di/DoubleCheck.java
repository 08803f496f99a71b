/*
 * Wraps a provider so that its value is computed once and reused by every later get call.
 * Double-checked locking on a volatile field does this, with a private sentinel marking the unset
 * state. After the first computation the wrapped provider is dropped. A recursive call that
 * produces a different value is reported as an error.
 */
package app.di;

public final class DoubleCheck implements Injectable {
    private static final Object UNINITIALIZED = new Object();
    private volatile Injectable provider;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(Injectable provider) {
        this.provider = provider;
    }

    public static Injectable wrap(Injectable provider) {
        Resolver.requireNonNull(provider);
        // A provider that already caches is returned as is, so wrapping twice never stacks a
        // second lock and cache.
        if (provider instanceof DoubleCheck) {
            return provider;
        }
        return new DoubleCheck(provider);
    }

    @Override
    public Object get() {
        Object obj = this.instance;
        Object obj2 = UNINITIALIZED;
        // The fast path reads the volatile field without locking. The second check inside the lock
        // stops two threads from both calling the provider.
        if (obj == obj2) {
            synchronized (this) {
                obj = this.instance;
                if (obj == obj2) {
                    obj = provider.get();
                    // A reentrant call on the same thread can set instance first. reentrantCheck
                    // then accepts only the identical object and throws for any other.
                    this.instance = reentrantCheck(this.instance, obj);
                    // Releases the reference to the provider
                    this.provider = null;
                }
            }
        }
        return obj;
    }

    private static Object reentrantCheck(Object currentInstance, Object newInstance) {
        if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                    + currentInstance
                    + " & "
                    + newInstance
                    + ". This is likely due to a circular dependency.");
        }
        return newInstance;
    }
}
