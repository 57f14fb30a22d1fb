/*
 * Payment outcome callback: paymentError gets a message, and paymentSuccess a message plus the
 * amount.
 */
package com.valnonor.sdk.domain;

public interface OnPaymentListener {
    void paymentError(PaymentErrorMsg paymentErrorMsg);

    void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo);
}
