/*
 * STAND-IN for the maker's user-center SDK plugin (the service can't be had here). It answers as
 * the service would, locally: logins with a local account, orders and signs through the EventBus,
 * pay answers unpaid, and every report or other service call is logged (tag "Initialization") with
 * its values.
 */
package com.quanorix;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Initialization {

    public static final String TAG = "Initialization";

    /** Logs one service call with its values, as the service would receive it. */
    static void log(String call, Object... values) {
        StringBuilder sb = new StringBuilder(call).append('(');
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(values[i]);
        }
        Log.i(TAG, sb.append(')').toString());
    }

    // ===== plugin entry (issue 4) =====
    private static volatile boolean started;

    /** The plugin's entry: LoadClass.getObject calls it by reflection once the plugin is loaded. */
    public static void init(android.content.Context context) {
        started = true;
        log("init", context.getPackageName());
    }

    /** Whether init has run in this process. */
    public static boolean isStarted() {
        return started;
    }
    // ===== end plugin entry =====

    // ===== login, orders, signs, pay (issue 5) =====
    /** The account type of a guest (local) login. */
    public static final int GUEST_ACCOUNT_TYPE = 0;
    private static LoginListener sLoginListener;
    private static PayListener sPayListener;
    private static final java.util.concurrent.atomic.AtomicInteger orderSeq = new java.util.concurrent.atomic.AtomicInteger();

    public static void setLoginListener(LoginListener listener) {
        log("setLoginListener", listener);
        sLoginListener = listener;
    }

    public static void setPayListener(PayListener listener) {
        log("setPayListener", listener);
        sPayListener = listener;
    }

    /** Logs in as this device's guest (its id kept in the preferences), with a fresh token. */
    public static void showLogin(android.app.Activity activity) {
        log("showLogin");
        android.content.SharedPreferences sp = activity.getSharedPreferences(TAG, android.content.Context.MODE_PRIVATE);
        String openId = sp.getString("guest_open_id", null);
        if (openId == null) {
            openId = "guest_" + java.util.UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("guest_open_id", openId).apply();
        }
        final String guestId = openId;
        final String token = java.util.UUID.randomUUID().toString();
        deliverLater(() -> {
            if (sLoginListener != null) {
                sLoginListener.onLoginSuccess("guest", guestId, GUEST_ACCOUNT_TYPE, guestId, token);
            }
        });
    }

    public static void logout() {
        log("logout");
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
        log("loginThirdAccount", thirdUserInfo);
        try {
            org.json.JSONObject message = new org.json.JSONObject(thirdUserInfo);
            org.json.JSONObject extra = new org.json.JSONObject(message.optString("extra_str"));
            String openId = extra.optString("openId");
            if (!openId.isEmpty() && !extra.optString("authToken").isEmpty()) {
                org.json.JSONObject account = new org.json.JSONObject()
                        .put("mode", "third")
                        .put("account_name", extra.optString("userName"))
                        .put("account_type", message.optInt("account_type"))
                        .put("open_id", openId)
                        .put("access_token", java.util.UUID.randomUUID().toString());
                com.braletor.engine_common.event.EventBus.getInstance().postEvent(1105, account.toString());
                return;
            }
        } catch (org.json.JSONException e) {
            log("loginThirdAccount malformed", e.getMessage());
        }
        com.braletor.engine_common.event.EventBus.getInstance().postEvent(1108,
                "{\"code\":-1,\"msg\":\"third login failed: no openId or token\"}");
    }

    /** Creates an order: 1106 with its JSON (iap_id, order_id, cp_order_id, real_currency_amount, goods_name, ...). */
    public static void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                                      String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName,
                                      int roleCreateTime, int roleLevel, int vipLevel, String paymentType, String goodsName) {
        log("launchPurchase", iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId,
                cpOpenId, roleName, roleCreateTime, roleLevel, vipLevel, paymentType, goodsName);
        try {
            createOrder(new org.json.JSONObject()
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
        } catch (org.json.JSONException e) {
            log("launchPurchase failed", e.getMessage());
        }
    }

    /** Creates an order from the game's order JSON (same keys as the order's). */
    public static void launchPurchase(String orderStr) {
        log("launchPurchase", orderStr);
        try {
            createOrder(new org.json.JSONObject(orderStr));
        } catch (org.json.JSONException e) {
            log("launchPurchase malformed", e.getMessage());
        }
    }

    private static void createOrder(org.json.JSONObject order) throws org.json.JSONException {
        order.put("order_id", "jk" + System.currentTimeMillis() + orderSeq.incrementAndGet());
        com.braletor.engine_common.event.EventBus.getInstance().postEvent(1106, order.toString());
    }

    /**
     * Signs the fields of a JSON sign_str: MD5 (hex) of "key=value" pairs sorted by key and joined
     * with '&'. Answers 1107 {code "0", sign}, or {code "1", msg} for a malformed sign_str.
     */
    public static void obtainSign(String signStr, String signType) {
        log("obtainSign", signStr, signType);
        String answer;
        try {
            org.json.JSONObject fields = new org.json.JSONObject(signStr);
            java.util.TreeSet<String> keys = new java.util.TreeSet<>();
            for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            StringBuilder text = new StringBuilder();
            for (String key : keys) {
                text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(fields.optString(key));
            }
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : md5) {
                sign.append(String.format("%02x", b & 0xff));
            }
            answer = new org.json.JSONObject().put("code", "0").put("sign", sign.toString()).toString();
        } catch (Exception e) {
            answer = "{\"code\":\"1\",\"msg\":\"malformed sign_str\"}";
        }
        com.braletor.engine_common.event.EventBus.getInstance().postEvent(1107, answer);
    }

    /** The plugin's own pay: answers unpaid (code 3, cancelled) to the pay listener. */
    public static void toPay(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
                             String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName,
                             int roleCreateTime, int roleLevel, int vipLevel, String goodsName) {
        log("toPay", iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId, cpOpenId,
                roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
        final String message = "{\"iap_id\":" + org.json.JSONObject.quote(iapId) + ",\"cp_order_id\":"
                + org.json.JSONObject.quote(cpOrderId) + ",\"code\":3,\"msg\":\"支付取消\"}";
        deliverLater(() -> {
            if (sPayListener != null) {
                sPayListener.onPayFail(message);
            }
        });
    }

    public static void queryOrder(String jkOrderId) {
        log("queryOrder", jkOrderId);
    }

    public static void commonPayVerify(String orderInfo) {
        log("commonPayVerify", orderInfo);
    }

    public static void renewPostCommonPayVerify(String extraStr) {
        log("renewPostCommonPayVerify", extraStr);
    }

    /** Answers later on the main looper, as the service's answers arrive. */
    private static void deliverLater(Runnable answer) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(answer);
    }
    // ===== end login =====

    // ===== real name and play time (issue 6) =====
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
        log("verifyIdCard", name, idNumber);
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
        log("clearRealName");
        realNameAge = -1;
    }

    /** Answers the remaining play time at once and again after each accepted ID card. */
    public static void setRemainingTimeListener(RemainingTimeListener listener) {
        log("setRemainingTimeListener", listener);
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
    static int remainingMinutes(int age, Calendar now) {
        if (age >= 18) {
            return -1;
        }
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return playDay && now.get(Calendar.HOUR_OF_DAY) == 20 ? 60 - now.get(Calendar.MINUTE) : 0;
    }
    // ===== end real name =====

    // ===== reports, share, friends, config (issue 7) =====
    /** The service's answer to a request, as a text (JSON). */
    public interface ResultCallback {
        void onResult(String result);
    }

    /** What the service answers for the hot-update config, the AB test and the friend list: no
     *  update, no test group and no friends until a test sets its own. */
    public static String hotUpdateConfig = "{\"has_update\":false}";
    public static String abTestVersion = "";
    public static String friendList = "[]";

    public static void customizeEvent(int eventId) { log("customizeEvent", eventId); }
    public static void customizeEvent(int eventId, String eventJson) { log("customizeEvent", eventId, eventJson); }
    public static void customizeEvent(int eventId, long value) { log("customizeEvent", eventId, value); }
    public static void adCustomizeEvent(int eventId) { log("adCustomizeEvent", eventId); }
    public static void adCustomizeEvent(int eventId, String eventJson) { log("adCustomizeEvent", eventId, eventJson); }
    public static void customizeEventToALiYun(int eventId, String eventJson) { log("customizeEventToALiYun", eventId, eventJson); }

    public static void stepStart(int stepId, String stepName, int stepUsedTime) { log("stepStart", stepId, stepName, stepUsedTime); }
    public static void stepEnd(int stepId, String stepName, int stepUsedTime) { log("stepEnd", stepId, stepName, stepUsedTime); }

    public static void taskStart(int taskId, String taskName, int taskUsedTime, int taskStatus, int taskType) {
        log("taskStart", taskId, taskName, taskUsedTime, taskStatus, taskType);
    }

    public static void taskProcessing(int taskId, String taskName, int stepId, int taskUsedTime, int taskStatus, int taskType) {
        log("taskProcessing", taskId, taskName, stepId, taskUsedTime, taskStatus, taskType);
    }

    public static void taskFinish(int taskId, String taskName, int taskUsedTime, int taskStatus, int taskType) {
        log("taskFinish", taskId, taskName, taskUsedTime, taskStatus, taskType);
    }

    public static void roleLogin(int serverId, String roleId, String roleName, int roleCreateTime, int roleLevel,
            int vipRemain, int vipLevel, int svipRemain, int historyRecharge, int partyId, String currencyBalanceInfo, int vipType) {
        log("roleLogin", serverId, roleId, roleName, roleCreateTime, roleLevel, vipRemain, vipLevel, svipRemain,
                historyRecharge, partyId, currencyBalanceInfo, vipType);
    }

    public static void roleRegister(int serverId, String roleId, String roleName, int roleCreateTime, int roleLevel,
            int vipRemain, int vipLevel, int svipRemain, int historyRecharge, int partyId, String currencyBalanceInfo, int vipType) {
        log("roleRegister", serverId, roleId, roleName, roleCreateTime, roleLevel, vipRemain, vipLevel, svipRemain,
                historyRecharge, partyId, currencyBalanceInfo, vipType);
    }

    /** One pay report (call: payRequest, paySuccess, payFail or payCancel) with the order's values. */
    public static void payReport(String call, int serverId, String roleId, int roleLevel, int vipLevel, int partyId,
            String iapId, int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType,
            int rechargeVirtualCurrencyAmount) {
        log(call, serverId, roleId, roleLevel, vipLevel, partyId, iapId, realCurrencyAmount, realCurrencyType, orderId,
                paymentType, rechargeVirtualCurrencyAmount);
    }

    public static void alterCurrency(int eventId, String eventName, String eventValue, int serverId, String roleId,
            int roleLevel, int vipLevel, int partyId, int currencyAmount, int currencyType, String currencyDes,
            int currencyBalance, String currencyReason) {
        log("alterCurrency", eventId, eventName, eventValue, serverId, roleId, roleLevel, vipLevel, partyId,
                currencyAmount, currencyType, currencyDes, currencyBalance, currencyReason);
    }

    public static void operateFinal(int operationId, String operationName) { log("operateFinal", operationId, operationName); }
    public static void postCrashLog(String crashLog) { log("postCrashLog", crashLog); }
    public static void postErrorLog(String errorLog) { log("postErrorLog", errorLog); }
    public static void accountAuthToGameTime() { log("accountAuthToGameTime"); }

    public static void logAchievedLevelEvent(String level) { log("logAchievedLevelEvent", level); }
    public static void logJoinGroupEvent(String groupName, String groupId, String joinGroupTime) {
        log("logJoinGroupEvent", groupName, groupId, joinGroupTime);
    }
    public static void logCompletedTutorialEvent(String contentId, boolean success) { log("logCompletedTutorialEvent", contentId, success); }
    public static void logCreateGroupEvent(String groupName, String groupId, String createGroupTime, String groupType) {
        log("logCreateGroupEvent", groupName, groupId, createGroupTime, groupType);
    }
    public static void logPurchasedEvent(String playerId, int numItems, String contentType, String contentId,
            String currency, double price) {
        log("logPurchasedEvent", playerId, numItems, contentType, contentId, currency, price);
    }

    public static void initAliyunParameter(String endpoint, String accessKey, String accessKeySecret) {
        log("initAliyunParameter", endpoint, accessKey, accessKeySecret);
    }
    public static void sendAliyun(String project, String logstore, String topic, String source, String json) {
        log("sendAliyun", project, logstore, topic, source, json);
    }

    public static void addO7Event(String eventId, String groupId, String param1, String param2, Long param3,
            Long param4, String param5, Long res, String data, boolean isOnDemand) {
        log("addO7Event", eventId, groupId, param1, param2, param3, param4, param5, res, data, isOnDemand);
    }

    /** The player tapped the user center's floating button. */
    public static void openUserCenter() { log("openUserCenter"); }

    public static void getHotUpdateConfig(int srcVersion, ResultCallback callback) {
        log("getHotUpdateConfig", srcVersion);
        callback.onResult(hotUpdateConfig);
    }

    public static void getABTestVersion(ResultCallback callback) {
        log("getABTestVersion");
        callback.onResult(abTestVersion);
    }

    public static void getFriendList(ResultCallback callback) {
        log("getFriendList");
        callback.onResult(friendList);
    }

    /** Shares to Google, Facebook or Twitter; the answer is {"platform":..., "status":"success"}. */
    public static void share(String platform, String text, String imagePath, String url, ResultCallback callback) {
        log(platform + "Share", text, imagePath, url);
        callback.onResult("{\"platform\":\"" + platform + "\",\"status\":\"success\"}");
    }
    // ===== end reports =====
}
