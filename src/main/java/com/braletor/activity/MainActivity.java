/*
 * Bridges a Unity game to native services: Unity calls the public methods, and every answer goes
 * back through sendToUnity as a named message to one game object, with JSON text for structured
 * answers. onCreate starts the tracking config, the plugin loader, billing and the version check,
 * and registers the capture listener; every other listener is registered only when Unity calls its
 * set method. Bus listeners are kept per kind in a static map, so a repeated call or a new
 * activity replaces them instead of adding more. All ad calls go through fetchAd, showAd and
 * closeAd, which use the AdNetwork on the UI thread, and album picks can pass through a one-time
 * crop screen.
 */
package com.braletor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bradedex.updateapplib.bradedex.VersionUpdateHelper;
import com.braletor.adstub.AdNetwork;
import com.braletor.contract.CaptureScreenListener;
import com.braletor.engine_common.SdkImpl.MapImpl;
import com.braletor.engine_common.SdkImpl.PushImpl;
import com.braletor.engine_common.SdkImpl.UserCenterImpl;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.imagecroplib.CropImageActivity;
import com.braletor.lib_billing.common.BillStartUp;
import com.braletor.lib_billing.common.VerificationInfoListener;
import com.braletor.unityCall.UnityCallImpl;
import com.braletor.utils.TrackSdkConfig;
import com.google.gson.Gson;
import com.outfit7.talkingfriends.bradedex.LimitUtils;
import com.quanorix.Initialization;
import com.quanorix.LoaderListener;
import com.quanorix.PluginLoader;
import com.quanorix.utils.PluginPrefs;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a Unity player activity. At start it shows the Unity view and sets going the plugin
 * loader, billing and the version check. Its set...Listener methods each register what forwards
 * that kind of answer to Unity (UnitySendMessage to UNITY_OBJECT).
 */
public class MainActivity extends UnityPlayerActivity {

    /** The Unity game object that receives every answer. */
    public static final String UNITY_OBJECT = "NativeBridge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // UnityPlayerActivity creates mUnityPlayer in its onCreate, so getUnityPlayer returns null
        // until this call has run.
        super.onCreate(savedInstanceState);
        LogUtils.d("MainActivity--onCreate");
        // The tracking config is set up before the plugin loader starts, because the loader's
        // result writes the channel ids into it.
        TrackSdkConfig.getInstance().init(this);
        UserCenterImpl.getInstance().setActivity(this);
        // The loader is started before billing and the version check, so its listener is already
        // in place whatever order the results come in.
        startPluginLoader();
        startBilling();
        startVersionCheck();
        UnityCallImpl.getInstance(this).setCaptureScreenListener(captureScreenListener);
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /** Hands one answer to the Unity game. */
    public void sendToUnity(String method, String message) {
        // Unity always receives a string: a null message becomes the empty string.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message == null ? "" : message);
    }

    // Plugin loader
    /** The Unity listener is set first, so the loader's result never meets a null listener. */
    private void startPluginLoader() {
        setLoaderListener();
        PluginLoader.getInstance(this).start();
    }

    /** Tells Unity whether the plugin loaded, after handing the channel ids on to the config. */
    public void setLoaderListener() {
        PluginLoader.getInstance(this).setLoaderListener(new LoaderListener() {
            @Override
            public void onLoadSuccess() {
                // The ids are passed on in both branches, because the loader stores them before it
                // posts either result.
                passChannelIds();
                sendToUnity("OnPluginLoadSuccess", "");
            }

            @Override
            public void onLoadFail() {
                passChannelIds();
                sendToUnity("OnPluginLoadFail", "");
            }
        });
    }

    /**
     * PluginLoader stores the ids read from the APK's META-INF ("" when absent) before it posts
     * its result; only numbers go on to the config.
     */
    private void passChannelIds() {
        try {
            // An empty or absent value makes parseInt throw NumberFormatException, leaving the
            // config's id unchanged; for example "12" sets 12 and "" sets nothing.
            TrackSdkConfig.getInstance().setChannelId(Integer.parseInt(PluginPrefs.getString(this, "jinkebatchpack-channel_id")));
        } catch (NumberFormatException ignored) {
        }
        try {
            TrackSdkConfig.getInstance().setDistributorId(Integer.parseInt(PluginPrefs.getString(this, "jinkebatchpack-distributor_id")));
        } catch (NumberFormatException ignored) {
        }
    }

