/*
 * Holds the error text that OnLogoutListener.logoutError receives.
 */
package com.valnonor.sdk.domain;

public class LogoutErrorMsg {
    public String msg;
}
