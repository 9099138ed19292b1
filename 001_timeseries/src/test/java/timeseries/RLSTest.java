/*
 * Tests CalcData and RLS on short runs of values that start on a Monday, one calendar day apart.
 * One test appends one CalcData to another and checks the values, the working-day indexes and the
 * holiday union. The other two run RLS.evaluate: one checks where the extrapolated series ends,
 * the other that a repeated evaluate gives the same coefficients.
 */
package timeseries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.Test;

public class RLSTest {

    /**
     * Days follow each other by calendar day, not by working day, so more than five values would
     * put a weekend inside the series.
     */
    private static CalcData falling(double... values) {
        GregorianCalendar[] days = new GregorianCalendar[values.length];
        for (int i = 0; i < values.length; i++) {
            days[i] = new GregorianCalendar(2024, 2, 4 + i); // Mon 4 Mar 2024 on
        }
        // An empty holiday array rather than null, so later merges and working-day counts have an
        // array to read.
        return new CalcData("", values, days, new GregorianCalendar[0]);
    }

    @Test
    public void addAppendsTheValuesAndMergesTheHolidays() {
        CalcData data = falling(100, 80);
        data.setHolidays(new GregorianCalendar[] {new GregorianCalendar(2024, 2, 20)});
        CalcData more = new CalcData("more", new double[] {60, 40},
                new GregorianCalendar[] {new GregorianCalendar(2024, 2, 6), new GregorianCalendar(2024, 2, 7)},
                new GregorianCalendar[] {new GregorianCalendar(2024, 2, 20), new GregorianCalendar(2024, 2, 21),
                        new GregorianCalendar(2024, 2, 22)});
        // The holiday date that both objects list appears once in the result, and the appended
        // days get indexes 2 and 3 because they are the next two working days.
        data.add(more);
        assertArrayEquals(new double[] {100, 80, 60, 40}, data.getValues(), 0);
        assertArrayEquals(new double[] {0, 1, 2, 3}, data.getDayIndexes(), 0);
        assertArrayEquals(new GregorianCalendar[] {new GregorianCalendar(2024, 2, 20), new GregorianCalendar(2024, 2, 21),
                new GregorianCalendar(2024, 2, 22)}, data.getHolidays());
    }

    @Test
    public void fitExtrapolatesALinearFallToItsWorkingDayEnd() throws TSException {
        CalcData data = falling(100, 80, 60, 40);
        // The fall is 20 per working day, so the line reaches 0 at working-day index 5, which is
        // the Monday after the weekend.
        Vector<Node> nodes = new RLS(data).evaluate(data, null);
        GregorianCalendar end = nodes.lastElement().getDate();
        // 20 a day from 100 on Monday: 0 is reached on Monday 11 Mar, skipping the weekend
        assertEquals(new GregorianCalendar(2024, 2, 11).getTime(), end.getTime());
    }

    @Test
    public void everyEvaluateFitsFromTheInitialModel() throws TSException {
        // The value 61 keeps the series off a straight line, so a fit that went on from the
        // previous state would move w.
        CalcData data = falling(100, 80, 61, 40);
        RLS rls = new RLS(data);
        rls.evaluate(data, null);
        // Cloned so that the comparison still holds if getW returns the array that the second fit
        // changes.
        double[] first = rls.getW().clone();
        rls.evaluate(data, null);
        assertArrayEquals(first, rls.getW(), 0);
    }
}
