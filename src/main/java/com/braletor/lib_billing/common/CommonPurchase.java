/*
 * Gives a channel purchase manager its default behaviour: every hook either stores its argument,
 * logs, or answers that the feature is missing, so a subclass overrides only what its channel
 * supports. BillStartUp fills the three listener fields and may refill them at any time, so code
 * should read them when it calls them. The one event handled here turns a paid order into a
 * pay-success message built by getPayMessage.
 */
package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.util.JsonUtils;
import com.braletor.utils.TrackSdkConfig;

import java.util.Map;

/**
 * Base of the channel purchase managers (com.braletor.bill.*). BillStartUp creates the one the
 * config names, gives it the listeners and registers it on the EventBus. The listeners carry the
 * answers to the game (MainActivity forwards them to Unity).
 */
public class CommonPurchase implements EventBus.EventListener {

    protected Activity mActivity;
    protected BillStartUp.LoginListener mLoginListener;
    protected BillStartUp.PlatformListener platformListener;
    protected BillStartUp.PayListener mPayListener;
    /** The user-center order id of the payment under way. */
    protected String mOrderId;
    /** The account handed over by initPay. */
    protected UserInfo userInfo;

    public void initSdk(Activity activity) {
        mActivity = activity;
    }

    /** Opens the channel's login; answers go to mLoginListener / platformListener. */
    public void login() {
        LogUtils.d("CommonPurchase--login");
    }

    /**
     * BillStartUp counts logout as supported only when a subclass redeclares this method.
     */
    public void logout() {
        LogUtils.d("CommonPurchase--logout");
    }

    public void initPay(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 1104 (an order is paid, also a missed order found later) reaches the game as pay success with
     * the order id. Subclasses call super first.
     */
    @Override
    public void onEvent(int eventId, Object eventData) {
        // Needs a pay listener and a Map payload, and ignores anything else. A payload whose
        // jk_order_id is 123 yields order_id "123" with code 0 and the success text; without that
        // key, order_id is left out.
        if (eventId == 1104 && mPayListener != null && eventData instanceof Map) {
            Object orderId = ((Map<?, ?>) eventData).get("jk_order_id");
            mPayListener.paySuccess(getPayMessage(null, orderId == null ? null : orderId.toString(), 0, "支付成功", null));
        }
    }

    /** Runtime permissions the channel SDK needs. */
    public String[] getPermissions() {
        // Empty by default, so the base asks for no permission.
        return new String[0];
    }

    public boolean isSupportPushVerify() {
        // Read once by startUp, after initSdk.
        return false;
    }

    /** Asks the channel for the player's real-name state; a channel without one answers fail. */
    public void getVerificationInfo(VerificationInfoListener l) {
        // Code -1 marks the missing feature; BillStartUp reports real-name support only when a
        // subclass replaces this method.
        l.verificationFail("not support", -1);
    }

    /** Opens the channel's real-name screen; a channel without one answers fail. */
    public void startVerifyActivity(VerificationInfoListener l) {
        l.verificationFail("not support", -1);
    }

    /** The pay answer to the game: {iap_id, order_id, code, msg, cp_order_id}, nulls left out. */
    public String getPayMessage(String iapId, String orderId, int code, String msg, String cpOrderId) {
        // Each null argument drops its key through JsonUtils, so getPayMessage(null, "A1", 0,
        // "ok", null) gives only order_id, code and msg.
        return new JsonUtils().toJson("iap_id", iapId)
                .toJson("order_id", orderId)
                .toJson("code", code)
                .toJson("msg", msg)
                .toJson("cp_order_id", cpOrderId).toString();
    }

    public boolean shouldBradedexLoginOnPlatformFail() {
        return TrackSdkConfig.getInstance().shouldBradedexLoginOnPlatformFail();
    }
}
