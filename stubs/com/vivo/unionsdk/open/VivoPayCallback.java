/* STAND-IN for the Vivo union SDK's pay callback: 0 paid, -1 cancelled, -100 unknown, else failed. */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {

    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
