package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.business.supplymgt.SupplyRemainingManager;
import com.samsung.solution.app.reports.central.business.supplymgt.SupplyThresholdTemplateManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.ISupplyPartNumberManager;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException;
import com.samsung.solution.app.reports.central.localapi.supplymgt.exception.SupplyManagementException.SupplyManagementExceptionCode;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.ModelAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.web.dto.RemainingHistoryDTO;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.solutionplatform.listing.ListWithTotal;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class SupplyManagersJobTest {

    private static final String DEFAULT = "Default template";

    private static SupplyThresholdTemplateManager templates() throws Exception {
        return (SupplyThresholdTemplateManager) HostRule.host().service("ISupplyThresholdTemplateManager");
    }

    private static SupplyRemainingManager remaining() throws Exception {
        return (SupplyRemainingManager) HostRule.host().service("ISupplyRemainingManager");
    }

    private static <T> T inTransaction(TransactionCallback<T> work) throws Exception {
        return new TransactionTemplate(HostRule.host().getBundle().getBean(PlatformTransactionManager.class)).execute(work);
    }

    /** Runs SQL (values as parameters) on the project's database. */
    private static void sql(String statement, Object... values) throws Exception {
        SessionFactory sessions = HostRule.host().getBundle().getBean(SessionFactory.class);
        inTransaction(s -> {
            org.hibernate.query.NativeQuery<?> query = sessions.getCurrentSession().createNativeQuery(statement);
            for (int i = 0; i < values.length; i++) {
                query.setParameter(i + 1, values[i]);
            }
            return query.executeUpdate();
        });
    }

    private static SupplyListSettings settings(long domain, Long group) {
        SupplyListSettings settings = new SupplyListSettings();
        settings.setManagedDomainId(domain);
        settings.setDeviceGroupId(group);
        settings.setLimit(10);
        return settings;
    }

    private static SuppliesThresholdTemplate template(long domain, String name, String description) {
        SuppliesThresholdTemplate template = SuppliesThresholdTemplate.initializedToDefaultValue();
        template.setDomainId(domain);
        template.setTemplateName(name);
        template.setTemplateDesc(description);
        return template;
    }

    private interface Call {
        void run() throws Exception;
    }

    private static SupplyManagementException refused(Call call) throws Exception {
        try {
            call.run();
        } catch (SupplyManagementException e) {
            return e;
        }
        throw new AssertionError("not refused");
    }

    private static List<Object> column(ListWithTotal<Map<String, Object>> list, String key) {
        List<Object> values = new ArrayList<Object>();
        list.getList().forEach(row -> values.add(row.get(key)));
        return values;
    }

    /** A domain with a group (domain + 5). */
    private static void domain(long domain) throws Exception {
        HostRule.run("domain add {\"id\":" + domain + "}", "group add {\"id\":" + (domain + 5) + ",\"domain\":" + domain + "}");
    }

    /** A device of the domain's group with the model (or none). */
    private static void device(long domain, long id, String model) throws Exception {
        HostRule.run("device add {\"id\":" + id + ",\"domain\":" + domain + ",\"groups\":[" + (domain + 5) + "],\"IpAddress\":\"10.7."
                + id / 100 % 100 + "." + id % 100 + "\",\"Status\":\"Running\",\"AlertTable\":[],\"MarkerSuppliesTable\":[]"
                + (model == null ? "" : ",\"ModelName\":\"" + model + "\"") + "}");
    }

    @Test
    public void templatesOfADomain() throws Exception {
        HostRule.run("domain add {\"id\":7100}");
        SupplyThresholdTemplateManager manager = templates();
        manager.saveThresholdTempalte(template(7100, "Office", "office printers"));
        manager.saveThresholdTempalte(template(7100, "Lab", "lab printers"));
        SupplyManagementException twice = refused(() -> manager.saveThresholdTempalte(template(7100, "Office", "again")));
        assertEquals(SupplyManagementExceptionCode.HibernateError, twice.getCode());
        assertEquals("A threshold template with this name already exists.", twice.getMessage());
        assertEquals(SupplyManagementExceptionCode.NullPointerException, refused(() -> manager.saveThresholdTempalte(null)).getCode());
        SupplyListSettings list = settings(7100, null);
        assertEquals("the domain's default came with it", Arrays.asList(DEFAULT, "Office", "Lab"),
                column(manager.getThresholdTemplateList(list), "templateName"));
        list.setFilter("NonDefault");
        list.setSort("templateName");
        list.setDir("desc");
        list.setStart(1);
        list.setLimit(1);
        ListWithTotal<Map<String, Object>> page = manager.getThresholdTemplateList(list);
        assertEquals(Arrays.asList("Lab"), column(page, "templateName"));
        assertEquals(2, page.getTotal());
        list = settings(7100, null);
        list.setSearch("LAB PRINT");
        assertEquals("searched in descriptions", Arrays.asList("Lab"), column(manager.getThresholdTemplateList(list), "templateName"));
        list = settings(7100, null);
        list.setFilter("Default");
        Long defaultId = (Long) column(manager.getThresholdTemplateList(list), "id").get(0);
        assertEquals(DEFAULT, manager.getThresholdTemplateDetails(defaultId, 7100L).getTemplateName());
        List<Long> all = manager.loadIdsForThresholdTemplate(settings(7100, null));
        assertEquals(3, all.size());
        SupplyManagementException withDefault = refused(() -> manager.deleteThresholdTemplate(all, 7100));
        assertEquals(SupplyManagementExceptionCode.UnavailableInput, withDefault.getCode());
        assertEquals(3, manager.getThresholdTemplateList(settings(7100, null)).getTotal());
        all.remove(defaultId);
        manager.deleteThresholdTemplate(all, 7100);
        assertEquals(Arrays.asList(DEFAULT), column(manager.getThresholdTemplateList(settings(7100, null)), "templateName"));
    }

    @Test
    public void initGivesADomainWithoutTemplatesItsDefault() throws Exception {
        HostRule.run("domain add {\"id\":7150}");
        sql("delete from SUPPLIES_THRESHOLD_TEMPLATE where domainId = ?", 7150L);
        templates().init();
        for (int i = 0; i < 200 && templates().getThresholdTemplateList(settings(7150, null)).getTotal() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(DEFAULT), column(templates().getThresholdTemplateList(settings(7150, null)), "templateName"));
    }

    @Test
    public void templatesAssignedToModelsAndDevices() throws Exception {
        domain(7200);
        device(7200, 7201, "AX-1");
        device(7200, 7202, "AX-1");
        device(7200, 7203, null);
        HostRule.run("device update {\"id\":7203,\"ModelName\":\"AX-2\"}");
        SupplyThresholdTemplateManager manager = templates();
        manager.saveThresholdTempalte(template(7200, "Heavy", "heavy use"));
        SupplyListSettings nonDefault = settings(7200, null);
        nonDefault.setFilter("NonDefault");
        Long heavy = (Long) column(manager.getThresholdTemplateList(nonDefault), "id").get(0);
        SupplyListSettings devices = settings(7200, 7205L);
        ListWithTotal<Map<String, Object>> list = manager.getListForDeviceAssociatedWithTemplate(devices);
        assertEquals("7203 got one on reading the list", Arrays.asList(7201L, 7202L, 7203L), column(list, "id"));
        assertEquals(Arrays.asList(DEFAULT, DEFAULT, DEFAULT), column(list, "templateName"));
        SupplyListSettings models = settings(7200, null);
        models.setSort("modelName");
        models.setDir("desc");
        List<ModelAssociatedWithTemplate> mappings = manager.getListForModelAssociatedWithTemplate(models).getList();
        assertEquals(Arrays.asList("AX-2", "AX-1"), Arrays.asList(mappings.get(0).getModelName(), mappings.get(1).getModelName()));
        Long ax1 = mappings.get(1).getId();
        manager.assignTemplateToModel(Arrays.asList(ax1), heavy, 7200L, true);
        assertEquals("Heavy", manager.getThresholdTemplateOfModel(ax1, 7200L).getTemplateName());
        assertEquals("Heavy", manager.getThresholdTemplateOfDevice(7202L, 7200L).getTemplateName());
        manager.assignTemplateToDevice(Arrays.asList(7203L), heavy, 7200L);
        devices.setSearch("ax-2");
        assertEquals(Arrays.asList("Heavy"), column(manager.getListForDeviceAssociatedWithTemplate(devices), "templateName"));
        manager.unassignTemplateToDevice(Arrays.asList(7203L), 7200L);
        assertNull(manager.getThresholdTemplateOfDevice(7203L, 7200L));
        SupplyManagementException none = refused(() -> manager.unassignTemplateToDevice(Arrays.asList(7203L), 7200L));
        assertEquals(SupplyManagementExceptionCode.UnavailableInput, none.getCode());
        assertEquals("A selected device has no threshold template to unassign.", none.getMessage());
        manager.unassignTemplateToModel(Arrays.asList(ax1), 7200L);
        assertNull(manager.getThresholdTemplateOfModel(ax1, 7200L));
        assertTrue(refused(() -> manager.unassignTemplateToModel(Arrays.asList(ax1), 7200L)).getMessage().contains("model"));
    }

    /** D.1-5: the device whose id is a template's was left without a template and out of the list. */
    @Test
    public void aDeviceWhoseIdIsATemplatesGetsItsTemplate() throws Exception {
        domain(7400);
        sql("insert into SUPPLIES_THRESHOLD_TEMPLATE (resourceId, domainId, templateName, defaultTemplate) values (?, ?, ?, ?)",
                7401L, 7400L, "Spare", false);
        device(7400, 7401, null);
        HostRule.run("device update {\"id\":7401,\"ModelName\":\"BX-1\"}");
        ListWithTotal<Map<String, Object>> list = templates().getListForDeviceAssociatedWithTemplate(settings(7400, 7405L));
        assertEquals(Arrays.asList(7401L), column(list, "id"));
        assertEquals(Arrays.asList(DEFAULT), column(list, "templateName"));
    }

    /** D.1-4: the model mapping whose id is the device's was taken over for the device's model. */
    @Test
    public void aNewModelMappingLeavesTheMappingWithTheDevicesIdAlone() throws Exception {
        domain(7500);
        SupplyListSettings only = settings(7500, null);
        only.setFilter("Default");
        Long defaultId = (Long) column(templates().getThresholdTemplateList(only), "id").get(0);
        sql("insert into MODEL_THRESHOLD_TEMPLATE (id, domainId, modelName, templateId) values (?, ?, ?, ?)",
                7501L, 7500L, "CX-OLD", defaultId);
        device(7500, 7501, null);
        HostRule.run("device update {\"id\":7501,\"ModelName\":\"CX-NEW\"}");
        templates().getListForDeviceAssociatedWithTemplate(settings(7500, 7505L));
        List<String> models = new ArrayList<String>();
        SupplyListSettings byModel = settings(7500, null);
        byModel.setSort("modelName");
        templates().getListForModelAssociatedWithTemplate(byModel).getList().forEach(m -> models.add(m.getModelName()));
        assertEquals(Arrays.asList("CX-NEW", "CX-OLD"), models);
    }

    private static String supplies(long pages, int toner, int drum) {
        return "device update {\"id\":7301,\"MarkerLifeCount\":" + pages
                + ",\"MarkerSuppliesTable\":[{\"type\":\"Toner\",\"colorant\":\"black\",\"description\":\"Black Toner\",\"level\":"
                + toner + ",\"max\":100,\"unit\":\"Percent\",\"serial\":\"K73\",\"model\":\"TK-73K\"},{\"type\":\"Opc\","
                + "\"colorant\":\"black\",\"description\":\"Drum\",\"level\":" + drum + ",\"max\":100,\"unit\":\"Percent\",\"serial\":\"D73\"}]}";
    }

    @Test
    public void suppliesRemaining() throws Exception {
        domain(7300);
        device(7300, 7301, "RX-1");
        HostRule.run("clock \"2026-12-07T09:00:00\"", supplies(1000, 80, 90));
        HostRule.run("clock \"2026-12-08T09:00:00\"", supplies(1500, 5, 88), "clock now");
        SupplyRemainingManager manager = remaining();
        SupplyListSettings list = settings(7300, 7305L);
        list.setSort("currentLevel");
        list.setDir("desc");
        list.setLimit(1);
        ListWithTotal<Map<String, Object>> page = manager.getRemainingList(list);
        assertEquals(2, page.getTotal());
        assertEquals(Arrays.asList("Drum"), column(page, "suppliesDescription"));
        String[][] filters = {{"qSupplyType", "toner", "Black Toner"}, {"qRemaining", "10", "Black Toner"},
            {"qSupplyStatus", "ready", "Drum"}, {"search", "rx-1", "Black Toner,Drum"}, {"search", "none", ""}};
        for (String[] filter : filters) {
            list = settings(7300, 7305L);
            SupplyListSettings.class.getMethod("set" + (filter[0].startsWith("q") ? filter[0] : "Search"), String.class)
                    .invoke(list, filter[1]);
            List<Object> found = column(manager.getRemainingList(list), "suppliesDescription");
            found.sort(null);
            assertEquals(filter[0] + " " + filter[1], filter[2], String.join(",", (List) found));
            assertEquals(found.size(), manager.loadIds(list).size());
        }
        list = settings(7300, 7305L);
        list.setqReplaceDatePeriodType("custom");
        list.setqReplaceDateFrom("2026-12-01");
        list.setqReplaceDateTo("2026-12-31");
        assertEquals("only the toner is forecast", Arrays.asList("Black Toner"), column(manager.getRemainingList(list), "suppliesDescription"));
        assertEquals("[{Empty=0}, {Low=1}, {Ready=1}]", manager.getSuppliesStatusSummary(settings(7300, 7305L)).toString());
        Long toner = manager.loadIds(filterOf("toner")).get(0);
        RemainingHistoryDTO history = manager.getLevelHistory(toner);
        assertEquals(Arrays.asList("80%", "5%"), column(history.getHistoryElements(), "markerSuppliesRemaining"));
        assertEquals("the device's part number", "TK-73K", history.getSupplyPartNo());
        assertTrue("and stored", HostRule.host().getBundle().getBean(ISupplyPartNumberManager.class)
                .isRegistered("RX-1", MarkerSuppliesTypeEnum.Toner, "black"));
        list = settings(7300, 7305L);
        list.setRemainingId(toner);
        list.setSort("updateTime");
        list.setDir("desc");
        assertEquals(Arrays.asList("5%", "80%"), column(manager.getMoreLevelHistory(list), "markerSuppliesRemaining"));
    }

    /** A unit without a stored capacity is listed with it empty (the list failed). */
    @Test
    public void aUnitWithoutCapacityIsListed() throws Exception {
        domain(1910);
        device(1910, 1911, "RX-19");
        HostRule.run("device update {\"id\":1911,\"MarkerSuppliesTable\":[{\"type\":\"Toner\",\"colorant\":\"cyan\",\"level\":40,\"unit\":\"Percent\"}]}");
        ListWithTotal<Map<String, Object>> list = remaining().getRemainingList(settings(1910, 1915L));
        assertEquals(Arrays.asList(""), column(list, "maxCapacity"));
        assertEquals(Arrays.asList(40), column(list, "currentLevel"));
    }

    private static SupplyListSettings filterOf(String type) {
        SupplyListSettings settings = settings(7300, 7305L);
        settings.setqSupplyType(type);
        return settings;
    }

    @Test
    public void suppliesDetailCollectsTheDeviceOnlyWithTheSettingOn() throws Exception {
        domain(7600);
        device(7600, 7601, "RX-6");
        HostRule.run("device update {\"id\":7601,\"MarkerSuppliesTable\":[{\"type\":\"Toner\",\"colorant\":\"cyan\",\"level\":30,"
                + "\"max\":100,\"unit\":\"Percent\"}]}");
        String setting = "call IConfigurationManagement set \"devicemgt.run.datacollection.on.device.details\" ";
        try {
            HostRule.run(setting + "false");
            assertEquals(Integer.valueOf(30), remaining().getSuppliesDetail(7601L).getList().get(0).getCurrentLevel());
            assertFalse(String.valueOf(HostRule.run("call ITaskManagerService lastTask")).contains("7601"));
            HostRule.run(setting + "true");
            assertEquals(1, remaining().getSuppliesDetail(7601L).getTotal());
            assertTrue(HostRule.run("call ITaskManagerService lastTask").contains("collect [7601]"));
        } finally {
            HostRule.run(setting + "true");
        }
    }
}
