/*
 * Two callbacks: an age on success, or a message and a code on failure.
 */
package com.braletor.lib_billing.common;

/**
 * Answer of a real-name check: the verified player's age, or why there is none.
 */
public interface VerificationInfoListener {

    void verificationSuccess(int age);

    void verificationFail(String msg, int code);
}
