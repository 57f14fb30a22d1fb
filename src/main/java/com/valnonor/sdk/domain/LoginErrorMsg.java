/*
 * Holds the error text that OnLoginListener.loginError receives.
 */
package com.valnonor.sdk.domain;

public class LoginErrorMsg {
    public String msg;
}
