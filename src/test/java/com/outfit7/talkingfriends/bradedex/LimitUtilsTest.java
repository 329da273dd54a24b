/*
 * Tests the anti-addiction rules of LimitUtils as reached through UnityCallImpl. idNumber makes a
 * valid ID for a given age. pays() reports whether a launchPay produced an order of that amount,
 * and shown() counts the dialogs a call opens under given config values. The real-name age,
 * account type and monthly paid total persist across the calls of a test, so each step's outcome
 * depends on the steps before it.
 */
package com.outfit7.talkingfriends.bradedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.braletor.R;
import com.braletor.TestSupport;
import com.braletor.activity.MainActivity;
import com.braletor.main.Constant;
import com.braletor.unityCall.UnityCallImpl;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Anti-addiction limits: the ID-card dialog to the pay gate, the charge bands, and which config shows the views. */
@RunWith(RobolectricTestRunner.class)
public class LimitUtilsTest {

    /** An ID number with a correct check character of someone born the given years ago today. */
    private static String idNumber(int age) {
        // The birth date is today minus age years, so the holder turns exactly that age today.
        String s = "110101" + LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // Each of the 17 digits is multiplied by its weight and summed; the sum mod 11 indexes the
        // check string, so a remainder of 2 gives X.
        return s + "10X98765432".charAt(sum % 11);
    }

    /** Asks to pay amount; answers whether the order went on (the created order reached Unity). */
    private static boolean pays(UnityCallImpl unity, int amount) {
        int before = TestSupport.received("OnCreateOrder").size();
        unity.launchPay("gem", "cp", "", amount, "CNY", 1, "r", "o", "role", 0, 1, 0, "vivo", "gems");
        List<String> orders = TestSupport.received("OnCreateOrder");
        // Only the order created by this call is read, and the trailing comma keeps 300 from
        // matching 3000.
        return orders.size() > before && orders.get(before).contains("\"real_currency_amount\":" + amount + ",");
    }

