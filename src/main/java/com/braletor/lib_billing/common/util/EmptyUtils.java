package com.braletor.lib_billing.common.util;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {

    /** True for null and for an empty text, collection or map. */
    public static boolean checkObject(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return false;
    }
}
