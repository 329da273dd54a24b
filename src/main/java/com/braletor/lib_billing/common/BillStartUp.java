/*
 * Chooses and drives the billing back end for the game. startUp must run first: it creates a
 * CommonPurchase subclass by reflection from a configured name, and when none can be made it falls
 * back to the user-center login with fixed capability flags. Listeners the game sets are kept in
 * statics and copied onto the manager whenever either side changes, so they may be set before or
 * after startUp. Login, logout, account hand-over and quit then go to that manager, while buy
 * always goes through the user center.
 */
package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.utils.TrackSdkConfig;
import com.quanorix.Initialization;

/**
 * Billing start-up. Creates the purchase manager named by lib_billing_reflex_class_name
 * (com.braletor.bill.&lt;name&gt;), starts it and joins it to the EventBus. Without such a class
 * (e.g. BlackPurchaseManager) the build is a Bradedex one: the user center does login and pay.
 */
public class BillStartUp {

    /**
     * Capability flags written by the last startUp; all four stay false until it runs, and each
     * later startUp overwrites them.
     */
    public static boolean isBradedex, isCanLogout, isSupportPushVerify, isSupportRealName;

    public interface LoginListener {
        void loginSuccess(String mode, String accountName, int accountType, String openId, String accessToken,
                          String bradedexLoginOnPlatformFail);
    }

    public interface PlatformListener {
        void onLoginError(String message);

        void onLoginCancel();

        void onLogoutSuccess();
    }

    public interface PayListener {
        void paySuccess(String message);

        void payFail(String message);
    }

    /**
     * Set by startUp; quit uses it to end the activity when there is no manager.
     */
    private static Activity sActivity;
    /**
     * Null before startUp and whenever no manager class could be made.
     */
    private static CommonPurchase purchaseManager;
    private static LoginListener loginListener;
    private static PlatformListener platformListener;
    private static PayListener payListener;

    public static void startUp(Activity activity) {
        LogUtils.d("BillStartUp--startUp");
        sActivity = activity;
        // A new activity starts billing again: the manager of the old one leaves the bus.
        if (purchaseManager != null) {
            EventBus.getInstance().unregister(purchaseManager);
            purchaseManager = null;
        }
        // With a config value of Foo the class loaded is com.braletor.bill.Foo, which needs an
        // accessible no-argument constructor and must extend CommonPurchase; a missing value gives
        // the name com.braletor.bill.null.
        String name = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIB_BILLING_REFLEX_CLASS_NAME);
        try {
            purchaseManager = (CommonPurchase) Class.forName("com.braletor.bill." + name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Any failure here, whether a missing class, a failed cast or a throwing constructor,
            // is only logged and leaves the manager null.
            LogUtils.i("BillStartUp--no purchase manager " + name + ": " + e);
        }
        isBradedex = purchaseManager == null;
        // Without a manager the user center handles login, so its listener is installed and the
        // method returns before any EventBus work.
        if (isBradedex) {
            isCanLogout = true;
            isSupportPushVerify = false;
            isSupportRealName = false;
            Initialization.setLoginListener(userCenterLoginListener);
            return;
        }
        // Listeners set before startUp reach the new manager here, before initSdk, so callbacks
        // made during its set-up find them.
        applyListeners();
        purchaseManager.initSdk(activity);
        // Capabilities are read after initSdk; logout and real-name checks count only when the
        // subclass redeclares them, since the base versions only log or answer fail.
        isCanLogout = overrides("logout");
        isSupportPushVerify = purchaseManager.isSupportPushVerify();
        isSupportRealName = overrides("getVerificationInfo", VerificationInfoListener.class);
        // The manager joins the bus first, and then event -1000 is posted with the Application
        // object.
        EventBus.getInstance().register(purchaseManager);
        EventBus.getInstance().postEvent(-1000, activity.getApplication());
    }

    public static CommonPurchase getPurchaseManager() {
        return purchaseManager;
    }