    @Test
    public void idCardDialogToPayGate() {
        MainActivity activity = TestSupport.start();
        UnityCallImpl unity = UnityCallImpl.getInstance(activity);
        unity.setLoginListener();
        unity.setThirdLoginListener();
        unity.showLogin();
        for (String message : TestSupport.received("OnThirdLoginMessage")) {
            unity.loginThirdAccount(message);
        }
        unity.setRealNameSuccessListener();
        // Logged in but without a real name, even 3000 is refused.
        assertFalse(pays(unity, 3000));

        unity.showIDCardView();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.limit_id_number)).setText(idNumber(15));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A number without a name keeps the dialog open and reports nothing.
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.received("OnRealNameSuccess").isEmpty());
        ((EditText) dialog.findViewById(R.id.limit_name)).setText("Zhang San");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // With both fields filled in, the dialog closes and Unity gets the age taken from the
        // number.
        assertEquals("[15]", TestSupport.received("OnRealNameSuccess").toString());

        assertFalse(pays(unity, 6000));
        // At 15, a single 6000 is refused and 3000 is allowed.
        assertTrue(pays(unity, 3000));
        unity.purchaseSuccess(3000);
        unity.purchaseSuccess(0);
        unity.purchaseSuccess(15000);
        // Paid so far is 3000 + 0 + 15000 = 18000, so 2000 fits under 20000; once that is paid,
        // even 100 is over.
        assertTrue(pays(unity, 2000));
        unity.purchaseSuccess(2000);
        assertFalse(pays(unity, 100));
        // The platform's answer: a 16-year-old may pay 10000 at once, up to 40000 a month.
        VivoUnionSDK.setRealNameInfo(true, 16);
        unity.isRealNameVerify();
        assertEquals("[16]", TestSupport.received("OnRealNameVerifySuccess").toString());
        // 10001 is over the single cap; 10000 fits because the month total is 20000 of 40000.
        assertFalse(pays(unity, 10001));
        assertTrue(pays(unity, 10000));

        TestSupport.setConfig("limit_allow_charge", "1");
        // With limit_allow_charge set to 1, 6000 goes through, while an amount of 0 still makes no
        // order.
        assertTrue(pays(unity, 6000));
        assertFalse(pays(unity, 0));
        TestSupport.setConfig("limit_allow_charge", "0");
        unity.idCardVerification("Li Si", idNumber(18));
        // At 18, after the ID check, any amount passes.
        assertTrue(pays(unity, 1000000));
        assertFalse(pays(unity, 0));
    }

    @Test
    public void chargeBandsAndMonthlyTotal() {
        MainActivity activity = TestSupport.start();
        LimitUtils limit = LimitUtils.getInstance();
        // With no age set, every charge is refused, and so it is at 7.
        assertFalse(limit.allowToCharge(1));
        limit.setRealNameAge(7);
        assertFalse(limit.allowToCharge(1));
        limit.setRealNameAge(8);
        // From 8, a single charge may be up to 5000.
        assertTrue(limit.allowToCharge(5000));
        assertFalse(limit.allowToCharge(5001));
        limit.updateMothTotalMoney(16000);
        // With 16000 paid, 4000 is what remains of the 20000 month.
        assertTrue(limit.allowToCharge(4000));
        assertFalse(limit.allowToCharge(4001));
        limit.setRealNameAge(17);
        assertTrue(limit.allowToCharge(10000));
        assertFalse(limit.allowToCharge(10001));
        // Adding 20000 makes 36000; at 17 the month cap is 40000, which again leaves 4000.
        limit.updateMothTotalMoney(20000);
        assertTrue(limit.allowToCharge(4000));
        assertFalse(limit.allowToCharge(4001));
        // A total kept from an earlier month starts again.
        activity.getSharedPreferences(Constant.SP, Context.MODE_PRIVATE).edit().putString("limit_month", "200001").apply();
        assertTrue(limit.allowToCharge(10000));
        limit.updateMothTotalMoney(10000);
        // The old total was dropped, so one update of 10000 gives 10000.
        assertEquals(10000, limit.getMonthTotal());
        limit.setRealNameAge(18);
        assertTrue(limit.allowToCharge(1000000));
    }

    /** How many dialogs UnityCallImpl shows with this config. */
    private static int shown(String loginFail, String limitType, Runnable call) {
        TestSupport.setConfig("bradedex_login_on_platform_fail", loginFail);
        TestSupport.setConfig("limit_type", limitType);
        // Counted as a difference, because shown dialogs accumulate across calls.
        int before = ShadowDialog.getShownDialogs().size();
        call.run();
        // Idles so that a dialog posted to the main looper is counted.
        TestSupport.idle();
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void configDecidesTheViews() {
        UnityCallImpl unity = UnityCallImpl.getInstance(TestSupport.start());
        // {bradedex_login_on_platform_fail, limit_type, views shown}; no real-name result is stored.
        String[][] cases = {{"1", "2", "1"}, {"0", "", "0"}, {"0", "null", "0"}, {"0", "1", "1"}, {"0", "2", "0"}};
        // With login-fail 1 the views show even when limit_type is 2; with 0 only limit_type 1
        // shows them, and empty or "null" hide them.
        for (String[] c : cases) {
            int n = Integer.parseInt(c[2]);
            assertEquals(n, shown(c[0], c[1], unity::showIDCardView));
            assertEquals(n == 1, unity.isShowIDCardView());
            assertEquals(n, shown(c[0], c[1], unity::showTipView));
            assertEquals(n, shown(c[0], c[1], () -> unity.showRemainTimeView(30)));
        }
        // The last remain-time dialog states the 30 that was passed in.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("30"));
        TestSupport.setConfig("platform_id", "48");
        // platform_id 48 hides the remain-time view even under a showing config, and so does 47
        // with app_id 57.
        assertEquals(0, shown("1", "1", () -> unity.showRemainTimeView(30)));
        TestSupport.setConfig("platform_id", "47");
        TestSupport.setConfig("app_id", "57");
        assertEquals(0, shown("1", "1", () -> unity.showRemainTimeView(30)));
    }

    @Test
    public void cacheRemainingTimeAndCancel() {
        UnityCallImpl unity = UnityCallImpl.getInstance(TestSupport.start());
        unity.isRealNameVerifyUseCache();
        // No result is cached yet, so the cached check fails.
        assertEquals(1, TestSupport.received("OnRealNameVerifyFail").size());
        unity.setRemainingTimeListener();
        // Registering the listener reports once, immediately.
        assertEquals(1, TestSupport.received("OnRemainingTime").size());
        unity.idCardVerification("Li Si", idNumber(30));
        // An adult's ID check reports a remaining time of -1.
        assertEquals("-1", TestSupport.received("OnRemainingTime").get(1));
        // The cache answers, not the platform (which would say 16).
        VivoUnionSDK.setRealNameInfo(true, 16);
        unity.isRealNameVerifyUseCache();
        assertEquals("[30]", TestSupport.received("OnRealNameVerifySuccess").toString());
        // Once verified, the ID view is no longer due.
        assertFalse(unity.isShowIDCardView());

        LimitUtils.getInstance().setAccountType(1);
        unity.cancelAccountData();
        assertEquals(0, LimitUtils.getInstance().getAccountType());
        // Cancelling the account resets the account type to 0 and drops the cached result, so the
        // ID view is due again and the cached check fails.
        assertTrue(unity.isShowIDCardView());
        unity.isRealNameVerifyUseCache();
        assertEquals(2, TestSupport.received("OnRealNameVerifyFail").size());
    }
}
