/*
 * Drives UnityCallImpl as the game side would, through login, payment and quitting. It uses
 * VivoUnionSDK's scripted answers (setLoginCancel, setPayResult, addMissOrder, REPORTED) and
 * checks the user-center calls logged under the tag Initialization. start() clears static state
 * before the activity starts, then registers the listeners. relay() and sign() answer the two
 * round trips these flows wait on, OnThirdLoginMessage and OnObtainSign. Config changes take
 * effect mid-test, so the order of steps in each test is part of what it checks.
 */
package com.braletor.unityCall;

import static com.braletor.TestSupport.idle;
import static com.braletor.TestSupport.received;
import static com.braletor.TestSupport.setConfig;
import static com.braletor.unityCall.UnityCallImpl.isLogining;
import static com.vivo.unionsdk.open.VivoUnionSDK.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.braletor.R;
import com.braletor.TestSupport;
import com.braletor.activity.MainActivity;
import com.braletor.lib_billing.common.BillStartUp;
import com.braletor.utils.TrackSdkConfig;
import com.outfit7.talkingfriends.bradedex.LimitUtils;
import com.vivo.unionsdk.open.OrderResultInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Login and pay routing, billing start-up, the Vivo pay flow. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private MainActivity a;
    private UnityCallImpl u;

    /** A clean start (config from the asset); Unity sets its listeners. */
    private void start() {
        // Cleared before TestSupport.start, so the new activity does not see a value kept by an
        // earlier test.
        TestSupport.setStatic(TrackSdkConfig.class, "save", null);
        reset(); // VivoUnionSDK's default answers
        a = TestSupport.start();
        u = UnityCallImpl.getInstance(a);
        u.setLoginListener();
        u.setThirdLoginListener();
        u.setPayListener();
        u.setObtainSignListener();
    }

    /** Unity relays the channel's login to the user center. */
    private void relay() {
        // Needs an OnThirdLoginMessage already received; idle then runs whatever was posted to the
        // main looper.
        u.loginThirdAccount(last("OnThirdLoginMessage"));
        idle();
    }

    /** Unity has the last sign request signed (1107). */
    private void sign() throws Exception {
        // The sign request is JSON carrying sign_str and sign_type, which go back unchanged.
        JSONObject j = new JSONObject(last("OnObtainSign"));
        u.obtainSign(j.getString("sign_str"), j.getString("sign_type"));
        idle();
    }

    private void pay() {
        // Always 600 of iap_id gem, through the overload that takes vivo and G last.
        u.launchPay("gem", "cp", "", 600, "CNY", 1, "r", "op", "h", 0, 5, 0, "vivo", "G");
    }

    private static String last(String method) {
        List<String> m = received(method);
        // On an empty list this is get(-1), which throws IndexOutOfBoundsException, so call it
        // only after the message came.
        return m.get(m.size() - 1);
    }

    private static int count(String method) {
        return received(method).size();
    }

    /** The user-center calls, as its stand-in logs them. */
    private static String uc() {
        // Every log of the tag, joined into one string. Checks use contains, so earlier entries
        // still match until ShadowLog.clear().
        return ShadowLog.getLogsForTag("Initialization").toString();
    }

    @Test
    public void loginRoutes() {
        start();
        // With 0, a cancelled channel login reports OnLoginFail instead of falling back to a guest
        // login.
        setConfig("bradedex_login_on_platform_fail", "0");
        setLoginCancel(true);
        u.showLogin();
        assertTrue(isLogining());
        assertEquals("cancel", last("OnLoginFail"));
        assertFalse(isLogining());
        setLoginCancel(false);
        u.showLogin();
        // An uncancelled login stays in progress and logs user-center event 180 until Unity relays
        // the channel's answer.
        assertTrue(isLogining() && uc().contains("customizeEvent(180, "));
        relay();
        assertTrue(last("OnLoginSuccess").contains(":11,") && a.isLoginSuccess);
        u.logout();
        assertTrue(count("OnLogoutSuccess") == 1 && !a.isLoginSuccess);

        ShadowLog.clear();
        // With channel_type 1, the login succeeds as guest at once, and event 180 never shows in
        // the freshly cleared log.
        setConfig("channel_type", "1");
        u.showLogin();
        assertTrue(last("OnLoginSuccess").contains("guest") && !uc().contains("180"));
        setConfig("single", "1");
        setConfig("set_restart", "0");
        u.showLogin();
        // OnSetRestart and the third-login message are posted for later: none before the looper
        // runs, one of each after a second.
        assertTrue(count("OnLoginSuccess") == 3 && count("OnSetRestart") == 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(count("OnSetRestart") == 1 && count("OnThirdLoginMessage") == 1);

        // No manager class: a Bradedex build, the user center logs in and out.
        setConfig("single", "0");
        setConfig("lib_billing_reflex_class_name", "BlackPurchaseManager");
        // Started again so the new class name is read.
        BillStartUp.startUp(a);
        u.showLogin();
        u.logout();
        assertTrue(count("OnLoginSuccess") == 4 && count("OnLogoutSuccess") == 2);
    }

    @Test
    public void payRoutes() throws Exception {
        start();
        pay();
        // Paying before login starts a login instead, and nothing reaches launchPurchase.
        assertTrue(isLogining() && !uc().contains("launchPurchase"));
        relay();
        pay();
        assertFalse(uc().contains("launchPurchase"));
        LimitUtils.getInstance().setAccountType(1);
        setConfig("platform_id", "6");
        u.launchPay("gem", "cp", "", 600, "CNY", 1, "r", "op", "h", 0, 5, 0, "G");
        // Account type 1 with platform_id 6 lets the 13-argument overload through. The log shows
        // null before G, and the created order id contains jk.
        assertTrue(uc().contains("r, op, h, 0, 5, 0, null, G)") && last("OnCreateOrder").contains("jk"));
        u.launchPay("old", "cp", "", 600, "CNY", 1, "r", "op", "h", 5, 0, "vivo");
        // The 12-argument overload logs vivo and then the iap_id old at the end.
        assertTrue(uc().contains("0, 5, 0, vivo, old)"));

        setConfig("is_open_fake_charge", "1");
        // Cleared so that contains("launch") sees only this payment.
        ShadowLog.clear();
        pay();
        assertEquals(600, LimitUtils.getInstance().getMonthTotal());
        // A fake charge adds the 600 to the month total and reports success with a numeric
        // order_id, with no launch call logged.
        assertTrue(last("OnPaySuccess").matches("\\{\"iap_id\":\"gem\",\"order_id\":\\d+}") && !uc().contains("launch"));
        setConfig("is_open_fake_charge", "0");
        setConfig("lib_billing_reflex_class_name", "BlackPurchaseManager");
        pay();
        // With that class name the call reaches the user center with null in op's place.
        assertTrue(uc().contains("(gem, cp, , 600, CNY, 1, r, null, h"));

        // Logged out. toPay must report a cancel failure, and the other calls must still appear in
        // the user-center log.
        a.isLoginSuccess = false;
        u.showPay("sp", "cp", "", 6, "CNY", 1, "r", "h", 0, 5, 0, "G");
        u.toPay("tp", "cp", "", 6, "CNY", 1, "r", "op", "h", 0, 5, 0, "G");
        u.launchPurchase("{\"iap_id\":\"lp\"}");
        u.queryOrder("jk9");
        u.commonPayVerify("ov");
        u.renewPostCommonPayVerify("ex");
        u.initPay(3, "t", 11, "n", "oid");
        assertTrue(last("OnPayFail").matches(".*tp.*支付取消.*"));
        for (String s : new String[]{"(sp, cp, , 6, CNY, 1, r, null, h", "launchPurchase({\"iap_id\":\"lp\"})",
                "queryOrder(jk9)", "commonPayVerify(ov)", "renewPostCommonPayVerify(ex)"}) {
            assertTrue(s, uc().contains(s));
        }
        // initPay's last argument becomes the purchase manager's open id.
        assertEquals("oid", BillStartUp.getPurchaseManager().getUserInfo().getOpenId());
    }

    @Test
    public void vivoPayAndQuit() throws Exception {
        start();
        setConfig("limit_type", "0");
        addMissOrder(null);
        addMissOrder(new OrderResultInfo("jkM", "tM"));
        u.showLogin();
        relay();
        // After login, the queued missed order jkM is reported as paid.
        assertTrue(last("OnPaySuccess").contains("jkM"));
        pay();
        sign();
        // The default pay result, before any setPayResult, ends in code 3 with the cancel message.
        assertTrue(last("OnPayFail").matches(".*gem.*\"code\":3,\"msg\":\"支付取消\".*"));
        setPayResult(0);
        pay();
        sign();
        // Result 0 pays the order just created, and its order_id appears in the success.
        assertTrue(last("OnPaySuccess").contains(new JSONObject(last("OnCreateOrder")).getString("order_id")));
        setPayResult(-100);
        addMissOrder(new OrderResultInfo("jkN", "tN"));
        pay();
        sign();
        // With result -100, the queued missed order jkN is reported as paid.
        assertTrue(last("OnPaySuccess").contains("jkN"));
        // Each report is [id, flag]: missed orders with true, the order paid in the flow (a
        // vivo-prefixed id) with false.
        assertTrue(Arrays.deepToString(REPORTED.toArray()).matches("\\[\\[tM, true], \\[vivo\\d+, false], \\[tN, true]]"));

        a.onBackPressed();
        idle();
        // Back on the main screen finishes the activity and kills the process.
        assertTrue(a.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Paid orders of a 10-year-old add up; the one past the monthly 20000 is refused. */
    @Test
    public void paidOrdersCountTowardTheMonthlyCap() throws Exception {
        start();
        u.showLogin();
        relay();
        LimitUtils.getInstance().setRealNameAge(10);
        setPayResult(0);
        for (int i = 0; i < 4; i++) {
            u.launchPay("gem", "cp", "", 5000, "CNY", 1, "r", "op", "h", 0, 5, 0, "vivo", "G");
            sign();
        }
        u.launchPay("gem", "cp", "", 5000, "CNY", 1, "r", "op", "h", 0, 5, 0, "vivo", "G");
        // The fifth 5000 would make 25000 > 20000, so it is refused before an order is created:
        // four of each.
        assertTrue(count("OnPaySuccess") == 4 && count("OnCreateOrder") == 4);
        assertEquals(20000, LimitUtils.getInstance().getMonthTotal());
        // The refusal is shown as a toast with the limit_charge_refused text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.limit_charge_refused), toast.getText().toString());
    }

    /** bradedex_login_on_platform_fail "1" (the asset's): the guest login stands in for Vivo's. */
    @Test
    public void guestFallback() throws Exception {
        start();
        setConfig("limit_type", "0");
        setLoginCancel(true);
        u.showLogin();
        // With the asset's 1, a cancelled login ends as guest, and no login stays in progress.
        assertTrue(last("OnLoginSuccess").contains("guest") && !isLogining());
        u.isRealNameVerify();
        u.startVerifyActivity();
        // As guest, both real-name calls fail with not login.
        assertTrue(count("OnRealNameVerifyFail") == 2 && last("OnRealNameVerifyFail").contains("not login"));
        pay();
        // A guest payment fails with code -168 and starts no new login.
        assertEquals(-168, new JSONObject(last("OnPayFail")).getInt("code"));
        assertEquals(1, count("OnLoginSuccess"));
        setLoginCancel(false);
        pay();
        relay();
        // Now the payment starts a channel login; after the relay, one sign request arrives.
        assertEquals(1, count("OnObtainSign"));
        u.loginThirdAccount("{}");
        // Another login message asks for another signature.
        assertEquals(2, count("OnObtainSign"));
        sign();
        u.loginThirdAccount("{}");
        // After signing, the next login message brings the third OnLoginSuccess.
        assertEquals(3, count("OnLoginSuccess"));
    }
}
