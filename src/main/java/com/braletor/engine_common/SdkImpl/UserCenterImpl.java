/*
 * Bridges the game's calls to two back ends. Most login, purchase, report and share methods hand
 * their arguments straight to the user-center SDK's static Initialization calls. The rest do
 * platform work themselves on the Activity given to setActivity, which each of them needs set
 * first. Answers come back three ways: hot-update and A/B-test results go to Unity through
 * MainActivity.sendToUnity; share results go onto the EventBus; permission and album results
 * return through the activity's own result callbacks under the request codes defined here. View
 * work (web pages, the floating button) runs on the UI thread through runOnUiThread, and the
 * button's place is kept in fields until the button exists.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.braletor.R;
import com.braletor.activity.MainActivity;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.quanorix.Initialization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user center as UnityCallImpl sees it. Platform work (device info, web pages, sensors, the
 * album, ...) is done here with Android's own API; service calls go to the user-center SDK
 * (com.quanorix.Initialization).
 */
public class UserCenterImpl {

    /**
     * Volatile so that the double-checked lock in getInstance cannot hand another thread a
     * reference to a half-built object; the lazily made instance is never cleared.
     */
    private static volatile UserCenterImpl instance;
    /**
     * Null until setActivity; every platform method below dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    private Activity activity;

    public static UserCenterImpl getInstance() {
        // The first check skips the lock on every call once the instance exists; the second, under
        // the lock, keeps two racing first callers from each constructing one.
        if (instance == null) {
            synchronized (UserCenterImpl.class) {
                if (instance == null) {
                    instance = new UserCenterImpl();
                }
            }
        }
        return instance;
    }

    /** The activity that platform work runs on; MainActivity sets itself at start. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    // Login and purchase
    public void showLogin(Activity activity) {
        Initialization.showLogin(activity);
    }

    public void logout() {
        Initialization.logout();
    }

    /** The channel account (the 1100 message Unity relays) logs in on the server: 1105 or 1108. */
    public void loginThirdAccount(String thirdUserInfo) {
        Initialization.loginThirdAccount(thirdUserInfo);
    }