    /**
     * Each setter stores its listener and pushes all three to the manager if there is one; passing
     * null clears it in both places.
     */
    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
        applyListeners();
    }

    public static void setPlatformListener(PlatformListener listener) {
        platformListener = listener;
        applyListeners();
    }

    public static void setPayListener(PayListener listener) {
        payListener = listener;
        applyListeners();
    }

    /**
     * Requires a manager, that is, a startUp that did not fall back to the user center.
     */
    public static void showLogin() {
        purchaseManager.login();
    }

    public static void logout() {
        purchaseManager.logout();
    }

    /** The older pay form: the user center creates the order (1106), which the manager then pays. */
    public static void buy(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                           String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName,
                           int roleLevel, int vipLevel, String paymentType) {
        LogUtils.d("BillStartUp--buy " + iapId);
        // Goes to the user center whichever back end startUp chose; iapId is passed twice, and 0
        // is placed before roleLevel.
        Initialization.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId,
                roleId, cpOpenId, roleName, 0, roleLevel, vipLevel, paymentType, iapId);
    }

    /** Hands the game's logged-in account to billing. */
    public static void initGooglePay(int serverId, String accessToken, int accountType, String accountName, String openId) {
        LogUtils.d("BillStartUp--initGooglePay");
        // User-center builds have no manager, so the account is dropped here.
        if (purchaseManager == null) {
            return;
        }
        // A fresh UserInfo per call, so initPay replaces whatever account the manager held.
        UserInfo info = new UserInfo();
        info.setServerId(serverId);
        info.setToken(accessToken);
        info.setAccountType(accountType);
        info.setAccountName(accountName);
        info.setOpenId(openId);
        purchaseManager.initPay(info);
    }

    /** The back key: event -10, on which the manager runs the channel's exit. Without one the activity ends. */
    public static void quit() {
        // The event is fired in both cases; only without a manager does this method close the
        // activity that the last startUp received.
        EventBus.getInstance().fireEvent(-10, null);
        if (purchaseManager == null) {
            sActivity.finish();
        }
    }

    private static void applyListeners() {
        // Copies the current statics, nulls included; without a manager they wait for startUp.
        if (purchaseManager != null) {
            purchaseManager.mLoginListener = loginListener;
            purchaseManager.platformListener = platformListener;
            purchaseManager.mPayListener = payListener;
        }
    }

    /** Whether the manager brings its own version of a CommonPurchase method. */
    private static boolean overrides(String method, Class<?>... types) {
        try {
            // getMethod also finds inherited public methods, so when the subclass does not
            // redeclare the method the declarer is CommonPurchase and the answer is false;
            // overrides("logout") is true only when a class below CommonPurchase declares
            // logout().
            return purchaseManager.getClass().getMethod(method, types).getDeclaringClass() != CommonPurchase.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Bradedex builds: the user center's login answers go straight to the listeners. */
    private static final com.quanorix.LoginListener userCenterLoginListener = new com.quanorix.LoginListener() {
        @Override
        public void onLoginSuccess(String mode, String accountName, int accountType, String openId, String accessToken) {
            // Each callback checks its listener for null, since the game may not have set it yet.
            if (loginListener != null) {
                // The config's BRADEDEX_LOGIN_ON_PLATFORM_FAIL value is passed along as the last
                // argument.
                loginListener.loginSuccess(mode, accountName, accountType, openId, accessToken,
                        TrackSdkConfig.getInstance().get(TrackSdkConfig.BRADEDEX_LOGIN_ON_PLATFORM_FAIL));
            }
        }

        @Override
        public void onLogoutSuccess() {
            if (platformListener != null) {
                platformListener.onLogoutSuccess();
            }
        }

        @Override
        public void onError(int code, String message) {
            if (platformListener != null) {
                // The error code is dropped; only the message reaches onLoginError.
                platformListener.onLoginError(message);
            }
        }
    };
}
