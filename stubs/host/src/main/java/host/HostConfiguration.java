package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.samsung.solution.xoah.targetplatformext.internal.publicapi.configuration.IConfigurationManagement;

/**
 * Stand-in for the host's configuration management: settings by id, given their defaults by
 * register and changed by an administrator (set, from a script). An enum setting may be set by name.
 */
class HostConfiguration implements IConfigurationManagement {

    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    /** The administrator's change of a setting. */
    public void set(String id, Object value) {
        values.put(id, value);
    }

    @Override
    public void register(String id, boolean defaultValue) {
        values.putIfAbsent(id, defaultValue);
    }

    @Override
    public void register(String id, long defaultValue) {
        values.putIfAbsent(id, defaultValue);
    }

    @Override
    public <E extends Enum<E>> void register(String id, E defaultValue, Class<E> type) {
        values.putIfAbsent(id, defaultValue);
    }

    @Override
    public boolean getBoolConfigurationProperty(String id) {
        Object value = values.get(id);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    @Override
    public boolean getBoolConfigurationProperty(String applicationId, String id) {
        return getBoolConfigurationProperty(id);
    }

    @Override
    public long getLongConfigurationProperty(String id) {
        Object value = values.get(id);
        return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    @Override
    public <E extends Enum<E>> E getEnumConfigurationProperty(String id, Class<E> type) {
        Object value = values.get(id);
        return value == null ? null : type.isInstance(value) ? type.cast(value) : Enum.valueOf(type, value.toString());
    }
}
