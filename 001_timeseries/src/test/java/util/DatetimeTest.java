package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.GregorianCalendar;

import org.junit.Test;

public class DatetimeTest {

    private static GregorianCalendar day(int month, int day) {
        return new GregorianCalendar(2024, month - 1, day);
    }

    private static final GregorianCalendar[] NONE = new GregorianCalendar[0];

    @Test
    public void networkdaysCountsWorkingDaysBothWays() {
        assertEquals(10, Datetime.networkdays(day(3, 1), day(3, 14), NONE));
        assertEquals(-10, Datetime.networkdays(day(3, 14), day(3, 1), NONE));
        // Wed 6 Mar back to Mon 4 Mar, Mon 11 Mar back to Fri 8 Mar
        assertEquals(-3, Datetime.networkdays(day(3, 6), day(3, 4), NONE));
        assertEquals(-2, Datetime.networkdays(day(3, 11), day(3, 8), NONE));
    }

    @Test
    public void networkdaysLeavesOutHolidaysInTheRange() {
        assertEquals(9, Datetime.networkdays(day(3, 1), day(3, 14), new GregorianCalendar[] {day(3, 5), day(3, 20)}));
        // Sat 9 Mar was never a working day
        assertEquals(10, Datetime.networkdays(day(3, 1), day(3, 14), new GregorianCalendar[] {day(3, 9)}));
    }

    @Test
    public void workdaySkipsWeekendsAndHolidaysOnWorkingDaysOnly() {
        // Fri 8 Mar plus one workday is Mon 11 Mar, a Saturday holiday changes nothing, a Monday one does
        assertEquals(day(3, 11), Datetime.workday(day(3, 8), 1, new GregorianCalendar[] {day(3, 9)}));
        assertEquals(day(3, 12), Datetime.workday(day(3, 8), 1, new GregorianCalendar[] {day(3, 11)}));
        assertEquals(new Datetime(day(3, 11)).m_nNumber, new Datetime(day(3, 8)).workday(1, null), 0);
    }

    @Test
    public void realdayLeavesTheStartDayAsItWas() {
        GregorianCalendar start = day(3, 8);
        GregorianCalendar real = Datetime.realday(start, 3);
        assertEquals(day(3, 11), real);
        assertNotSame(start, real);
        assertEquals(day(3, 8), start);
    }

    @Test
    public void convertDtoXIndexesWorkingDaysFromTheFirstDay() {
        // Fri 8 Mar, Mon 11 Mar, Wed 13 Mar: the weekend is not counted
        assertArrayEquals(new double[] {0, 1, 3},
                Datetime.convertDtoX(day(3, 8), new GregorianCalendar[] {day(3, 8), day(3, 11), day(3, 13)}, NONE), 0);
    }
}
