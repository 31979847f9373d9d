package g2;

import javax.inject.Provider;

/**
 * Runs the delegate at most once and caches its result for every later get.
 */
public class a_2<T> implements Provider<T> {
    /**
     * Sentinel for "not yet computed", so a null result is still cached.
     */
    private static final Object c = new Object();
    private volatile Object b = c;
    private volatile Provider<T> a;

    private a_2(Provider<T> delegate) {
        a = delegate;
    }

    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Provider<T> a(P delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        }

        // An instance that already wraps is returned as is, which avoids a second cache layer.
        if (delegate instanceof a_2) {
            return delegate;
        }
        return new a_2<T>(delegate);
    }

    /*
     * Throws if the current value was already set to a different object while the
     * delegate was running, otherwise returns the new value.
     */
    public static Object b(Object currentInstance, Object newInstance) {

        // This check is a reentrance detection.
        boolean isReentrantCall = currentInstance != c;
        if (isReentrantCall && currentInstance != newInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + currentInstance
                            + " & "
                            + newInstance
                            + "."
                            + " This is likely due to a circular dependency.");
        }
        return newInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = b;
        if (result == c) {
            synchronized (this) {
                // Re-read under the lock, since another thread may have stored a result in the
                // meantime.
                result = b;
                if (result == c) {
                    result = a.get();
                    // If the delegate's own nested get already stored a result, b requires this
                    // one to be the same object.
                    b = b(b, result);

                    // Null out the reference to the delegate; it is never needed again.
                    a = null;
                }
            }
        }
        return (T) result;
    }

}
