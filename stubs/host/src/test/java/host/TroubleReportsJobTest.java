package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.samsung.solution.app.reports.central.business.troublemgt.report.types.TroublePeriodType;
import com.samsung.solution.app.reports.central.business.troublemgt.report.types.TroubleReportParameters;

import net.xoaframework.reportgenerator.ReportParameterValues;
import net.xoaframework.reportgenerator.ReportParameterValuesCreator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trouble and SLA reports after devices 531 and 532 (group 522, inside group 521) each open a
 * Critical trouble 40 days ago (531's paper jam closes after 30 minutes, 532's open door stays
 * open), then a Warning 22 days ago (531's toner low closes a day later, 532's stays open), and
 * device 532 is down twice (20 minutes, then an hour). Group 523 holds no device.
 */
public class TroubleReportsJobTest {

    private static final LocalDate DAY0 = LocalDate.now().minusDays(40);
    private static final String PERIOD = ",\"from\":\"" + DAY0.minusDays(1) + "\",\"to\":\"" + DAY0.plusDays(25) + "\"";
    private static final String EMPTY_PERIOD = ",\"from\":\"" + DAY0.minusDays(60) + "\",\"to\":\"" + DAY0.minusDays(30) + "\"";
    private static final String CRITICAL = "{\"group\":\"Cover\",\"code\":\"CoverOpen\",\"severity\":\"Critical\",\"description\":\"Cover open\"}";
    private static final String JAM = "{\"group\":\"Input\",\"code\":\"Jam\",\"severity\":\"Critical\",\"description\":\"Jam\"}";

    private static String toner(int level) {
        return "\"MarkerSuppliesTable\":[{\"type\":\"Toner\",\"colorant\":\"black\",\"description\":\"Black Toner\",\"level\":"
                + level + ",\"max\":100,\"unit\":\"Percent\"}]";
    }

    private static void at(LocalDate day, String time, String... updates) throws Exception {
        HostRule.run("clock \"" + day + "T" + time + "\"");
        HostRule.run(updates);
    }

    @BeforeClass
    public static void troublesOpenAndCloseAndADeviceIsDownTwice() throws Exception {
        HostRule.run("domain add {\"id\":520,\"name\":\"Trouble office\"}", "group add {\"id\":521,\"domain\":520,\"name\":\"Print rooms\"}",
                "group add {\"id\":522,\"domain\":520,\"parent\":521,\"name\":\"Room 5\"}",
                "group add {\"id\":523,\"domain\":520,\"name\":\"Empty room\"}");
        for (String device : new String[] {"531,\"ModelName\":\"TR-31\"", "532,\"ModelName\":\"TR-32\""}) {
            HostRule.run("device add {\"id\":" + device + ",\"domain\":520,\"groups\":[522],\"Status\":\"Running\","
                    + "\"DateAdded\":\"2026-01-01\",\"AlertTable\":[]," + toner(90) + "}");
        }
        at(DAY0, "09:00:00", "device update {\"id\":531,\"AlertTable\":[" + JAM + "]}",
                "device update {\"id\":532,\"AlertTable\":[" + CRITICAL + "]}");
        at(DAY0, "09:30:00", "device update {\"id\":531,\"AlertTable\":[]}");
        at(DAY0.plusDays(18), "08:00:00", "device update {\"id\":531," + toner(8) + "}", "device update {\"id\":532," + toner(8) + "}");
        at(DAY0.plusDays(19), "08:00:00", "device update {\"id\":531," + toner(90) + "}");
        HostRule.run("clock now");
        for (String[] outage : new String[][] {{"3", "10:00", "10:20"}, {"4", "10:00", "11:00"}}) {
            String day = DAY0.plusDays(Integer.parseInt(outage[0])).toString();
            HostRule.run("device update {\"id\":532,\"Status\":\"Down\",\"time\":\"" + day + "T" + outage[1] + ":00\"}",
                    "device update {\"id\":532,\"Status\":\"Running\",\"time\":\"" + day + "T" + outage[2] + ":00\"}");
        }
    }

    private static String report(String type, String json) throws Exception {
        return HostRule.run("report " + type + " {\"name\":\"R\"" + json + "}");
    }

    private static void assertEmptyGrid(String out) {
        assertTrue(out, out.endsWith("\"total\":0,\"pages\":[]}]"));
    }

    /** Nothing for a period or a group that holds nothing, nor without a group. */
    private static void assertNothingOutside(String type, String period) throws Exception {
        assertEmptyGrid(report(type, ",\"deviceGroupId\":521" + period));
        assertEmptyGrid(report(type, ",\"deviceGroupId\":523" + PERIOD));
        assertEmptyGrid(report(type, PERIOD));
    }

