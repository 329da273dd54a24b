/*
 * STAND-IN for the Vivo union SDK (com.vivo.unionsdk.open.VivoUnionSDK; the SDK and Vivo's service
 * can't be had here). Called members only; every answer comes later on the main looper, as the SDK's
 * would. Login answers with a local account; payV2 answers unpaid (-1, cancelled); missed orders are
 * the ones a test marked paid and that are not reported yet; exit confirms; the real-name state is
 * "not verified". The test hooks below (setLoginCancel, setPayResult, addMissOrder, setRealNameInfo,
 * reset, REPORTED, lastPayInfo) let a test's own call change those answers and see what was sent.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {

    private static final String TAG = "VivoUnionSDK";
    private static final String OPEN_ID = "vivo_" + UUID.randomUUID().toString().replace("-", "");

    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;

    // ----- test hooks -----
    private static boolean loginCancel;
    private static int payResult = -1;
    private static boolean realName;
    private static int realNameAge;
    private static final List<OrderResultInfo> missOrders = Collections.synchronizedList(new ArrayList<OrderResultInfo>());
    /** Each reportOrderComplete transaction as {transNo, isReOrder}, oldest first. */
    public static final List<String[]> REPORTED = Collections.synchronizedList(new ArrayList<String[]>());
    /** The last request handed to payV2. */
    public static VivoPayInfo lastPayInfo;

    /** Test hook: login answers cancel (true) or the local account (false). */
    public static void setLoginCancel(boolean cancel) {
        loginCancel = cancel;
    }

    /** Test hook: the result code payV2 answers (0 paid, -1 cancelled, -100 unknown, other failed). */
    public static void setPayResult(int resultCode) {
        payResult = resultCode;
    }

    /** Test hook: marks an order paid but not reported (null allowed, as the SDK's list may hold one). */
    public static void addMissOrder(OrderResultInfo info) {
        missOrders.add(info);
    }

    /** Test hook: the real-name state getRealNameInfo answers. */
    public static void setRealNameInfo(boolean isRealName, int age) {
        realName = isRealName;
        realNameAge = age;
    }

    /** Test hook: back to the default answers, nothing marked or recorded. */
    public static void reset() {
        loginCancel = false;
        payResult = -1;
        realName = false;
        realNameAge = 0;
        missOrders.clear();
        REPORTED.clear();
        lastPayInfo = null;
    }

    // ----- SDK members -----
    public static void initSdk(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "initSdk(" + appId + ", " + isDebug + ")");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void login(Activity activity) {
        Log.i(TAG, "login");
        final VivoAccountCallback callback = accountCallback;
        later(() -> {
            if (loginCancel) {
                callback.onVivoAccountLoginCancel();
            } else {
                callback.onVivoAccountLogin("vivo_player", OPEN_ID, UUID.randomUUID().toString());
            }
        });
    }

    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        Log.i(TAG, "payV2(" + payInfo + ")");
        lastPayInfo = payInfo;
        final int code = payResult;
        later(() -> callback.onVivoPayResult(code, new OrderResultInfo(payInfo.getCpOrderNo(),
                code == 0 ? "vivo" + System.currentTimeMillis() : null)));
    }

    public static void queryMissOrderResult(String openId) {
        Log.i(TAG, "queryMissOrderResult(" + openId + ")");
        final MissOrderEventHandler handler = missOrderHandler;
        final List<OrderResultInfo> orders = new ArrayList<>(missOrders);
        if (handler != null) {
            later(() -> handler.process(orders));
        }
    }

    /** Reported transactions are no longer missed. */
    public static void reportOrderComplete(List<String> transNos, boolean isReOrder) {
        Log.i(TAG, "reportOrderComplete(" + transNos + ", " + isReOrder + ")");
        for (String transNo : transNos) {
            REPORTED.add(new String[]{transNo, String.valueOf(isReOrder)});
            synchronized (missOrders) {
                for (int i = missOrders.size() - 1; i >= 0; i--) {
                    if (missOrders.get(i) != null && transNo.equals(missOrders.get(i).getTransNo())) {
                        missOrders.remove(i);
                    }
                }
            }
        }
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        Log.i(TAG, "exit");
        later(callback::onExitConfirm);
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        Log.i(TAG, "getRealNameInfo");
        final boolean isRealName = realName;
        final int age = realNameAge;
        later(() -> callback.onGetRealNameInfoSucc(isRealName, age));
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