    // Version update
    /**
     * Checks for a new version (the update screen opens when one is needed) and hands the answers
     * to Unity: 1011 "OnVersionCheckResult" (true/false), 1012 "OnVersionCheckFail", 1013
     * "OnVersionUpdateCancel". They may come off the main thread.
     */
    private void startVersionCheck() {
        VersionUpdateHelper.versionUpdate(this, null, msg -> {
            // Any what other than 1011 or 1012 is sent as the cancel message.
            String method = msg.what == 1011 ? "OnVersionCheckResult"
                    : msg.what == 1012 ? "OnVersionCheckFail" : "OnVersionUpdateCancel";
            // String.valueOf turns a missing obj into the text "null".
            String message = String.valueOf(msg.obj);
            // Answers can come off the main thread, so they are posted to it before they reach
            // Unity.
            runOnUiThread(() -> sendToUnity(method, message));
            // Returning true tells the Handler the message was handled.
            return true;
        });
    }

    // Billing: login and pay
    /** True after a login succeeds, false after logout. */
    public boolean isLoginSuccess;

    /** One bus listener per kind of answer: a later call (or a new activity) replaces the earlier one. */
    private static final Map<String, EventBus.EventListener> billingBusListeners = new HashMap<>();

    private void listenOnBus(String kind, EventBus.EventListener listener) {
        // put returns the listener stored before for this kind; unregistering it stops two
        // listeners of the same kind from both answering Unity.
        EventBus.EventListener old = billingBusListeners.put(kind, listener);
        if (old != null) {
            EventBus.getInstance().unregister(old);
        }
        EventBus.getInstance().register(listener);
    }

    private void startBilling() {
        // Login errors, cancel and logout can come before Unity sets its listeners.
        BillStartUp.setPlatformListener(new BillStartUp.PlatformListener() {
            @Override
            public void onLoginError(String message) {
                loginFailed(message);
            }

            @Override
            public void onLoginCancel() {
                loginFailed("cancel");
            }

            @Override
            public void onLogoutSuccess() {
                isLoginSuccess = false;
                sendToUnity("OnLogoutSuccess", "");
            }
        });
        // The platform listener is set before startUp, so events that arrive during start-up are
        // not lost.
        BillStartUp.startUp(this);
    }

    /** Sends {mode, account_name, account_type, open_id, access_token, ...} to Unity. */
    private void loginSucceeded(JSONObject account) {
        isLoginSuccess = true;
        // optInt gives 0 when account_type is absent or not a number.
        LimitUtils.getInstance().setAccountType(account.optInt("account_type"));
        // Success and failure both call loginFinish before Unity hears the answer.
        UnityCallImpl.loginFinish();
        sendToUnity("OnLoginSuccess", account.toString());
    }

    private void loginFailed(String message) {
        UnityCallImpl.loginFinish();
        sendToUnity("OnLoginFail", message);
    }

    /** Billing logins and the server login of a channel account (1105 / 1108). */
    public void setLoginListener() {
        BillStartUp.setLoginListener(new BillStartUp.LoginListener() {
            @Override
            public void loginSuccess(String mode, String accountName, int accountType, String openId,
                                     String accessToken, String bradedexLoginOnPlatformFail) {
                JSONObject account = new JSONObject();
                try {
                    account.put("mode", mode)
                            .put("account_name", accountName)
                            .put("account_type", accountType)
                            .put("open_id", openId)
                            .put("access_token", accessToken)
                            .put("bradedex_login_on_platform_fail", bradedexLoginOnPlatformFail);
                } catch (JSONException e) {
                    LogUtils.e("MainActivity--loginSuccess " + e);
                }
                loginSucceeded(account);
            }
        });
        listenOnBus("login", (eventId, eventData) -> {
            // The 1105 data is JSON text; when it cannot be parsed, the raw text is reported as a
            // failed login.
            if (eventId == 1105) {
                try {
                    loginSucceeded(new JSONObject(String.valueOf(eventData)));
                } catch (JSONException e) {
                    loginFailed(String.valueOf(eventData));
                }
            } else if (eventId == 1108) {
                loginFailed(String.valueOf(eventData));
            }
        });
    }

