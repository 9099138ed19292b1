// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.util.Calendar;

/**
 * An age window counted back from now (e.g. of a trouble's begin date): less than one week, one
 * to two weeks, two weeks to one month, more than one month. A null bound is open.
 */
public final class TimePeriod {

    private final Calendar from;
    private final Calendar to;

    private TimePeriod(Calendar from, Calendar to) {
        this.from = from;
        this.to = to;
    }

    /** [now - 7 days, now] */
    public static TimePeriod lessOneWeek() {
        return new TimePeriod(ago(Calendar.DAY_OF_MONTH, 7), Calendar.getInstance());
    }

    /** [now - 14 days, now - 7 days] */
    public static TimePeriod oneWeekTwoWeeks() {
        return new TimePeriod(ago(Calendar.DAY_OF_MONTH, 14), ago(Calendar.DAY_OF_MONTH, 7));
    }

    /** [now - 1 month, now - 14 days] */
    public static TimePeriod twoWeeksOneMonth() {
        return new TimePeriod(ago(Calendar.MONTH, 1), ago(Calendar.DAY_OF_MONTH, 14));
    }

    /** (open, now - 1 month] */
    public static TimePeriod moreOneMonth() {
        return new TimePeriod(null, ago(Calendar.MONTH, 1));
    }

    private static Calendar ago(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, -amount);
        return calendar;
    }

    public Calendar getFrom() {
        return from;
    }

    public Calendar getTo() {
        return to;
    }
}
