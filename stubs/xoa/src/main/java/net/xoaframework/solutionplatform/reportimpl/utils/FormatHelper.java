// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import org.apache.commons.lang.time.DurationFormatUtils;

/** Formats durations for the reports. */
public final class FormatHelper {

    private FormatHelper() {
    }

    /**
     * A duration in milliseconds written with a duration pattern (commons-lang DurationFormatUtils:
     * d days, H hours, m minutes, s seconds, S millis, quoted text; e.g. "d'd' HH:mm:ss");
     * null gives "". A negative duration is written as its length with a leading "-".
     */
    public static String millisToDateString(Long millis, String format) {
        if (millis == null) {
            return "";
        }
        long value = millis;
        return (value < 0 ? "-" : "") + DurationFormatUtils.formatDuration(Math.abs(value), format);
    }
}
