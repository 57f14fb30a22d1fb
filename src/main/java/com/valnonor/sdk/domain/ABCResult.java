/*
 * Gson target holding two strings filled from the JSON keys a and b; it has no setters.
 */
package com.valnonor.sdk.domain;

public class ABCResult {
    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