    private static String all(String filters) {
        return ",\"deviceGroupId\":521,\"severityLevels\":[\"Critical\",\"Warning\",\"Information\"],\"timeRanges\":"
                + "[\"LessOneWeek\",\"OneTwoWeeks\",\"TwoWeeksOneMonth\",\"MoreOneMonth\"]" + filters;
    }

    @Test
    public void currentTroublesAreTheOpenOnesBySeverityAndAge() throws Exception {
        String day = DAY0.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        String out = report("DeviceTrouble", all(",\"columnIds\":[\"ModelName\",\"troubleDescription\",\"troubleSeverityLevel\","
                + "\"troubleDateBegin\"]"));
        assertTrue(out, out.contains("\"entries\":[{\"name\":\"Critical\",\"value\":1},{\"name\":\"Warning\",\"value\":1},"
                + "{\"name\":\"Information\",\"value\":0}]") && out.contains("{\"troubleDescription\":\"Alert name\"}")
                && out.contains("\"total\":2,\"pages\":[[{\"ModelName\":\"TR-32\",\"troubleDescription\":\"Door open\","
                + "\"troubleSeverityLevel\":\"Critical\",\"troubleDateBegin\":\"" + day + "\"},{\"ModelName\":\"TR-32\","
                + "\"troubleDescription\":\"Toner low\",\"troubleSeverityLevel\":\"Warning\"") && !out.contains("TR-31"));
        out = report("DeviceTrouble", ",\"deviceGroupId\":521,\"severityLevels\":[\"Warning\"],\"timeRanges\":[\"TwoWeeksOneMonth\"]");
        assertTrue(out, out.contains("\"total\":1,") && out.contains("Toner low") && !out.contains("Door open")
                && out.contains("severity.level\":\"Warning\",") && out.contains("2 weeks to 1 month"));
        assertEmptyGrid(report("DeviceTrouble", ",\"deviceGroupId\":521,\"severityLevels\":[\"Critical\"],\"timeRanges\":[\"TwoWeeksOneMonth\"]"));
        assertEmptyGrid(report("DeviceTrouble", ",\"deviceGroupId\":521,\"severityLevels\":[\"Critical\",\"Warning\"],"
                + "\"timeRanges\":[\"LessOneWeek\",\"OneTwoWeeks\"]"));
        assertEmptyGrid(report("DeviceTrouble", all("").replace("521", "523")));
        assertEmptyGrid(report("DeviceTrouble", all("").replace(",\"deviceGroupId\":521", "")));
    }

    @Test
    public void availabilityCountsEachDevicesOutages() throws Exception {
        String out = report("DeviceAvailability", ",\"deviceGroupId\":521" + PERIOD);
        assertTrue(out, out.contains("\"total\":1,\"pages\":[[{\"ModelName\":\"TR-32\",\"SerialNumber\":\"\",\"HostName\":\"\","
                + "\"Location\":\"\",\"availabilityCount\":\"2\",\"availabilityAverageTime\":\"0d 00:40:00\","
                + "\"availabilityMaximumTime\":\"0d 01:00:00\"}]]"));
        assertNothingOutside("DeviceAvailability", EMPTY_PERIOD);
    }

    @Test
    public void recoveryTimeByAlertPerTroubleCode() throws Exception {
        String out = report("DeviceRecoveryTimeByAlert", ",\"deviceGroupId\":521" + PERIOD);
        assertTrue(out, out.contains("\"total\":2,\"pages\":[[{\"troubleReportAlertName\":\"Paper jam [2]\",\"troubleReportCount\":\"1\","
                + "\"troubleReportNumberOfDevices\":\"1\",\"troubleReportAverageTime\":\"0d 00:30:00\",\"troubleReportMaximumTime\":"
                + "\"0d 00:30:00\"},{\"troubleReportAlertName\":\"Toner low [16]\",\"troubleReportCount\":\"1\","
                + "\"troubleReportNumberOfDevices\":\"1\",\"troubleReportAverageTime\":\"1d 00:00:00\""));
        assertNothingOutside("DeviceRecoveryTimeByAlert", EMPTY_PERIOD);
    }

