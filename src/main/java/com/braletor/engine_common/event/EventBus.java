/*
 * Fans an int id and an untyped payload out to every registered listener, so senders and receivers
 * agree only on ids and payload types. postEvent's main-thread Handler runs posted events one by
 * one in the order they were posted.
 */
package com.braletor.engine_common.event;

import android.os.Handler;
import android.os.Looper;

import com.braletor.engine_common.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one channel between billing, the user center and MainActivity. fireEvent delivers at once on
 * the calling thread; postEvent delivers later on the main thread.
 */
public class EventBus {

    public interface EventListener {
        void onEvent(int eventId, Object eventData);
    }

    private static volatile EventBus instance;
    /**
     * Copy-on-write: fireEvent walks a snapshot, so a listener may register or unregister during
     * delivery without a ConcurrentModificationException, and the change counts from the next
     * event.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void register(EventListener listener) {
        // A repeat registration of the same listener is ignored, so it does not get each event
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void postEvent(final int eventId, final Object eventData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after the posting call has returned.
                fireEvent(eventId, eventData);
            }
        });
    }

    public void fireEvent(int eventId, Object eventData) {
        LogUtils.d("EventBus--" + eventId + ": " + eventData);
        for (EventListener listener : listeners) {
            listener.onEvent(eventId, eventData);
        }
    }
}
