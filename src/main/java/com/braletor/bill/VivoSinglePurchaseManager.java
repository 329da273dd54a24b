/*
 * Connects the shared purchase base class to the vivo union SDK for platform login, real-name
 * checks, payment and recovery of missed orders. A platform login fills mUserInfo and posts the
 * login data as event 1100. A payment starts with event 1106 (an order), which goes to payVivo;
 * payVivo fires event 1101 with the fields to sign. Event 1107 returns the sign result to realPay,
 * which calls payV2; a success posts event 1104 and reports the transaction as complete. When
 * shouldBradedexLoginOnPlatformFail() is true, a cancelled platform login falls back to the
 * Initialization login. isAnonymousMode and bradedexServerLoginState then block payment and
 * verification until event 1105 or 1108 arrives, and either event resumes a pending order.
 */
package com.braletor.bill;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.BuildConfig;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.VerificationInfoListener;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.util.EmptyUtils;
import com.braletor.lib_billing.common.util.JsonUtils;
import com.braletor.utils.TrackSdkConfig;
import com.quanorix.Initialization;
import com.quanorix.LoginListener;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoSinglePurchaseManager extends CommonPurchase implements VivoAccountCallback {

    private static String APPID = "";
    private static String CPID = "";
    /**
     * Static; payVivo writes it and realPay reads it, so realPay relies on a prior payVivo call in
     * order to send the same URL that was signed.
     */
    private static String notifyUrl = "";

    /**
     * Filled in onVivoAccountLogin with account type 11, the auth token and the extra JSON string.
     */
    public static UserInfo mUserInfo = new UserInfo();

    /**
     * Set on each platform login; it is used to query missed orders and sent as extUid in
     * payments.
     */
    private String mOpenId;
    private VivoPayInfo mVivoPayInfo;
    /**
     * The pending order: payVivo sets it, and it is cleared after a pay result or a cancelled
     * login. Its presence decides whether login events retry payVivo.
     */
    private Order order;
    private boolean isAnonymousMode = false;
    /**
     * Only events 1105 and 1108 change this; state 0 combined with anonymous mode blocks payVivo,
     * getVerificationInfo and startVerifyActivity.
     */
    private int bradedexServerLoginState = 0;//0: not login 1:login success 2:login fail
    /**
     * Set by startVerifyActivity so that a cancelled login reports to mVerifyListener instead of
     * touching an order.
     */
    private boolean verifyingRealName = false;
    private VerificationInfoListener mVerifyListener;
    private String[] permissions = new String[]{};

    @Override
    public void initSdk(Activity activity) {
        LogUtils.i("VivoSinglePurchaseManager--initSdk");
        super.initSdk(activity);

        // Routes the onVivoAccount* callbacks below to this instance.
        VivoUnionSDK.registerAccountCallback(mActivity, this);

        // Read once here and passed unchanged to every loginSuccess call from the listener.
        String bradedexLoginOnPlatformFail = TrackSdkConfig.getInstance().get(TrackSdkConfig.BRADEDEX_LOGIN_ON_PLATFORM_FAIL);
        Initialization.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(String mode, String accountName, int accountType, String openId, String accessToken) {
                LogUtils.i(getClass().getName() + " bradedex login success");
                if (null == mLoginListener) {
                    LogUtils.i(getClass().getName() + " billstartup login listener is null");
                    return;
                }
                // Marks anonymous mode; bradedexServerLoginState stays 0 until event 1105 or 1108
                // changes it.
                isAnonymousMode = true;
                mLoginListener.loginSuccess(mode, accountName, accountType, openId, accessToken, bradedexLoginOnPlatformFail);
            }

            @Override
            public void onLogoutSuccess() {
                LogUtils.i(getClass().getName() + " bradedex logout success");
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i(getClass().getName() + " bradedex login error:" + code + " " + message);
                platformListener.onLoginError(message);
            }
        });
    }

    @Override
    public void login() {
        super.login();
        LogUtils.i("VivoSinglePurchaseManager--login");
        // The outcome arrives in onVivoAccountLogin, onVivoAccountLoginCancel or
        // onVivoAccountLogout.
        VivoUnionSDK.login(mActivity);
    }

    @Override
    public void logout() {
        super.logout();
        LogUtils.d("VivoSinglePurchaseManager--logout");
        if (null != platformListener) {
            platformListener.onLogoutSuccess();
        }
    }

    @Override
    public void onVivoAccountLogin(String userName, String openId, String authToken) {
        LogUtils.i("VivoSinglePurchaseManager--login get access_token succeed!");
        mOpenId = openId;
        // Asks for unfinished orders right after login; they are delivered to
        // mMissOrderEventHandler.
        VivoUnionSDK.queryMissOrderResult(openId);
        mUserInfo.setAccountType(11);
        mUserInfo.setToken(authToken);

        // Holds userName, openId and authToken; when BuildConfig.VIVO_TYPE is "ONLINE" it is
        // replaced by a JSON object with only the lowercase "authtoken" key.
        String extra_str = new JsonUtils().toJson("userName", userName)
                .toJson("openId", openId)
                .toJson("authToken", authToken).toString();
        if ("ONLINE".equals(BuildConfig.VIVO_TYPE)) {
            extra_str = new JsonUtils().toJson("authtoken", authToken).toString();
        }
        mUserInfo.setExtraStr(extra_str);


        // Wraps extra_str and account type 11 into "third_login_message" for event 1100; if a
        // JSONException occurs it is only printed and no event is posted.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("extra_str", extra_str);
            jsonObject.put("account_type", 11);
            Map<String, String> extrasParams = new HashMap<String, String>();
            extrasParams.put("third_login_message", jsonObject.toString());
            EventBus.getInstance().postEvent(1100, extrasParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVivoAccountLoginCancel() {
        LogUtils.i("VivoSinglePurchaseManager--login cancel");
        // Checks run in order: a pending real-name check first, then a pending order, otherwise
        // the Initialization login screen is shown.
        if (shouldBradedexLoginOnPlatformFail()) {
            if (verifyingRealName) {
                verifyingRealName = false;
                LogUtils.i(getClass().getName() + " verify real name  login fail");
                if (null != mVerifyListener) {
                    mVerifyListener.verificationFail("not login", -1);
                } else {
                    LogUtils.i(getClass().getName() + " verification listener is null");
                }
            } else if (null != order) {
                LogUtils.i(getClass().getName() + " paying  login fail");
                Toast.makeText(mActivity, "登陆后才能支付", Toast.LENGTH_SHORT).show();
                if (null != mPayListener) {
                    // Fails the order with code -168 and then clears it, so later login events do
                    // not resume it.
                    String message = getPayMessage(order.getIapId(), order.getOrderId(), -168, "购买失败", order.getCpOrderId());
                    mPayListener.payFail(message);
                }
                order = null;
            } else {
                LogUtils.i(getClass().getName() + " login fail: goto anonymous login");
                Initialization.showLogin(mActivity);
            }
        } else {
            if (!EmptyUtils.checkObject(platformListener)) {
                platformListener.onLoginCancel();
            }
        }
    }

    @Override
    public void onVivoAccountLogout(int retCode) {
        LogUtils.i("VivoSinglePurchaseManager--login get access_token failed!");

        if (!EmptyUtils.checkObject(platformListener)) {
            // The logout retCode is reported to the platform listener as a login error string.
            platformListener.onLoginError("" + retCode);
        }
    }

    protected void payVivo(Order order) {
        // The order is stored before the login check so that a later event 1105 or 1108 can retry
        // it.
        this.order = order;
        // Only state 0 prompts a login; after a failed server login (state 2) payment goes ahead.
        if (isAnonymousMode && bradedexServerLoginState == 0) {
            Toast.makeText(mActivity, "请先登陆", Toast.LENGTH_SHORT).show();
            login();
        } else {
            mOrderId = order.orderId;

            HashMap<String, String> myKeyValues = new HashMap<>();
            // The URL combines BuildConfig.BASE_URL with the configured app and platform ids.
            notifyUrl = BuildConfig.BASE_URL + "/v1/commonServer/vivoSingle/verifyOrder/" + TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_ID) + "/" + TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID);
            // These values match the VivoPayInfo fields built in realPay, where the signature
            // returned for them is attached.
            myKeyValues.put("appId", TrackSdkConfig.getInstance().get("vivo_app_id"));
            myKeyValues.put("cpOrderNumber", order.getOrderId());
            myKeyValues.put("extInfo", "bradedex");
            myKeyValues.put("notifyUrl", notifyUrl);
            myKeyValues.put("orderAmount", order.getRealCurrencyAmount() + "");
            myKeyValues.put("productDesc", order.getGoodsName());
            myKeyValues.put("productName", order.getGoodsName());
            myKeyValues.put("signMethod", "MD5");

            JSONObject jsonObject = new JSONObject();
            try {
                for (Map.Entry<String, String> m : myKeyValues.entrySet()) {
                    jsonObject.put(m.getKey(), m.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map<String, String> extrasParams = new HashMap<String, String>();
            extrasParams.put("sign_str", jsonObject.toString());
            extrasParams.put("sign_type", "md5");
            // The sign result comes back to realPay through event 1107.
            EventBus.getInstance().fireEvent(1101, extrasParams);
        }
    }

    /**
     * Expects JSON with "code" and "sign"; payment goes ahead only when code is "0", and it reads
     * the order field that payVivo set.
     */
    public void realPay(String signString) {
        LogUtils.d("VivoSinglePurchaseManager--onGetSignSuccess:" + signString);

        JSONObject json = null;
        try {
            json = new JSONObject(signString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (JsonParser.getString(json, "code").equals("0")) {


            // extUid is the openId from the latest platform login.
            VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                    .setAppId(TrackSdkConfig.getInstance().get("vivo_app_id"))
                    .setCpOrderNo(order.getOrderId())
                    .setExtInfo("bradedex")
                    .setNotifyUrl(notifyUrl)
                    .setOrderAmount(order.getRealCurrencyAmount() + "")
                    .setProductDesc(order.getGoodsName())
                    .setProductName(order.getGoodsName())
                    .setVivoSignature(JsonParser.getString(json, "sign"))
                    .setExtUid(mOpenId).build();
            LogUtils.d("VivoSinglePurchaseManager--vivoPayInfo:" + vivoPayInfo.toString());

            VivoUnionSDK.payV2(mActivity, vivoPayInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
                    LogUtils.d("VivoSinglePurchaseManager--onVivoPayResult:" + resultCode);

                    // 0 means success: the code posts event 1104 with mOrderId and reports the
                    // transaction with isReOrder false. -1 fails with code 3 and "支付取消", -100
                    // re-queries missed orders, and any other code fails with "支付失败".
                    if (resultCode == 0) {
                        LogUtils.d("VivoSinglePurchaseManager--pay Success:");

                        Map<String, String> extrasParams = new HashMap<String, String>();
                        extrasParams.put("jk_order_id", mOrderId);
                        EventBus.getInstance().postEvent(1104, extrasParams);
                        reportOrderComplete(orderResultInfo.getTransNo(), false);
                    } else if (resultCode == -1) {
                        LogUtils.d("VivoSinglePurchaseManager--pay failed:");
                        if (null != mPayListener && order != null) {
                            String message = getPayMessage(order.iapId, order.orderId, 3, "支付取消", order.getCpOrderId());
                            mPayListener.payFail(message);
                        }
                    } else if (resultCode == -100) {
                        VivoUnionSDK.queryMissOrderResult(mOpenId);
                    } else {
                        LogUtils.d("VivoSinglePurchaseManager--pay failed:");
                        if (null != mPayListener && order != null) {
                            String message = getPayMessage(order.iapId, order.orderId, 3, "支付失败", order.getCpOrderId());
                            mPayListener.payFail(message);
                        }
                    }
                    // The order is cleared whatever the result code.
                    order = null;
                }
            });
        } else {
            // On a sign failure the order field is left set.
            LogUtils.i("get sign fail : " + signString);
            if (null != mPayListener && order != null) {
                String message = getPayMessage(order.iapId, order.orderId, 3, "支付失败", order.getCpOrderId());
                mPayListener.payFail(message);
            }
        }
    }

    /**
     * Static so that the pay callback and the missed-order handler share it; an empty or null
     * transNo is skipped, and otherwise a one-element list is sent.
     */
    public static void reportOrderComplete(String transNo, boolean isReOrder) {
        if (!TextUtils.isEmpty(transNo)) {
            List<String> sTransNoList = new ArrayList<>();
            sTransNoList.add(transNo);
            VivoUnionSDK.reportOrderComplete(sTransNoList, isReOrder);
        }
    }

    public boolean quit() {
        LogUtils.d("VivoSinglePurchaseManager--quit");
        // The exit dialog runs on the UI thread; true is returned at once, before the user
        // chooses. Confirming finishes the activity and kills the process, while cancelling does
        // nothing.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                VivoUnionSDK.exit(mActivity, new VivoExitCallback() {
                    @Override
                    public void onExitCancel() {
                    }

                    @Override
                    public void onExitConfirm() {
                        mActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });
        return true;
    }


    @Override
    public void onEvent(int eventId, Object eventData) {
        super.onEvent(eventId, eventData);
        switch (eventId) {
            case -1000:
                // Event -1000 carries the Application; the SDK is initialised with the configured
                // "vivo_app_id" and the missed-order handler is registered.
                String appId = TrackSdkConfig.getInstance().get("vivo_app_id");
                VivoUnionSDK.initSdk((Application) eventData, appId, false);
                VivoUnionSDK.registerMissOrderEventHandler(mActivity, mMissOrderEventHandler);
                break;
            case -10:
                this.quit();
                break;

            case 1105:
                LogUtils.i(getClass().getName() + " third login success");
                // A successful server login ends anonymous mode and retries any pending order.
                if (shouldBradedexLoginOnPlatformFail()) {
                    bradedexServerLoginState = 1;
                    isAnonymousMode = false;
                    if (null != order) {
                        LogUtils.i(getClass().getName() + " paying  continue pay");
                        payVivo(order);
                    }
                }

                if (eventData instanceof String) {
                    LogUtils.d("UcOnlinePurchaseManager--THIRD_LOGIN_SUCCESS === ");
                }
                break;

            case 1106:
                if (eventData instanceof String) {
                    LogUtils.d("VivoSinglePurchaseManager--THIRD_CREATE_ORDER_SUCCESS === " + eventData.toString());
                    // This local order shadows the field; payVivo stores it into the field.
                    Order order = JsonUtils.fromJson(eventData.toString(), Order.class);
                    payVivo(order);
                }
                break;

            case 1107:
                if (eventData instanceof String) {
                    LogUtils.d("VivoSinglePurchaseManager--THIRD_GET_SIGN_SUCCESS === " + eventData.toString());
                    try {
                        // Any exception from realPay is printed and not rethrown.
                        realPay(eventData.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            case 1108:
                LogUtils.i(getClass().getName() + " third login fail");
                if (shouldBradedexLoginOnPlatformFail()) {
                    // State 2 lets the retried payVivo go ahead, because payVivo only prompts a
                    // login in state 0.
                    bradedexServerLoginState = 2;
                    if (null != this.order) {
                        LogUtils.i(getClass().getName() + " paying  continue pay");
                        payVivo(this.order);
                    } else {
                        Initialization.showLogin(mActivity);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public boolean isSupportPushVerify() {
        return true;
    }

    @Override
    public void getVerificationInfo(VerificationInfoListener verificationInfoListener) {
        LogUtils.i("VivoSinglePurchaseManager--getVerificationInfo");
        if (isAnonymousMode && bradedexServerLoginState == 0) {
            LogUtils.i(getClass().getName() + " login first");
            // Fails with code -1 without calling the SDK until the server login has been
            // attempted.
            verificationInfoListener.verificationFail("not login", -1);
        } else {
            VivoUnionSDK.getRealNameInfo(mActivity, new VivoRealNameInfoCallback() {
                @Override
                public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                    if (isRealName) {
                        // Only a real-name result passes the age on; every other outcome fails
                        // with code -1.
                        verificationInfoListener.verificationSuccess(age);
                    } else {
                        verificationInfoListener.verificationFail("not real name", -1);
                    }
                }

                @Override
                public void onGetRealNameInfoFailed() {
                    verificationInfoListener.verificationFail("get fail", -1);
                }
            });
        }
    }

    @Override
    public void startVerifyActivity(VerificationInfoListener verificationListener) {
        LogUtils.i("VivoSinglePurchaseManager--startVerifyActivity");
        // Acts only when anonymous and not yet logged in, in which case it stores the listener and
        // starts a login; a cancelled login then fails it with "not login".
        if (isAnonymousMode && bradedexServerLoginState == 0) {
            LogUtils.i(getClass().getName() + " login first");
            verifyingRealName = true;
            mVerifyListener = verificationListener;
            Toast.makeText(mActivity, "请登陆以提供实名信息", Toast.LENGTH_SHORT).show();
            login();
        }
    }

    /**
     * Handles orders paid but not yet confirmed: each non-null entry posts event 1104 with its CP
     * order number and is reported with isReOrder true. A null or empty list is ignored.
     */
    private MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {
        @Override
        public void process(List orderResultInfos) {
            LogUtils.i("VivoSinglePurchaseManager: orderResultInfos = " + orderResultInfos);
            if (orderResultInfos == null || orderResultInfos.isEmpty()) {
                return;
            }
            for (int i = 0; i < orderResultInfos.size(); i++) {
                OrderResultInfo orderResultInfo = (OrderResultInfo) orderResultInfos.get(i);
                if (orderResultInfo != null) {
                    HashMap<String, String> myKeyValues = new HashMap<>();
                    myKeyValues.put("jk_order_id", orderResultInfo.getCpOrderNumber());
                    EventBus.getInstance().postEvent(1104, myKeyValues);
                    reportOrderComplete(orderResultInfo.getTransNo(), true);
                }
            }
        }
    };
}
