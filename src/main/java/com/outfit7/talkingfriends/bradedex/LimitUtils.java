/*
 * Applies age-based spending limits and shows the verification and notice dialogs. Everything is
 * kept in SharedPreferences reached through the user center's current activity, so that activity
 * must exist before any call. allowToCharge only decides; the caller records a completed payment
 * with updateMothTotalMoney, which adds to a total that starts again each calendar month. The
 * dialog methods post to the UI thread, so they may be called from any thread.
 */
package com.outfit7.talkingfriends.bradedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.braletor.R;
import com.braletor.activity.MainActivity;
import com.braletor.engine_common.SdkImpl.UserCenterImpl;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.main.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Anti-addiction limits. The account type of the last login, the player's age from real-name
 * verification and this month's pay total are kept in the app's preferences (Constant.SP); amounts
 * are in fen. Also shows the ID-card, tip and remaining-time dialogs on the user center's activity.
 */
public class LimitUtils {

    /**
     * KEY_MONTH holds the yyyyMM text of the month the total was last saved in, and
     * KEY_MONTH_TOTAL holds that total.
     */
    private static final String KEY_ACCOUNT_TYPE = "limit_account_type";
    private static final String KEY_AGE = "limit_real_name_age";
    private static final String KEY_MONTH = "limit_month";
    private static final String KEY_MONTH_TOTAL = "limit_month_total";

    /**
     * volatile together with the double check below makes one instance visible to all threads; the
     * instance keeps no data of its own.
     */
    private static volatile LimitUtils instance;

    public static LimitUtils getInstance() {
        if (instance == null) {
            synchronized (LimitUtils.class) {
                if (instance == null) {
                    instance = new LimitUtils();
                }
            }
        }
        return instance;
    }

    private Activity activity() {
        // All storage and dialogs go through this activity, so a null here makes every method
        // fail.
        return UserCenterImpl.getInstance().getActivity();
    }

    private SharedPreferences prefs() {
        return activity().getSharedPreferences(Constant.SP, Context.MODE_PRIVATE);
    }

    /** The account type the last login gave (0 before any login). */
    public int getAccountType() {
        return prefs().getInt(KEY_ACCOUNT_TYPE, 0);
    }

    /** Called by billing on each login success. */
    public void setAccountType(int accountType) {
        LogUtils.d("LimitUtils--setAccountType:" + accountType);
        // apply writes in the background, but reads in this process see the new value at once.
        prefs().edit().putInt(KEY_ACCOUNT_TYPE, accountType).apply();
    }

    /** The player's age from real-name verification, or -1 while no result is stored. */
    public int getRealNameAge() {
        return prefs().getInt(KEY_AGE, -1);
    }

    public void setRealNameAge(int age) {
        LogUtils.d("LimitUtils--setRealNameAge:" + age);
        prefs().edit().putInt(KEY_AGE, age).apply();
    }

    /** Forgets the stored account type and real-name result. */
    public void clearAccountData() {
        // Afterwards getRealNameAge is -1 again and isShowIDCardView is true, so the next charge
        // check asks for real-name verification.
        prefs().edit().remove(KEY_ACCOUNT_TYPE).remove(KEY_AGE).apply();
    }

    /**
     * By age: unknown or under 8 refused; 8 to 15 at most 5000 a payment and 20000 a month; 16 and
     * 17 at most 10000 and 40000; 18 and over allowed. A refusal is told to the player.
     */
    public boolean allowToCharge(int amount) {
        // Traced: age 12 with a month total of 18000 and an amount of 3000 passes the 5000 cap,
        // but 18000 + 3000 = 21000 exceeds 20000, so it is refused; age 17 with a total of 30000
        // and an amount of 10000 reaches exactly 40000 and is allowed, because both bounds are
        // inclusive.
        int age = getRealNameAge();
        LogUtils.d("LimitUtils--allowToCharge:" + amount + " age:" + age);
        // Adults skip the month total and get no toast.
        if (age >= 18) {
            return true;
        }
        // -1, meaning no stored result, gets its own toast asking for real-name verification.
        if (age < 0) {
            ToastUtils.showShort(R.string.limit_charge_need_real_name);
            return false;
        }
        boolean allowed;
        if (age < 8) {
            // Under 8 is refused whatever the amount, even 0.
            allowed = false;
        } else if (age < 16) {
            allowed = amount <= 5000 && getMonthTotal() + amount <= 20000;
        } else {
            allowed = amount <= 10000 && getMonthTotal() + amount <= 40000;
        }
        if (!allowed) {
            ToastUtils.showShort(R.string.limit_charge_refused);
        }
        return allowed;
    }

    /** This month's pay total; a total stored in an earlier month counts as 0. */
    public int getMonthTotal() {
        SharedPreferences sp = prefs();
        // A total saved in any other month reads as 0 without being erased; the next update
        // overwrites both keys.
        return currentMonth().equals(sp.getString(KEY_MONTH, "")) ? sp.getInt(KEY_MONTH_TOTAL, 0) : 0;
    }

    /** Adds a paid amount to this month's total (a new month starts again from 0). */
    public void updateMothTotalMoney(int money) {
        // Reads through getMonthTotal, so the first payment of a new month starts from 0 rather
        // than from the old total.
        int total = getMonthTotal() + money;
        LogUtils.d("LimitUtils--updateMothTotalMoney:" + money + " total:" + total);
        prefs().edit().putString(KEY_MONTH, currentMonth()).putInt(KEY_MONTH_TOTAL, total).apply();
    }

    private static String currentMonth() {
        // Locale.US keeps the digits ASCII on any device; the device's default time zone decides
        // when the month changes.
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    public boolean isShowIDCardView() {
        // True only while no age has ever been stored; any stored value, -1 included, hides the
        // dialog until clearAccountData runs.
        return !prefs().contains(KEY_AGE);
    }

    /** The name and ID-number dialog; it stays open until MainActivity accepts the number. */
    public void showIDCardView() {
        final Activity activity = activity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflated with no parent; the dialog built below gives it its layout.
                final View view = activity.getLayoutInflater().inflate(R.layout.limit_id_card_dialog, null);
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.limit_id_card_title)
                        .setView(view)
                        .setPositiveButton(R.string.limit_confirm, null)
                        .create();
                dialog.show();
                // Set after show, so that a click does not dismiss the dialog by itself.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields are trimmed, and a blank one only shows a toast and keeps
                        // the dialog open.
                        String name = ((EditText) view.findViewById(R.id.limit_name)).getText().toString().trim();
                        String number = ((EditText) view.findViewById(R.id.limit_id_number)).getText().toString().trim();
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                            ToastUtils.showShort(R.string.limit_empty_field);
                        } else if (((MainActivity) activity).IdCardVerification(name, number)) {
                            dialog.dismiss();
                        } else {
                            ToastUtils.showShort(R.string.limit_id_card_invalid);
                        }
                    }
                });
            }
        });
    }

    public void showTipView() {
        showMessage(R.string.limit_tip_title, activity().getString(R.string.limit_tip));
    }

    public void showRemainTimeView(int minutes) {
        // minutes fills the format argument of the limit_remain_time text.
        showMessage(R.string.limit_remain_time_title, activity().getString(R.string.limit_remain_time, minutes));
    }

    /**
     * The title is a resource id and the message is ready text; the OK button has no listener, so
     * it only closes the dialog.
     */
    private void showMessage(final int title, final String message) {
        final Activity activity = activity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.limit_ok, null)
                        .show();
            }
        });
    }
}
