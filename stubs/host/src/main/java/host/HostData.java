/*
 * Keeps devices, domains and groups in maps ordered by id, which the three command classes change
 * before posting the matching event through the registered EventAdmin; each resource keeps its
 * values in a map keyed by property id, and property turns a property's JSON form into the object
 * kept there.
 */
package host;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;
import com.samsung.dpd.sopapi.attributes.CoverageUnit;
import com.samsung.solution.app.devicemgtext.common.localapi.IStorableDeviceExtProperties;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.ICommonDeviceGroup;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.utils.XoaSystemTime;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDeviceGroup;
import net.xoaframework.ext.event.XoaPropertyChangedEvent;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.manageddomain.IManagedDomain;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Stand-in for the host's data: devices, managed domains and device groups, changed by the script's
 * `device`, `domain` and `group` commands, which post the events the host posts for such changes.
 */
class HostData {

    final Map<Long, Device> devices = new TreeMap<Long, Device>();
    final Map<Long, Domain> domains = new TreeMap<Long, Domain>();
    final Map<Long, Group> groups = new TreeMap<Long, Group>();
    private final Host host;

    HostData(Host host) {
        this.host = host;
    }

    void post(String topic, Map<String, Object> properties) {
        ((EventAdmin) host.service(EventAdmin.class.getName())).postEvent(new Event(topic, properties));
    }

    /** A resource: its properties by id. */
    static class Resource implements IResource {
        final Map<String, Object> values = new LinkedHashMap<String, Object>();

