package host;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.samsung.solution.app.reports.central.business.supplymgt.report.proactive.MarkerSuppliesForecastDataProvider;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The supply reports after device 811's black toner falls to empty and is replaced, device 812's
 * cyan toner falls (its replacement date is forecast), both in group 810, and device 816 (group
 * 815) has its drum replaced beside a toner of unknown capacity; devices 1901-1903 (group 1905)
 * have their black toners replaced and forecast.
 */
public class SupplyReportsJobTest {

    private static final String PERIOD = ",\"from\":\"2027-02-01\",\"to\":\"2027-02-28\"";
    private static final String EMPTY_PERIOD = ",\"from\":\"2020-01-01\",\"to\":\"2020-01-31\"";
    private static final String FORECAST_PERIOD = ",\"from\":\"2027-02-01\",\"to\":\"2027-06-30\"";

    private static String unit(String type, String colorant, int level, int max, String serial) {
        return "{\"type\":\"" + type + "\",\"colorant\":\"" + colorant + "\",\"description\":\"" + colorant + " " + type
                + "\",\"level\":" + level + ",\"max\":" + max + ",\"unit\":\"Percent\",\"serial\":\"" + serial + "\"}";
    }

    private static void update(String day, long device, long pages, String units) throws Exception {
        HostRule.run("clock \"" + day + "T09:00:00\"", "device update {\"id\":" + device + ",\"MarkerLifeCount\":" + pages
                + ",\"MarkerSuppliesTable\":[" + units + "]}");
    }

    @BeforeClass
    public static void tonersFallOneIsReplaced() throws Exception {
        HostRule.run("domain add {\"id\":810}", "group add {\"id\":810,\"domain\":810,\"name\":\"Supplies A\"}",
                "group add {\"id\":815,\"domain\":810,\"name\":\"Supplies B\"}", "group add {\"id\":819,\"domain\":810,\"name\":\"None\"}");
        for (String device : new String[] {"811,\"groups\":[810],\"ModelName\":\"SR-1\"", "812,\"groups\":[810],\"ModelName\":\"SR-2\"",
                "816,\"groups\":[815],\"ModelName\":\"SR-6\""}) {
            HostRule.run("device add {\"id\":" + device + ",\"domain\":810,\"Status\":\"Running\",\"AlertTable\":[],"
                    + "\"MarkerSuppliesTable\":[],\"MarkerLifeCount\":0}");
        }
        int[] black = {80, 60, 40, 10, 0};
        int[] cyan = {90, 70, 50};
        for (int day = 0; day < black.length; day++) {
            String date = "2027-02-0" + (day + 1);
            update(date, 811, 1000 + 500 * day, unit("Toner", "black", black[day], 100, "K1"));
            if (day < cyan.length) {
                update(date, 812, 100 + 200 * day, unit("Toner", "cyan", cyan[day], 100, "C1"));
            }
        }
        update("2027-02-08", 811, 3200, unit("Toner", "black", 100, 100, "K2"));
        update("2027-02-01", 816, 100, unit("Toner", "black", -3, -2, "X1") + "," + unit("Opc", "black", 50, 100, "D1"));
        update("2027-02-02", 816, 200, unit("Toner", "black", -3, -2, "X1") + "," + unit("Opc", "black", 100, 100, "D2"));
        HostRule.run("domain add {\"id\":1900}", "group add {\"id\":1905,\"domain\":1900,\"name\":\"Three\"}");
        String[] days = {"2027-03-01", "2027-03-02", "2027-03-08", "2027-03-09"};
        int[][] levels = {{90, 70, 100, 90}, {90, 60, 100, 80}, {90, 80, 100, 95}};
        for (int device = 0; device < 3; device++) {
            HostRule.run("device add {\"id\":" + (1901 + device) + ",\"domain\":1900,\"groups\":[1905],\"ModelName\":\"SW-" + (device + 1)
                    + "\",\"HostName\":\"sw-" + (device + 1) + "\",\"Status\":\"Running\",\"AlertTable\":[],\"MarkerSuppliesTable\":[]}");
            for (int day = 0; day < days.length; day++) {
                update(days[day], 1901 + device, 1000 + 500 * (device + 1) * day, unit("Toner", "black", levels[device][day], 100, day < 2 ? "A" : "B"));
            }
        }
        HostRule.run("clock now");
    }

    private static String report(String type, long group, String more) throws Exception {
        return HostRule.run("report " + type + " {\"deviceGroupId\":" + group + more + "}");
    }

