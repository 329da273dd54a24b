/*
 * Declares a contract of commands with no implementation and no state, and it sets no call order
 * of its own. All methods return void except nine: four return a boolean and five return a String.
 * Many methods come as overloads that add an inserted or trailing argument. Several groups of
 * methods share identical parameter lists, so one set of values fits every member of a group. Most
 * data travels as positional ints and Strings, so for long signatures only the position of an
 * argument, not its type, keeps values in their intended slots.
 */
package com.braletor.unityCall;

/**
 * Implementers must supply every overload listed here. Removing or reordering a parameter changes
 * the signature that all callers bind to.
 */
public interface IUnityCall {
    void accountAuthToGameTime();

    void adCustomizeEvent(int eventID);

    /**
     * Same event id as the one-argument form, plus a free-form String. customizeEvent below
     * follows the same one-or-two-argument pattern.
     */
    void adCustomizeEvent(int eventID, String customizeEvent);

    /**
     * Thirteen positional parameters mix Strings and ints. currencyAmount, currencyType and
     * currencyBalance are adjacent-ish ints, so a swapped argument still compiles.
     */
    void alterCurrency(int eventId, String eventName, String eventValue, int serverId, String roleId, int roleLevel,
            int vipLevel, int partyId, int currencyAmount, int currencyType, String currencyDes, int currencyBalance,
            String currencyReason);

    /**
     * One of four boolean-returning methods, alongside isShowIDCardView, isSupportPushVerify and
     * supportCustomWindow.
     */
    boolean checkCanLogout();

    /**
     * Returns a String rather than a boolean, unlike checkCanLogout. The result is text that
     * callers must interpret themselves.
     */
    String checkPermissionGranted(String permissionName);

    void closeAd(String adType);

    void commonPayVerify(String orderInfo);

    void customizeEvent(int eventID);

    void customizeEvent(int eventID, String customizeEvent);

    void customizeEventToALiYun(int eventId, String eventJson);

    void facebookShare(String imagePath);

    void facebookShare(String text, String url);

    void fetchAd(String adType);

    /**
     * Despite the get prefix, this returns void. getCaptureCompleted, getFriendList and
     * getHotUpdateConfig do the same, so any result they produce cannot come back through the
     * return value.
     */
    void getABTestVersion();

    void getCaptureCompleted(String path);

    /**
     * Has the same name and String return type as TrackSdkConfig.getConfigKeys.
     */
    String getConfigKeys();

    void getFriendList();

    void getHotUpdateConfig(int srcVersion);

    String getO7Message();

    String getPhoneMessages();

    String getPhoneNotchInfo();

    /**
     * Deprecated. The overload below adds a ratio argument and is not deprecated.
     */
    @Deprecated
    void goToWeb(String url);

    /**
     * This is the non-deprecated form. goToWebDialog below takes the same url and ratio pair.
     */
    void goToWeb(String url, int ratio);

    void goToWebDialog(String url, int ratio);

    /**
     * googleShare and twitterShare take the same three Strings in the order text, imagePath, url.
     * facebookShare has a text-and-url form without imagePath.
     */
    void googleShare(String text, String imagePath, String url);

    void gotoMarket();

    void hiddenFloatView();

    void idCardVerification(String userName, String idCardNO);

    void initAd();

    void initAliyunParameter(String endpoint, String accessKey, String accessKeySecret);

    void initMap();

    void initPay(int serverId, String accessToken, int accountType, String accountName, String openId);

    void initPush();

    void isRealNameVerify();

    void isRealNameVerifyUseCache();

    /**
     * Returns a boolean with no argument. showIDCardView below has a similar name but returns
     * void.
     */
    boolean isShowIDCardView();

    boolean isSupportPushVerify();

    void jumpPhotoAlbum();

    /**
     * Both two-argument overloads exist. The first argument's type, int or boolean, picks between
     * the width/height form and the circle/radius form.
     */
    void jumpPhotoAlbum(int width, int height);