        @Override
        public Long getResourceId() {
            return (Long) values.get(IResourcePropertyIds.ResourceId.getId());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getPropertyValue(IProperty<T> property) {
            return (T) values.get(property.getId());
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && values.equals(((Resource) o).values);
        }

        @Override
        public int hashCode() {
            return values.hashCode();
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }

    class Device extends Resource implements IDevice {
        @Override
        public Long getManagedDomainResourceId() {
            return (Long) values.get(IResourcePropertyIds.ManagedDomainResourceId.getId());
        }

        @Override
        public Collection<IDeviceGroup> getGroups() {
            List<IDeviceGroup> result = new ArrayList<IDeviceGroup>();
            for (Long id : getPropertyValue(IDeviceHostManagedPropertyIds.GroupResourceIds)) {
                result.add(groups.get(id));
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getPropertyValue(IProperty<T> property) {
            if (IDeviceHostManagedPropertyIds.AllGroupResourceIds.getId().equals(property.getId())) {
                List<Long> all = new ArrayList<Long>();
                for (Long id : getPropertyValue(IDeviceHostManagedPropertyIds.GroupResourceIds)) {
                    for (Group g = groups.get(id); g != null && !all.contains(g.getResourceId());
                            g = g.parent == null ? null : groups.get(g.parent)) {
                        all.add(g.getResourceId());
                    }
                }
                return (T) all;
            }
            return super.getPropertyValue(property);
        }

        @Override
        public Event toEvent(String topic, String providerId, String serviceId) {
            Map<String, Object> properties = new Hashtable<String, Object>();
            properties.put("EventResourceKey", this);
            return new Event(topic, properties);
        }

        Device copy() {
            Device copy = new Device();
            copy.values.putAll(values);
            return copy;
        }
    }

    static class Domain extends Resource implements IManagedDomain {
        @Override
        public Long getManagedDomainResourceId() {
            return getResourceId();
        }

        @Override
        public String getName() {
            return (String) values.get("name");
        }
    }

    static class Group extends Resource implements ICommonDeviceGroup {
        Long parent;

        @Override
        public Long getParentResourceId() {
            return parent;
        }

        @Override
        public String getName() {
            return (String) values.get("name");
        }

        @Override
        public DeviceGroupType getType() {
            Object type = values.get("type");
            return type == null ? null : DeviceGroupType.valueOf((String) type);
        }
    }

    /** An alert table entry; alerts with the same fields are equal. */
    static class Alert extends Resource implements IAlert {
        private <E extends Enum<E>> E named(Class<E> type, String key) {
            Object value = values.get(key);
            return value == null ? null : Enum.valueOf(type, (String) value);
        }

        @Override
        public Integer getPrtAlertIndex() {
            return (Integer) values.get("index");
        }

        @Override
        public SeverityLevelEnum getPrtAlertSeverityLevel() {
            return named(SeverityLevelEnum.class, "severity");
        }

        @Override
        public TrainingLevelEnum getPrtAlertTrainingLevel() {
            return named(TrainingLevelEnum.class, "training");
        }

        @Override
        public GroupEnum getPrtAlertGroup() {
            return named(GroupEnum.class, "group");
        }

        @Override
        public Integer getPrtAlertGroupIndex() {
            return (Integer) values.get("groupIndex");
        }

        @Override
        public Integer getPrtAlertLocation() {
            return (Integer) values.get("location");
        }

        @Override
        public CodeEnum getPrtAlertCode() {
            return named(CodeEnum.class, "code");
        }

        @Override
        public String getPrtAlertDescription() {
            return (String) values.get("description");
        }

        @Override
        public Calendar getPrtAlertTime() {
            return (Calendar) values.get("time");
        }
    }

    /** A supplies table entry; entries with the same fields are equal. */
    static class Supply extends Resource implements IMarkerSupplies {
        @Override
        public MarkerSuppliesTypeEnum getPrtMarkerSuppliesType() {
            return values.get("type") == null ? null : MarkerSuppliesTypeEnum.valueOf((String) values.get("type"));
        }

        @Override
        public String getPrtMarkerSuppliesDescription() {
            return (String) values.get("description");
        }

        @Override
        public String getPrtMarkerColorantValue() {
            return (String) values.get("colorant");
        }

        @Override
        public Integer getPrtMarkerSuppliesLevel() {
            return (Integer) values.get("level");
        }

        @Override
        public Integer getPrtMarkerSuppliesMaxCapacity() {
            return (Integer) values.get("max");
        }

        @Override
        public MarkerSuppliesSupplyUnitEnum getPrtMarkerSuppliesSupplyUnit() {
            return values.get("unit") == null ? null : MarkerSuppliesSupplyUnitEnum.valueOf((String) values.get("unit"));
        }

        @Override
        public String getSerialNumber() {
            return (String) values.get("serial");
        }

        @Override
        public String getModelId() {
            return (String) values.get("model");
        }

        @Override
        public Integer getAverageCoverage() {
            return (Integer) values.get("coverage");
        }

        @Override
        public Integer getReplaceCount() {
            return (Integer) values.get("replaceCount");
        }
    }

    /** A device property's value from its JSON form. */
    @SuppressWarnings("unchecked")
    static Object property(String id, Object json) throws Exception {
        if (json == null) {
            return null;
        }
        if (id.equals(IDeviceProperties.Status.getId())) {
            return IDeviceProperties.DeviceStatusEnum.valueOf((String) json);
        }
        if (id.equals(IDeviceProperties.MarkerLifeCount.getId())) {
            return ((Number) json).longValue();
        }
        if (id.equals(IDeviceProperties.DateAdded.getId())) {
            Calendar date = new GregorianCalendar();
            date.setTime(Json.parseDate((String) json));
            return date;
        }
        if (id.equals(IDeviceProperties.AlertTable.getId()) || id.equals(IDeviceProperties.MarkerSuppliesTable.getId())) {
            List<Object> entries = new ArrayList<Object>();
            for (Map<String, Object> fields : (List<Map<String, Object>>) json) {
                Resource entry = id.equals(IDeviceProperties.AlertTable.getId()) ? new Alert() : new Supply();
                entry.values.putAll(fields);
                entries.add(entry);
            }
            return entries;
        }
        if (id.equals(IStorableDeviceExtProperties.ScmHrPrinterCoverageCountTableProperty.getId())) {
            List<Object> units = new ArrayList<Object>();
            for (Map<String, Object> u : (List<Map<String, Object>>) json) {
                units.add(new CoverageUnit(named(CoverageUnit.Colorant.class, u.get("colorant")),
                        named(CoverageUnit.PageType.class, u.get("pageType")), named(CoverageUnit.CountClass.class, u.get("countClass")),
                        named(CoverageCountRange.class, u.get("range")), id(u.get("count"))));
            }
            return units;
        }
        return json;
    }

    private static <E extends Enum<E>> E named(Class<E> type, Object json) {
        return json == null ? null : Enum.valueOf(type, (String) json);
    }

    private static Map<String, Object> json(String args) throws Exception {
        return Json.MAPPER.readValue(args, Map.class);
    }

    private static Long id(Object json) {
        return json == null ? null : ((Number) json).longValue();
    }

    private static List<Long> ids(Object json) {
        List<Long> ids = new ArrayList<Long>();
        if (json != null) {
            for (Object id : (List<?>) json) {
                ids.add(id(id));
            }
        }
        return ids;
    }

    private static Map<String, Object> event(Object... keysAndValues) {
        Map<String, Object> properties = new Hashtable<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }

    /**
     * device add {json} | device update {json} | device delete ID. The JSON gives "id", "domain",
     * "groups" (ids), "time" (of the change; default the host's clock) and device properties by id
     * (IDeviceProperties: AlertTable entries {group, code, severity, description, location},
     * MarkerSuppliesTable entries {type, colorant, description, level, max, unit, serial, model,
     * coverage, replaceCount}, MarkerLifeCount,
     * ScmHrPrinterCoverageCountTableProperty entries {colorant, pageType, countClass, range, count}).
     * An update posts UPDATED_MULTIPLE with the properties it sets.
     */
    class DeviceCommand implements Host.Command {
        @Override
        public Object run(Host h, String args) throws Exception {
            String[] words = args.trim().split("\\s+", 2);
            if (words[0].equals("delete")) {
                Device device = devices.remove(Long.valueOf(words[1]));
                post("net/xoaframework/devicemanagement/device/DELETED",
                        event("resourceId", device.getResourceId(), "EventResourceKey", device));
                return device.getResourceId();
            }
            Map<String, Object> fields = json(words[1]);
            Long id = id(fields.remove("id"));
            boolean add = words[0].equals("add");
            Device device = add ? new Device() : devices.get(id);
            Device before = add ? null : device.copy();
            if (add) {
                device.values.put(IResource.IResourcePropertyIds.ResourceId.getId(), id);
                device.values.put(IDevice.IDeviceHostManagedPropertyIds.GroupResourceIds.getId(), new ArrayList<Long>());
            }
            if (fields.containsKey("domain")) {
                device.values.put(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(), id(fields.remove("domain")));
            }
            if (fields.containsKey("groups")) {
                device.values.put(IDevice.IDeviceHostManagedPropertyIds.GroupResourceIds.getId(), ids(fields.remove("groups")));
            }
            Calendar time = XoaSystemTime.getCalendar();
            if (fields.containsKey("time")) {
                time.setTime(Json.parseDate((String) fields.remove("time")));
            }
            Map<String, XoaPropertyChangedEvent> changes = new LinkedHashMap<String, XoaPropertyChangedEvent>();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                Object value = property(field.getKey(), field.getValue());
                device.values.put(field.getKey(), value);
                changes.put(field.getKey(), new XoaPropertyChangedEvent(before, value, time));
            }
            devices.put(id, device);
            if (add) {
                post("net/xoaframework/devicemanagement/device/ADDED", event("EventResourceKey", device));
            } else {
                post("net/xoaframework/devicemanagement/device/properties/UPDATED_MULTIPLE",
                        event("EventResourceKey", before, "DeviceUpdatedMultiplePropertiesKey", changes));
            }
            return id;
        }
    }

    /** domain add {"id":..,"name":..} | domain delete ID: posts manageddomain ADDED / DELETED. */
    class DomainCommand implements Host.Command {
        @Override
        public Object run(Host h, String args) throws Exception {
            String[] words = args.trim().split("\\s+", 2);
            Domain domain;
            if (words[0].equals("delete")) {
                domain = domains.remove(Long.valueOf(words[1]));
            } else {
                domain = new Domain();
                Map<String, Object> fields = json(words[1]);
                domain.values.put(IResource.IResourcePropertyIds.ResourceId.getId(), id(fields.remove("id")));
                domain.values.putAll(fields);
                domains.put(domain.getResourceId(), domain);
            }
            post("net/xoaframework/manageddomain/" + (words[0].equals("delete") ? "DELETED" : "ADDED"),
                    event("EventResourceKey", domain));
            return domain.getResourceId();
        }
    }

    /**
     * group add {"id":..,"domain":..,"parent":..,"name":..,"type":..} | group delete ID: posts
     * devicegroup ADDED / DELETED.
     */
    class GroupCommand implements Host.Command {
        @Override
        public Object run(Host h, String args) throws Exception {
            String[] words = args.trim().split("\\s+", 2);
            if (words[0].equals("delete")) {
                Group group = groups.remove(Long.valueOf(words[1]));
                post("net/xoaframework/devicemanagement/devicegroup/DELETED",
                        event("resourceId", group.getResourceId(), "EventResourceKey", group));
                return group.getResourceId();
            }
            Group group = new Group();
            Map<String, Object> fields = json(words[1]);
            group.values.put(IResource.IResourcePropertyIds.ResourceId.getId(), id(fields.remove("id")));
            group.values.put(IResource.IResourcePropertyIds.ManagedDomainResourceId.getId(), id(fields.remove("domain")));
            group.parent = id(fields.remove("parent"));
            group.values.putAll(fields);
            groups.put(group.getResourceId(), group);
            post("net/xoaframework/devicemanagement/devicegroup/ADDED", event("EventResourceKey", group));
            return group.getResourceId();
        }
    }
}
