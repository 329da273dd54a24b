package com.braletor.unityCall;

/**
 * Overloads in this interface are told apart only by argument count and type. Changing any
 * signature breaks every implementor and caller at compile time.
 */
public interface IUnityCall {
    void accountAuthToGameTime();

    void adCustomizeEvent(int eventId);

    void adCustomizeEvent(int eventId, String params);

    /**
     * All amounts are int, so values above Integer.MAX_VALUE cannot be passed.
     */
    void alterCurrency(int serverId, String roleId, String roleName, int roleLevel, String currencyName, int changeAmount,
            int beforeAmount, int afterAmount, int vipLevel, int reason, String reasonDesc, int currencyType,
            String extra);

    boolean checkCanLogout();

    /**
     * Returns a String rather than a boolean, so callers compare text instead of testing a flag.
     */
    String checkPermissionGranted(String permission);

    void closeAd(String reqId);

    void commonPayVerify(String params);

    void customizeEvent(int eventId);

    void customizeEvent(int eventId, String params);

    void customizeEventToALiYun(int eventId, String params);

    void facebookShare(String link);

    void facebookShare(String link, String quote);

    void fetchAd(String reqId);

    /**
     * Despite the get prefix this returns void, so no result comes back from the call itself. The
     * same holds for getCaptureCompleted, getFriendList and getHotUpdateConfig.
     */
    void getABTestVersion();

    void getCaptureCompleted(String path);

    String getConfigKeys();

    void getFriendList();

    void getHotUpdateConfig(int type);

    String getO7Message();

    String getPhoneMessages();

    String getPhoneNotchInfo();

    /**
     * Deprecated. The overload below adds an orientation argument and is not deprecated.
     */
    @Deprecated
    void goToWeb(String url);

    void goToWeb(String url, int orientation);

    void goToWebDialog(String url, int orientation);

    void googleShare(String title, String content, String url);

    void gotoMarket();

    void hiddenFloatView();

    void idCardVerification(String name, String number);

    void initAd();

    void initAliyunParameter(String parameter, String cparameter, String bparameter);

    void initMap();

    void initPay(int payType, String appId, int channelId, String appKey, String extra);

    void initPush();

    void isRealNameVerify();

    void isRealNameVerifyUseCache();

    boolean isShowIDCardView();

    boolean isSupportPushVerify();

    void jumpPhotoAlbum();

    void jumpPhotoAlbum(int width, int height);

    void jumpPhotoAlbum(int width, int height, int aspectX, int aspectY, int outputX, int outputY);

    void jumpPhotoAlbum(boolean crop, int quality);

    /**
     * Differs from the six-int overload above only by a leading boolean and by having no outputY.
     * Passing true or false first selects this form.
     */
    void jumpPhotoAlbum(boolean crop, int width, int height, int aspectX, int aspectY, int outputX);

    void launchPay(String productId, String productName, String productDesc, int price, String orderId, int count,
            String roleId, String roleName, String serverName, int serverId, int roleLevel, int vipLevel, String extra);

    /**
     * Same as the previous form plus a trailing String payType.
     */
    void launchPay(String productId, String productName, String productDesc, int price, String orderId, int count,
            String roleId, String roleName, String serverName, int serverId, int roleLevel, int vipLevel, String extra,
            String payType);

    /**
     * Deprecated. It lacks the vipLevel argument that the other launchPay forms take between
     * roleLevel and extra.
     */
    @Deprecated
    void launchPay(String productId, String productName, String productDesc, int price, String orderId, int count,
            String roleId, String roleName, String serverName, int serverId, int roleLevel, String extra);

    void launchPurchase(String productId);

    void launchPurchase(String productId, String productName, String productDesc, int price, String orderId, int count,
            String roleId, String roleName, String serverName, int serverId, int roleLevel, int vipLevel, String extra);

    void launchPurchase(String productId, String productName, String productDesc, int price, String orderId, int count,
            String roleId, String roleName, String serverName, int serverId, int roleLevel, int vipLevel, String extra,
            String payType);

    void logAchievedLevelEvent(String level);

    void logCompletedTutorialEvent(String contentId, boolean success);

    void logCreateGroupEvent(String groupId, String groupName, String groupType, String roleId);

    void logJoinGroupEvent(String groupId, String groupName, String roleId);

