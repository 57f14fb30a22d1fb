/*
 * Holds the username that OnLogoutListener.logoutSuccess receives.
 */
package com.valnonor.sdk.domain;

public class LogoutcallBack {
    public String username;
}
