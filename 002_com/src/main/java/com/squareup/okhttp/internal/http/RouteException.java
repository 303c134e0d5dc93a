/*
 * Keeps the latest IOException from a run of connection attempts and hangs each earlier one on its
 * successor as a suppressed exception. The reflective lookup runs once, in the static initialiser.
 * On a runtime without addSuppressed the chain stops growing, and only the latest failure stays
 * reachable through getLastConnectException.
 */
package com.squareup.okhttp.internal.http;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Chains IOExceptions, attaching each earlier one to the next as suppressed
 * when Throwable.addSuppressed can be found by reflection.
 */
public final class RouteException extends Exception {
    private IOException lastException;

    /**
     * Null when addSuppressed is not found at runtime, and chaining is then skipped silently.
     */
    private static final Method addSuppressedExceptionMethod;

    static {
        Method m;
        try {
            //noinspection JavaReflectionMemberAccess
            m = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
        } catch (Exception e) {
            m = null;
        }
        addSuppressedExceptionMethod = m;
    }

    public RouteException(IOException cause) {
        super(cause);
        // The constructor's cause is also the first lastException, so the first
        // addConnectException call suppresses it under the new exception, while getCause keeps
        // returning it.
        lastException = cause;
    }

    public IOException getLastConnectException() {
        return lastException;
    }

    /**
     * The old lastException must be attached before it is replaced by e.
     */
    public void addConnectException(IOException e) {
        addSuppressedIfPossible(e, lastException);
        lastException = e;
    }

    /**
     * Reflection failures during the invoke are dropped, so adding a connect exception never
     * throws. With attempts A, B and C, C ends up holding B, and B holds A.
     */
    private void addSuppressedIfPossible(IOException e, IOException suppressed) {
        if (addSuppressedExceptionMethod != null) {
            try {
                addSuppressedExceptionMethod.invoke(e, suppressed);
            } catch (InvocationTargetException | IllegalAccessException ignored) {
            }
        }
    }
}