    /** Pay answers of billing and of the user center's own pay (toPay). */
    public void setPayListener() {
        BillStartUp.setPayListener(new BillStartUp.PayListener() {
            @Override
            public void paySuccess(String message) {
                UnityCallImpl unityCall = UnityCallImpl.getInstance(MainActivity.this);
                // UnityCallImpl is told of the purchase, with the amount it holds, before Unity
                // gets OnPaySuccess.
                unityCall.purchaseSuccess(unityCall.getRealCurrencyAmount());
                sendToUnity("OnPaySuccess", message);
            }

            @Override
            public void payFail(String message) {
                sendToUnity("OnPayFail", message);
            }
        });
        // Only failures of the user center's own pay are forwarded through this listener.
        Initialization.setPayListener(message -> sendToUnity("OnPayFail", message));
    }

    /** 1100: the channel account for Unity to log in on the server (it comes back through loginThirdAccount). */
    public void setThirdLoginListener() {
        listenOnBus("thirdLogin", (eventId, eventData) -> {
            if (eventId == 1100) {
                // eventData must be a Map, or the cast throws in the listener; a missing key is
                // sent as "null".
                sendToUnity("OnThirdLoginMessage", String.valueOf(((Map<?, ?>) eventData).get("third_login_message")));
            }
        });
    }

    /** 1106: the order the user center created. */
    public void setCreateOrderListener() {
        listenOnBus("createOrder", (eventId, eventData) -> {
            if (eventId == 1106) {
                sendToUnity("OnCreateOrder", String.valueOf(eventData));
            }
        });
    }

    /** 1101: {sign_str, sign_type} for Unity to have signed (it comes back through obtainSign). */
    public void setObtainSignListener() {
        listenOnBus("obtainSign", (eventId, eventData) -> {
            if (eventId == 1101) {
                // eventData must be a Map; its entries become the JSON object's fields.
                sendToUnity("OnObtainSign", new JSONObject((Map<?, ?>) eventData).toString());
            }
        });
    }

    /** The fake charge's {iap_id, order_id}, answered as a paid order. */
    public void sendFakeChargeResult(String result) {
        // Unity receives this under the same message name as a billing pay success.
        sendToUnity("OnPaySuccess", result);
    }

    /** With set_restart "0" the app is not restarted after the login: Unity restarts the game itself. */
    public void setRestart() {
        sendToUnity("OnSetRestart", "");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never finishes the activity;
        // the decision is left to BillStartUp.quit.
        BillStartUp.quit();
    }

    // Limits and real name
    /** Set by setRealNameSuccessListener: accepted ID cards are then told to Unity. */
    private boolean realNameSuccessToUnity;

    /** The platform's real-name answers: the age goes to the charge limits, the answer to Unity. */
    private final VerificationInfoListener realNameVerifyListener = new VerificationInfoListener() {
        @Override
        public void verificationSuccess(int age) {
            // The age is stored before Unity hears of it, so the charge limits already use it by
            // the time Unity reacts.
            LimitUtils.getInstance().setRealNameAge(age);
            sendToUnity("OnRealNameVerifySuccess", String.valueOf(age));
        }

        @Override
        public void verificationFail(String msg, int code) {
            // The failure goes to Unity as {"code":..,"msg":..}.
            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendToUnity("OnRealNameVerifyFail", json.toString());
        }
    };

