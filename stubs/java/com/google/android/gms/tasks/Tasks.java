/*
 * Stand-in for the Play services Task API (com.google.android.gms.tasks).
 */
package com.google.android.gms.tasks;

public final class Tasks {

    public static <TResult> Task<TResult> forResult(final TResult result) {
        return finished(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return finished(null, exception);
    }

    private static <TResult> Task<TResult> finished(final TResult result, final Exception exception) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return exception == null;
            }

            @Override
            public TResult getResult() {
                // A failed task gives null here, where the real getResult throws
                // RuntimeExecutionException.
                return result;
            }

            @Override
            public Exception getException() {
                return exception;
            }
        };
    }
}
