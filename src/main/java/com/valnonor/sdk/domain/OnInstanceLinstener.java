/*
 * Single callback with no arguments and no failure counterpart, named InstanceSuccess.
 */
package com.valnonor.sdk.domain;

public interface OnInstanceLinstener {
    void InstanceSuccess();
}