    /** The grid has its default columns when the options name none (it had none). */
    @Test
    public void recoveryTimeBySeverityWithItsDefaultColumns() throws Exception {
        String out = report("DeviceRecoveryTimeBySeverity", ",\"deviceGroupId\":521" + PERIOD);
        assertTrue(out, out.contains("\"entries\":[{\"name\":\"Critical\",\"value\":1},{\"name\":\"Warning\",\"value\":1},"
                + "{\"name\":\"Information\",\"value\":0}]") && out.contains("\"fields\":[{\"troubleReportSeverityLevel\":"
                + "\"Severity level\"},{\"troubleReportCount\":\"Count\"},{\"troubleReportNumberOfDevices\":\"Number of devices\"},"
                + "{\"troubleReportAverageTime\":\"Average time\"},{\"troubleReportMaximumTime\":\"Maximum time\"}]")
                && out.contains("\"pages\":[[{\"troubleReportSeverityLevel\":\"Critical\",\"troubleReportCount\":\"1\","
                + "\"troubleReportNumberOfDevices\":\"1\",\"troubleReportAverageTime\":\"0d 00:30:00\""));
        assertNothingOutside("DeviceRecoveryTimeBySeverity", EMPTY_PERIOD);
    }

    /** A trouble is counted once in a group's report though kept for the group and its sub-group. */
    @Test
    public void troubleStatusCountsEachTroubleOnce() throws Exception {
        String out = report("DeviceTroubleStatus", ",\"deviceGroupId\":521" + PERIOD);
        String counts = "\"troubleStatusCriticalCount\":\"1\",\"troubleStatusWarningCount\":\"1\",\"troubleStatusInformationCount\":\"0\"}";
        assertTrue(out, out.contains("\"entries\":[{\"name\":\"Critical\",\"value\":2},{\"name\":\"Warning\",\"value\":2},")
                && out.contains("\"total\":2,\"pages\":[[{\"ModelName\":\"TR-31\",\"SerialNumber\":\"\",\"HostName\":\"\",\"Location\":\"\","
                + counts + ",{\"ModelName\":\"TR-32\",\"SerialNumber\":\"\",\"HostName\":\"\",\"Location\":\"\"," + counts + "]]"));
        assertNothingOutside("DeviceTroubleStatus", EMPTY_PERIOD);
    }

    @Test
    public void mostFrequentTroublesOfTheSelectionAndOfEachDevice() throws Exception {
        String out = report("MostFrequentTrouble", ",\"deviceGroupId\":521" + PERIOD);
        assertTrue(out, out.contains("\"entries\":[{\"name\":\"Toner low\",\"value\":2},{\"name\":\"Door open\",\"value\":1},"
                + "{\"name\":\"Paper jam\",\"value\":1}]") && out.contains("\"total\":2,")
                && out.contains("\"mostFrequentTrouble1\":\"Paper jam [1]\",\"mostFrequentTrouble2\":\"Toner low [1]\",\"mostFrequentTrouble3\":\"\"")
                && out.contains("\"mostFrequentTrouble1\":\"Door open [1]\",\"mostFrequentTrouble2\":\"Toner low [1]\""));
        out = HostRule.run("report MostFrequentTrouble {\"deviceGroupId\":521,\"severityLevels\":[\"Critical\"]" + PERIOD + "}");
        assertTrue(out, out.contains("\"entries\":[{\"name\":\"Door open\",\"value\":1},{\"name\":\"Paper jam\",\"value\":1}]")
                && out.contains("\"mostFrequentTrouble1\":\"Paper jam [1]\",\"mostFrequentTrouble2\":\"\""));
        assertNothingOutside("MostFrequentTrouble", EMPTY_PERIOD);
    }

    /** The Devices line of the parameter block is labelled Devices (it was labelled Number of troubles). */
    @Test
    public void operationRateOfTheDevicesWhoseCriticalTroublesClosed() throws Exception {
        String out = report("DeviceOperationRate", ",\"deviceGroupId\":521" + PERIOD);
        assertTrue(out, out.contains("{\"devicemgt.central.business.report.columns.devices\":\"Devices\"}")
                && out.contains("\"total\":1,\"pages\":[[{\"ModelName\":\"TR-31\",\"SerialNumber\":\"\",\"HostName\":\"\",\"Location\":\"\","
                + "\"DateAdded\":\"2026-01-01 00:00\",\"operationRateOperationTime\":\"26d 00:00:00\",\"operationRateTroubleCount\":\"1\","
                + "\"operationRateTroubleFixTime\":\"0d 00:30:00\",\"operationRate\":\"99\"}]]"));
        assertNothingOutside("DeviceOperationRate", EMPTY_PERIOD);
    }

