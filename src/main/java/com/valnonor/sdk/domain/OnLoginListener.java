/*
 * Login outcome callback: loginError gets a message holder and loginSuccess a username holder.
 */
package com.valnonor.sdk.domain;

public interface OnLoginListener {
    void loginError(LoginErrorMsg loginErrorMsg);

    void loginSuccess(LogincallBack logincallBack);
}
