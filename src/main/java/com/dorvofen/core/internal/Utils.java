/*
 * Time helpers shared by the core modules.
 */
package com.dorvofen.core.internal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Utils {

    private Utils() {
    }

    /**
     * The current time in ISO 8601, in UTC, for example 2026-12-16T07:15:02.123Z.
     */
    public static String getCurrentTimeFormatted() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The literal 'Z' in the pattern is right only because the zone is set to UTC here.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(new Date());
    }
}