    /** Asks the purchase manager (the platform) for the player's real-name result. */
    public void isRealNameVerify() {
        // Posted to the UI thread, so Unity can call this from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillStartUp.getPurchaseManager().getVerificationInfo(realNameVerifyListener);
            }
        });
    }

    /** Answers Unity from the stored real-name result, without asking the platform. */
    public void isRealNameVerifyUseCache() {
        int age = LimitUtils.getInstance().getRealNameAge();
        // 0 counts as a stored age; a negative value means nothing is stored, and Unity then gets
        // code -1.
        if (age >= 0) {
            realNameVerifyListener.verificationSuccess(age);
        } else {
            realNameVerifyListener.verificationFail("no real name stored", -1);
        }
    }

    public void startVerifyActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, and it answers through the same listener as
                // isRealNameVerify.
                BillStartUp.getPurchaseManager().startVerifyActivity(realNameVerifyListener);
            }
        });
    }

    /**
     * The user center checks the ID card; an accepted one gives the age to the charge limits and to
     * the real-name-success listener. Returns whether it was accepted (LimitUtils' dialog closes).
     */
    public boolean IdCardVerification(String name, String number) {
        // A negative result means the pair was rejected; zero or more is the age.
        int age = Initialization.verifyIdCard(name, number);
        if (age < 0) {
            sendToUnity("OnIdCardVerificationFail", "invalid name or id number");
            return false;
        }
        LimitUtils.getInstance().setRealNameAge(age);
        if (realNameSuccessToUnity) {
            // Unity hears of an accepted card only after setRealNameSuccessListener; the age is
            // stored either way.
            sendToUnity("OnRealNameSuccess", String.valueOf(age));
        }
        return true;
    }

    public void setRealNameSuccessListener() {
        realNameSuccessToUnity = true;
    }

    /** The user center's remaining play time answers (minutes, -1: no limit) go to Unity. */
    public void setRemainingTimeCallback() {
        Initialization.setRemainingTimeListener(new Initialization.RemainingTimeListener() {
            @Override
            public void onRemainingTime(int minutes) {
                // This runs on whichever thread the user center calls the listener from.
                sendToUnity("OnRemainingTime", String.valueOf(minutes));
            }
        });
    }

    /** Clears the stored account type and real-name result, here and in the user center. */
    public void cancelAccountData() {
        // Both local and user-center state are cleared before Unity is told of success.
        LimitUtils.getInstance().clearAccountData();
        Initialization.clearRealName();
        sendToUnity("OnCancelAccountDataSuccess", "");
    }

    // Share, friends, O7
    private EventBus.EventListener shareListener;

    /**
     * Android's share sheet: title as subject, content and the link (url, else titleUrl) as text,
     * and the picture at imagePath when there is one. type, site and siteUrl belong to the social
     * SDKs' share forms and are only logged. The result (sheet shown, or no app to share with)
     * goes on the bus as UserCenterImpl.SHARE_RESULT.
     */
    public void share(int type, String title, String titleUrl, String content, String imagePath, String url,
            String site, String siteUrl) {
        // type, site and siteUrl only reach the log and the result's type field.
        LogUtils.d("MainActivity--share type:" + type + " site:" + site + " siteUrl:" + siteUrl);
        StringBuilder text = new StringBuilder();
        // For example, content "Hi" with an empty url and titleUrl "T" gives "Hi\nT"; when both
        // parts are empty the text is empty.
        for (String part : new String[]{content, TextUtils.isEmpty(url) ? titleUrl : url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        // Only an existing regular file is attached; a missing or directory path falls back to a
        // text share.
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (image != null && image.isFile()) {
            // The read grant lets the chosen app open the content URI of the picture.
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(image))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        JSONObject result = new JSONObject();
        try {
            result.put("platform", "system").put("type", type);
            try {
                // "success" means the chooser was shown, not that anything was shared.
                startActivity(Intent.createChooser(intent, title));
                result.put("status", "success");
            } catch (ActivityNotFoundException e) {
                result.put("status", "fail").put("message", "no app to share with");
            }
        } catch (JSONException e) {
            LogUtils.e("MainActivity--share: " + e);
        }
        // The result is posted even when building the JSON failed part-way.
        EventBus.getInstance().postEvent(UserCenterImpl.SHARE_RESULT, result.toString());
    }

    /** From now on share results (MainActivity.share and the Google/Facebook/Twitter shares) go to Unity's OnShareResult. */
    public void setForeignShareListener() {
        // Only the first call on this activity registers; later calls keep that listener.
        if (shareListener == null) {
            shareListener = (eventId, data) -> {
                if (eventId == UserCenterImpl.SHARE_RESULT) {
                    sendToUnity("OnShareResult", String.valueOf(data));
                }
            };
            EventBus.getInstance().register(shareListener);
        }
    }

    /** The user center's friend list (JSON) goes to Unity's OnFriendList. */
    public void getFriendList() {
        Initialization.getFriendList(result -> sendToUnity("OnFriendList", result));
    }

    /** What the O7 events carry from this device, as JSON. */
    public String getO7Message() {
        JSONObject json = new JSONObject();
        try {
            // ANDROID_ID can change on a reset, and on newer Android versions it differs per
            // signing key.
            json.put("uid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("platform", "android").put("os_version", Build.VERSION.RELEASE)
                    .put("device_model", Build.MODEL).put("manufacturer", Build.MANUFACTURER)
                    .put("package_name", getPackageName()).put("app_version", AppUtils.getAppVersionName())
                    .put("language", Locale.getDefault().getLanguage()).put("country", Locale.getDefault().getCountry())
                    .put("time_zone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            LogUtils.e("MainActivity--getO7Message: " + e);
        }
        return json.toString();
    }

    // Permissions, sensors, map, push, capture
    /** Request code of requestPermission. */
    public static final int REQUEST_PERMISSION = 8001;

    /** Tells Unity whether the capture file is there: OnCaptureScreenSucceed / OnCaptureScreenFail (path). */
    private final CaptureScreenListener captureScreenListener = new CaptureScreenListener() {
        @Override
        public void onGetCaptureScreenSucceed(String path) {
            sendToUnity("OnCaptureScreenSucceed", path);
        }

        @Override
        public void onGetCaptureScreenFail(String path) {
            sendToUnity("OnCaptureScreenFail", path);
        }
    };

    /** Asks for one permission at run time; the answer goes to Unity from onRequestPermissionsResult. */
    public void requestPermission(final String permissionName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{permissionName}, REQUEST_PERMISSION);
            }
        });
    }

    public String checkPermissionGranted(String permissionName) {
        // Unity gets "true" or "false" as text.
        return String.valueOf(ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED);
    }

    /** Every run-time answer (requestPermission's and showPermissions') goes to Unity, one message a permission. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The two arrays run in parallel, one message per entry; an interrupted request arrives
        // with empty arrays, so Unity gets nothing.
        for (int i = 0; i < permissions.length; i++) {
            try {
                sendToUnity("OnRequestPermissionResult", new JSONObject().put("permission", permissions[i])
                        .put("granted", grantResults[i] == PackageManager.PERMISSION_GRANTED).toString());
            } catch (JSONException e) {
                LogUtils.e("onRequestPermissionsResult: " + e);
            }
        }
    }

    /** Sensor values to Unity as "x,y,z": OnGravitySensorChanged / OnGyroscopeSensorChanged. */
    public void setSensorListener() {
        UserCenterImpl.getInstance().setSensorListener(new UserCenterImpl.SensorListener() {
            @Override
            public void onSensorChanged(int sensorType, float[] values) {
                // Any sensor other than the gyroscope is reported as gravity; values must hold at
                // least three entries.
                sendToUnity(sensorType == Sensor.TYPE_GYROSCOPE ? "OnGyroscopeSensorChanged" : "OnGravitySensorChanged",
                        values[0] + "," + values[1] + "," + values[2]);
            }
        });
    }

    /**
     * Locations to Unity: OnLocationChanged with JSON latitude, longitude, accuracy (m), time (ms),
     * provider, address; OnLocationFailed with the reason.
     */
    public void initMap() {
        MapImpl.getInstance().init(this, new MapImpl.MapListener() {
            @Override
            public void onLocationChanged(Location location, String address) {
                try {
                    // time is the fix's time in milliseconds since the epoch, as Location gives
                    // it.
                    sendToUnity("OnLocationChanged", new JSONObject()
                            .put("latitude", location.getLatitude())
                            .put("longitude", location.getLongitude())
                            .put("accuracy", Float.valueOf(location.getAccuracy()))
                            .put("time", location.getTime())
                            .put("provider", location.getProvider())
                            .put("address", address).toString());
                } catch (JSONException e) {
                    LogUtils.e("onLocationChanged: " + e);
                }
            }

            @Override
            public void onLocationFailed(String reason) {
                sendToUnity("OnLocationFailed", reason);
            }
        });
    }

    /** Push registration to Unity: OnPushRegisterSuccess (token), OnPushRegisterFail (JSON code, msg). */
    public void setPushListener() {
        PushImpl.getInstance().setPushListener(new PushImpl.PushListener() {
            @Override
            public void onRegisterSuccess(String token) {
                sendToUnity("OnPushRegisterSuccess", token);
            }

            @Override
            public void onRegisterFail(int errCode, String msg) {
                try {
                    // The failure goes to Unity as {"code":..,"msg":..}.
                    sendToUnity("OnPushRegisterFail", new JSONObject().put("code", errCode).put("msg", msg).toString());
                } catch (JSONException e) {
                    LogUtils.e("onRegisterFail: " + e);
                }
            }
        });
    }

    /** Pushed messages to Unity: OnPushMessage with JSON title, content, customContent. */
    public void setUMengPushListener() {
        PushImpl.getInstance().setMessageListener(new PushImpl.MessageListener() {
            @Override
            public void onMessage(String title, String content, String customContent) {
                try {
                    // Fields that are null are left out of the JSON.
                    sendToUnity("OnPushMessage", new JSONObject().put("title", title).put("content", content)
                            .put("customContent", customContent).toString());
                } catch (JSONException e) {
                    LogUtils.e("onMessage: " + e);
                }
            }
        });
    }

    // Photo album and crop
    /** The crop screen's settings for the next pick; null: the picture is sent as it is. */
    private Intent cropSettings;
    /**
     * Until setPhotoAlbumListener sets it, album results are only logged.
     */
    private boolean photoAlbumListening;

    /** From now on the album's answers go to Unity: OnPhotoAlbumSuccess (the path) or OnPhotoAlbumFail. */
    public void setPhotoAlbumListener() {
        photoAlbumListening = true;
    }

    /** A rectangular crop frame of width x height screen pixels for the next pick. */
    public void initCropRect(int width, int height) {
        // cropSettings() creates the intent on first use, and settings from several calls add up
        // until the next pick uses them.
        cropSettings().putExtra(CropImageActivity.EXTRA_WIDTH, width)
                .putExtra(CropImageActivity.EXTRA_HEIGHT, height)
                .putExtra(CropImageActivity.EXTRA_CIRCLE, false);
    }

    /** A crop frame around a circle of that radius for the next pick, the circle drawn when isDrawCircle. */
    public void drawCircle(boolean isDrawCircle, int radius) {
        // For example, radius 100 gives a 200 x 200 frame.
        cropSettings().putExtra(CropImageActivity.EXTRA_WIDTH, radius * 2)
                .putExtra(CropImageActivity.EXTRA_HEIGHT, radius * 2)
                .putExtra(CropImageActivity.EXTRA_RADIUS, radius)
                .putExtra(CropImageActivity.EXTRA_CIRCLE, isDrawCircle);
    }

    /** The cropped picture's size, its JPEG quality, and PNG instead when isAlpha is 1. */
    public void initCropParams(int imgWidth, int imgHeight, int quality, int isAlpha) {
        cropSettings().putExtra(CropImageActivity.EXTRA_IMG_WIDTH, imgWidth)
                .putExtra(CropImageActivity.EXTRA_IMG_HEIGHT, imgHeight)
                .putExtra(CropImageActivity.EXTRA_QUALITY, quality)
                .putExtra(CropImageActivity.EXTRA_IS_ALPHA, isAlpha);
    }

    private Intent cropSettings() {
        if (cropSettings == null) {
            cropSettings = new Intent(this, CropImageActivity.class);
        }
        return cropSettings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UserCenterImpl.REQUEST_PHOTO_ALBUM) {
            // A cancelled pick, or an answer without a URI, reports failure.
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                sendPhotoAlbumResult(null);
            } else if (cropSettings != null) {
                // The crop screen answers under REQUEST_CROP, which the branch below handles.
                startActivityForResult(cropSettings.setData(data.getData()), CropImageActivity.REQUEST_CROP);
            } else {
                // uri2File returns null for a URI it cannot map to a file, and that is reported as
                // failure.
                File picked = UriUtils.uri2File(data.getData());
                sendPhotoAlbumResult(picked == null ? null : picked.getAbsolutePath());
            }
            // The settings serve one pick, so a later plain jumpPhotoAlbum() sends the picture as it is.
            cropSettings = null;
        } else if (requestCode == CropImageActivity.REQUEST_CROP) {
            // The crop path is read only on RESULT_OK; any other result reports failure.
            sendPhotoAlbumResult(resultCode == RESULT_OK ? data.getStringExtra(CropImageActivity.EXTRA_PATH) : null);
        }
    }

    /** The picture's path to Unity, or the failure when path is null (cancelled or unreadable). */
    private void sendPhotoAlbumResult(String path) {
        LogUtils.d("MainActivity--photo album result: " + path);
        // The log line comes first, so results that arrive before setPhotoAlbumListener still
        // reach the log.
        if (!photoAlbumListening) {
            return;
        }
        if (path != null) {
            sendToUnity("OnPhotoAlbumSuccess", path);
        } else {
            sendToUnity("OnPhotoAlbumFail", "");
        }
    }

    // Ads
    /** The page id of the ad calls that name none. */
    public static final String AD_DEFAULT_PAGE = "default";

    /**
     * Created with this activity during construction, before onCreate runs; every answer comes
     * back through answerAd.
     */
    private final AdNetwork adNetwork = new AdNetwork(this, this::answerAd);

    /**
     * Hands an ad network answer to Unity as OnAd + answer (OnAdLoaded, OnAdFailed, OnAdNotReady,
     * OnAdShown, OnAdClicked, OnAdReward, OnAdClosed) with {"adType","pageId","adId"} and, on a
     * failure, "msg".
     */
    private void answerAd(String event, String kind, String pageId, String adId, String msg) {
        // LinkedHashMap keeps the key order in the JSON, and Gson leaves out null values by
        // default, so msg appears only when one is given.
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("adType", kind);
        answer.put("pageId", pageId);
        answer.put("adId", adId);
        answer.put("msg", msg);
        // For example, event "Loaded" with kind banner sends OnAdLoaded with
        // {"adType":"banner",...}.
        sendToUnity("OnAd" + event, new Gson().toJson(answer));
    }

    public void initAd() {
        // The empty server id is only logged.
        initAd("");
    }

    /** Starts the ad network; until then every fetch answers failed. */
    public void initAd(String serverId) {
        LogUtils.d("MainActivity--initAd " + serverId);
        // Posted to the UI thread like every other call into the ad network.
        runOnUiThread(adNetwork::init);
    }

    /** Whether an ad of any kind stands visible for this page now. */
    public boolean isOpeningAd(String adPositionId) {
        return adNetwork.isShowing(adPositionId);
    }

    /** true loads and shows the splash ad, false closes it. */
    public void isOpenSplashAd(boolean isOpen) {
        if (isOpen) {
            // Both posts run on the UI thread in this order, so the load has started before show
            // is asked.
            fetchAd(AdNetwork.SPLASH, AD_DEFAULT_PAGE, "", "", 0, 0);
            showAd(AdNetwork.SPLASH, AD_DEFAULT_PAGE, "", null);
        } else {
            closeAd(AdNetwork.SPLASH, AD_DEFAULT_PAGE);
        }
    }

    /** adType is the kind: banner, inter, reward, native or splash (AdNetwork's names), on the default page. */
    public void fetchAd(String adType) {
        fetchAd(adType, AD_DEFAULT_PAGE, "", "", 0, 0);
    }

    /** Shows at the kind's own place: banner at the bottom, native centred, the others full screen. */
    public void showAd(String adType) {
        showAd(adType, AD_DEFAULT_PAGE, "", null);
    }

    public void closeAd(String adType) {
        closeAd(adType, AD_DEFAULT_PAGE);
    }

    public void fetchBannerAd() {
        fetchBannerAd(AD_DEFAULT_PAGE);
    }

    public void fetchBannerAd(String pageId) {
        fetchBannerAd(pageId, "");
    }

    public void fetchBannerAd(String pageId, String adId) {
        fetchBannerAd(pageId, adId, 0, 0);
    }

    /** width/height in pixels; 0 is the network's banner size. */
    public void fetchBannerAd(String pageId, String adId, int width, int height) {
        // No subType is passed; banners use only the page, id and size.
        fetchAd(AdNetwork.BANNER, pageId, adId, "", width, height);
    }

    public void isShowBannerAd(boolean isShow) {
        isShowBannerAd(isShow, AD_DEFAULT_PAGE);
    }

    /** Hides or shows again the banner that stands for this page. */
    public void isShowBannerAd(boolean isShow, String pageId) {
        runOnUiThread(() -> adNetwork.setVisible(AdNetwork.BANNER, pageId, isShow));
    }

    public void showBannerAd(int location) {
        showBannerAd(location, AD_DEFAULT_PAGE);
    }

    public void showBannerAd(int location, String pageId) {
        showAd(AdNetwork.BANNER, pageId, "", bannerPlace(location, 0, 0, 0, 0));
    }

    public void showBannerAd(int location, int topMargin, int leftMargin, int rightMargin, int bottomMargin) {
        showAd(AdNetwork.BANNER, AD_DEFAULT_PAGE, "", bannerPlace(location, topMargin, leftMargin, rightMargin,
                bottomMargin));
    }

    public void showBannerAd(int pixX, int pixY) {
        showBannerAd(pixX, pixY, AD_DEFAULT_PAGE);
    }

    /** The banner's top-left corner at this pixel of the screen. */
    public void showBannerAd(int pixX, int pixY, String pageId) {
        // pixX becomes the left margin and pixY the top margin from the top-left corner.
        showAd(AdNetwork.BANNER, pageId, "", adPlace(Gravity.TOP | Gravity.LEFT, pixX, pixY, 0, 0));
    }

    /** location: 1 top, 3 centre, any other bottom; centred across, then moved by the margins (pixels). */
    private static FrameLayout.LayoutParams bannerPlace(int location, int top, int left, int right, int bottom) {
        // For example, location 2 or 0 places the banner at the bottom centre.
        int gravity = location == 1 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                : location == 3 ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // adPlace takes left before top, so the margins are reordered here.
        return adPlace(gravity, left, top, right, bottom);
    }

    /** A place over the game; its WRAP_CONTENT size lets the ad keep its own. */
    private static FrameLayout.LayoutParams adPlace(int gravity, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // The margins move the ad away from the edge or point its gravity names.
        place.setMargins(left, top, right, bottom);
        return place;
    }

    public void fetchInterAd() {
        fetchInterAd(AD_DEFAULT_PAGE);
    }

    public void fetchInterAd(String pageId) {
        fetchInterAd(pageId, "");
    }

    public void fetchInterAd(String pageId, String adId) {
        fetchInterAd(pageId, adId, "");
    }

    public void fetchInterAd(String pageId, String adId, String adSubType) {
        fetchAd(AdNetwork.INTER, pageId, adId, adSubType, 0, 0);
    }

    public void showInterAd() {
        showInterAd(AD_DEFAULT_PAGE);
    }

    public void showInterAd(String pageId) {
        showInterAd(pageId, "");
    }

    public void showInterAd(String pageId, String adSubType) {
        showAd(AdNetwork.INTER, pageId, adSubType, null);
    }

    public void fetchRewardAd() {
        fetchRewardAd(AD_DEFAULT_PAGE);
    }

    public void fetchRewardAd(String pageId) {
        fetchRewardAd(pageId, "");
    }

    public void fetchRewardAd(String pageId, String adId) {
        fetchAd(AdNetwork.REWARD, pageId, adId, "", 0, 0);
    }

    public void showRewardAd() {
        showRewardAd(AD_DEFAULT_PAGE);
    }

    /** Unity hears OnAdReward, then OnAdClosed, when the player closes it. */
    public void showRewardAd(String pageId) {
        showAd(AdNetwork.REWARD, pageId, "", null);
    }

    public void fetchNativeAd(String adPositionId, String adId, String adSubType) {
        fetchAd(AdNetwork.NATIVE, adPositionId, adId, adSubType, 0, 0);
    }

    /**
     * locationParams: JSON {"x":..,"y":..,"width":..,"height":..} in pixels, x/y the top-left corner;
     * without width/height the ad keeps its own size.
     */
    public void showNativeAd(String adPositionId, String adSubType, String locationParams) {
        // If the JSON is bad, the ad shows at the top-left corner with its own size.
        FrameLayout.LayoutParams place = adPlace(Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
        try {
            JSONObject location = new JSONObject(locationParams);
            // A missing x or y gives 0.
            place.leftMargin = location.optInt("x");
            place.topMargin = location.optInt("y");
            // A missing width or height keeps WRAP_CONTENT.
            place.width = location.optInt("width", place.width);
            place.height = location.optInt("height", place.height);
        } catch (JSONException e) {
            LogUtils.e("MainActivity--showNativeAd bad location " + locationParams);
        }
        showAd(AdNetwork.NATIVE, adPositionId, adSubType, place);
    }

    public void isShowNativeAd(String pageId, boolean isShow) {
        runOnUiThread(() -> adNetwork.setVisible(AdNetwork.NATIVE, pageId, isShow));
    }

    // The one place per step for every kind. Unity calls come on its own thread; the network and
    // its views are changed on the UI thread only.

    private void fetchAd(String kind, String pageId, String adId, String subType, int width, int height) {
        // Width and height reach the network only for banners; the other kinds pass 0, 0.
        runOnUiThread(() -> adNetwork.load(kind, pageId, adId, subType, width, height));
    }

    private void showAd(String kind, String pageId, String subType, FrameLayout.LayoutParams place) {
        // A null place lets the network use the kind's own default position.
        runOnUiThread(() -> adNetwork.show(kind, pageId, subType, place));
    }

    private void closeAd(String kind, String pageId) {
        // Posted to the UI thread, like fetchAd and showAd.
        runOnUiThread(() -> adNetwork.close(kind, pageId));
    }
}
