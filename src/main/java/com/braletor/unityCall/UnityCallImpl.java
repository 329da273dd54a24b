/*
 * Bridges calls from the game engine layer to native services: most methods either forward their
 * arguments unchanged to the UserCenterImpl, MapImpl, PushImpl or O7SdkImpl singletons, or cast
 * the held Activity to MainActivity and call the method of the same purpose there. getInstance
 * lazily creates one shared instance, and only the Activity from the first call is ever kept.
 * Login and payment choose their route from TrackSdkConfig values read at call time, so a config
 * change affects the next call without rebuilding anything. Every launchPay overload requires
 * MainActivity.isLoginSuccess, may run a spending check through allowToCharge, and stores the
 * amount in mRealCurrencyAmount before the purchase is handed to the UI thread. The identity-card,
 * tip and remaining-time views share one precedence: BRADEDEX_LOGIN_ON_PLATFORM_FAIL "1" first,
 * then LIMIT_TYPE "1".
 */
package com.braletor.unityCall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bradedex.demand.agreement.JkPrivacyAgreementSDK;
import com.braletor.activity.MainActivity;
import com.braletor.contract.CaptureScreenListener;
import com.braletor.engine_common.SdkImpl.MapImpl;
import com.braletor.engine_common.SdkImpl.O7SdkImpl;
import com.braletor.engine_common.SdkImpl.PushImpl;
import com.braletor.engine_common.SdkImpl.UserCenterImpl;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.BillStartUp;
import com.braletor.utils.TrackSdkConfig;
import com.quanorix.Initialization;
import com.outfit7.talkingfriends.bradedex.LimitUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCallImpl implements IUnityCall {

  /**
   * Activity captured by the first getInstance call; every MainActivity-forwarding method casts
   * it, so a non-MainActivity here makes those calls throw ClassCastException.
   */
  private Activity activity;
  /**
   * Shared instance; it is assigned once by getInstance and never reset, so it outlives any later
   * Activity passed in.
   */
  private static UnityCallImpl unityCall = null;
  private MapImpl mMapImpl;
  private PushImpl mPushImpl;
  private O7SdkImpl mO7SdkImpl;

  UserCenterImpl userCenter;
  private CaptureScreenListener captureScreenListener;
  /**
   * Last real-currency amount passed to a payment path or to paySuccess; it starts at 0 and is
   * overwritten on each call, not summed.
   */
  private int mRealCurrencyAmount = 0;
  /**
   * Static login-in-progress flag; showLogin sets it on every route and only loginFinish clears
   * it, so it stays true if login is never reported as finished.
   */
  private static boolean logining = false;

  /**
   * Looks up the four helper singletons once, so the references held here stay fixed for this
   * instance.
   */
  public UnityCallImpl(Activity activity) {
    LogUtils.d("UnityCallImpl--init");
    this.activity = activity;
    userCenter = UserCenterImpl.getInstance();
    mMapImpl = MapImpl.getInstance();
    mPushImpl = PushImpl.getInstance();
    mO7SdkImpl = O7SdkImpl.getInstance();
  }

  /**
   * Double-checked creation under the class lock. The activity argument only matters on the first
   * call; later calls return the existing instance and ignore their argument.
   */
  public static UnityCallImpl getInstance(Activity activity) {
    if (unityCall == null) {
      synchronized (UnityCallImpl.class) {
        if (unityCall == null) {
          unityCall = new UnityCallImpl(activity);
        }
      }
    }
    return unityCall;
  }

  /**
   * Read back by code outside this class after a payment path has stored an amount; returns 0 if
   * no payment method has run yet.
   */
  public int getRealCurrencyAmount() {
    return mRealCurrencyAmount;
  }

  public void setRealCurrencyAmount(int realCurrencyAmount) {
    mRealCurrencyAmount = realCurrencyAmount;
  }

  /**
   * The stored listener is the only receiver of getCaptureCompleted results; leaving it null makes
   * those results go nowhere.
   */
  public void setCaptureScreenListener(CaptureScreenListener captureScreenListener) {
    this.captureScreenListener = captureScreenListener;
  }

  /**
   * Reports the flag that showLogin raises and loginFinish lowers.
   */
  public static boolean isLogining() {
    return logining;
  }

  /**
   * The only place that clears the flag, whichever login route showLogin took.
   */
  public static void loginFinish() {
    logining = false;
  }

  /**
   * Registers the loader listener on the activity; this class keeps no listener state of its own.
   */
  @Override public void setLoaderListener() {
    LogUtils.d("UnityCallImpl--setLoaderListener");
    ((MainActivity)activity).setLoaderListener();
  }

  @Override public void setLoginListener() {
    LogUtils.d("UnityCallImpl--setLoginListener");
    ((MainActivity)activity).setLoginListener();
  }

  /**
   * Chooses the login route. Bradedex builds and "single" games use the user center. Otherwise
   * channel_type decides between the user center and the billing SDK login.
   */
  @Override public void showLogin() {
    LogUtils.d("UnityCallImpl--showLogin");
    // Raised before the route is chosen, so the billing SDK route also leaves isLogining true
    // until loginFinish is called.
    logining = true;
    // The SINGLE value is compared as a string; a missing value (null) never equals "1", so it
    // falls to the other checks.
    String gameType = TrackSdkConfig.getInstance().get(TrackSdkConfig.SINGLE);
    if (BillStartUp.isBradedex || "1".equals(gameType)) {
      userCenter.showLogin(activity);
      // The restart is queued only when set_restart is exactly "0". new Handler() binds to the
      // calling thread's Looper, so this must run on a thread that has one, and setRestart fires
      // about 1000 ms later.
      if ("0".equals(TrackSdkConfig.getInstance().get("set_restart"))) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            ((MainActivity)activity).setRestart();
          }
        }, 1000);
      }
    } else {
      LogUtils.d("BillStartUp--showLogin");
       // channel_type "1" sends non-Bradedex, non-single builds to the user center login as well. For
       // those builds, event 180 is not recorded.
       String channelType= TrackSdkConfig.getInstance().get(TrackSdkConfig.CHANNEL_TYPE);
       if("1".equals(channelType))
       {
         userCenter.showLogin(activity);
       }else{
         BillStartUp.showLogin();
         // The event is stamped in whole seconds: for example, 1700000000123 ms becomes 1700000000
         // after the integer division.
         userCenter.customizeEvent(180, System.currentTimeMillis()/1000);
       }
    }
  }

  /**
   * Opens the permission prompt through the user center using the held activity.
   */
  @Override public void showPermissions() {
    LogUtils.d("UnityCallImpl--showPermissions");
    userCenter.showPermissions(activity);
  }

  /**
   * Returns the user center's string unchanged; no parsing or caching happens here.
   */
  @Override public String getPhoneMessages() {
    LogUtils.d("UnityCallImpl--getPhoneMessages");
    return userCenter.getPhoneMessages();
  }

  /**
   * Uses only the isBradedex and "single" test to pick a route. Unlike showLogin, channel_type is not
   * read here.
   */
  @Override public void logout() {
    LogUtils.d("UnityCallImpl--logout");
    String gameType = TrackSdkConfig.getInstance().get(TrackSdkConfig.SINGLE);
    // Same route test as showLogin, so builds sent to the user center for login are also logged
    // out there, except the channel_type "1" builds, which log out through BillStartUp.
    if (BillStartUp.isBradedex || "1".equals(gameType)) {
      userCenter.logout();
    } else {
      LogUtils.d("BillStartUp--logout");
      BillStartUp.logout();
    }
  }

  /**
   * Reads BillStartUp's static flag on each call, so the answer follows whatever BillStartUp last
   * set.
   */
  @Override public boolean checkCanLogout() {
    return BillStartUp.isCanLogout;
  }

  @Override public String getPhoneNotchInfo() {
    LogUtils.d("UnityCallImpl--getPhoneNotchInfo");
    return userCenter.getPhoneNotchInfo();
  }

  /**
   * The step and task tracking methods below pass ids, names and times through unchanged, with no
   * range checks at this layer.
   */
  @Override public void stepStart(int stepId, String stepName, int stepUsedTime) {
    LogUtils.d("UnityCallImpl--stepStart");
    userCenter.stepStart(stepId, stepName, stepUsedTime);
  }

  @Override public void stepEnd(int stepId, String stepName, int stepUsedTime) {
    LogUtils.d("UnityCallImpl--stepEnd");
    userCenter.stepEnd(stepId, stepName, stepUsedTime);
  }

  @Override public void accountAuthToGameTime() {
    LogUtils.d("UnityCallImpl--accountAuthToGameTime");
    userCenter.accountAuthToGameTime();
  }

  /**
   * Forwards all twelve role fields in the same order; currencyBalanceInfo is passed as an opaque
   * string.
   */
  @Override
  public void roleLogin(int serverId, String roleId, String roleName, int roleCreateTime,
      int roleLevel, int vipRemain, int vipLevel, int svipRemain, int historyRecharge, int partyId,
      String currencyBalanceInfo,int vipType) {
    LogUtils.d("UnityCallImpl--roleLogin");
    userCenter.roleLogin(serverId, roleId, roleName, roleCreateTime, roleLevel, vipRemain, vipLevel,
        svipRemain, historyRecharge, partyId, currencyBalanceInfo,vipType);
  }

  /**
   * Same field order as roleLogin, sent to the registration tracker instead.
   */
  @Override
  public void roleRegister(int serverId, String roleId, String roleName, int roleCreateTime,
      int roleLevel, int vipRemain, int vipLevel, int svipRemain, int historyRecharge, int partyId,
      String currencyBalanceInfo,int vipType) {
    LogUtils.d("UnityCallImpl--roleRegister");
    userCenter.roleRegister(serverId, roleId, roleName, roleCreateTime, roleLevel, vipRemain,
        vipLevel, svipRemain, historyRecharge, partyId, currencyBalanceInfo,vipType);
  }

  @Override public void taskStart(int taskId, String taskName, int taskUsedTime, int taskStatus,
      int taskType) {
    LogUtils.d("UnityCallImpl--taskStart");
    userCenter.taskStart(taskId, taskName, taskUsedTime, taskStatus, taskType);
  }

  @Override
  public void taskProcessing(int taskId, String taskName, int stepId, int taskUsedTime,
      int taskStatus, int taskType) {
    LogUtils.d("UnityCallImpl--taskProcessing");
    userCenter.taskProcessing(taskId, taskName, stepId, taskUsedTime, taskStatus, taskType);
  }

  @Override public void taskFinish(int taskId, String taskName, int taskUsedTime, int taskStatus,
      int taskType) {
    LogUtils.d("UnityCallImpl--taskFinish");
    userCenter.taskFinish(taskId, taskName, taskUsedTime, taskStatus, taskType);
  }

  /**
   * Posts billing setup to the UI thread and returns at once, so the caller cannot assume setup
   * has run when this returns.
   */
  @Override
  public void initPay(final int serverId, final String accessToken, final int accountType, final String accountName, final String openId) {
    LogUtils.d("UnityCallImpl--initPay");
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BillStartUp.initGooglePay(serverId,accessToken,accountType,accountName,openId);
      }
    });
  }

  /**
   * Registers the pay listener on the activity before any purchase result can be delivered to it.
   */
  @Override
  public void setPayListener() {
    LogUtils.d("UnityCallImpl--setPayListener");
    ((MainActivity)activity).setPayListener();
  }

  @Deprecated @Override public void launchPay(final String iapId, final String cpOrderId,
      final String extraParams, final int realCurrencyAmount,
      final String realCurrencyType, final int serverId, final String roleId,
      final String cpOpenId, final String roleName,
      final int roleLevel, final int vipLevel, final String paymentType) {
    // Without a successful login the purchase is dropped and the login screen is shown instead;
    // the caller must call again after login.
    if (!((MainActivity)activity).isLoginSuccess) {
      showLogin();
    } else {
      // The spending check runs only when LIMIT_TYPE is exactly "1"; any other value, including
      // null, skips it.
      String limitStr = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_TYPE);
      if ("1".equals(limitStr)) {
        int accountType = LimitUtils.getInstance().getAccountType();
        String platfromId = TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID);
        LogUtils.d("UnityCallImpl--accountType:" + accountType);
        LogUtils.d("UnityCallImpl--platfromId:" + platfromId);
        // An account type of 1 on one of the listed platform ids takes the empty branch and skips
        // allowToCharge. Example: account type 2 on platform "60" is checked, and an amount of 0
        // then returns without buying.
        if (accountType == 1
            && ("60".equals(platfromId)
            || "6".equals(platfromId)
            || "59".equals(platfromId)
            || "8".equals(platfromId)
            || "69".equals(platfromId)
            || "9".equals(platfromId)
            || "63".equals(platfromId)
            || "13".equals(platfromId))) {

        } else if (!allowToCharge(realCurrencyAmount)) {
          return;
        }
      }

      // Stored only after the limit check passes, so a rejected purchase leaves the previous
      // amount in place.
      setRealCurrencyAmount(realCurrencyAmount);
      LogUtils.d("UnityCallImpl--launchPay");
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          // This deprecated overload always buys through BillStartUp.buy and never reads
          // LIB_BILLING_REFLEX_CLASS_NAME.
          BillStartUp.buy(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId,
              cpOpenId, roleName, roleLevel, vipLevel, paymentType);
        }
      });
    }
  }

  /**
   * Same login and limit gate as the deprecated overload, then either a fake charge or a routed
   * purchase, chosen by config.
   */
  @Override public void launchPay(final String iapId, final String cpOrderId,
      final String extraParams, final int realCurrencyAmount,
      final String realCurrencyType, final int serverId, final String roleId,
      final String cpOpenId, final String roleName,
      final int roleCreateTime, final int roleLevel, final int vipLevel, final String paymentType,
      final String goodsName) {
    if (!((MainActivity)activity).isLoginSuccess) {
      showLogin();
    } else {
      String limitStr = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_TYPE);
      if ("1".equals(limitStr)) {
        int accountType = LimitUtils.getInstance().getAccountType();
        String platfromId = TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID);
        LogUtils.d("UnityCallImpl--accountType:" + accountType);
        LogUtils.d("UnityCallImpl--platfromId:" + platfromId);
        if (accountType == 1
            && ("60".equals(platfromId)
            || "6".equals(platfromId)
            || "59".equals(platfromId)
            || "8".equals(platfromId)
            || "69".equals(platfromId)
            || "9".equals(platfromId)
            || "63".equals(platfromId)
            || "13".equals(platfromId))) {

        } else if (!allowToCharge(realCurrencyAmount)) {
          return;
        }
      }

      setRealCurrencyAmount(realCurrencyAmount);
      LogUtils.d("UnityCallImpl--new--launchPay");

      // With IS_OPEN_FAKE_CHARGE "1" no billing call is made: the amount is added to the monthly
      // total and a result is sent straight back to the activity.
      String isOpenFakeCharge = TrackSdkConfig.getInstance().get(TrackSdkConfig.IS_OPEN_FAKE_CHARGE);
      if (!TextUtils.isEmpty(isOpenFakeCharge) && isOpenFakeCharge.equals("1")) {
        // Counts toward the monthly total before the result is sent; an amount of 0 is ignored by
        // purchaseSuccess.
        purchaseSuccess(realCurrencyAmount);
        JSONObject jsonObject = new JSONObject();
        try {
          // The JSON sent back carries only iap_id and an order_id taken from the current time in
          // milliseconds.
          jsonObject.put("iap_id",iapId);
          jsonObject.put("order_id",System.currentTimeMillis());//订单号
          ((MainActivity) activity).sendFakeChargeResult(jsonObject.toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The billing class name is read on the UI thread at run time; when it is empty or
            // null, neither route runs and the caller gets no callback from this method.
            String billingClassType = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIB_BILLING_REFLEX_CLASS_NAME);
            if (!TextUtils.isEmpty(billingClassType)) {
              // "BlackPurchaseManager" sends the purchase to the user center overload that has no
              // cpOpenId or paymentType; any other non-empty name takes the create-order route.
              if (billingClassType.equals("BlackPurchaseManager")) {
                LogUtils.d("user center pay");
                userCenter.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId,
                        roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
              } else {
                LogUtils.d("third party channel pay ");
                // The create-order listener is registered before launchPurchase so that it is
                // already in place when the purchase starts.
                setCreateOrderListener();
                // Goes through this class's 14-argument launchPurchase, which stores the amount
                // again and keeps cpOpenId and paymentType.
                launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId, cpOpenId,
                        roleName, roleCreateTime, roleLevel, vipLevel, paymentType, goodsName);
              }
            }
          }
        });
      }
    }
  }

  /**
   * Overload without paymentType and without the fake-charge branch; otherwise it follows the same
   * gate and routing.
   */
  @Override
  public void launchPay(final String iapId, final String cpOrderId, final String extraParams, final int realCurrencyAmount,
                        final String realCurrencyType, final int serverId, final String roleId, final String cpOpenId,
                        final String roleName, final int roleCreateTime, final int roleLevel, final int vipLevel, final String goodsName) {
    if (!((MainActivity)activity).isLoginSuccess) {
      showLogin();
    } else {
      String limitStr = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_TYPE);
      if ("1".equals(limitStr)) {
        int accountType = LimitUtils.getInstance().getAccountType();
        String platfromId = TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID);
        LogUtils.d("UnityCallImpl--accountType:" + accountType);
        LogUtils.d("UnityCallImpl--platfromId:" + platfromId);
        // The negated form of the other overloads' platform test: allowToCharge runs unless
        // account type is 1 and the platform id is in the same eight-id list.
        if (accountType != 1
            || (!"60".equals(platfromId)
            && !"6".equals(platfromId)
            && !"59".equals(platfromId)
            && !"8".equals(platfromId)
            && !"69".equals(platfromId)
            && !"9".equals(platfromId)
            && !"63".equals(platfromId)
            && !"13".equals(platfromId))) {
          // A refused amount returns silently; no listener or user center callback reports the
          // refusal.
          if (!allowToCharge(realCurrencyAmount)) {
            return;
          }
        }
      }
      setRealCurrencyAmount(realCurrencyAmount);
      LogUtils.d("UnityCallImpl--new--launchPay");

      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          String billingClassType = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIB_BILLING_REFLEX_CLASS_NAME);
          if (!TextUtils.isEmpty(billingClassType)) {
            if (billingClassType.equals("BlackPurchaseManager")) {
              LogUtils.d("user center pay");
              userCenter.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId,
                      roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
            } else {
              LogUtils.d("third party channel pay ");
              setCreateOrderListener();
              // Reaches the 13-argument launchPurchase, so no paymentType reaches the user center
              // on this path.
              launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId, cpOpenId,
                      roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
            }
          }
        }
      });
    }
  }

  /**
   * Passes the order request through to the user center unchanged.
   */
  @Override public void payRequest(int serverId, String roleId, int roleLevel, int vipLevel,
      int partyId, String iapId, int realCurrencyAmount, String realCurrencyType, String orderId,
      String paymentType, int rechargeVirtualCurrencyAmount) {
    LogUtils.d("UnityCallImpl--unityPayRequest");
    userCenter.payRequest(serverId, roleId, roleLevel, vipLevel, partyId, iapId,
        realCurrencyAmount, realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
  }

  /**
   * Stores the amount before forwarding; unlike the fake-charge path, it does not call
   * purchaseSuccess.
   */
  @Override public void paySuccess(int serverId, String roleId, int roleLevel, int vipLevel,
      int partyId, String iapId, int realCurrencyAmount, String realCurrencyType, String orderId,
      String paymentType, int rechargeVirtualCurrencyAmount) {
    LogUtils.d("UnityCallImpl--paySuccess");
    setRealCurrencyAmount(realCurrencyAmount);
    userCenter.paySuccess(serverId, roleId, roleLevel, vipLevel, partyId, iapId,
        realCurrencyAmount, realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
  }

  /**
   * Forwards failure reports exactly as received, with no logging at this layer.
   */
  @Override public void payFail(int serverId, String roleId, int roleLevel, int vipLevel,
      int partyId, String iapId, int realCurrencyAmount, String realCurrencyType, String orderId,
      String paymentType, int rechargeVirtualCurrencyAmount) {
    userCenter.payFail(serverId, roleId, roleLevel, vipLevel, partyId, iapId,
        realCurrencyAmount, realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
  }

  @Override public void payCancel(int serverId, String roleId, int roleLevel, int vipLevel,
      int partyId, String iapId, int realCurrencyAmount, String realCurrencyType, String orderId,
      String paymentType, int rechargeVirtualCurrencyAmount) {
    LogUtils.d("UnityCallImpl--payCancel");
    userCenter.payCancel(serverId, roleId, roleLevel, vipLevel, partyId, iapId,
        realCurrencyAmount, realCurrencyType, orderId, paymentType, rechargeVirtualCurrencyAmount);
  }

  /**
   * Forwards currency changes unchanged; currencyBalance is whatever the caller computed.
   */
  @Override public void alterCurrency(int eventId, String eventName, String eventValue,
      int serverId, String roleId, int roleLevel, int vipLevel, int partyId, int currencyAmount,
      int currencyType, String currencyDes, int currencyBalance, String currencyReason) {
    LogUtils.d("UnityCallImpl--alterCurrency");
    userCenter.alterCurrency(eventId, eventName, eventValue, serverId, roleId, roleLevel,
        vipLevel, partyId, currencyAmount, currencyType, currencyDes, currencyBalance, currencyReason);
  }

  @Override public void postCrashLog(String crashLog) {
    LogUtils.d("UnityCallImpl--postCrashLog");
    userCenter.postCrashLog(crashLog);
  }

  /**
   * The full error text is written to the log at info level as well as sent on to the user center.
   */
  @Override public void postErrorLog(String errorLog) {
    LogUtils.d("UnityCallImpl--postErrorLog");
    LogUtils.i("Error Log : " + errorLog);
    userCenter.postErrorLog(errorLog);
  }

  @Override public void operateFinal(int operationId, String operationName) {
    LogUtils.d("UnityCallImpl--operateFinal");
    userCenter.operateFinal(operationId, operationName);
  }

  /**
   * Forwards the url and ratio to the user center without checking either.
   */
  @Override public void goToWeb(String url, int ratio) {
    LogUtils.d("UnityCallImpl--goToWeb");
    userCenter.goToWeb(url, ratio);
  }

  /**
   * The deprecated form fixes the ratio at 100.
   */
  @Deprecated @Override public void goToWeb(String url) {
    LogUtils.d("UnityCallImpl--goToWeb");
    userCenter.goToWeb(url,100);
  }

  /**
   * Ids 142 to 145 go to the ad event path and all others to the user center; either way, bus
   * event 1012 is also posted. Example: id 143 calls adCustomizeEvent(143) and posts
   * {"event_id":143}.
   */
  @Override public void customizeEvent(int eventID) {
    LogUtils.d("UnityCallImpl--customizeEvent");
    if (eventID == 142 || eventID == 143 || eventID == 144 || eventID == 145) {
      adCustomizeEvent(eventID);
    } else {
      userCenter.customizeEvent(eventID);
    }
    // The bus post runs after the tracking call, so a JSON error here cannot undo the tracking
    // that already happened.
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("event_id",eventID);
      EventBus.getInstance().postEvent(1012,jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * customizeEvent must be a JSON object string for the bus post. Example: id 200 with {"a":1}
   * posts {"a":1,"event_id":200}, and an existing event_id key is overwritten.
   */
  @Override public void customizeEvent(int eventID, String customizeEvent) {
    LogUtils.d("UnityCallImpl--customizeEvent: ");
    if (eventID == 142 || eventID == 143 || eventID == 144 || eventID == 145) {
      adCustomizeEvent(eventID, customizeEvent);
    } else {
      userCenter.customizeEvent(eventID, customizeEvent);
    }
    try {
      // If the string does not parse as a JSON object, the exception is caught and only the bus
      // post is skipped.
      JSONObject jsonObject = new JSONObject(customizeEvent);
      jsonObject.put("event_id",eventID);
      EventBus.getInstance().postEvent(1012,jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Forwards the ad event id without checking its range; the range test lives in customizeEvent.
   */
  @Override public void adCustomizeEvent(int eventID) {
    LogUtils.d("UnityCallImpl--adCustomizeEvent");
    userCenter.adCustomizeEvent(eventID);
  }

  @Override public void adCustomizeEvent(int eventID, String customizeEvent) {
    LogUtils.d("UnityCallImpl--adCustomizeEvent");
    userCenter.adCustomizeEvent(eventID, customizeEvent);
  }

  /**
   * Opens the app store page through the user center.
   */
  @Override public void gotoMarket() {
    LogUtils.d("UnityCallImpl--gotoMarket");
    userCenter.gotoMarket();
  }

  /**
   * Registers the sensor listener on the activity; the start methods below rely on the user center
   * for the sensors themselves.
   */
  @Override public void setSensorListener() {
    ((MainActivity)activity).setSensorListener();
  }

  @Override public void startGravitySensor() {
    LogUtils.d("UnityCallImpl--startGravitySensor");
    userCenter.startGravitySensor();
  }

  @Override public void startGyroscopeSensor() {
    LogUtils.d("UnityCallImpl--startGyroscopeSensor");
    userCenter.startGyroscopeSensor();
  }

  /**
   * The duration in milliseconds is passed through unchanged.
   */
  @Override public void startVibrate(long milliseconds) {
    LogUtils.d("UnityCallImpl--startVibrate");
    userCenter.startVibrate(milliseconds);
  }

  /**
   * The deprecated path skips the login check and the spending check that launchPay applies, and
   * sends the purchase straight to the user center.
   */
  @Deprecated @Override public void showPay(String iapId, String cpOrderId, String extraParams,
      int realCurrencyAmount, String realCurrencyType, int serverId, String roleId,
      String roleName, int roleCreateTime, int roleLevel, int vipLevel, String goodsName) {
    LogUtils.d("UnityCallImpl--showPay");
    setRealCurrencyAmount(realCurrencyAmount);
    userCenter.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType,
        serverId, roleId, roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
  }

  /**
   * Restart is delegated entirely to the user center.
   */
  @Override public void restartApp() {
    LogUtils.d("UnityCallImpl--restartApp");
    userCenter.restartApp();
  }

  /**
   * Map setup lives on the activity; startLocation and stopLocation use the MapImpl singleton.
   */
  @Override public void initMap() {
    ((MainActivity)activity).initMap();
  }

  /**
   * All twelve location options pass straight to MapImpl in declaration order; none is validated
   * here.
   */
  @Override
  public void startLocation(int locationMode, boolean gpsFirst, int httpTimeOut, int interval,
      boolean needAddress, boolean onceLocation, boolean onceLocationLatest,
      int locationProtocol,
      boolean sensorEnable, boolean wifiScan, boolean locationCacheEnable, int geoLanguage) {
    LogUtils.d("UnityCallImpl--startLocation");
    mMapImpl.startLocation(locationMode, gpsFirst, httpTimeOut, interval, needAddress,
        onceLocation, onceLocationLatest, locationProtocol, sensorEnable, wifiScan,
        locationCacheEnable, geoLanguage);
  }

  @Override public void stopLocation() {
    LogUtils.d("UnityCallImpl--stopLocation");
    mMapImpl.stopLocation();
  }

  /**
   * Push setup receives the application context rather than the activity.
   */
  @Override public void initPush() {
    LogUtils.d("UnityCallImpl--initPush");
    mPushImpl.initPush(activity.getApplicationContext());
  }

  /**
   * Registers two push listeners on the activity, one after the other.
   */
  @Override public void setPushListener() {
    LogUtils.d("UnityCallImpl--setPushListener");
    ((MainActivity)activity).setPushListener();
    ((MainActivity)activity).setUMengPushListener();
  }

  public void registerPush() {
    LogUtils.d("UnityCallImpl--registerPush");
    mPushImpl.registerPush();
  }

  /**
   * The local message string is passed as is, together with the application context.
   */
  public void addLocalNotification(String xgLocalMsg) {
    LogUtils.d("UnityCallImpl--addLocalNotification");
    mPushImpl.addLocalNotification(activity.getApplicationContext(), xgLocalMsg);
  }

  public void clearLocalNotifications() {
    LogUtils.d("UnityCallImpl--clearLocalNotifications");
    mPushImpl.clearLocalNotifications(activity.getApplicationContext());
  }

  public void cancelAllNotifaction() {
    LogUtils.d("UnityCallImpl--cancelAllNotifaction");
    mPushImpl.cancelAllNotifaction(activity.getApplicationContext());
  }

  /**
   * Both initAd overloads forward to the activity; the String overload also passes a server id.
   */
  @Override public void initAd() {
    LogUtils.d("UnityCallImpl--initAd");
    ((MainActivity)activity).initAd();
  }

  public void initAd(String serverId) {
    LogUtils.d("UnityCallImpl--initAd");
    ((MainActivity)activity).initAd(serverId);
  }

  /**
   * Returns the activity's answer for the given ad position without caching it.
   */
  public boolean isOpeningAd(String adPositionId) {
    return ((MainActivity)activity).isOpeningAd(adPositionId);
  }

  public void isOpenSplashAd(boolean isOpen) {
    ((MainActivity)activity).isOpenSplashAd(isOpen);
  }

  /**
   * The fetch, show and close calls pass the ad type string through unchanged.
   */
  @Override
  public void fetchAd(String adType) {
    LogUtils.d("UnityCallImpl--fetchAd");
    ((MainActivity)activity).fetchAd(adType);
  }

  @Override public void showAd(String adType) {
    LogUtils.d("UnityCallImpl--showAd");
    ((MainActivity)activity).showAd(adType);
  }

  @Override public void closeAd(String adType) {
    LogUtils.d("UnityCallImpl--closeAd");
    ((MainActivity)activity).closeAd(adType);
  }

  /**
   * The banner, interstitial, reward and native ad overloads below each forward the same arguments
   * to the MainActivity method of the same name.
   */
  public void fetchBannerAd() {
    LogUtils.d("UnityCallImpl--fetchBanner");
    ((MainActivity) activity).fetchBannerAd();
  }

  public void fetchBannerAd(String pageId) {
    LogUtils.d("UnityCallImpl--fetchBanner");
    ((MainActivity) activity).fetchBannerAd(pageId);
  }

  public void fetchBannerAd(String pageId,String adId) {
    LogUtils.d("UnityCallImpl--fetchBanner");
    ((MainActivity)activity).fetchBannerAd(pageId,adId);
  }

  public void fetchBannerAd(String pageId,String adId,int width,int height) {
    LogUtils.d("UnityCallImpl--fetchBanner");
    ((MainActivity)activity).fetchBannerAd(pageId,adId,width,height);
  }

  public void isShowBannerAd(boolean isShow) {
    LogUtils.d("UnityCallImpl--isShowBannerAd");
    ((MainActivity) activity).isShowBannerAd(isShow);
  }

  public void isShowBannerAd(boolean isShow,String pageId) {
    LogUtils.d("UnityCallImpl--isShowBannerAd");
    ((MainActivity)activity).isShowBannerAd(isShow,pageId);
  }

  /**
   * The showBannerAd overloads are told apart only by their parameter lists: a location code with
   * four margins, a location code alone or with a page id, or pixel coordinates alone or with a
   * page id.
   */
  public void showBannerAd(int location, int topMargin,int leftMargin,int rightMargin,int bottomMargin) {
    LogUtils.d("UnityCallImpl--showBannerAd");
    ((MainActivity)activity).showBannerAd(location,topMargin,leftMargin,rightMargin,bottomMargin);
  }

  public void showBannerAd(int location) {
    LogUtils.d("UnityCallImpl--showBannerAd");
    ((MainActivity) activity).showBannerAd(location);
  }

  public void showBannerAd(int location,String pageId) {
    LogUtils.d("UnityCallImpl--showBannerAd");
    ((MainActivity)activity).showBannerAd(location,pageId);
  }

  public void showBannerAd(int pixX,int pixY) {
    LogUtils.d("UnityCallImpl--showBannerAd");
    ((MainActivity)activity).showBannerAd(pixX,pixY);
  }

  public void showBannerAd(int pixX,int pixY,String pageId) {
    LogUtils.d("UnityCallImpl--showBannerAd");
    ((MainActivity)activity).showBannerAd(pixX,pixY,pageId);
  }

  public void fetchInterAd() {
    LogUtils.d("UnityCallImpl--fetchInter");
    ((MainActivity) activity).fetchInterAd();
  }

  public void fetchInterAd(String pageId) {
    LogUtils.d("UnityCallImpl--fetchInter");
    ((MainActivity) activity).fetchInterAd(pageId);
  }

  public void fetchInterAd(String pageId,String adId) {
    LogUtils.d("UnityCallImpl--fetchInter");
    ((MainActivity) activity).fetchInterAd(pageId,adId);
  }

  public void fetchInterAd(String pageId,String adId,String adSubType) {
    LogUtils.d("UnityCallImpl--fetchInter");
    ((MainActivity)activity).fetchInterAd(pageId,adId,adSubType);
  }

  public void showInterAd() {
    LogUtils.d("UnityCallImpl--showInterAd");
    ((MainActivity) activity).showInterAd();
  }

  public void showInterAd(String pageId) {
    LogUtils.d("UnityCallImpl--showInterAd");
    ((MainActivity) activity).showInterAd(pageId);
  }

  public void showInterAd(String pageId,String adSubType) {
    LogUtils.d("UnityCallImpl--showInterAd");
    ((MainActivity)activity).showInterAd(pageId,adSubType);
  }

  public void fetchRewardAd() {
    LogUtils.d("UnityCallImpl--fetchReward");
    ((MainActivity) activity).fetchRewardAd();
  }

  public void fetchRewardAd(String pageId) {
    LogUtils.d("UnityCallImpl--fetchReward");
    ((MainActivity) activity).fetchRewardAd(pageId);
  }

  public void fetchRewardAd(String pageId,String adId) {
    LogUtils.d("UnityCallImpl--fetchReward");
    ((MainActivity)activity).fetchRewardAd(pageId,adId);
  }

  public void showRewardAd() {
    LogUtils.d("UnityCallImpl--showReward");
    ((MainActivity) activity).showRewardAd();
  }

  public void showRewardAd(String pageId) {
    LogUtils.d("UnityCallImpl--showReward");
    ((MainActivity) activity).showRewardAd(pageId);
  }

  /**
   * Native ads are named by position id plus ad id and subtype; locationParams is passed as an
   * opaque string.
   */
  public void fetchNativeAd(String adPositionId, String adId,String adSubType) {
    LogUtils.d("UnityCallImpl--fetchNativeAd");
    ((MainActivity)activity).fetchNativeAd(adPositionId,adId,adSubType);
  }

  public void showNativeAd(String adPositionId, String adSubType,String locationParams) {
    LogUtils.d("UnityCallImpl--showNativeAd");
    ((MainActivity)activity).showNativeAd(adPositionId,adSubType,locationParams);
  }

  public void isShowNativeAd(String pageId,boolean isShow) {
    LogUtils.d("UnityCallImpl--isShowNativeAd");
    ((MainActivity)activity).isShowNativeAd(pageId,isShow);
  }




  /**
   * Returns the config key list straight from TrackSdkConfig.
   */
  @Override public String getConfigKeys() {
    LogUtils.d("UnityCallImpl--getConfigKeys");
    return TrackSdkConfig.getInstance().getConfigKeys();
  }

  /**
   * The share listener registered here is the activity's foreign share listener.
   */
  @Override public void setOnShareListener() {
    LogUtils.d("UnityCallImpl--setOnShareListener");
    ((MainActivity)activity).setForeignShareListener();
  }

  /**
   * The share calls pass text, image path and url through unchanged.
   */
  @Override public void googleShare(String text, String imagePath, String url) {
    LogUtils.d("UnityCallImpl--googleShare");
    userCenter.googleShare(text, imagePath, url);
  }

  @Override public void facebookShare(String text, String url) {
    LogUtils.d("UnityCallImpl--facebookShare2");
    userCenter.facebookShare(text, url);
  }

  @Override public void facebookShare(String imagePath) {
    LogUtils.d("UnityCallImpl--facebookShare1");
    userCenter.facebookShare(imagePath);
  }

  @Override public void twitterShare(String text, String imagePath,
      String url) {
    LogUtils.d("UnityCallImpl--twitterShare");
    userCenter.twitterShare(text, imagePath, url);
  }

  /**
   * The friend list request is handled by the activity.
   */
  @Override public void getFriendList() {
    LogUtils.d("UnityCallImpl--getFriendList");
    ((MainActivity)activity).getFriendList();
  }

  /**
   * The event logging methods below forward their values unchanged to the user center.
   */
  @Override public void logAchievedLevelEvent(String level) {
    LogUtils.d("UnityCallImpl--logAchievedLevelEvent");
    userCenter.logAchievedLevelEvent(level);
  }

  @Override public void logJoinGroupEvent(String groupName, String groupId,
      String joinGroupTime) {
    LogUtils.d("UnityCallImpl--logJoinGroupEvent");
    userCenter.logJoinGroupEvent(groupName, groupId, joinGroupTime);
  }

  @Override public void logCompletedTutorialEvent(String contentId, boolean success) {
    LogUtils.d("UnityCallImpl--logCompletedTutorialEvent");
    userCenter.logCompletedTutorialEvent(contentId, success);
  }

  @Override public void logCreateGroupEvent(String groupName, String groupId, String createGroupTime,
      String groupType) {
    LogUtils.d("UnityCallImpl--logCreateGroupEvent");
    userCenter.logCreateGroupEvent(groupName, groupId, createGroupTime, groupType);
  }

  /**
   * The price stays a double all the way to the user center; no rounding happens here.
   */
  @Override
  public void logPurchasedEvent(String playerId, int numItems, String contentType,
      String contentId, String currency, double price) {
    LogUtils.d("UnityCallImpl--logPurchasedEvent");
    userCenter.logPurchasedEvent(playerId, numItems, contentType, contentId, currency, price);
  }

  /**
   * Registers the third-party login listener on the activity before loginThirdAccount is used.
   */
  @Override  public void setThirdLoginListener() {
    LogUtils.d("UnityCallImpl--setThirdLoginListener");
    ((MainActivity)activity).setThirdLoginListener();
  }

  /**
   * launchPay calls this before the create-order purchase route, so it can run more than once per
   * session.
   */
  @Override
  public void setCreateOrderListener() {
    LogUtils.d("UnityCallImpl--setCreateOrderListener");
    ((MainActivity)activity).setCreateOrderListener();
  }
  /**
   * Registers the sign listener on the activity before obtainSign results are delivered.
   */
  @Override
  public void setObtainSignListener() {
    LogUtils.d("UnityCallImpl--setObtainSignListener");
    ((MainActivity)activity).setObtainSignListener();
  }

  /**
   * Forwards the event id and JSON unchanged, without logging.
   */
  @Override
  public void customizeEventToALiYun(int eventId, String eventJson) {
    userCenter.customizeEventToALiYun(eventId,eventJson);
  }

  @Override
  public void loginThirdAccount(String thirdUserInfo) {
    LogUtils.d("UnityCallImpl--loginThirdAccount");
    userCenter.loginThirdAccount(thirdUserInfo);
  }

  /**
   * Stores the amount and forwards everything, including cpOpenId and paymentType. No login or
   * spending check happens here; those live in launchPay.
   */
  @Override
  public void launchPurchase(String iapId, String cpOrderId, String extraParams,
      final int realCurrencyAmount, String realCurrencyType, final int serverId, final String roleId, final String cpOpenId, final String roleName, final int roleCreateTime, int roleLevel, int vipLevel,final String paymentType,final String goodsName) {
    setRealCurrencyAmount(realCurrencyAmount);
    userCenter.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType,serverId,roleId, cpOpenId, roleName, roleCreateTime, roleLevel,vipLevel, paymentType,goodsName);
  }

  /**
   * Same as the 14-argument form without paymentType.
   */
  @Override
  public void launchPurchase(String iapId, String cpOrderId, String extraParams, int realCurrencyAmount,
      String realCurrencyType, int serverId, String roleId, String cpOpenId, String roleName, int roleCreateTime, int roleLevel, int vipLevel,String goodsName) {
    setRealCurrencyAmount(realCurrencyAmount);
    userCenter.launchPurchase(iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType,serverId,roleId, cpOpenId, roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
  }

  /**
   * Forwards a prebuilt order string as is.
   */
  @Override
  public void launchPurchase(String orderStr) {
    LogUtils.d("UnityCallImpl--launchPurchase");
    userCenter.launchPurchase(orderStr);
  }

  /**
   * Forwards the sign request; results arrive through the listener set by setObtainSignListener.
   */
  @Override
  public void obtainSign(final String signStr, String signType) {
    LogUtils.d("UnityCallImpl--obtainSign");
    userCenter.obtainSign(signStr,signType);
  }

  /**
   * Forwards the order id to the user center query unchanged.
   */
  @Override
  public void queryOrder(String jkOrderId) {
    LogUtils.d("UnityCallImpl--queryOrder");
    userCenter.queryOrder(jkOrderId);
  }

  @Override
  public void commonPayVerify(String orderInfo) {
    LogUtils.d("UnityCallImpl--commonPayVerify");
    userCenter.commonPayVerify(orderInfo);
  }

  @Override
  public void renewPostCommonPayVerify(String extraStr) {
    LogUtils.d("UnityCallImpl--renewPostCommonPayVerify");
    userCenter.renewPostCommonPayVerify(extraStr);
  }

  /**
   * The File is built before the listener check, so a null path throws NullPointerException even
   * when no listener is set. The file's existence picks success or failure, and the path is
   * reported in both cases.
   */
  @Override
  public void getCaptureCompleted(String path) {
    LogUtils.d("UnityCallImpl--getCaptureCompleted:");
    File f = new File(path);
    if (captureScreenListener != null) {
      if (f.exists()) {
        captureScreenListener.onGetCaptureScreenSucceed(path);
      } else {
        captureScreenListener.onGetCaptureScreenFail(path);
      }
    }
  }

  @Override
  public void setPhotoAlbumListener() {
    LogUtils.d("UnityCallImpl--setPhotoAlbumListener");
    ((MainActivity)activity).setPhotoAlbumListener();
  }

  /**
   * The jumpPhotoAlbum overloads first set crop or circle options on the activity and only then
   * open the album, so the options are in place beforehand.
   */
  @Override
  public void jumpPhotoAlbum() {
    LogUtils.d("UnityCallImpl--jumpPhotoAlbum");
    userCenter.jumpPhotoAlbum();
  }

  @Override
  public void jumpPhotoAlbum(int width, int height) {
    LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- width:"+width + "-- height"+height);
    ((MainActivity)activity).initCropRect(width,height);
    userCenter.jumpPhotoAlbum();
  }

  @Override
  public void jumpPhotoAlbum(boolean isDrawCircle, int radius) {
    LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- isDrawCircle:"+isDrawCircle + "-- radius"+radius);
    ((MainActivity)activity).drawCircle(isDrawCircle,radius);
    userCenter.jumpPhotoAlbum();
  }

  /**
   * Sets the crop rectangle and then the output image parameters before opening the album.
   */
  @Override
  public void jumpPhotoAlbum(int width, int height, int imgWidth, int imgHeight, int quality, int isAlpha) {
    LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- width:"+width + "-- height"+height);
    ((MainActivity)activity).initCropRect(width,height);
    ((MainActivity)activity).initCropParams(imgWidth,imgHeight,quality,isAlpha);
    userCenter.jumpPhotoAlbum();
  }

  @Override
  public void jumpPhotoAlbum(boolean isDrawCircle, int radius, int imgWidth, int imgHeight, int quality, int isAlpha) {
    LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- isDrawCircle:"+isDrawCircle + "-- radius"+radius);
    ((MainActivity)activity).drawCircle(isDrawCircle,radius);
    ((MainActivity)activity).initCropParams(imgWidth,imgHeight,quality,isAlpha);
    userCenter.jumpPhotoAlbum();
  }

  /**
   * Hands all share fields to the activity unchanged.
   */
  @Override
  public void share(final int wechatType, String title, String qqTitleUrl, String content, String imagePath, String url, String site, String siteUrl) {
    ((MainActivity)activity).share(wechatType,title,qqTitleUrl,content,imagePath,url,site,siteUrl);
  }

  /**
   * Returns the Unity view's laid-out size, which is 0 until the view has been through layout.
   */
  public int getUnityPlayerViewHeight() {
    return ((MainActivity)activity).getUnityPlayer().getView().getHeight();
  }

  public int getUnityPlayerViewWidth() {
    return ((MainActivity)activity).getUnityPlayer().getView().getWidth();
  }

  /**
   * Writes the layout params field directly; no requestLayout call is made here, so the new size
   * shows up at the next layout pass.
   */
  public void setUnityPlayerViewHeight(int height) {
    ((MainActivity)activity).getUnityPlayer().getView().getLayoutParams().height = height;
  }

  public void setUnityPlayerViewWidth(int width) {
    ((MainActivity)activity).getUnityPlayer().getView().getLayoutParams().width = width;
  }

  /**
   * The float view placement is passed through, with or without an offset.
   */
  @Override public void setFloatViewLocation(int location) {
    LogUtils.d("UnityCallImpl--setFloatViewLocation");
    userCenter.setFloatViewLocation(location);
  }

  @Override public void setFloatViewLocation(int location, int dx, int dy) {
    LogUtils.d("UnityCallImpl--setFloatViewLocation");
    userCenter.setFloatViewLocation(location, dx, dy);
  }

  /**
   * Forwards the three parameters unchanged to the user center.
   */
  @Override public void initAliyunParameter(String endpoint, String accessKey,
      String accessKeySecret) {
    LogUtils.d("UnityCallImpl--initAliyunParameter");
    userCenter.initAliyunParameter(endpoint, accessKey, accessKeySecret);
  }

  @Override public void sendAliyun(String project, String logstore, String topic, String source,
      String json) {
    LogUtils.d("UnityCallImpl--sendAliyun");
    userCenter.sendAliyun(project, logstore, topic, source, json);
  }

  /**
   * Forwards the source version number unchanged.
   */
  @Override public void getHotUpdateConfig(int srcVersion) {
    LogUtils.d("UnityCallImpl--sendAliyun");
    userCenter.getHotUpdateConfig(srcVersion);
  }

  /**
   * Reads BillStartUp's static flag at call time.
   */
  @Override public boolean isSupportPushVerify() {
    return BillStartUp.isSupportPushVerify;
  }

  /**
   * The result is the inverse of BillStartUp.isSupportRealName: true only when real-name support
   * is off.
   */
  @Override public boolean supportCustomWindow() {
    return !BillStartUp.isSupportRealName;
  }

  /**
   * The real-name checks and verification flow below are handled by the activity.
   */
  @Override public void isRealNameVerifyUseCache() {
    ((MainActivity)activity).isRealNameVerifyUseCache();
  }

  @Override
  public void isRealNameVerify() {
    ((MainActivity)activity).isRealNameVerify();
  }

  @Override
  public void startVerifyActivity() {
    ((MainActivity)activity).startVerifyActivity();
  }

  /**
   * The interface name maps to the activity's IdCardVerification, with the name and number passed
   * through unchanged.
   */
  @Override
  public void idCardVerification(String userName, String idCardNO) {
    ((MainActivity)activity).IdCardVerification(userName,idCardNO);
  }

  /**
   * Forwards the url and ratio to the dialog variant.
   */
  @Override
  public void goToWebDialog(String url, int ratio) {
    LogUtils.d("UnityCallImpl--goToWebDialog");
    userCenter.goToWebDialog(url,ratio);
  }

  /**
   * An amount of 0 is always refused, before any config is read. LIMIT_ALLOW_CHARGE "1" then
   * allows any other amount, and otherwise LimitUtils decides. Example: 600 with the flag "1" is
   * allowed; 0 with the flag "1" is still refused.
   */
  private static boolean allowToCharge(int amount) {
    if (amount == 0) {
      return false;
    }
    String isAllow = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_ALLOW_CHARGE);
    if ("1".equals(isAllow)) {
      return true;
    } else {
      return LimitUtils.getInstance().allowToCharge(amount);
    }
  }

  @Override
  public boolean isShowIDCardView() {
    // bradedex_login_on_platform_fail "1" takes precedence over limit_type and asks the limit helper
    // directly.
    if ("1".equals(TrackSdkConfig.getInstance().get(TrackSdkConfig.BRADEDEX_LOGIN_ON_PLATFORM_FAIL))) {
      return LimitUtils.getInstance().isShowIDCardView();
    }
    String limitStr = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_TYPE);

    // The literal string "null" is treated like an empty value.
    if (TextUtils.isEmpty(limitStr) || limitStr.equals("null")) {
      return false;
    }

    // This parses the value as a number, unlike the string compare in launchPay: "01" counts as 1
    // here, and a non-numeric value such as "a" throws NumberFormatException.
    if (Integer.valueOf(limitStr) == 1) {
      return LimitUtils.getInstance().isShowIDCardView();
    }
    return false;
  }

  @Override
  public void showIDCardView() {
    // Same precedence as isShowIDCardView: bradedex_login_on_platform_fail first, then limit_type
    // "1".
    if ("1".equals(TrackSdkConfig.getInstance().get(TrackSdkConfig.BRADEDEX_LOGIN_ON_PLATFORM_FAIL))) {
      // The precedence path returns right away, so LIMIT_TYPE is never read when the first flag is
      // "1".
      LimitUtils.getInstance().showIDCardView();
      return;
    }
    String limitStr = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_TYPE);

    // An empty value or the literal "null" shows nothing.
    if (TextUtils.isEmpty(limitStr) || limitStr.equals("null")) {
      return;
    }

    // A non-numeric LIMIT_TYPE throws NumberFormatException here, just as in isShowIDCardView.
    if (Integer.valueOf(limitStr) == 1) {
      LimitUtils.getInstance().showIDCardView();
    }
  }

  //显示提示窗口对外调用
  @Override
  public void showTipView() {
    // Same precedence as isShowIDCardView: bradedex_login_on_platform_fail first, then limit_type
    // "1".
    if ("1".equals(TrackSdkConfig.getInstance().get(TrackSdkConfig.BRADEDEX_LOGIN_ON_PLATFORM_FAIL))) {
      // Returns after showing, so the LIMIT_TYPE check below never adds a second view.
      LimitUtils.getInstance().showTipView();
      return;
    }
    String limitStr = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_TYPE);

    // An empty value or the literal "null" leaves the tip view hidden.
    if (TextUtils.isEmpty(limitStr) || limitStr.equals("null")) {
      return;
    }

    if (Integer.valueOf(limitStr) == 1) {
      LimitUtils.getInstance().showTipView();
    }
  }


  /**
   * Adds a nonzero amount to the monthly total kept by LimitUtils; an amount of 0 is ignored. The
   * fake-charge route calls this.
   */
  public void purchaseSuccess(int money) {
    if (money == 0) {
      return;
    }
    LimitUtils.getInstance().updateMothTotalMoney(money);
  }

  /**
   * The float view methods below delegate to the user center.
   */
  @Override public void showFloatView() {
    userCenter.showFloatView();
  }

  @Override public void hiddenFloatView() {
    userCenter.hiddenFloatView();
  }

  /**
   * The log file switch and its maximum size pass through unchanged.
   */
  @Override public void setLogFileEnable(boolean on, int maxSize) {
    userCenter.setLogFileEnable(on, maxSize);
  }

  /**
   * The numeric fields arrive as longs and are forwarded as given.
   */
  @Override public void o7AddEvent(String eventId, String groupId, String param1, String param2,
      long param3, long param4, String param5, long res,String data,boolean isOnDemand) {
    mO7SdkImpl.addEvent(eventId, groupId, param1, param2, param3, param4, param5,res ,data,isOnDemand);
  }

  /**
   * String numbers become Long values, and empty or null strings become null. Example: "42"
   * becomes 42, "" becomes null, and "abc" throws NumberFormatException out of this method.
   */
  @Override public void o7AddEventPoint(String eventId, String groupId, String param1,
      String param2, String param3, String param4, String param5,
      String res,String data,boolean isOnDemand) {
    mO7SdkImpl.addEvent(eventId, groupId, param1, param2,
        TextUtils.isEmpty(param3) ? null : Long.valueOf(param3),
        TextUtils.isEmpty(param4) ? null : Long.valueOf(param4), param5,
        TextUtils.isEmpty(res) ? null : Long.valueOf(res), data,isOnDemand);
  }

  /**
   * Returns the activity's message string unchanged.
   */
  @Override
  public String getO7Message() {
    return ((MainActivity)activity).getO7Message();
  }

  /**
   * The interface name maps to the activity's setRemainingTimeCallback.
   */
  @Override
  public void setRemainingTimeListener() {
    ((MainActivity)activity).setRemainingTimeCallback();
  }

  @Override
  public void showRemainTimeView(int remainTime) {
    // The view is limited to one app id and platform id pair; both values are read on every call.
    String app_id = TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_ID);
    String platform_id = TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID);
    // Any other app or platform returns before either flag is read.
    if (!app_id.equals("56") || !platform_id.equals("47")){
      return;
    }

    // bradedex_login_on_platform_fail "1" takes precedence. Otherwise the view is shown only when
    // limit_type is "1".
    if ("1".equals(TrackSdkConfig.getInstance().get(TrackSdkConfig.BRADEDEX_LOGIN_ON_PLATFORM_FAIL))) {
      // Both branches show the same view; the order only decides which flag is checked first.
      LimitUtils.getInstance().showRemainTimeView(remainTime);
    } else if ("1".equals(TrackSdkConfig.getInstance().get(TrackSdkConfig.LIMIT_TYPE))) {
      LimitUtils.getInstance().showRemainTimeView(remainTime);
    }
  }

  /**
   * Registers the real-name success listener on the activity.
   */
  @Override
  public void setRealNameSuccessListener() {
    ((MainActivity)activity).setRealNameSuccessListener();
  }

  /**
   * Account data cancellation is handled by the activity.
   */
  public void cancelAccountData() {
    ((MainActivity)activity).cancelAccountData();
  }

  /**
   * Opens the system app-details settings screen for this package, which is where its permissions
   * can be changed.
   */
  public void setPermissionsManagement() {
    Intent localIntent = new Intent();
    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    // Builds a package: URI from this app's package name, for example package:com.example.game.
    localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
    activity.startActivity(localIntent);
  }

  /**
   * Shows the privacy agreement for the given url using the held activity.
   */
  public void showPrivacyAgreement(String url) {
    JkPrivacyAgreementSDK.showPrivacyAgreement(activity, url);
  }

  /**
   * The A/B version request is forwarded to the user center; any result comes back through it, not
   * as a return value.
   */
  @Override
  public void getABTestVersion() {
    LogUtils.d("UnityCallImpl--getABTestVersion");
    userCenter.getABTestVersion();
  }

  /**
   * The permission is requested and checked by the activity; the check returns the activity's
   * string as is.
   */
  @Override
  public void requestPermission(String permissionName) {
    ((MainActivity)activity).requestPermission(permissionName);
  }

  @Override
  public String checkPermissionGranted(String permissionName) {
    return ((MainActivity)activity).checkPermissionGranted(permissionName);
  }

  /**
   * Calls the static toPay on Initialization by reflection, using exactly these thirteen parameter
   * types; because setAccessible is not called, the method must be accessible. No login or
   * spending check runs on this path.
   */
  public void toPay(final String iapId, final String cpOrderId,
      final String extraParams, final int realCurrencyAmount,
      final String realCurrencyType, final int serverId, final String roleId,
      final String cpOpenId, final String roleName,
      final int roleCreateTime, final int roleLevel, final int vipLevel, final String goodsName){
    LogUtils.i("UnityCallImpl--toPay");
    try {
      Method method = Initialization.class.getDeclaredMethod("toPay",String.class,String.class,String.class,int.class,String.class,int.class,String.class,String.class,String.class,int.class,int.class,int.class,String.class);
      // The null target works only because the method is static. Any lookup failure, access error
      // or exception thrown inside it is caught below, so the caller gets no signal.
      method.invoke(null, iapId, cpOrderId, extraParams, realCurrencyAmount, realCurrencyType, serverId, roleId, cpOpenId,
              roleName, roleCreateTime, roleLevel, vipLevel, goodsName);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("UNITYCALL", "toPay error : ", e);
    }
  }

  /**
   * Loads the game center class by name, gets its instance through the static getInstance, and
   * calls jumpLeisureSubject on it. If the class or either method is absent, the exception is
   * logged and nothing else happens.
   */
  public void oppoLeisure() {
    LogUtils.i("UnityCallImpl--oppoLeisure");
    try {
      Class<?> gameClass = Class.forName("com.nearme.game.sdk.GameCenterSDK");
      Method method = gameClass.getDeclaredMethod("getInstance");
      // The object returned by getInstance is the target of the second call; it is not kept past
      // this method.
      Object gameObject = method.invoke(null);
      method = gameClass.getDeclaredMethod("jumpLeisureSubject");
      method.invoke(gameObject);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("UNITYCALL", "oppoLeisure error : ", e);
    }
  }

}
