/*
 * STAND-IN for the push service's client SDK (Tencent XG push, not to be had here): the answer to
 * an operation such as registerPush.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    /** data is the device token for registerPush. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