    /**
     * isAlpha is an int, not a boolean, while isDrawCircle in the circle forms is a boolean.
     */
    void jumpPhotoAlbum(int width, int height, int imgWidth, int imgHeight, int quality, int isAlpha);

    void jumpPhotoAlbum(boolean isDrawCircle, int radius);

    /**
     * Differs from the six-int overload above only in its first two arguments, a circle flag and
     * a radius in place of width and height. Passing true or false first selects this form.
     */
    void jumpPhotoAlbum(boolean isDrawCircle, int radius, int imgWidth, int imgHeight, int quality, int isAlpha);

    void launchPay(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount, String realCurrencyType,
            int serverId, String roleId, String cpOpenId, String roleName, int roleCreateTime, int roleLevel,
            int vipLevel, String goodsName);

    /**
     * Same as the previous form plus a String paymentType before goodsName.
     */
    void launchPay(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount, String realCurrencyType,
            int serverId, String roleId, String cpOpenId, String roleName, int roleCreateTime, int roleLevel,
            int vipLevel, String paymentType, String goodsName);

    /**
     * Deprecated. It lacks the roleCreateTime argument that the other launchPay forms take between
     * roleName and roleLevel, and it ends with paymentType instead of goodsName.
     */
    @Deprecated
    void launchPay(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount, String realCurrencyType,
            int serverId, String roleId, String cpOpenId, String roleName, int roleLevel, int vipLevel,
            String paymentType);

    /**
     * The single-String form carries the whole order in orderStr. The two forms below instead take
     * launchPay's field-by-field parameters.
     */
    void launchPurchase(String orderStr);

