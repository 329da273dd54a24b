/*
 * Singleton that links the game to the push service and to alarm-driven local notifications.
 * initPush stores the application context that registerPush later needs. It also installs a
 * message callback that forwards to whichever MessageListener is set at that moment. Local
 * notifications draw increasing ids from SharedPreferences, and the same file keeps the set of
 * pending ids. From that set, clearLocalNotifications can rebuild each alarm's PendingIntent and
 * cancel it. LocalNotificationReceiver shows each notification when its alarm fires.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braletor.engine_common.utils.LogUtils;
import com.braletor.pushstub.PushService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Push for the game: registration and messages through the push service (PushService), local
 * notifications through AlarmManager (LocalNotificationReceiver shows them).
 */
public class PushImpl {

    /** Receives the answer to registerPush. */
    public interface PushListener {
        void onRegisterSuccess(String token);

        void onRegisterFail(int errCode, String msg);
    }

    /** Receives the messages the push service sends. */
    public interface MessageListener {
        void onMessage(String title, String content, String customContent);
    }

    /**
     * Preferences file holding the set of scheduled ids and the next-id counter; only
     * addLocalNotification and clearLocalNotifications touch it.
     */
    private static final String PREFS = "local_notifications";
    private static final String KEY_IDS = "ids";
    private static final String KEY_NEXT_ID = "next_id";

    private static volatile PushImpl instance;
    private Context context;
    private PushListener pushListener;
    private MessageListener messageListener;

    public static PushImpl getInstance() {
        if (instance == null) {
            synchronized (PushImpl.class) {
                if (instance == null) {
                    instance = new PushImpl();
                }
            }
        }
        return instance;
    }

    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /** Keeps the context for registerPush and takes the service's messages. */
    public void initPush(Context context) {
        this.context = context.getApplicationContext();
        PushService.setMessageCallback(new PushService.MessageCallback() {
            @Override
            public void onMessage(String title, String content, String customContent) {
                // The listener is read at delivery time, so setting it after initPush still works.
                // A message that arrives while no listener is set is dropped.
                if (messageListener != null) {
                    messageListener.onMessage(title, content, customContent);
                }
            }
        });
    }

    public void registerPush() {
        // initPush must run first, because context stays null until then.
        PushService.register(context, new PushService.RegisterCallback() {
            @Override
            public void onSuccess(String token) {
                LogUtils.d("PushImpl--registerPush token: " + token);
                if (pushListener != null) {
                    pushListener.onRegisterSuccess(token);
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                LogUtils.e("PushImpl--registerPush fail: " + errCode + " " + msg);
                if (pushListener != null) {
                    pushListener.onRegisterFail(errCode, msg);
                }
            }
        });
    }

    /**
     * Schedules a notification. The JSON gives "title", "content" and the time: "date"
     * (yyyyMMdd, default today), "hour" (0-23) and "min"; a missing hour or minute is the current
     * one; seconds are 0.
     */
    public void addLocalNotification(Context context, String json) {
        try {
            JSONObject msg = new JSONObject(json);
            Calendar time = Calendar.getInstance();
            String date = msg.optString("date");
            // Calendar months are 0-based, so the middle two digits minus one give the month
            // index. A date of any length other than 8 keeps today.
            if (date.length() == 8) {
                time.set(Integer.parseInt(date.substring(0, 4)),
                        Integer.parseInt(date.substring(4, 6)) - 1,
                        Integer.parseInt(date.substring(6, 8)));
            }
            // Example: with "hour" 9 and no "min" at 14:37, the time becomes 09:37:00 on the
            // chosen day. An alarm set for a past time fires at once.
            time.set(Calendar.HOUR_OF_DAY, msg.optInt("hour", time.get(Calendar.HOUR_OF_DAY)));
            time.set(Calendar.MINUTE, msg.optInt("min", time.get(Calendar.MINUTE)));
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);

            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Ids start at 1 and grow by one per call, so each alarm gets its own request code and
            // therefore its own PendingIntent.
            int id = sp.getInt(KEY_NEXT_ID, 1);
            // The set is copied before adding, because SharedPreferences does not allow changing
            // the instance that getStringSet returns.
            Set<String> ids = new HashSet<>(sp.getStringSet(KEY_IDS, new HashSet<String>()));
            ids.add(String.valueOf(id));
            // The id is recorded before the alarm is set, so clearLocalNotifications can find it
            // even if scheduling is interrupted afterwards.
            sp.edit().putInt(KEY_NEXT_ID, id + 1).putStringSet(KEY_IDS, ids).apply();

            Intent intent = new Intent(context, LocalNotificationReceiver.class)
                    .putExtra(LocalNotificationReceiver.EXTRA_ID, id)
                    .putExtra(LocalNotificationReceiver.EXTRA_TITLE, msg.optString("title"))
                    .putExtra(LocalNotificationReceiver.EXTRA_CONTENT, msg.optString("content"));
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP follows wall-clock time and wakes the device, and set lets the system
            // defer delivery somewhat.
            am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarm(context, id, intent));
            LogUtils.d("PushImpl--addLocalNotification " + id + " at " + time.getTime());
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no id is used up because parsing fails before the
            // counter is read.
            LogUtils.e("PushImpl--addLocalNotification bad JSON: " + json);
        }
    }

    /** Drops the scheduled notifications that have not shown yet. */
    public void clearLocalNotifications(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : sp.getStringSet(KEY_IDS, new HashSet<String>())) {
            // An Intent without extras is enough here, because PendingIntent matching ignores
            // extras; the same receiver and id find the scheduled one.
            PendingIntent pi = alarm(context, Integer.parseInt(id),
                    new Intent(context, LocalNotificationReceiver.class));
            am.cancel(pi);
            // Cancelling the PendingIntent as well as the alarm also removes it from the system's
            // cache.
            pi.cancel();
        }
        // The next-id counter is kept, so later notifications never reuse a cleared id.
        sp.edit().remove(KEY_IDS).apply();
    }

    /** Removes the notifications that are showing. */
    public void cancelAllNotifaction(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** The alarm's broadcast; the same id gives the same PendingIntent whatever the extras. */
    private static PendingIntent alarm(Context context, int id, Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing match with the new ones, and
        // FLAG_IMMUTABLE stops whoever receives the intent from changing it.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
