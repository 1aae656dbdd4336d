// Stand-in for com.google.android.gms.tasks.Task (Play services Tasks API): the result of an
// operation that is already complete (the stand-ins finish their work at once).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Exception getException();

    /** The result; an exception of the given type is thrown as it is, any other wrapped. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