    /**
     * Matches the thirteen-parameter launchPay parameter for parameter, ending in goodsName.
     */
    void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
            String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName, int roleCreateTime,
            int roleLevel, int vipLevel, String goodsName);

    /**
     * Matches the fourteen-parameter launchPay, with paymentType inserted before goodsName.
     */
    void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
            String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName, int roleCreateTime,
            int roleLevel, int vipLevel, String paymentType, String goodsName);

    /**
     * level is a String here, while roleLevel everywhere else in the interface is an int.
     */
    void logAchievedLevelEvent(String level);

    void logCompletedTutorialEvent(String contentId, boolean success);

    /**
     * Group times are passed as Strings, unlike roleCreateTime, which is an int.
     */
    void logCreateGroupEvent(String groupName, String groupId, String createGroupTime, String groupType);

    void logJoinGroupEvent(String groupName, String groupId, String joinGroupTime);

    /**
     * price is the only double parameter in the interface. realCurrencyAmount in the payment
     * methods is an int.
     */
    void logPurchasedEvent(String playerId, int numItems, String contentType, String contentId, String currency,
            double price);

    void loginThirdAccount(String thirdUserInfo);

    void logout();

    /**
     * param3, param4 and res are long here but param5 is a String. o7AddEventPoint takes all of
     * them as String.
     */
    void o7AddEvent(String eventId, String groupId, String param1, String param2, long param3, long param4,
            String param5, long res, String data, boolean isOnDemand);

    void o7AddEventPoint(String eventId, String groupId, String param1, String param2, String param3, String param4,
            String param5, String res, String data, boolean isOnDemand);

    void obtainSign(String signStr, String signType);

    void operateFinal(int operationId, String operationName);

    /**
     * payCancel, payFail, payRequest and paySuccess take the same eleven parameters in the same
     * order, so one set of values fits all four. Their order id is orderId, not the cpOrderId used
     * by launchPay.
     */
    void payCancel(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType,
            int rechargeVirtualCurrencyAmount);

    void payFail(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType,
            int rechargeVirtualCurrencyAmount);

    void payRequest(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType,
            int rechargeVirtualCurrencyAmount);

    void paySuccess(int serverId, String roleId, int roleLevel, int vipLevel, int partyId, String iapId,
            int realCurrencyAmount, String realCurrencyType, String orderId, String paymentType,
            int rechargeVirtualCurrencyAmount);

    void postCrashLog(String crashLog);

    void postErrorLog(String errorLog);

    void queryOrder(String jkOrderId);

    void renewPostCommonPayVerify(String extraStr);

    void requestPermission(String permissionName);

    void restartApp();

    /**
     * roleLogin and roleRegister share this twelve-parameter list. Seven consecutive ints run from
     * roleCreateTime to partyId, so a misplaced value still compiles.
     */
    void roleLogin(int serverId, String roleId, String roleName, int roleCreateTime, int roleLevel, int vipRemain,
            int vipLevel, int svipRemain, int historyRecharge, int partyId, String currencyBalanceInfo, int vipType);

    void roleRegister(int serverId, String roleId, String roleName, int roleCreateTime, int roleLevel, int vipRemain,
            int vipLevel, int svipRemain, int historyRecharge, int partyId, String currencyBalanceInfo, int vipType);

    /**
     * Five consecutive Strings, with the JSON payload last. Only their order distinguishes project
     * from logstore, topic and source.
     */
    void sendAliyun(String project, String logstore, String topic, String source, String json);

    /**
     * Each set…Listener method in this block takes no argument, so no callback object passes
     * through this interface.
     */
    void setCreateOrderListener();

    void setFloatViewLocation(int location);

    /**
     * Adds dx and dy offsets to the single-location form.
     */
    void setFloatViewLocation(int location, int dx, int dy);

    void setLoaderListener();

    /**
     * Pairs a boolean switch with an int maxSize in one call.
     */
    void setLogFileEnable(boolean on, int maxSize);

    void setLoginListener();

    void setObtainSignListener();

    void setOnShareListener();

    void setPayListener();

    void setPhotoAlbumListener();

    void setPushListener();

    void setRealNameSuccessListener();

    void setRemainingTimeListener();

    void setSensorListener();

    void setThirdLoginListener();

    /**
     * An int followed by seven Strings. Swapping title, content or any other adjacent String
     * compiles without error.
     */
    void share(int wechatType, String title, String qqTitleUrl, String content, String imagePath, String url,
            String site, String siteUrl);

    void showAd(String adType);

    void showFloatView();

    void showIDCardView();

    void showLogin();

    /**
     * Deprecated. Unlike launchPay it has no cpOpenId.
     */
    @Deprecated
    void showPay(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount, String realCurrencyType,
            int serverId, String roleId, String roleName, int roleCreateTime, int roleLevel, int vipLevel,
            String goodsName);

    void showPermissions();

    void showRemainTimeView(int remainTime);

    void showTipView();

    void startGravitySensor();

    void startGyroscopeSensor();

    /**
     * Twelve positional flags and settings interleave booleans and ints. Each argument must stay
     * in its slot, because several neighbours share a type.
     */
    void startLocation(int locationMode, boolean gpsFirst, int httpTimeOut, int interval, boolean needAddress,
            boolean onceLocation, boolean onceLocationLatest, int locationProtocol, boolean sensorEnable,
            boolean wifiScan, boolean locationCacheEnable, int geoLanguage);

    void startVerifyActivity();

    /**
     * The duration is a long in milliseconds, the only long outside o7AddEvent.
     */
    void startVibrate(long milliseconds);

    /**
     * stepEnd and stepStart take identical parameters.
     */
    void stepEnd(int stepId, String stepName, int stepUsedTime);

    void stepStart(int stepId, String stepName, int stepUsedTime);

    void stopLocation();

    boolean supportCustomWindow();

    void taskFinish(int taskId, String taskName, int taskUsedTime, int taskStatus, int taskType);

    /**
     * Same as taskStart and taskFinish except for stepId, inserted after taskName. Because stepId
     * and taskUsedTime are both int, swapping them compiles.
     */
    void taskProcessing(int taskId, String taskName, int stepId, int taskUsedTime, int taskStatus, int taskType);

    void taskStart(int taskId, String taskName, int taskUsedTime, int taskStatus, int taskType);

    void twitterShare(String text, String imagePath, String url);
}
