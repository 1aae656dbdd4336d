// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (Play services Tasks API):
// thrown by Task.getResult for a failure of another type than the one asked for.
package com.google.android.gms.tasks;

public final class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