    private static void assertEmptyGrid(String out) {
        assertTrue(out, out.endsWith("\"total\":0,\"pages\":[]}]"));
    }

    /** Empty for a period or group that holds nothing, and without a group. */
    private static void assertNothingOutside(String type, String period) throws Exception {
        if (period != null) {
            assertEmptyGrid(report(type, 810, EMPTY_PERIOD));
        }
        assertEmptyGrid(report(type, 819, period == null ? "" : period));
        assertEmptyGrid(HostRule.run("report " + type + " {" + (period == null ? "" : period.substring(1)) + "}"));
    }

    @Test
    public void informationListsTheInstalledUnits() throws Exception {
        String out = report("MarkerSuppliesInformation", 810, "");
        assertTrue(out, out.contains("\"total\":2,") && out.contains("\"supplyInformationColorantValue\":\"Black\","
                + "\"supplyInformationDescription\":\"black Toner\",\"supplyInformationMaxCapacity\":\"100\","
                + "\"supplyInformationCurrentLevel\":\"100\",\"supplyInformationSupplyUnit\":\"Percent\","
                + "\"supplyInformationCSerialNumber\":\"K2\",\"supplyInformationInstallDate\":\"2027-02-08 09:00\"")
                && out.contains("\"supplyInformationCurrentLevel\":\"50\"") && !out.contains("K1"));
        out = report("MarkerSuppliesInformation", 810, ",\"suppliesType\":\"Toner\",\"colorantValue\":\"cyan\",\"status\":\"Ready\"");
        assertTrue(out, out.contains("\"total\":1,") && out.contains("C1"));
        assertEmptyGrid(report("MarkerSuppliesInformation", 810, ",\"suppliesType\":\"Opc\""));
        assertEmptyGrid(report("MarkerSuppliesInformation", 810, ",\"status\":\"Empty\""));
        assertNothingOutside("MarkerSuppliesInformation", null);
    }

    @Test
    public void lifecycleCountsTheReplacementsOfThePeriod() throws Exception {
        String out = report("MarkerSuppliesLifecycle", 810, PERIOD);
        assertTrue(out, out.contains("\"entries\":[{\"name\":\"02/08/2027\",\"value\":1}]")
                && out.contains("\"lifecycleAveragePageCount\":\"2200\",\"lifecycleTotalNumberOfReplacements\":\"1\""));
        assertEmptyGrid(report("MarkerSuppliesLifecycle", 810, PERIOD + ",\"colorantValue\":\"cyan\""));
        assertNothingOutside("MarkerSuppliesLifecycle", PERIOD);
    }

    @Test
    public void lifecycleDetailsShowEachUnitsDatesAndPages() throws Exception {
        String out = report("MarkerSuppliesLifecycleDetails", 810, PERIOD + ",\"eventType\":\"Replace\"");
        assertTrue(out, out.contains("\"total\":1,") && out.contains("\"lifecycleDetailsInstallTime\":\"02/01/2027\","
                + "\"lifecycleDetailsLowTime\":\"02/04/2027\",\"lifecycleDetailsEmptyTime\":\"02/05/2027\","
                + "\"lifecycleDetailsReplaceTime\":\"02/08/2027\",\"lifecycleDetailsPageCountFromInstallToLow\":\"1500\","
                + "\"lifecycleDetailsPageCountFromLowToEmpty\":\"500\",\"lifecycleDetailsPageCountFromEmptyToReplace\":\"200\""));
        out = report("MarkerSuppliesLifecycleDetails", 810, PERIOD);
        assertTrue(out, out.contains("\"total\":3,") && out.contains("[{\"name\":\"Install\",\"value\":3},{\"name\":\"Low\",\"value\":1},"
                + "{\"name\":\"Empty\",\"value\":1},{\"name\":\"Replace\",\"value\":1}]"));
        assertNothingOutside("MarkerSuppliesLifecycleDetails", PERIOD);
    }

    @Test
    public void forecastCountsTheUnitsToBuy() throws Exception {
        String out = report("MarkerSuppliesForecast", 810, FORECAST_PERIOD);
        assertTrue(out, out.contains("\"entries\":[{\"name\":\"02/2027\",\"value\":1}]")
                && out.contains("[[{\"ModelName\":\"SR-2\",\"lifecycleDetailsSuppliesType\":\"Toner\",\"numberToBuy\":\"1\"}]]"));
        assertEmptyGrid(report("MarkerSuppliesForecast", 810, FORECAST_PERIOD + ",\"colorantValue\":\"black\""));
        assertNothingOutside("MarkerSuppliesForecast", FORECAST_PERIOD);
    }

