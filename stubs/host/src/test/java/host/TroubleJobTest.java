package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.samsung.solution.app.reports.central.business.troublemgt.DefaultTroubleDescriptorImpl;
import com.samsung.solution.app.reports.central.business.troublemgt.TroubleManagerImpl;
import com.samsung.solution.app.reports.central.business.troublemgt.resolver.DefaultTroubleResolver;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleManager;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorContainer;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DetectedErrorState;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.ITroubleResolver.DetectedErrorStateByteOrder;
import com.samsung.solution.app.reports.central.persistence.troublemgt.SupplyLevel;

import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.solutionplatform.troublemgt.DeviceTrouble;
import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;
import net.xoaframework.spi.provisioning.IDataProvisioningSpiService;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class TroubleJobTest {

    private static final String TROUBLE = "samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE ";
    private static final String RBTA = "samsung/unithru/devicemanagement/troublemanagement/DEVICE_TROUBLE_RBTA";
    private static final String JAM = "\"AlertTable\":[{\"group\":\"Input\",\"code\":\"Jam\",\"severity\":\"Critical\",\"description\":\"Jam\"}]";

    private static ITroubleRepository repository() throws Exception {
        return HostRule.host().getBundle().getBean("troubleRepository", ITroubleRepository.class);
    }

    private static HostData.Device device(long id) throws Exception {
        return HostRule.host().data.devices.get(id);
    }

    /** Adds a domain and a device in it with an empty alert and supplies table. */
    private static void addDevice(long domain, long device, String status) throws Exception {
        HostRule.run("domain add {\"id\":" + domain + "}", "device add {\"id\":" + device + ",\"domain\":" + domain
                + ",\"IpAddress\":\"10.0.0." + device + "\",\"Status\":\"" + status + "\",\"AlertTable\":[],\"MarkerSuppliesTable\":[]}");
    }

    private static String update(long device, String properties) throws Exception {
        return HostRule.run("device update {\"id\":" + device + "," + properties + "}");
    }

    private static String toner(int level) {
        return "\"MarkerSuppliesTable\":[{\"type\":\"Toner\",\"colorant\":\"black\",\"description\":\"Black\",\"level\":"
                + level + ",\"max\":100,\"unit\":\"Percent\",\"coverage\":1234}]";
    }

    private static String opened(String out) {
        int at = out.indexOf("\"openedTroubles\":");
        return at < 0 ? "" : out.substring(at);
    }

    @Test
    public void troublesFollowTheDeviceData() throws Exception {
        addDevice(300, 301, "Running");
        String jam = update(301, JAM);
        assertTrue(jam.contains(TROUBLE) && opened(jam).contains("code=2, severity=Critical, supply=-1, open=true"));
        assertTrue(jam.contains(RBTA + " ") && jam.contains("alertCode=2"));
        assertEquals("the same data opens nothing again", "301", update(301, JAM));
        String more = update(301, toner(8) + ",\"PrinterDetectedErrorState\":\"0800\"");
        assertTrue(opened(more).contains("code=16, severity=Warning, supply=0") && opened(more).contains("code=1,"));
        assertTrue("the alert shows the supply's coverage formatted", more.contains("alertSupplyCoverage=12.34 %"));
        assertEquals(3, repository().getDeviceTroublesCurrent(301L).size());
        String cleared = update(301, "\"AlertTable\":[]," + toner(80) + ",\"PrinterDetectedErrorState\":\"\"");
        assertTrue(cleared.contains("\"openedTroubles\":[]"));
        assertTrue(repository().getDeviceTroublesCurrent(301L).isEmpty());
    }

    @Test
    public void troubleManagerAnswers() throws Exception {
        addDevice(330, 331, "Running");
        ITroubleManager manager = (ITroubleManager) HostRule.host().service("ITroubleManager");
        assertEquals("Paper jam", manager.getTroubleDescription(2));
        assertEquals("devicemgt.central.business.troublemgt.trouble.TonerLow", manager.getTroubleDescriptionResourceKey(16));
        assertEquals(IAlert.SeverityLevelEnum.Critical, manager.getDescriptorCustomSeverity(2, device(331)));
        assertEquals(IAlert.SeverityLevelEnum.Other, manager.getDescriptorCustomSeverity(999, device(331)));
        HostData.Alert alert = new HostData.Alert();
        alert.values.put("description", "Jam");
        assertFalse(manager.checkSuppressedDeviceAlert(alert));
        update(331, "\"PrinterDetectedErrorState\":\"C000\"");
        List<String> troubles = new ArrayList<String>();
        for (TroubleDescriptorContainer c : manager.getErrorCodeBasedDeviceTroubles(device(331))) {
            troubles.add(c.getTroubleDescriptor().getCode() + " " + c.getAlert().getPrtAlertGroup() + " " + c.getAlert().getPrtAlertDescription());
        }
        // paper states are input troubles, as the alert-table resolvers of the same troubles say
        assertEquals("[9 Input No paper, 10 Input Paper low]", troubles.toString());
    }

    @Test
    public void descriptorsFollowDomainsAndTroublesFollowDevicesAndGroups() throws Exception {
        HostRule.run("domain add {\"id\":320}");
        assertNotNull(repository().getTroubleDescriptor(2, 320L));
        assertEquals(Integer.valueOf(10), repository().getDefaultSupplyLevel(320L).get("16"));
        HostRule.run("domain delete 320");
        assertNull(repository().getTroubleDescriptor(2, 320L));

        addDevice(321, 322, "Running");
        update(322, JAM);
        HostRule.run("device delete 322");
        assertTrue(repository().getDeviceTroublesCurrent(322L).isEmpty());

        SupplyLevel level = new SupplyLevel();
        level.setGroupId(323L);
        level.setTroubleCode(16);
        level.setSupplyLevel(15);
        SessionFactory sessions = HostRule.host().getBundle().getBean(SessionFactory.class);
        transaction().execute(s -> sessions.getCurrentSession().save(level));
        HostRule.run("group add {\"id\":323,\"domain\":321,\"type\":\"VIRTUAL_MODEL_GROUP\"}");
        assertEquals(Integer.valueOf(15), repository().getDeviceGroupSupplyLevel(323L, 16));
        HostRule.run("group delete 323");
        assertNull(repository().getDeviceGroupSupplyLevel(323L, 16));
    }

    private static TransactionTemplate transaction() throws Exception {
        return new TransactionTemplate(HostRule.host().getBundle().getBean(PlatformTransactionManager.class));
    }

    @Test
    public void troubleConditionHoldsForTheSelectedCodesOnly() throws Exception {
        addDevice(340, 341, "Running");
        update(341, JAM);
        assertEquals("true", HostRule.run("rule TroubleConditionFactory {\"troublesSelected\":[1,2]} " + RBTA));
        assertEquals("false", HostRule.run("rule TroubleConditionFactory {\"troublesSelected\":[16]} " + RBTA));
    }

    @Test
    public void cleanupRemovesTroublesEndedBeforeTheStart() throws Exception {
        addDevice(350, 351, "Running");
        update(351, JAM);
        update(351, "\"AlertTable\":[]");
        update(351, JAM);
        IDataProvisioningSpiService cleanup = (IDataProvisioningSpiService) HostRule.host().service("IDataProvisioningSpiService");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        cleanup.cleanup(yesterday, null);
        assertEquals(2, troublesOf(351));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        cleanup.cleanup(tomorrow, null);
        assertEquals("the closed trouble goes, the open one stays", 1, troublesOf(351));
    }

    private static long troublesOf(long device) throws Exception {
        SessionFactory sessions = HostRule.host().getBundle().getBean(SessionFactory.class);
        return transaction().execute(s -> sessions.getCurrentSession()
                .createQuery("select count(*) from DeviceTrouble where deviceId = :d", Long.class).setParameter("d", device)
                .uniqueResult());
    }

    @Test
    public void trapCollectsTheDeviceOnlyWithTheSettingOn() throws Exception {
        addDevice(360, 361, "Running");
        HostRule.run("device add {\"id\":362,\"domain\":360,\"IpAddress\":\"10.3.6.2\",\"Status\":\"Running\"," + JAM + "}");
        String trap = "event net/xoaframework/devicemanagement/trap/RECIEVED {\"ip\":\"10.3.6.2\"}";
        assertFalse(HostRule.run(trap).contains(TROUBLE));
        try {
            HostRule.run("call IConfigurationManagement set \"10000_4\" \"devicemgt.run.datacollection.on.traps\" true");
            assertTrue(opened(HostRule.run(trap)).contains("device=362, code=2"));
        } finally {
            HostRule.run("call IConfigurationManagement set \"10000_4\" \"devicemgt.run.datacollection.on.traps\" false");
        }
    }

    @Test
    public void tonerLevelsAgainstTheDefaultThresholds() throws Exception {
        addDevice(370, 371, "Running");
        assertEquals("371", update(371, toner(26)));
        assertTrue(opened(update(371, toner(25))).contains("code=17, severity=Information"));
        assertTrue(opened(update(371, toner(10))).contains("code=16, severity=Warning"));
        assertTrue(opened(update(371, toner(0))).contains("code=15, severity=Critical"));
        assertEquals(1, repository().getDeviceTroublesCurrent(371L).size());
    }

    @Test
    public void aSeverityChangeClosesTheTroubleAndOpensItAgain() throws Exception {
        addDevice(380, 381, "Running");
        update(381, JAM);
        TroubleDescriptor jam = repository().getTroubleDescriptor(2, 380L);
        jam.setTroubleCustomSeverityLevel(TroubleDescriptorSeverity.Warning);
        repository().saveTroubleDescriptor(jam);
        String out = update(381, JAM);
        assertTrue(out.contains("closedTroubles\":[\"DeviceTrouble[") && opened(out).contains("code=2, severity=Warning"));
    }

    @Test
    public void aWarningDeviceKeepsItsGenericTrouble() throws Exception {
        addDevice(390, 391, "Running");
        assertTrue(opened(update(391, "\"Status\":\"Warning\"")).contains("code=0, severity=Warning"));
        assertEquals("391", update(391, "\"Status\":\"Warning\""));
        assertEquals("391", update(391, "\"Status\":\"Warning\""));
        List<DeviceTrouble> open = repository().getDeviceTroublesCurrent(391L);
        assertEquals(1, open.size());
    }

    @Test
    public void detectedErrorStateByteOrders() throws Exception {
        addDevice(395, 396, "Running");
        update(396, "\"PrinterDetectedErrorState\":\"0004\"");
        DefaultTroubleResolver forward = resolver(DetectedErrorStateByteOrder.FORWARD);
        DefaultTroubleResolver reverse = resolver(DetectedErrorStateByteOrder.REVERSE);
        assertNull("0x0004 is not jammed", forward.getTroubles(device(396)));
        assertEquals(1, reverse.getTroubles(device(396)).size());
        assertNull(resolver(DetectedErrorStateByteOrder.IGNORE).getTroubles(device(396)));
        update(396, "\"PrinterDetectedErrorState\":\"0400\"");
        assertEquals(1, forward.getTroubles(device(396)).size());
        update(396, "\"PrinterDetectedErrorState\":\"04\"");
        assertNull("a single octet is the low byte", forward.getTroubles(device(396)));
    }

    private static DefaultTroubleResolver resolver(DetectedErrorStateByteOrder order) {
        return new DefaultTroubleResolver(IAlert.GroupEnum.Input, IAlert.CodeEnum.Jam, DetectedErrorState.JAMMED, true, true,
                order, new DefaultTroubleDescriptorImpl(2, TroubleDescriptorSeverity.Critical));
    }

    private static String codes(ITroubleManager manager, long device) throws Exception {
        List<Integer> codes = new ArrayList<Integer>();
        for (TroubleDescriptorContainer c : manager.getErrorCodeBasedDeviceTroubles(device(device))) {
            codes.add(c.getTroubleDescriptor().getCode());
        }
        return codes.toString();
    }

    /**
     * Two devices' troubles asked for at the same time: a jam whose alert the spec table suppresses
     * (supply resolvers only) and a plain jam (all resolvers) each keep their own resolvers.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void troublesAskedForAtOnceKeepTheirOwnResolvers() throws Exception {
        addDevice(2020, 2021, "Running");
        HostRule.run("device add {\"id\":2022,\"domain\":2020,\"Status\":\"Running\",\"AlertTable\":[],\"MarkerSuppliesTable\":[]}");
        update(2021, JAM.replace("\"description\":\"Jam\"", "\"description\":\"Jam H20SUP\""));
        update(2022, JAM);
        ITroubleManager manager = (ITroubleManager) AopProxyUtils.getSingletonTarget(HostRule.host().getBundle().getBean("troubleManager"));
        Field field = TroubleManagerImpl.class.getDeclaredField("suppressedSpecAlerts");
        field.setAccessible(true);
        Set<String> suppressed = (Set<String>) field.get(manager);
        suppressed.add("H20SUP");
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            assertEquals("[]", codes(manager, 2021));
            assertEquals("[2]", codes(manager, 2022));
            List<Future<String>> results = new ArrayList<Future<String>>();
            for (long device : new long[] {2021, 2022}) {
                String expected = device == 2021 ? "[]" : "[2]";
                results.add(threads.submit(() -> {
                    for (int i = 0; i < 300; i++) {
                        String codes = codes(manager, device);
                        if (!codes.equals(expected)) {
                            return device + " got " + codes + " at call " + i;
                        }
                    }
                    return "";
                }));
            }
            assertEquals("", results.get(0).get() + results.get(1).get());
        } finally {
            threads.shutdown();
            suppressed.remove("H20SUP");
        }
    }
}