    /** The user-center purchase (Bradedex builds and showPay): an order is created (1106). */
    public void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                               String realCurrencyType, int serverId, String roleId, String roleName, int roleCreateTime,
                               int roleLevel, int vipLevel, String goodsName) {
        // Passes null for cpOpenId and paymentType, the two arguments this overload lacks.
        Initialization.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId,
                roleId, null, roleName, roleCreateTime, roleLevel, vipLevel, null, goodsName);
    }

    public void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                               String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName,
                               int roleCreateTime, int roleLevel, int vipLevel, String paymentType, String goodsName) {
        // The full form; the other field-by-field overloads fill their gaps with null before
        // reaching the SDK.
        Initialization.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId,
                roleId, cpOpenId, roleName, roleCreateTime, roleLevel, vipLevel, paymentType, goodsName);
    }

    public void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                               String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName,
                               int roleCreateTime, int roleLevel, int vipLevel, String goodsName) {
        // Differs from the first overload only by cpOpenId, so this one sends null just for
        // paymentType.
        Initialization.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId,
                roleId, cpOpenId, roleName, roleCreateTime, roleLevel, vipLevel, null, goodsName);
    }

    /**
     * Sends the whole order as one string instead of separate fields.
     */
    public void launchPurchase(String orderStr) {
        Initialization.launchPurchase(orderStr);
    }

    /** Signs the 1101 sign_str Unity relays: 1107. */
    public void obtainSign(String signStr, String signType) {
        Initialization.obtainSign(signStr, signType);
    }

    public void queryOrder(String jkOrderId) {
        // Order queries and pay verification have no SDK call of their own: they go through
        // Initialization.report under the method's name, with the argument passed unchanged.
        Initialization.report("queryOrder", jkOrderId);
    }

    public void commonPayVerify(String orderInfo) {
        Initialization.report("commonPayVerify", orderInfo);
    }

    public void renewPostCommonPayVerify(String extraStr) {
        Initialization.report("renewPostCommonPayVerify", extraStr);
    }

    // Reports and platform work
    /** Bus id of a share result, JSON {"platform":..., "status":...}; MainActivity's share listener forwards it. */
    public static final int SHARE_RESULT = 1200;
    /** Request code of showPermissions' run-time request. */
    public static final int REQUEST_PERMISSIONS = 7001;

    /**
     * The floating button, made lazily by showFloatView on the current activity and kept so that
     * later calls can show, hide or move the same view.
     */
    private View floatView;
    /**
     * Where floatParams places the button; the default keeps it on the start edge, centred
     * vertically, with no offset until setFloatViewLocation changes these three fields.
     */
    private int floatGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private int floatDx;
    private int floatDy;

    public void customizeEvent(int eventId) {
        // Like every report below, the first argument is the method's own name and the rest are
        // its parameters in declaration order; the overloads differ only in what follows the event
        // id.
        Initialization.report("customizeEvent", eventId);
    }

    public void customizeEvent(int eventId, String eventJson) {
        Initialization.report("customizeEvent", eventId, eventJson);
    }

    public void customizeEvent(int eventId, long value) {
        Initialization.report("customizeEvent", eventId, value);
    }

    public void adCustomizeEvent(int eventId) {
        Initialization.report("adCustomizeEvent", eventId);
    }

    public void adCustomizeEvent(int eventId, String eventJson) {
        Initialization.report("adCustomizeEvent", eventId, eventJson);
    }

    public void customizeEventToALiYun(int eventId, String eventJson) {
        Initialization.report("customizeEventToALiYun", eventId, eventJson);
    }

    public void stepStart(int stepId, String stepName, int stepUsedTime) {
        Initialization.report("stepStart", stepId, stepName, stepUsedTime);
    }

    public void stepEnd(int stepId, String stepName, int stepUsedTime) {
        Initialization.report("stepEnd", stepId, stepName, stepUsedTime);
    }

    public void taskStart(int taskId, String taskName, int taskUsedTime, int taskStatus, int taskType) {
        Initialization.report("taskStart", taskId, taskName, taskUsedTime, taskStatus, taskType);
    }

    public void taskProcessing(int taskId, String taskName, int stepId, int taskUsedTime, int taskStatus, int taskType) {
        Initialization.report("taskProcessing", taskId, taskName, stepId, taskUsedTime, taskStatus, taskType);
    }

    public void taskFinish(int taskId, String taskName, int taskUsedTime, int taskStatus, int taskType) {
        Initialization.report("taskFinish", taskId, taskName, taskUsedTime, taskStatus, taskType);
    }

    public void roleLogin(int serverId, String roleId, String roleName, int roleCreateTime, int roleLevel,
            int vipRemain, int vipLevel, int svipRemain, int historyRecharge, int partyId, String currencyBalanceInfo, int vipType) {
        Initialization.report("roleLogin", serverId, roleId, roleName, roleCreateTime, roleLevel, vipRemain, vipLevel, svipRemain,
                historyRecharge, partyId, currencyBalanceInfo, vipType);
    }

    public void roleRegister(int serverId, String roleId, String roleName, int roleCreateTime, int roleLevel,
            int vipRemain, int vipLevel, int svipRemain, int historyRecharge, int partyId, String currencyBalanceInfo, int vipType) {
        Initialization.report("roleRegister", serverId, roleId, roleName, roleCreateTime, roleLevel, vipRemain, vipLevel, svipRemain,
                historyRecharge, partyId, currencyBalanceInfo, vipType);
    }

    public void payRequest(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType, int rechargeVirtualCurrencyAmount) {
        // The four pay reports send the same eleven fields; only the name tells request, success,
        // failure and cancel apart.
        Initialization.report("payRequest", serverId, roleId, roleLevel, vipLevel, partyId, iapId, realCurrencyAmount,
                realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
    }

    public void paySuccess(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType, int rechargeVirtualCurrencyAmount) {
        Initialization.report("paySuccess", serverId, roleId, roleLevel, vipLevel, partyId, iapId, realCurrencyAmount,
                realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
    }

    public void payFail(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType, int rechargeVirtualCurrencyAmount) {
        Initialization.report("payFail", serverId, roleId, roleLevel, vipLevel, partyId, iapId, realCurrencyAmount,
                realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
    }

    public void payCancel(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType, int rechargeVirtualCurrencyAmount) {
        Initialization.report("payCancel", serverId, roleId, roleLevel, vipLevel, partyId, iapId, realCurrencyAmount,
                realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
    }

    public void alterCurrency(int eventId, String eventName, String eventValue, int serverId, String roleId,
            int roleLevel, int vipLevel, int partyId, int currencyAmount, int currencyType, String currencyDes,
            int currencyBalance, String currencyReason) {
        Initialization.report("alterCurrency", eventId, eventName, eventValue, serverId, roleId, roleLevel, vipLevel, partyId,
                currencyAmount, currencyType, currencyDes, currencyBalance, currencyReason);
    }

    public void operateFinal(int operationId, String operationName) {
        Initialization.report("operateFinal", operationId, operationName);
    }

    public void postCrashLog(String crashLog) {
        Initialization.report("postCrashLog", crashLog);
    }

    public void postErrorLog(String errorLog) {
        Initialization.report("postErrorLog", errorLog);
    }

    public void accountAuthToGameTime() {
        Initialization.report("accountAuthToGameTime");
    }

    public void logAchievedLevelEvent(String level) {
        Initialization.report("logAchievedLevelEvent", level);
    }

    public void logJoinGroupEvent(String groupName, String groupId, String joinGroupTime) {
        Initialization.report("logJoinGroupEvent", groupName, groupId, joinGroupTime);
    }

    public void logCompletedTutorialEvent(String contentId, boolean success) {
        Initialization.report("logCompletedTutorialEvent", contentId, success);
    }

    public void logCreateGroupEvent(String groupName, String groupId, String createGroupTime, String groupType) {
        Initialization.report("logCreateGroupEvent", groupName, groupId, createGroupTime, groupType);
    }

    public void logPurchasedEvent(String playerId, int numItems, String contentType, String contentId,
            String currency, double price) {
        Initialization.report("logPurchasedEvent", playerId, numItems, contentType, contentId, currency, price);
    }

    public void initAliyunParameter(String endpoint, String accessKey, String accessKeySecret) {
        // The endpoint and keys go to the SDK as given; nothing is kept here.
        Initialization.report("initAliyunParameter", endpoint, accessKey, accessKeySecret);
    }

    public void sendAliyun(String project, String logstore, String topic, String source, String json) {
        Initialization.report("sendAliyun", project, logstore, topic, source, json);
    }

    /** The service's answer goes to Unity's OnHotUpdateConfig. */
    public void getHotUpdateConfig(int srcVersion) {
        // The callback runs sendToUnity, so activity must be a MainActivity by the time the answer
        // arrives, or the cast there throws ClassCastException.
        Initialization.getHotUpdateConfig(srcVersion, result -> sendToUnity("OnHotUpdateConfig", result));
    }

    /** The service's answer goes to Unity's OnABTestVersion. */
    public void getABTestVersion() {
        Initialization.getABTestVersion(result -> sendToUnity("OnABTestVersion", result));
    }

    public void googleShare(String text, String imagePath, String url) {
        // Every share hands the SDK a platform name and routes its result string through
        // postShareResult; the facebook overloads pass null for the parts they do not take.
        Initialization.share("google", text, imagePath, url, this::postShareResult);
    }

    public void facebookShare(String text, String url) {
        Initialization.share("facebook", text, null, url, this::postShareResult);
    }

    public void facebookShare(String imagePath) {
        Initialization.share("facebook", null, imagePath, null, this::postShareResult);
    }

    public void twitterShare(String text, String imagePath, String url) {
        Initialization.share("twitter", text, imagePath, url, this::postShareResult);
    }

    private void postShareResult(String result) {
        // postEvent rather than fireEvent, so listeners get the result on the main thread,
        // whatever thread the SDK calls back on, and only after this callback has returned.
        EventBus.getInstance().postEvent(SHARE_RESULT, result);
    }

    /**
     * Needs activity to be a MainActivity; any other Activity makes this cast throw
     * ClassCastException.
     */
    private void sendToUnity(String method, String message) {
        ((MainActivity) activity).sendToUnity(method, message);
    }

    /** Asks at run time for each permission the manifest asks that is not granted yet. */
    public void showPermissions(final Activity activity) {
        final List<String> missing = new ArrayList<>();
        // PermissionUtils.getPermissions lists the permissions the app's manifest declares; only
        // those not yet granted are collected.
        for (String permission : PermissionUtils.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With everything granted nothing is asked, so no onRequestPermissionsResult for
        // REQUEST_PERMISSIONS follows.
        if (!missing.isEmpty()) {
            // The request runs on the UI thread; the answer arrives in the activity's
            // onRequestPermissionsResult under REQUEST_PERMISSIONS.
            activity.runOnUiThread(() -> ActivityCompat.requestPermissions(activity,
                    missing.toArray(new String[0]), REQUEST_PERMISSIONS));
        }
    }

    /** This device as JSON: brand, model, system version, screen size (px), package and version. */
    public String getPhoneMessages() {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics measures the whole display including system bars, unlike the
            // getDisplayMetrics that goToWeb sizes from, so screen_height here can exceed the
            // height the app draws in.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            // A JSONException stops the chain where it is thrown; keys put before it stay, so the
            // caller may get a partial object, or {} at worst, but never null.
            json.put("brand", Build.BRAND).put("model", Build.MODEL)
                    .put("system_version", Build.VERSION.RELEASE).put("sdk_int", Build.VERSION.SDK_INT)
                    .put("screen_width", dm.widthPixels).put("screen_height", dm.heightPixels)
                    .put("density", dm.density).put("package_name", activity.getPackageName())
                    .put("version_name", AppUtils.getAppVersionName()).put("version_code", AppUtils.getAppVersionCode());
        } catch (JSONException e) {
            LogUtils.e("getPhoneMessages: " + e);
        }
        return json.toString();
    }

    /**
     * The screen's cutout as JSON: has_notch, and with one the first cutout's size and the safe
     * insets (px). The display reports its cutout from Android 10 on; before that, none is seen.
     */
    public String getPhoneNotchInfo() {
        JSONObject json = new JSONObject();
        try {
            // Below Android 10 the cutout stays null, and only has_notch false is reported.
            DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? activity.getWindowManager().getDefaultDisplay().getCutout() : null;
            // A cutout with no bounding rectangles counts as no notch, so the get(0) below never
            // meets an empty list.
            boolean hasNotch = cutout != null && !cutout.getBoundingRects().isEmpty();
            json.put("has_notch", hasNotch);
            if (hasNotch) {
                // Only the first rectangle's size is reported, while the safe insets are those of
                // the cutout as a whole.
                Rect notch = cutout.getBoundingRects().get(0);
                json.put("notch_width", notch.width()).put("notch_height", notch.height())
                        .put("safe_inset_top", cutout.getSafeInsetTop())
                        .put("safe_inset_bottom", cutout.getSafeInsetBottom())
                        .put("safe_inset_left", cutout.getSafeInsetLeft())
                        .put("safe_inset_right", cutout.getSafeInsetRight());
            }
        } catch (JSONException e) {
            LogUtils.e("getPhoneNotchInfo: " + e);
        }
        return json.toString();
    }

    /** The page over the game, centred, ratio percent of the screen each way, until its close button. */
    public void goToWeb(final String url, final int ratio) {
        activity.runOnUiThread(() -> {
            // android.R.id.content is the frame holding the activity's layout, so the page lies
            // above the game's views until its close button removes it; each call adds another
            // page.
            final ViewGroup content = activity.findViewById(android.R.id.content);
            final View page = webPage(url);
            page.findViewById(R.id.web_page_close).setOnClickListener(v -> content.removeView(page));
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Multiplying before dividing keeps integer division from losing more: ratio 80 on a
            // 1080x1920 area gives 1080*80/100 = 864 by 1920*80/100 = 1536. A ratio over 100 makes
            // the page larger than the screen.
            content.addView(page, new FrameLayout.LayoutParams(dm.widthPixels * ratio / 100,
                    dm.heightPixels * ratio / 100, Gravity.CENTER));
        });
    }

    /** The page in a dialog, ratio percent of the screen each way. */
    public void goToWebDialog(final String url, final int ratio) {
        activity.runOnUiThread(() -> {
            // A new dialog on each call; the close button dismisses it, and back cancels it as for
            // any cancelable Dialog.
            final Dialog dialog = new Dialog(activity);
            // Must come before setContentView; requestWindowFeature fails once content has been
            // set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View page = webPage(url);
            page.findViewById(R.id.web_page_close).setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(page);
            dialog.show();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Same percentages as goToWeb: ratio 50 on 1080x1920 gives a 540 by 960 window.
            dialog.getWindow().setLayout(dm.widthPixels * ratio / 100, dm.heightPixels * ratio / 100);
        });
    }

    /** The web_page layout loading url (links open in it too). */
    private View webPage(String url) {
        // Inflated with no parent, so the caller's addView or setContentView supplies the layout
        // params.
        View page = activity.getLayoutInflater().inflate(R.layout.web_page, null);
        WebView web = page.findViewById(R.id.web_page_view);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes clicked links load inside this WebView instead of being
        // handed to another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        return page;
    }

    /** This app's page in the market. */
    public void gotoMarket() {
        // The market URI opens whatever installed app handles it; with none, startActivity throws
        // ActivityNotFoundException, which is logged and otherwise ignored.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("gotoMarket: no market app");
        }
    }

    /** Starts the launcher activity again in a new task and finishes this one. */
    public void restartApp() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK with CLEAR_TASK ends every activity of the existing task before the launcher
        // activity starts, so the app comes back on a fresh stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public void startVibrate(long milliseconds) {
        ((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /** Shows the user center's floating button over the game, where setFloatViewLocation put it. */
    public void showFloatView() {
        activity.runOnUiThread(() -> {
            // The button is made again when none exists yet or the stored one was inflated for an
            // earlier activity, so a new MainActivity gets its own; otherwise it is only shown.
            if (floatView == null || floatView.getContext() != activity) {
                floatView = activity.getLayoutInflater().inflate(R.layout.float_view, null);
                // A tap only reports openUserCenter to the SDK; nothing is opened here.
                floatView.setOnClickListener(v -> Initialization.report("openUserCenter"));
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView, floatParams());
            }
            // Also undoes hiddenFloatView, which only sets GONE and leaves the view attached.
            floatView.setVisibility(View.VISIBLE);
        });
    }

    public void hiddenFloatView() {
        activity.runOnUiThread(() -> {
            // Before any showFloatView there is nothing to hide, and the call does nothing.
            if (floatView != null) {
                floatView.setVisibility(View.GONE);
            }
        });
    }

    public void setFloatViewLocation(int location) {
        // No offset: the button sits right on the edges that location names.
        setFloatViewLocation(location, 0, 0);
    }

    /** location is a Gravity (e.g. Gravity.END | Gravity.TOP); dx, dy the offset (px) from the edges it names. */
    public void setFloatViewLocation(int location, int dx, int dy) {
        // The fields are set at once on the calling thread, so a showFloatView that follows uses
        // them even before this posted update runs.
        floatGravity = location;
        floatDx = dx;
        floatDy = dy;
        activity.runOnUiThread(() -> {
            if (floatView != null) {
                floatView.setLayoutParams(floatParams());
            }
        });
    }

    private FrameLayout.LayoutParams floatParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, floatGravity);
        // All four margins take the offsets, so they count from whichever edges the gravity names:
        // END | TOP with dx 20, dy 40 puts the button 20 px from the right and 40 px from the top.
        // On a centred axis the two equal margins cancel, so the default CENTER_VERTICAL ignores
        // dy.
        params.setMargins(floatDx, floatDy, floatDx, floatDy);
        return params;
    }

    /** on: LogUtils also writes every line to files/log.txt, which it keeps to at most maxSize bytes. */
    public void setLogFileEnable(boolean on, int maxSize) {
        // The file sits in the app's private files directory; off passes null, which stops writing
        // but leaves the existing file in place.
        LogUtils.setLogFile(on ? new File(activity.getFilesDir(), "log.txt") : null, maxSize);
    }

    // Sensors
    /** Receives the values of the started sensors; MainActivity sets one that forwards them to Unity. */
    public interface SensorListener {
        /**
         * sensorType is the Sensor.TYPE_ constant of the sender, values its readings.
         */
        void onSensorChanged(int sensorType, float[] values);
    }

    private SensorListener sensorListener;
    /**
     * One listener serves every started sensor; the type carried in each event tells the receiver
     * which one sent it.
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events arriving before setSensorListener, or after it was set to null, are dropped.
            if (sensorListener != null) {
                sensorListener.onSensorChanged(event.sensor.getType(), event.values);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void setSensorListener(SensorListener sensorListener) {
        this.sensorListener = sensorListener;
    }

    public void startGravitySensor() {
        startSensor(Sensor.TYPE_GRAVITY);
    }

    public void startGyroscopeSensor() {
        startSensor(Sensor.TYPE_GYROSCOPE);
    }

    private void startSensor(int type) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor gives null on a device without that sensor, and registerListener then
        // returns false, so a missing sensor is only logged.
        if (!sm.registerListener(sensorEventListener, sm.getDefaultSensor(type), SensorManager.SENSOR_DELAY_GAME)) {
            LogUtils.e("UserCenterImpl--no sensor of type " + type);
        }
    }

    // Photo album
    /** Request code of the album pick; MainActivity.onActivityResult takes the picked picture. */
    public static final int REQUEST_PHOTO_ALBUM = 9001;

    /** Opens Android's image picker from the activity. */
    public void jumpPhotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked picture's URI returns in onActivityResult under REQUEST_PHOTO_ALBUM; a
        // cancelled pick brings RESULT_CANCELED.
        activity.startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
    }
}
