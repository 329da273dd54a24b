/*
 * STAND-IN for the login callback of the maker's user-center SDK plugin (com.quanorix): what
 * Initialization.showLogin / logout answer.
 */
package com.quanorix;

public interface LoginListener {

    void onLoginSuccess(String mode, String accountName, int accountType, String openId, String accessToken);

    void onLogoutSuccess();

    void onError(int code, String message);
}
