/*
 * STAND-IN for the pay callback of the maker's user-center SDK plugin (com.quanorix): what
 * Initialization.toPay answers (unpaid here).
 */
package com.quanorix;

public interface PayListener {

    void onPayFail(String message);
}
