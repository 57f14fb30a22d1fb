/*
 * Outcome callback; ApiClient.verifyPurchase calls exactly one of the two, on the main thread.
 */
package com.valnonor.sdk.util;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
