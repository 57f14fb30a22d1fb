/*
 * One-method callback that SideViewFactory fires with false after a panel's back button is
 * pressed.
 */
package com.valnonor.sdk.domain;

public interface HamePageMessage {
    void sendMessage(boolean bl);
}
