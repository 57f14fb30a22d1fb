/*
 * Holds the username that OnLoginListener.loginSuccess receives.
 */
package com.valnonor.sdk.domain;

public class LogincallBack {
    public String username;
}
