package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.MarkerSuppliesLifecycleDetails;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.StatusEnum;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class SupplyJobTest {

    @After
    public void clockRunsAgain() throws Exception {
        HostRule.run("clock now");
    }

    private static <T> T inTransaction(TransactionCallback<T> work) throws Exception {
        return new TransactionTemplate(HostRule.host().getBundle().getBean(PlatformTransactionManager.class)).execute(work);
    }

    private static SessionFactory sessions() throws Exception {
        return HostRule.host().getBundle().getBean(SessionFactory.class);
    }

    /** The device's lifecycle records, oldest first. */
    private static List<MarkerSuppliesLifecycleDetails> lifecycles(long device) throws Exception {
        SessionFactory sessions = sessions();
        return inTransaction(s -> sessions.getCurrentSession().createQuery("from MarkerSuppliesLifecycleDetails"
                + " where ForeignResourceId = :d order by supplyLifecycleUid", MarkerSuppliesLifecycleDetails.class)
                .setParameter("d", device).list());
    }

    private static List<Integer> levelHistory(long lifecycle) throws Exception {
        SessionFactory sessions = sessions();
        return inTransaction(s -> sessions.getCurrentSession().createQuery("select markerSuppliesRemaining from"
                + " MarkerSuppliesLevelHistoryResource where lifecycleId = :l order by id", Integer.class)
                .setParameter("l", lifecycle).list());
    }

    private static void addDevice(long domain, long device, String model) throws Exception {
        HostRule.run("domain add {\"id\":" + domain + "}", "device add {\"id\":" + device + ",\"domain\":" + domain
                + (model == null ? "" : ",\"ModelName\":\"" + model + "\"")
                + ",\"Status\":\"Running\",\"AlertTable\":[],\"MarkerSuppliesTable\":[],\"MarkerLifeCount\":0}");
    }

    /** A new supplies table (one black toner) and page counter on the day. */
    private static String toner(long device, String day, int level, String serial, long pages) throws Exception {
        return HostRule.run("clock \"" + day + "T09:00:00\"", "device update {\"id\":" + device + ",\"MarkerLifeCount\":" + pages
                + ",\"MarkerSuppliesTable\":[{\"type\":\"Toner\",\"colorant\":\"Black\",\"description\":\"Black Toner\",\"level\":"
                + level + ",\"max\":100,\"unit\":\"Percent\",\"serial\":\"" + serial + "\"}]}");
    }

    @Test
    public void aDeviceGetsItsTemplateOnAddingAndLosesItOnDeleting() throws Exception {
        addDevice(610, 611, null);
        SessionFactory sessions = sessions();
        SuppliesThresholdTemplate template = inTransaction(s -> sessions.getCurrentSession().createQuery("from"
                + " SuppliesThresholdTemplate where domainId = 610 and defaultTemplate = true", SuppliesThresholdTemplate.class)
                .uniqueResult());
        HostRule.run("device add {\"id\":612,\"domain\":610,\"ModelName\":\"SX-1\"}", "device add {\"id\":613,\"domain\":610,\"ModelName\":\"SX-1\"}");
        String mappings = "select count(*) from ModelAssociatedWithTemplate where domainId = 610";
        assertEquals(Long.valueOf(1), inTransaction(s -> sessions.getCurrentSession().createQuery(mappings, Long.class).uniqueResult()));
        assertEquals("the model's template", template.getResourceId(), templateOf(613).getResourceId());
        assertNull("no model, no template", templateOf(611));
        HostRule.run("device delete 612");
        assertNull(templateOf(612));
        assertNotNull(templateOf(613));
    }

    private static SuppliesThresholdTemplate templateOf(long device) throws Exception {
        SessionFactory sessions = sessions();
        return inTransaction(s -> sessions.getCurrentSession().createQuery("select a.thresholdTemplate from"
                + " DeviceAssociatedWithTemplate a where a.deviceId = :d", SuppliesThresholdTemplate.class)
                .setParameter("d", device).uniqueResult());
    }

    private static void trouble(long device, TroubleDescriptorEnum code, String day) throws Exception {
        DeviceTrouble trouble = new DeviceTrouble();
        trouble.setDeviceId(device);
        trouble.setTroubleCode(code.getCode());
        trouble.setTroubleMarkerSupplyIndex(0);
        trouble.setTroubleSeverityLevel(code.getSeverity());
        trouble.setTroubleDateBegin((Calendar) Json.read(null, "\"" + day + "\"", Calendar.class));
        Map<String, Object> properties = new Hashtable<String, Object>();
        properties.put("deviceId", device);
        properties.put("openedTroubles", Arrays.asList(trouble));
        properties.put("closedTroubles", new ArrayList<DeviceTrouble>());
        ((EventAdmin) HostRule.host().service(EventAdmin.class.getName()))
                .sendEvent(new Event("samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE", properties));
    }

    @Test
    public void tonerTroublesSetTheLifecycleStatus() throws Exception {
        addDevice(620, 621, "SX-2");
        toner(621, "2026-11-02", 50, "T1", 100);
        trouble(621, TroubleDescriptorEnum.PaperJam, "2026-11-03");
        assertEquals(StatusEnum.Ready, lifecycles(621).get(0).getStatus());
        trouble(621, TroubleDescriptorEnum.TonerLow, "2026-11-03");
        MarkerSuppliesLifecycleDetails low = lifecycles(621).get(0);
        assertEquals(StatusEnum.Low, low.getStatus());
        assertEquals(3, low.getLowTime().get(Calendar.DAY_OF_MONTH));
        trouble(621, TroubleDescriptorEnum.TonerNo, "2026-11-04");
        assertEquals(StatusEnum.Empty, lifecycles(621).get(0).getStatus());
        assertEquals(1, lifecycles(621).size());
    }

    @Test
    public void aSuspiciousRiseRestartsTheLifecycleWithoutAReplacement() throws Exception {
        addDevice(630, 631, "SX-3");
        toner(631, "2026-11-02", 40, "", 100);
        long first = lifecycles(631).get(0).getId();
        String out = toner(631, "2026-11-02", 95, "", 200);
        assertTrue("no TONER_REPLACED", !out.contains("TONER_REPLACED"));
        List<MarkerSuppliesLifecycleDetails> records = lifecycles(631);
        assertEquals(1, records.size());
        assertTrue(records.get(0).getId() != first);
        assertEquals(Arrays.asList(95), levelHistory(records.get(0).getId()));
        assertEquals(Arrays.asList(), levelHistory(first));
    }

    private static final String FORECAST = "samsung/unithru/devicemanagement/supplyforecast/SUPPLY_FORECAST_CHANGED";
    private static final String REPLACED = "samsung/unithru/devicemanagement/supplymgt/TONER_REPLACED";

    @Test
    public void aTonerLifeFromFullToEmptyAndReplaced() throws Exception {
        addDevice(640, 641, "SX-4");
        HostRule.run("clock \"2026-12-07T09:00:00\"", "device update {\"id\":641,\"MarkerLifeCount\":1000,\"MarkerSuppliesTable\":["
                + "{\"type\":\"Toner\",\"colorant\":\"black\",\"level\":80,\"max\":100,\"unit\":\"Percent\",\"serial\":\"K1\"},"
                + "{\"type\":\"Other\",\"level\":5,\"max\":10,\"unit\":\"Percent\"}]}");
        assertTrue(toner(641, "2026-12-08", 60, "K1", 1500).contains(FORECAST));
        toner(641, "2026-12-09", 40, "K1", 2000);
        toner(641, "2026-12-10", 10, "K1", 2500);
        toner(641, "2026-12-11", 0, "K1", 3000);
        String replaced = toner(641, "2026-12-14", 100, "K1", 3200);
        assertTrue(replaced.contains(REPLACED) && replaced.contains("oldSupplyLastUpdate"));
        List<MarkerSuppliesLifecycleDetails> records = lifecycles(641);
        assertEquals("the Other entry is not traced", 2, records.size());
        MarkerSuppliesLifecycleDetails old = records.get(0);
        assertEquals(Arrays.asList(80, 60, 40, 10, 0), levelHistory(old.getId()));
        assertEquals(StatusEnum.Empty, old.getStatus());
        assertEquals(10, old.getLowTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(11, old.getEmptyTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(14, old.getReplaceTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(Arrays.asList(1500L, 500L, 200L), Arrays.asList(old.getPageCountFromFirstUpdateToLow(),
                old.getPageCountFromLowToEmpty(), old.getPageCountFromEmptyToReplace()));
        assertNotNull(old.getExpectedReplacementDate());
        assertNull(records.get(1).getReplaceTime());
        assertEquals(StatusEnum.Ready, records.get(1).getStatus());
        SessionFactory sessions = sessions();
        Map<?, ?> fact = inTransaction(s -> (Map<?, ?>) sessions.getCurrentSession()
                .createQuery("from SupplyLifecycleResource where deviceId = 641").uniqueResult());
        assertEquals(1L, fact.get("lifecycleTotalNumberOfReplacements"));
        assertEquals(2200L, fact.get("lifecycleTotalPageCountFromInstallToReplace"));
        assertEquals("true", HostRule.run("rule SupplyReplacedConditionFactory {\"data\":[\"Toner\",\"black\"]} " + REPLACED));
        assertEquals("false", HostRule.run("rule SupplyReplacedConditionFactory {\"data\":[\"Toner\",\"cyan\"]} " + REPLACED));
    }

    @Test
    public void aNewSerialIsAReplacementWhateverTheLevel() throws Exception {
        addDevice(650, 651, "SX-5");
        toner(651, "2026-11-02", 50, "A", 100);
        assertTrue(toner(651, "2026-11-03", 45, "B", 300).contains(REPLACED));
        List<MarkerSuppliesLifecycleDetails> records = lifecycles(651);
        assertEquals(2, records.size());
        assertEquals(3, records.get(0).getReplaceTime().get(Calendar.DAY_OF_MONTH));
        assertEquals("B", records.get(1).getSuppliesSerialNumber());
    }

    private static String transferUnit(String day, int level, String serial) throws Exception {
        return HostRule.run("clock \"" + day + "T09:00:00\"", "device update {\"id\":1921,\"MarkerSuppliesTable\":[{\"type\":\"TransferUnit\","
                + "\"description\":\"Transfer unit\",\"level\":" + level + ",\"max\":100,\"unit\":\"Percent\",\"serial\":\"" + serial + "\"}]}");
    }

    /**
     * A unit without a colorant: its forecast and replacement are posted (the events failed on
     * the missing colorant), and a transfer belt condition of any colour holds (it failed on it).
     */
    @Test
    public void aTransferUnitWithoutColorant() throws Exception {
        addDevice(1920, 1921, "SX-19");
        transferUnit("2026-11-02", 90, "T1");
        assertTrue(transferUnit("2026-11-03", 80, "T1").contains(FORECAST));
        assertTrue(transferUnit("2026-11-04", 100, "T2").contains(REPLACED));
        assertEquals("true", HostRule.run("rule SupplyReplacedConditionFactory {\"data\":[\"transfer belt\",\"all\"]} " + REPLACED));
        assertEquals("false", HostRule.run("rule SupplyReplacedConditionFactory {\"data\":[\"transfer belt\",\"black\"]} " + REPLACED));
    }

    @Test
    public void forecastConditionMatchesTypeColorantAndPeriod() throws Exception {
        addDevice(660, 661, "SX-6");
        toner(661, "2026-11-02", 90, "F", 100);
        String out = toner(661, "2026-11-03", 70, "F", 300);
        int at = out.indexOf("\"SupplyForecastRbtaTime\":") + 25;
        long time = Long.parseLong(out.substring(at, out.indexOf(',', at)));
        assertEquals("true", forecastRule("\"Toner\",\"black\",\"custom\",\"" + time + "\",\"" + time + "\""));
        assertEquals("true", forecastRule("\"all\",\"all\",\"custom\",\"0\",\"" + time + "\""));
        assertEquals("false", forecastRule("\"Toner\",\"black\",\"custom\",\"" + (time + 1) + "\",\"" + (time + 9) + "\""));
        assertEquals("false", forecastRule("\"Opc\",\"all\",\"custom\",\"0\",\"" + time + "\""));
        assertEquals("false", forecastRule("\"Toner\",\"cyan\",\"custom\",\"0\",\"" + time + "\""));
        assertEquals("an unknown period", "false", forecastRule("\"Toner\",\"black\",\"soon\""));
        assertEquals("a custom period without bounds", "false", forecastRule("\"Toner\",\"black\",\"custom\""));
    }

    private static String forecastRule(String data) throws Exception {
        return HostRule.run("rule SupplyForecastConditionFactory {\"data\":[" + data + "]} " + FORECAST);
    }
}
