/*
 * Singleton that forwards each O7 event, with all its fields, to Initialization.report under the
 * name "addO7Event". It keeps no state beyond the instance itself.
 */
package com.braletor.engine_common.SdkImpl;

import com.quanorix.Initialization;

/**
 * O7 events: each goes with its values to the user-center service (com.quanorix.Initialization).
 */
public class O7SdkImpl {

    private static volatile O7SdkImpl instance;

    public static O7SdkImpl getInstance() {
        if (instance == null) {
            synchronized (O7SdkImpl.class) {
                if (instance == null) {
                    instance = new O7SdkImpl();
                }
            }
        }
        return instance;
    }

    /** param3, param4 and res are null when the game gave none. */
    public void addEvent(String eventId, String groupId, String param1, String param2, Long param3, Long param4,
            String param5, Long res, String data, boolean isOnDemand) {
        // The numeric fields are boxed Longs, so an absent value passes through as null instead of
        // turning into zero.
        Initialization.report("addO7Event", eventId, groupId, param1, param2, param3, param4, param5, res, data, isOnDemand);
    }
}