    void logPurchasedEvent(String contentType, int count, String contentId, String currency, String orderId,
            double price);

    void loginThirdAccount(String type);

    void logout();

    /**
     * starttime and endtime are long here but loadtime is a String. o7AddEventPoint takes all of
     * its times as String.
     */
    void o7AddEvent(String userId, String muid, String eventkey, String accesstoken, long starttime, long endtime,
            String loadtime, long evlevel, String channel, boolean isSuccess);

    void o7AddEventPoint(String userId, String muid, String eventId, String pointId, String eventModuleName,
            String pointValue, String startTime, String endTime, String channelName, boolean isSuccess);

    void obtainSign(String params, String requestId);

    void operateFinal(int type, String params);

    /**
     * payType is an int in the pay* reporting methods but a String in launchPay and
     * launchPurchase. Values need converting between them.
     */
    void payCancel(int serverId, String roleId, int roleLevel, int vipLevel, int amount, String orderId, int price,
            String productId, String productName, String currency, int payType);

    void payFail(int serverId, String roleId, int roleLevel, int vipLevel, int amount, String orderId, int price,
            String productId, String productName, String currency, int payType);

    void payRequest(int serverId, String roleId, int roleLevel, int vipLevel, int amount, String orderId, int price,
            String productId, String productName, String currency, int payType);

    void paySuccess(int serverId, String roleId, int roleLevel, int vipLevel, int amount, String orderId, int price,
            String productId, String productName, String currency, int payType);

    void postCrashLog(String logToString);

    void postErrorLog(String logMessage);

    void queryOrder(String orderId);

    void renewPostCommonPayVerify(String params);

    void requestPermission(String permission);

    void restartApp();

    /**
     * roleLogin and roleRegister share an identical parameter list, so a call sent to the wrong
     * one still compiles.
     */
    void roleLogin(int serverId, String roleId, String roleName, int roleLevel, int vipLevel, int power, int gold,
            int diamond, int createTime, int levelUpTime, String serverName, int roleGender);

    void roleRegister(int serverId, String roleId, String roleName, int roleLevel, int vipLevel, int power, int gold,
            int diamond, int createTime, int levelUpTime, String serverName, int roleGender);

    void sendAliyun(String logStoreName, String topic, String source, String content, String extendInfo);

    /**
     * The set...Listener methods take no argument, so the implementation decides which listener is
     * installed, not the caller.
     */
    void setCreateOrderListener();

    void setFloatViewLocation(int gravity);

    void setFloatViewLocation(int gravity, int x, int y);

    void setLoaderListener();

    void setLogFileEnable(boolean isOpen, int fileSize);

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

    void share(int shareType, String title, String description, String url, String imageUrl, String imagePath,
            String videoPath, String extra);

    void showAd(String reqId);

    void showFloatView();

    void showIDCardView();

    void showLogin();

    /**
     * Deprecated. Unlike launchPay it has no serverName, so serverId is its only server argument.
     */
    @Deprecated
    void showPay(String productId, String productName, String productDesc, int price, String orderId, int count,
            String roleId, String roleName, int serverId, int roleLevel, int vipLevel, String extra);

    void showPermissions();

    void showRemainTimeView(int remainTime);

    void showTipView();

    void startGravitySensor();

    void startGyroscopeSensor();

    /**
     * Twelve positional arguments, mostly boolean. Swapping two booleans still compiles, so
     * callers must keep exactly this order.
     */
    void startLocation(int mode, boolean isAutoGps, int timeInterval, int distanceInterval, boolean isAutoHistoryLocation, boolean isAutoCasheLocation, boolean apiRequestSingleLocation, int apiRequestLocationTimeOut, boolean apiRequestLocationIsHighAccuracy, boolean apiReuqestLocationIsBackground, boolean onceLastLocation, int locationProtocol);

    void startVerifyActivity();

    void startVibrate(long ms);

    void stepEnd(int stepId, String stepName, int status);

    void stepStart(int stepId, String stepName, int status);

    void stopLocation();

    boolean supportCustomWindow();

    void taskFinish(int taskId, String taskName, int taskType, int status, int progress);

    void taskProcessing(int taskId, String taskName, int taskType, int status, int progress, int total);

    void taskStart(int taskId, String taskName, int taskType, int status, int progress);

    void twitterShare(String text, String url, String imagePath);
}
