/*
 * Holds the error text that OnPaymentListener.paymentError receives.
 */
package com.valnonor.sdk.domain;

public class PaymentErrorMsg {
    public String msg;
}
