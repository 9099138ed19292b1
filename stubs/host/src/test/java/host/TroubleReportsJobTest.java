package host;

import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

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

    /** The report's own window (start, limit) moves each page; sorting by alert name sorts by code. */
    @Test
    public void pagesWithinTheReportsWindow() throws Exception {
        String out = HostRule.run("report DeviceTroubleStatus {\"deviceGroupId\":521,\"start\":1,\"limit\":1" + PERIOD + "} 1");
        assertTrue(out, out.contains("\"total\":2,\"pages\":[[{\"ModelName\":\"TR-32\"") && out.endsWith("}],[]]}]"));
        out = HostRule.run("report DeviceRecoveryTimeByAlert {\"deviceGroupId\":521,\"sort\":\"troubleReportAlertName\",\"asc\":false"
                + PERIOD + "} 1");
        assertTrue(out, out.contains("\"pages\":[[{\"troubleReportAlertName\":\"Toner low [16]\"")
                && out.contains("[{\"troubleReportAlertName\":\"Paper jam [2]\"") && out.contains("\"Sorted by\"")
                && out.contains("\"devicemgt.central.business.report.columns.sort.by\":\"Alert name\""));
        out = HostRule.run("report DeviceRecoveryTimeByAlert {\"deviceGroupId\":521,\"start\":1,\"limit\":5" + PERIOD + "}");
        assertTrue(out, out.endsWith("\"total\":2,\"pages\":[[{\"troubleReportAlertName\":\"Toner low [16]\",\"troubleReportCount\":\"1\","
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
}
