// Stand-in for Play services' pending result: the stand-in answers at once, so the result is
// already there and a callback gets it when set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    protected final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
