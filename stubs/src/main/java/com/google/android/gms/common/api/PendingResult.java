// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the result of a call on the
// in-process Drive store. The store does its work when called, so the result is already there and goes to the
// callback as soon as one is set, on the caller's thread.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
