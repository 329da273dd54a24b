/*
 * Null test: checkObject answers true for null and false for any object, empty strings included.
 */
package com.braletor.lib_billing.common.util;

public class EmptyUtils {

    /** True when there is no object (the callers pass listeners). */
    public static boolean checkObject(Object object) {
        return object == null;
    }
}