    /** The forecast's warnings go under its own name (they went under the lifecycle report's). */
    @Test
    public void forecastWarnsUnderItsOwnName() throws Exception {
        List<String> warnings = new ArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                warnings.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(MarkerSuppliesForecastDataProvider.class).addAppender(appender);
        try {
            report("MarkerSuppliesForecast", 810, "");
        } finally {
            Logger.getLogger(MarkerSuppliesForecastDataProvider.class).removeAppender(appender);
        }
        assertTrue(warnings.toString(), warnings.size() == 1 && warnings.get(0).startsWith("No dates specified for the chart"));
    }

    /** An empty device list means the whole group, as in the chart (it was applied as a filter). */
    @Test
    public void forecastDetailsShowEachUnitsExpectedDate() throws Exception {
        for (String devices : new String[] {"", ",\"deviceIds\":[]"}) {
            String out = report("MarkerSuppliesForecastDetails", 810, FORECAST_PERIOD + devices);
            assertTrue(out, out.contains("\"total\":1,") && out.contains("\"forecastColorantValue\":\"cyan\",\"forecastExpectedReplacementDate\":\"02/"));
        }
        assertNothingOutside("MarkerSuppliesForecastDetails", FORECAST_PERIOD);
    }

    /** The report's own window (start 1, limit 1) holds the second device's row only (rows past it were listed). */
    @Test
    public void aSavedWindowHoldsItsRowsOnly() throws Exception {
        for (String type : new String[] {"MarkerSuppliesInformation", "MarkerSuppliesLifecycle", "MarkerSuppliesLifecycleDetails",
            "MarkerSuppliesForecast", "MarkerSuppliesForecastDetails"}) {
            String out = HostRule.run("report " + type + " {\"deviceGroupId\":1905,\"from\":\"2027-03-01\",\"to\":\"2027-12-31\","
                    + "\"eventType\":\"Replace\",\"start\":1,\"limit\":1} 1");
            assertTrue(out, out.matches("(?s).*\"total\":1,\"pages\":\\[\\[\\{\"ModelName\":\"SW-2\"[^\\]]*\\}\\]\\]\\}\\]"));
        }
    }

    /** Without the average column (its page count was missing), also sorted by the average. */
    @Test
    public void lifecycleWithoutTheAverageColumn() throws Exception {
        String columns = ",\"from\":\"2027-03-01\",\"to\":\"2027-03-31\",\"columnIds\":[\"HostName\",\"lifecycleTotalNumberOfReplacements\"]";
        String out = report("MarkerSuppliesLifecycle", 1905, columns);
        assertTrue(out, out.contains("\"total\":3,") && out.contains("{\"HostName\":\"sw-1\",\"lifecycleTotalNumberOfReplacements\":\"1\"}"));
        out = report("MarkerSuppliesLifecycle", 1905, columns + ",\"sort\":\"lifecycleAveragePageCount\",\"asc\":false");
        assertTrue(out, out.contains("\"total\":3,") && out.contains("sw-3"));
    }

    private static final String TONER_COLUMNS = ",\"columnIds\":[\"HostName\",\"supplyInformationColorantValue\","
            + "\"supplyInformationMaxCapacity\",\"black\",\"cyan\",\"drum\"]";

    /**
     * The colorant is shown as text and an unknown capacity as "?" (the colorant was read as the
     * capacity); a drum's replacement counts as a drum's (the type was read under the unit's key).
     */
    @Test
    public void tonerReplacementCountsPerColourAndDrum() throws Exception {
        String out = report("TonerReplacementInformation", 810, PERIOD + TONER_COLUMNS);
        assertTrue(out, out.contains("\"total\":2,") && out.contains("\"supplyInformationColorantValue\":\"black\","
                + "\"supplyInformationMaxCapacity\":\"100\",\"black\":\"1\",\"cyan\":\"0\",\"drum\":\"0\""));
        out = report("TonerReplacementInformation", 815, PERIOD + TONER_COLUMNS);
        assertTrue(out, out.contains("\"supplyInformationMaxCapacity\":\"?\",\"black\":\"1\",\"cyan\":\"0\",\"drum\":\"1\""));
        out = report("TonerReplacementInformation", 815, EMPTY_PERIOD + TONER_COLUMNS);
        assertTrue(out, out.contains("\"black\":\"0\",\"cyan\":\"0\",\"drum\":\"0\""));
        assertNothingOutside("TonerReplacementInformation", null);
    }
}
