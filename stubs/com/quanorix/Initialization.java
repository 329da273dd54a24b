/*
 * STAND-IN for the maker's user-center SDK plugin (the service can't be had here). It answers as
 * the service would, locally: logins with a local account, orders and signs through the EventBus,
 * pay answers unpaid, and every report or other service call is logged (tag "Initialization") with
 * its values.
 */
package com.quanorix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braletor.engine_common.event.EventBus;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Initialization {

    public static final String TAG = "Initialization";

    /** Logs one service call with its values, as the service would receive it (reports need no answer). */
    public static void report(String call, Object... values) {
        StringBuilder sb = new StringBuilder(call).append('(');
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(values[i]);
        }
        Log.i(TAG, sb.append(')').toString());
    }

    // Plugin entry
    private static volatile boolean started;

    /** The plugin's entry: LoadClass.getObject calls it by reflection once the plugin is loaded. */
    public static void init(Context context) {
        started = true;
        report("init", context.getPackageName());
    }

    /** Whether init has run in this process. */
    public static boolean isStarted() {
        return started;
    }

    // Login, orders, signs, pay
    /** The account type of a guest (local) login. */
    public static final int GUEST_ACCOUNT_TYPE = 0;
    private static LoginListener sLoginListener;
    private static PayListener sPayListener;
    private static final AtomicInteger orderSeq = new AtomicInteger();

    public static void setLoginListener(LoginListener listener) {
        report("setLoginListener", listener);
        sLoginListener = listener;
    }

    public static void setPayListener(PayListener listener) {
        report("setPayListener", listener);
        sPayListener = listener;
    }

    /** Logs in as this device's guest (its id kept in the preferences), with a fresh token. */
    public static void showLogin(Activity activity) {
        report("showLogin");
        SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String openId = sp.getString("guest_open_id", null);
        if (openId == null) {
            openId = "guest_" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("guest_open_id", openId).apply();
        }
        final String guestId = openId;
        final String token = UUID.randomUUID().toString();
        deliverLater(() -> {
            if (sLoginListener != null) {
                sLoginListener.onLoginSuccess("guest", guestId, GUEST_ACCOUNT_TYPE, guestId, token);
            }
        });
    }

    public static void logout() {
        report("logout");
        deliverLater(() -> {
            if (sLoginListener != null) {
                sLoginListener.onLogoutSuccess();
            }
        });
    }

    /**
     * Server login with a channel account: the message is {extra_str, account_type}, extra_str a
     * JSON text with userName, openId and authToken. Answers 1105 with the account ({mode,
     * account_name, account_type, open_id, access_token}), or 1108 when openId or the token lacks.
     */
    public static void loginThirdAccount(String thirdUserInfo) {
        report("loginThirdAccount", thirdUserInfo);
        try {
            JSONObject message = new JSONObject(thirdUserInfo);
            JSONObject extra = new JSONObject(message.optString("extra_str"));
            String openId = extra.optString("openId");
            if (!openId.isEmpty() && !extra.optString("authToken").isEmpty()) {
                JSONObject account = new JSONObject()
                        .put("mode", "third")
                        .put("account_name", extra.optString("userName"))
                        .put("account_type", message.optInt("account_type"))
                        .put("open_id", openId)
                        .put("access_token", UUID.randomUUID().toString());
                EventBus.getInstance().postEvent(1105, account.toString());
                return;
            }
        } catch (JSONException e) {
            report("loginThirdAccount malformed", e.getMessage());
        }
        EventBus.getInstance().postEvent(1108,
                "{\"code\":-1,\"msg\":\"third login failed: no openId or token\"}");
    }

    /** Creates an order: 1106 with its JSON (iap_id, order_id, cp_order_id, real_currency_amount, goods_name, ...). */
    public static void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                                      String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName,
                                      int roleCreateTime, int roleLevel, int vipLevel, String paymentType, String goodsName) {
        report("launchPurchase", iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId,
                cpOpenId, roleName, roleCreateTime, roleLevel, vipLevel, paymentType, goodsName);
        try {
            createOrder(new JSONObject()
                    .put("iap_id", iapId)
                    .put("cp_order_id", cpOrderId)
                    .put("extra_params", extraParams)
                    .put("real_currency_amount", realCurrencyAmount)
                    .put("real_currency_type", realCurrencyType)
                    .put("server_id", serverId)
                    .put("role_id", roleId)
                    .put("cp_open_id", cpOpenId)
                    .put("role_name", roleName)
                    .put("payment_type", paymentType)
                    .put("goods_name", goodsName));
        } catch (JSONException e) {
            report("launchPurchase failed", e.getMessage());
        }
    }

    /** Creates an order from the game's order JSON (same keys as the order's). */
    public static void launchPurchase(String orderStr) {
        report("launchPurchase", orderStr);
        try {
            createOrder(new JSONObject(orderStr));
        } catch (JSONException e) {
            report("launchPurchase malformed", e.getMessage());
        }
    }

    private static void createOrder(JSONObject order) throws JSONException {
        order.put("order_id", "jk" + System.currentTimeMillis() + orderSeq.incrementAndGet());
        EventBus.getInstance().postEvent(1106, order.toString());
    }

    /**
     * Signs the fields of a JSON sign_str: MD5 (hex) of "key=value" pairs sorted by key and joined
     * with '&'. Answers 1107 {code "0", sign}, or {code "1", msg} for a malformed sign_str.
     */
    public static void obtainSign(String signStr, String signType) {
        report("obtainSign", signStr, signType);
        String answer;
        try {
            JSONObject fields = new JSONObject(signStr);
            TreeSet<String> keys = new TreeSet<>();
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            StringBuilder text = new StringBuilder();
            for (String key : keys) {
                text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(fields.optString(key));
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : md5) {
                sign.append(String.format("%02x", b & 0xff));
            }
            answer = new JSONObject().put("code", "0").put("sign", sign.toString()).toString();
        } catch (Exception e) {
            answer = "{\"code\":\"1\",\"msg\":\"malformed sign_str\"}";
        }
        EventBus.getInstance().postEvent(1107, answer);
    }

    /** The plugin's own pay: answers unpaid (code 3, cancelled) to the pay listener. */
    public static void toPay(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                             String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName,
                             int roleCreateTime, int roleLevel, int vipLevel, String goodsName) {
        report("toPay", iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId, cpOpenId,
                roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
        final String message = "{\"iap_id\":" + JSONObject.quote(iapId) + ",\"cp_order_id\":"
                + JSONObject.quote(cpOrderId) + ",\"code\":3,\"msg\":\"支付取消\"}";
        deliverLater(() -> {
            if (sPayListener != null) {
                sPayListener.onPayFail(message);
            }
        });
    }

    /** Answers later on the main looper, as the service's answers arrive. */
    private static void deliverLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    // Real name and play time
    /** Receives the remaining play time in minutes (-1: no limit). */
    public interface RemainingTimeListener {
        void onRemainingTime(int minutes);
    }

    /** Weights of the first 17 digits and the check characters by sum mod 11 (GB 11643). */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";
    /** The age from the last accepted ID card, -1 while none. */
    private static int realNameAge = -1;
    private static RemainingTimeListener remainingTimeListener;

    /**
     * Checks a name and an 18-character ID number: 17 digits, a check character that matches them
     * and a real birth date (digits 7 to 14) not in the future. Answers the age from the birth
     * date, or -1 when the check fails.
     */
    public static int verifyIdCard(String name, String idNumber) {
        report("verifyIdCard", name, idNumber);
        if (name == null || name.trim().isEmpty() || idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (ID_CHECK_CHARS.charAt(sum % 11) != Character.toUpperCase(idNumber.charAt(17))) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(idNumber.substring(6, 14));
        } catch (ParseException e) {
            return -1;
        }
        int birth = Integer.parseInt(idNumber.substring(6, 14));
        int today = Integer.parseInt(format.format(new Date()));
        if (birth > today) {
            return -1;
        }
        // yyyyMMdd numbers: whole years between them are the difference divided by 10000.
        realNameAge = (today - birth) / 10000;
        answerRemainingTime();
        return realNameAge;
    }

    /** Forgets the real-name result (the account's data are cancelled). */
    public static void clearRealName() {
        report("clearRealName");
        realNameAge = -1;
    }

    /** Answers the remaining play time at once and again after each accepted ID card. */
    public static void setRemainingTimeListener(RemainingTimeListener listener) {
        report("setRemainingTimeListener", listener);
        remainingTimeListener = listener;
        answerRemainingTime();
    }

    private static void answerRemainingTime() {
        if (remainingTimeListener != null) {
            remainingTimeListener.onRemainingTime(remainingMinutes(realNameAge, Calendar.getInstance()));
        }
    }

    /**
     * Adults (18 and over) have no limit (-1). Everyone else, verified or not, may play only from
     * 20:00 to 21:00 on Friday, Saturday and Sunday.
     */
    private static int remainingMinutes(int age, Calendar now) {
        if (age >= 18) {
            return -1;
        }
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return playDay && now.get(Calendar.HOUR_OF_DAY) == 20 ? 60 - now.get(Calendar.MINUTE) : 0;
    }

    // Reports, share, friends, config
    /** The service's answer to a request, as a text (JSON). */
    public interface ResultCallback {
        void onResult(String result);
    }

    /** What the service answers for the hot-update config, the AB test and the friend list: no
     *  update, no test group and no friends until a test sets its own. */
    public static String hotUpdateConfig = "{\"has_update\":false}";
    public static String abTestVersion = "";
    public static String friendList = "[]";

    public static void getHotUpdateConfig(int srcVersion, ResultCallback callback) {
        report("getHotUpdateConfig", srcVersion);
        callback.onResult(hotUpdateConfig);
    }

    public static void getABTestVersion(ResultCallback callback) {
        report("getABTestVersion");
        callback.onResult(abTestVersion);
    }

    public static void getFriendList(ResultCallback callback) {
        report("getFriendList");
        callback.onResult(friendList);
    }

    /** Shares to Google, Facebook or Twitter; the answer is {"platform":..., "status":"success"}. */
    public static void share(String platform, String text, String imagePath, String url, ResultCallback callback) {
        report(platform + "Share", text, imagePath, url);
        callback.onResult("{\"platform\":\"" + platform + "\",\"status\":\"success\"}");
    }
}
