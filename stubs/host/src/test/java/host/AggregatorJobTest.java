package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.business.troublemgt.aggregator.Alert;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.ICategoryAlert;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.IDeviceTroubleLevelService;

import net.xoaframework.devicemanagement.properties.types.IAlert;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

public class AggregatorJobTest {

    /** Domain 40 with group 42 inside group 41; the device in group 42, added on 2026-11-01. */
    private static void addDevice(long device, String alerts) throws Exception {
        HostRule.run("domain add {\"id\":40}", "group add {\"id\":41,\"domain\":40}",
                "group add {\"id\":42,\"domain\":40,\"parent\":41}", "device add {\"id\":" + device
                + ",\"domain\":40,\"groups\":[42],\"Status\":\"Running\",\"DateAdded\":\"2026-11-01\",\"AlertTable\":"
                + alerts + ",\"MarkerSuppliesTable\":[]}");
    }

    private static List<Map<String, Object>> rows(String entity, long device) throws Exception {
        return Json.MAPPER.readValue(HostRule.run("rows " + entity + " " + device),
                new TypeReference<List<Map<String, Object>>>() { });
    }

    private static Map<String, Object> row(String entity, long device, String property, Object value) throws Exception {
        for (Map<String, Object> row : rows(entity, device)) {
            if (value.equals(row.get(property))) {
                return row;
            }
        }
        return null;
    }

    private static String trouble(long id, int code, String severity, String begin, String end) {
        return "{\"id\":" + id + ",\"code\":" + code + ",\"severity\":\"" + severity + "\",\"begin\":\"2026-12-02T" + begin
                + "\"" + (end == null ? "" : ",\"end\":\"2026-12-02T" + end + "\"") + "}";
    }

    private static void troubles(long device, String opened, String closed) throws Exception {
        HostRule.run("troubles " + device + " {\"opened\":[" + opened + "],\"closed\":[" + closed + "]}");
    }

    private static IAlert.SeverityLevelEnum status(long device, String alerts) throws Exception {
        HostRule.run("device update {\"id\":" + device + ",\"AlertTable\":" + alerts + "}");
        return service().retrieveCustomStatus(HostRule.host().data.devices.get(device));
    }

    private static IDeviceTroubleLevelService service() throws Exception {
        return (IDeviceTroubleLevelService) HostRule.host().service("IDeviceTroubleLevelService");
    }

    @Test
    public void anOutageFromDownToRunningIsOneAvailabilityFactPerGroup() throws Exception {
        addDevice(401, "[]");
        HostRule.run("device update {\"id\":401,\"Status\":\"Down\",\"time\":\"2026-12-01T10:00:00\"}",
                "device update {\"id\":401,\"Status\":\"Down\",\"time\":\"2026-12-01T10:02:00\"}");
        assertEquals("2026-12-01 10:00:00", rows("DeviceStatusDownStartTime", 401).get(0).get("deviceDisconnectedStartTime"));
        HostRule.run("device update {\"id\":401,\"Status\":\"Running\",\"time\":\"2026-12-01T10:05:00\"}");
        assertEquals(0, rows("DeviceStatusDownStartTime", 401).size());
        List<Map<String, Object>> facts = rows("DeviceAvailabilityResource", 401);
        assertEquals(2, facts.size());
        for (Map<String, Object> fact : facts) {
            assertTrue(fact.get("availabilityDeviceGroupId").equals(41) || fact.get("availabilityDeviceGroupId").equals(42));
            assertEquals(1, fact.get("availabilityCount"));
            assertEquals(300000, fact.get("availabilityMaximumTime"));
            assertEquals("2026-12-01 10:05:00", fact.get("availabilityTime"));
        }
    }

    @Test
    public void openedAndClosedTroublesBecomeHistoryFactsAndTheLastCriticalCloseAnOperationRate() throws Exception {
        addDevice(403, "[]");
        troubles(403, trouble(9401, 2, "Critical", "09:00:00", null) + "," + trouble(9402, 16, "Warning", "09:00:00", null), "");
        assertEquals(1, rows("DeviceTroubleFix", 403).size());
        troubles(403, "", trouble(9401, 2, "Critical", "09:00:00", "09:30:00") + "," + trouble(9402, 16, "Warning", "09:00:00", "09:10:00"));
        assertEquals(0, rows("DeviceTroubleFix", 403).size());
        Map<String, Object> history = row("DeviceTroubleHistoryResource", 403, "troubleHistoryTroubleCode", 2);
        assertEquals(1, history.get("troubleHistoryOpenedCount"));
        assertEquals(1, history.get("troubleHistoryClosedCount"));
        assertEquals(1800000, history.get("troubleHistoryMaximumTime"));
        Map<String, Object> status = rows("DeviceTroubleStatusHistoryResource", 403).get(0);
        assertEquals(1, status.get("troubleStatusCriticalCount"));
        assertEquals(1, status.get("troubleStatusWarningCount"));
        assertEquals(4, rows("DeviceRecoveryTimeByAlert", 403).size());
        assertEquals(600000, row("DeviceRecoveryTimeBySeverity", 403, "recoveryBySeverityLevel", "Warning")
                .get("recoveryBySeverityMaximumTime"));
        List<Map<String, Object>> rates = rows("OperationRateResource", 403);
        assertEquals(2, rates.size());
        assertEquals(1, rates.get(0).get("operationRateTroubleCount"));
        assertEquals(1800000, rates.get(0).get("operationRateTroubleFixTime"));
        assertEquals("2026-12-02 09:30:00", rates.get(0).get("operationRateTime"));
    }

