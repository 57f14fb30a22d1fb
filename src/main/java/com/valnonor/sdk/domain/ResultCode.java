/*
 * Gson target of ApiClient.verifyPurchase; code stays 0 and msg null when the reply omits them.
 */
package com.valnonor.sdk.domain;

public class ResultCode {
    public int code;
    public String msg;
}
