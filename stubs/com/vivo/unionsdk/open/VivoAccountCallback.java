/* STAND-IN for the Vivo union SDK's account callback (com.vivo.unionsdk.open). */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {

    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int retCode);

    void onVivoAccountLoginCancel();
}