    @Test
    public void theOperationRateWaitsForTheLastOpenCriticalAndAnUnknownDeviceRecordsNothing() throws Exception {
        addDevice(404, "[]");
        troubles(404, trouble(9411, 2, "Critical", "09:00:00", null) + "," + trouble(9412, 1, "Critical", "09:10:00", null), "");
        troubles(404, "", trouble(9411, 2, "Critical", "09:00:00", "09:20:00"));
        assertEquals(0, rows("OperationRateResource", 404).size());
        assertEquals("the closed one is kept while the other is open", 2, rows("DeviceTroubleFix", 404).size());
        troubles(404, "", trouble(9412, 1, "Critical", "09:10:00", "09:40:00"));
        // Both troubles from the first's begin to the last's end (it was the last alone, 1 in 30 minutes).
        Map<String, Object> rate = rows("OperationRateResource", 404).get(0);
        assertEquals(2, rate.get("operationRateTroubleCount"));
        assertEquals(2400000, rate.get("operationRateTroubleFixTime"));
        assertEquals(0, rows("DeviceTroubleFix", 404).size());
        // Opened and closed in one event: tracked, then closed.
        troubles(404, trouble(9413, 2, "Critical", "11:00:00", "11:05:00"), trouble(9413, 2, "Critical", "11:00:00", "11:05:00"));
        assertEquals(4, rows("OperationRateResource", 404).size());
        // A Critical close that was never tracked, and any trouble of an unknown device: nothing.
        troubles(404, "", trouble(9414, 2, "Critical", "12:00:00", "12:05:00"));
        assertEquals(4, rows("OperationRateResource", 404).size());
        troubles(498, trouble(9415, 2, "Critical", "09:00:00", null), "");
        assertEquals(0, rows("DeviceTroubleHistoryResource", 498).size());
        assertEquals(0, rows("DeviceTroubleFix", 498).size());
    }

    @Test
    public void theCustomStatusIsTheTroublesAggregatedSeverityAndItsCategoryAlerts() throws Exception {
        addDevice(405, "[{\"group\":\"Input\",\"code\":\"Jam\",\"severity\":\"Warning\",\"description\":\"Jam in tray 1\"},"
                + "{\"group\":\"Input\",\"code\":\"Other\",\"severity\":\"Warning\",\"description\":\"Odd\"}]");
        IAlert.SeverityLevelEnum jam = service().retrieveCustomStatus(HostRule.host().data.devices.get(405L));
        assertEquals(IAlert.SeverityLevelEnum.Critical, jam);
        Map<ICategoryAlert, IAlert.SeverityLevelEnum> list = service().retrieveCustomStatusList(HostRule.host().data.devices.get(405L));
        assertEquals(2, list.size());
        for (Map.Entry<ICategoryAlert, IAlert.SeverityLevelEnum> entry : list.entrySet()) {
            Alert alert = (Alert) entry.getKey();
            assertTrue(alert.isPrtDeviceSource());
            if (alert.getPrtAlertCode() == IAlert.CodeEnum.Jam) {
                assertEquals("Jam in tray 1", alert.getPrtAlertDescription());
                assertEquals(IAlert.SeverityLevelEnum.Critical, entry.getValue());
                assertEquals("devicemgt.central.business.troublemgt.trouble.PaperJam", alert.getPrtAlertCategory());
            } else {
                assertEquals("Odd", alert.getPrtAlertDescription());
                // the category's text comes from the bundle's resource bundle
                assertEquals("Other trouble", alert.getPrtAlertCategory());
            }
        }
    }

    @Test
    public void criticalOverWarningOverTheRestAndSupplyAlertsWithoutTroubleAreLeftOut() throws Exception {
        addDevice(406, "[]");
        String other = "{\"group\":\"Input\",\"code\":\"Other\",\"severity\":\"Other\",\"description\":\"a\"}";
        String warning = "{\"group\":\"Input\",\"code\":\"Other\",\"severity\":\"Warning\",\"description\":\"b\"}";
        String critical = "{\"group\":\"Input\",\"code\":\"Other\",\"severity\":\"Critical\",\"description\":\"c\"}";
        String supply = "{\"group\":\"MarkerSupplies\",\"code\":\"Other\",\"severity\":\"Critical\",\"description\":\"d\"}";
        assertEquals(IAlert.SeverityLevelEnum.Warning, status(406, "[" + other + "," + warning + "]"));
        assertEquals(IAlert.SeverityLevelEnum.Critical, status(406, "[" + warning + "," + critical + "," + other + "]"));
        assertEquals(IAlert.SeverityLevelEnum.Other, status(406, "[" + other + "," + supply + "]"));
        assertNull(status(406, "[" + supply + "]"));
    }
}
