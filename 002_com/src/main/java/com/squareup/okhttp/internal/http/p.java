package com.squareup.okhttp.internal.http;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Chains IOExceptions, attaching each earlier one to the next as suppressed
 * when Throwable.addSuppressed can be found by reflection.
 */
public final class p extends Exception {
    private IOException b;

    /**
     * Null when addSuppressed is not found at runtime, and chaining is then skipped silently.
     */
    private static final Method a;

    static {
        Method m;
        try {
            //noinspection JavaReflectionMemberAccess
            m = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
        } catch (Exception e) {
            m = null;
        }
        a = m;
    }

    public p(IOException cause) {
        super(cause);
        b = cause;
    }

    public IOException a() {
        return b;
    }

    /**
     * The old b must be attached before it is replaced by e.
     */
    public void a(IOException e) {
        a(e, b);
        b = e;
    }

    private void a(IOException e, IOException suppressed) {
        if (a != null) {
            try {
                a.invoke(e, suppressed);
            } catch (InvocationTargetException | IllegalAccessException ignored) {
            }
        }
    }
}
