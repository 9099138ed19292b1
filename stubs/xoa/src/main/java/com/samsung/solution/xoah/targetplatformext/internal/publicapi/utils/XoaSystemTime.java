// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils;

import java.util.Calendar;

/** The host's clock: now, unless the host's start has set it (to replay days of device data). */
public final class XoaSystemTime {

    private static volatile Calendar fixed;

    private XoaSystemTime() {
    }

    /** Now, or the time the clock was set to. */
    public static Calendar getCalendar() {
        Calendar time = fixed;
        return time == null ? Calendar.getInstance() : (Calendar) time.clone();
    }

    /** Sets the clock to the time; null lets it run with the real time again. */
    public static void set(Calendar time) {
        fixed = time == null ? null : (Calendar) time.clone();
    }
}
