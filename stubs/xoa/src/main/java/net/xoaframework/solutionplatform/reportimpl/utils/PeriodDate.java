// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A period from today on (e.g. for an expected replacement date): today, the coming week, month,
 * three or six months, year, or a custom period. Both bounds are inclusive; an empty period (no-arg
 * constructor, or a custom bound that cannot be read) has null bounds.
 */
public class PeriodDate {

    private Calendar from;
    private Calendar to;

    public PeriodDate() {
    }

    private PeriodDate(Calendar from, Calendar to) {
        this.from = from;
        this.to = to;
    }

    public static PeriodDate today() {
        return comingPeriod(Calendar.DAY_OF_MONTH, 1);
    }

    public static PeriodDate week() {
        return comingPeriod(Calendar.DAY_OF_MONTH, 7);
    }

    public static PeriodDate month() {
        return comingPeriod(Calendar.MONTH, 1);
    }

    public static PeriodDate threeMonths() {
        return comingPeriod(Calendar.MONTH, 3);
    }

    public static PeriodDate sixMonths() {
        return comingPeriod(Calendar.MONTH, 6);
    }

    public static PeriodDate year() {
        return comingPeriod(Calendar.YEAR, 1);
    }

    /**
     * From the start of the from day to the end of the to day; a day is written yyyy-MM-dd or as
     * epoch milliseconds.
     */
    public static PeriodDate custom(String from, String to) {
        Calendar begin = parse(from);
        Calendar end = parse(to);
        if (end != null) {
            end.add(Calendar.DAY_OF_MONTH, 1);
            end.add(Calendar.MILLISECOND, -1);
        }
        return new PeriodDate(begin, end);
    }

    /** From the start of today to the end of the day before today + amount. */
    private static PeriodDate comingPeriod(int field, int amount) {
        Calendar begin = startOfDay(Calendar.getInstance());
        Calendar end = (Calendar) begin.clone();
        end.add(field, amount);
        end.add(Calendar.MILLISECOND, -1);
        return new PeriodDate(begin, end);
    }

    private static Calendar parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            if (text.trim().matches("\\d{9,}")) {
                calendar.setTimeInMillis(Long.parseLong(text.trim()));
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setLenient(false);
                calendar.setTime(format.parse(text.trim()));
            }
        } catch (ParseException e) {
            return null;
        }
        return startOfDay(calendar);
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public Calendar getFrom() {
        return from;
    }

    public Calendar getTo() {
        return to;
    }
}