    /** The report's own window (start, limit) moves each page and bounds the total; sorting by alert name sorts by code. */
    @Test
    public void pagesWithinTheReportsWindow() throws Exception {
        String out = HostRule.run("report DeviceTroubleStatus {\"deviceGroupId\":521,\"start\":1,\"limit\":1" + PERIOD + "} 1");
        assertTrue(out, out.contains("\"total\":1,\"pages\":[[{\"ModelName\":\"TR-32\"") && out.endsWith("}]]}]"));
        out = HostRule.run("report DeviceRecoveryTimeByAlert {\"deviceGroupId\":521,\"sort\":\"troubleReportAlertName\",\"asc\":false"
                + PERIOD + "} 1");
        assertTrue(out, out.contains("\"pages\":[[{\"troubleReportAlertName\":\"Toner low [16]\"")
                && out.contains("[{\"troubleReportAlertName\":\"Paper jam [2]\"") && out.contains("\"Sorted by\"")
                && out.contains("\"devicemgt.central.business.report.columns.sort.by\":\"Alert name\""));
        out = HostRule.run("report DeviceRecoveryTimeByAlert {\"deviceGroupId\":521,\"start\":1,\"limit\":5" + PERIOD + "}");
        assertTrue(out, out.endsWith("\"total\":1,\"pages\":[[{\"troubleReportAlertName\":\"Toner low [16]\",\"troubleReportCount\":\"1\","
                + "\"troubleReportNumberOfDevices\":\"1\",\"troubleReportAverageTime\":\"1d 00:00:00\",\"troubleReportMaximumTime\":"
                + "\"1d 00:00:00\"}]]}]"));
    }

    /** The operation rate's own window holds the total and the pages; a device added after the period worked no time. */
    @Test
    public void operationRatePagesWithinTheReportsWindowAndADeviceAddedAfterThePeriodWorkedNoTime() throws Exception {
        HostRule.run("domain add {\"id\":1800}", "group add {\"id\":1801,\"domain\":1800}", "group add {\"id\":1802,\"domain\":1800}");
        for (int device = 1811; device <= 1814; device++) {
            HostRule.run("device add {\"id\":" + device + ",\"domain\":1800,\"groups\":[" + (device < 1814 ? 1801 : 1802)
                    + "],\"ModelName\":\"OR-" + device + "\",\"DateAdded\":\"" + (device < 1814 ? "2026-01-01" : DAY0.plusDays(30))
                    + "\",\"AlertTable\":[]}");
            String trouble = "{\"id\":" + device + ",\"code\":2,\"severity\":\"Critical\",\"begin\":\"" + DAY0 + "T09:00:00\",\"end\":\""
                    + DAY0 + "T09:30:00\"}";
            HostRule.run("troubles " + device + " {\"opened\":[" + trouble + "],\"closed\":[" + trouble + "]}");
        }
        String out = HostRule.run("report DeviceOperationRate {\"deviceGroupId\":1801,\"start\":1,\"limit\":1,\"sort\":\"ModelName\","
                + "\"asc\":true,\"columnIds\":[\"ModelName\",\"operationRate\"]" + PERIOD + "} 1");
        assertTrue(out, out.contains("\"total\":1,\"pages\":[[{\"ModelName\":\"OR-1812\",\"operationRate\":\"99\"") && out.endsWith("}]]}]"));
        out = report("DeviceOperationRate", ",\"deviceGroupId\":1802" + PERIOD);
        assertTrue(out, out.contains("\"ModelName\":\"OR-1814\"") && out.contains("\"operationRateOperationTime\":\"0d 00:00:00\","
                + "\"operationRateTroubleCount\":\"1\",\"operationRateTroubleFixTime\":\"0d 00:00:00\",\"operationRate\":\"0\""));
    }

