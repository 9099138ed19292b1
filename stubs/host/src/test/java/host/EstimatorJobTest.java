package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class EstimatorJobTest {

    @Test
    public void forecastsReplacementOnAWorkingDayAfterTheMeasures() throws Exception {
        HostRule.run("est = call IEstimatorFactory newEstimator",
                "call est addMeasure \"2026-12-07\" 100",
                "call est addMeasure \"2026-12-08\" 80",
                "call est addMeasure \"2026-12-09\" 61",
                "call est addMeasure \"2026-12-10\" 40");
        long result = Long.parseLong(HostRule.run("call est getEstimationResult"));
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(result);
        assertTrue(date.getTime().after(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-10")));
        int weekday = date.get(Calendar.DAY_OF_WEEK);
        assertTrue(weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY);
    }

    @Test
    public void aSaturdayMeasureIsSkippedSoOneMeasureGivesNoResult() throws Exception {
        assertEquals("null", HostRule.run("single = call IEstimatorFactory newEstimator",
                "call single addMeasure \"2026-12-07\" 100",
                "call single addMeasure \"2026-12-12\" 50",
                "call single getEstimationResult"));
    }

    @Test
    public void workingTimeIsClampedToTheDateAddedAndToNow() throws Exception {
        assertEquals(String.valueOf(7L * 86400000 + 43200000), HostRule.run(
                "call IWorkingTimeCalculator calculateWorkingTimeInMillis \"2026-12-01\" \"2026-12-11\" \"2026-12-03T12:00:00\""));
        long future = Long.parseLong(HostRule.run(
                "call IWorkingTimeCalculator calculateWorkingTimeInMillis \"2026-12-01\" \"2999-01-01\" null"));
        long sinceBegin = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01").getTime();
        assertTrue(Math.abs(future - sinceBegin) < 60000);
        // added after the end, or an interval still to come: no working time
        assertEquals("0", HostRule.run(
                "call IWorkingTimeCalculator calculateWorkingTimeInMillis \"2026-12-01\" \"2026-12-11\" \"2026-12-20\""));
        assertEquals("0", HostRule.run(
                "call IWorkingTimeCalculator calculateWorkingTimeInMillis \"2999-01-01\" \"2999-01-05\" null"));
    }
}
