// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils;

import java.util.Calendar;

/** The host's clock. */
public final class XoaSystemTime {

    private XoaSystemTime() {
    }

    /** Now. */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
