package com.aldavel.onplay.util;

/**
 * Outcome of a billing call. 0 is the store's OK; any other code is a failure.
 */
public class IabResult {
    private int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