    /**
     * Devices W-1..W-3 of group 2001: each keeps a jam open; W-1's jam and W-2's open door close
     * (Critical), W-3's toner low (Warning) and early warning (Information) close; each is down once.
     */
    private static void threeDevicesWithTroubles() throws Exception {
        HostRule.run("domain add {\"id\":2000}", "group add {\"id\":2001,\"domain\":2000}");
        for (int i = 1; i <= 3; i++) {
            HostRule.run("device add {\"id\":201" + i + ",\"domain\":2000,\"groups\":[2001],\"ModelName\":\"W-" + i
                    + "\",\"Status\":\"Running\",\"AlertTable\":[]," + toner(90) + "}");
        }
        LocalDate day = LocalDate.parse("2026-10-05");
        at(day, "09:00:00", "device update {\"id\":2011,\"AlertTable\":[" + JAM + "]}",
                "device update {\"id\":2012,\"AlertTable\":[" + CRITICAL + "]}", "device update {\"id\":2013," + toner(8) + "}");
        at(day, "09:30:00", "device update {\"id\":2011,\"AlertTable\":[]}", "device update {\"id\":2012,\"AlertTable\":[]}",
                "device update {\"id\":2013," + toner(25) + "}");
        at(day, "10:00:00", "device update {\"id\":2013," + toner(90) + "}");
        for (int i = 1; i <= 3; i++) {
            at(day, "10:00:00", "device update {\"id\":201" + i + ",\"AlertTable\":[" + JAM + "]}");
            HostRule.run("device update {\"id\":201" + i + ",\"Status\":\"Down\",\"time\":\"" + day + "T11:00:00\"}",
                    "device update {\"id\":201" + i + ",\"Status\":\"Running\",\"time\":\"" + day + "T11:1" + i + ":00\"}");
        }
        HostRule.run("clock now");
    }

    /** Each grid's total and pages keep to the report's window: start 1, limit 1 is the second row alone. */
    @Test
    public void eachGridKeepsToTheReportsWindow() throws Exception {
        threeDevicesWithTroubles();
        String window = "{\"deviceGroupId\":2001,\"from\":\"2026-10-01\",\"to\":\"2026-10-31\",\"start\":1,\"limit\":1";
        String[][] reports = {{"DeviceTrouble", all(",\"columnIds\":[\"ModelName\",\"troubleDescription\",\"troubleDateBegin\"]")
                .replace(",\"deviceGroupId\":521", ""), "ModelName\":\"W-2"}, {"DeviceAvailability", "", "ModelName\":\"W-2"},
                {"DeviceRecoveryTimeByAlert", "", "troubleReportAlertName\":\"Paper jam [2]"},
                {"DeviceRecoveryTimeBySeverity", "", "troubleReportSeverityLevel\":\"Information"},
                {"DeviceTroubleStatus", "", "ModelName\":\"W-2"}, {"MostFrequentTrouble", "", "ModelName\":\"W-2"}};
        for (String[] report : reports) {
            String out = HostRule.run("report " + report[0] + " " + window + report[1] + "} 1");
            String grid = out.substring(out.lastIndexOf("\"total\":"));
            assertTrue(report[0] + ": " + grid, grid.startsWith("\"total\":1,\"pages\":[[{\"" + report[2] + "\"") && !grid.contains("],["));
        }
        // The window [0, 3) of the four codes, two a page: its last page holds the one row left.
        String out = HostRule.run("report DeviceRecoveryTimeByAlert " + window.replace("\"start\":1,\"limit\":1", "\"start\":0,\"limit\":3") + "} 2");
        assertTrue(out, out.contains("\"total\":3,\"pages\":[[{\"troubleReportAlertName\":\"Door open [1]\"")
                && out.contains("],[{\"troubleReportAlertName\":\"Toner low [16]\"") && !out.contains("[17]"));
    }

    private static Long daysAgo(Calendar time) {
        return time == null ? null : Math.round((System.currentTimeMillis() - time.getTimeInMillis()) / 86400000.0);
    }

    private static List<Long> bounds(TroublePeriodType period) {
        ReportParameterValues values = new ReportParameterValuesCreator().putSafe(TroubleReportParameters.TROUBLE_PERIOD_TYPE, period).capture();
        return Arrays.asList(daysAgo(TroubleReportParameters.getTroublePeriodLeftBound(values)),
                daysAgo(TroubleReportParameters.getTroublePeriodRightBound(values)));
    }

    /** A trouble period's bounds, in days ago, reach back from now (both were now). */
    @Test
    public void troublePeriodsReachBackFromNow() throws Exception {
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        Long month = daysAgo(monthAgo);
        assertEquals(Arrays.asList(7L, 0L), bounds(TroubleReportParameters.troublePeriodTypeWeek));
        assertEquals(Arrays.asList(14L, 0L), bounds(TroubleReportParameters.troublePeriodTypeTwoWeeks));
        assertEquals(Arrays.asList(month, 14L), bounds(TroubleReportParameters.troublePeriodTypeTwoWeeksOneMonth));
        assertEquals(Arrays.asList(null, month), bounds(TroubleReportParameters.troublePeriodTypeAboveMonth));
        assertEquals(Arrays.asList(null, null), bounds(TroubleReportParameters.troublePeriodTypeAll));
    }
}
