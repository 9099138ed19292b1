/*
 * Holds an alert's properties in a map keyed by property id, filled through the typed setters and
 * read back through the generic IResource accessors. Every setter goes through set, so each
 * property is kept once: a later call replaces the earlier value, and a property never set reads
 * as null. Reads return the stored value unchanged, except for supply coverage, which is passed
 * through the injected formatter and comes back as its text. toString walks the same map through
 * getPropertyValue, so the printed coverage is the formatted one as well.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;

/**
 * The alert an opened trouble raises for rules (DEVICE_TROUBLE_RBTA): the trouble, its code, the
 * resource keys of its name, severity and supply colour, and the supply's details for supply troubles.
 * Its properties are those of IAlertResourceProperties, read by id.
 */
public class AlertResourceImpl implements IResource {

    /**
     * Must not be null if a coverage value is set, since it is called on every read of that
     * property.
     */
    private final ISupplyPropertyFormatter formatter;
    /**
     * LinkedHashMap keeps the order in which properties were first set, and toString prints them
     * in that order.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public AlertResourceImpl(ISupplyPropertyFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public Long getResourceId() {
        // The trouble instance id serves as the resource id and is null until setTroubleInstanceId
        // is called.
        return (Long) values.get(IAlertResourceProperties.TroubleInstanceId.getId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(IProperty<T> property) {
        Object value = values.get(property.getId());
        // Only a non-null coverage is formatted. The setter stores an Integer but
        // AlertSupplyCoverage is typed String, so a stored 1250, for example, comes back as
        // whatever text the formatter makes of it.
        if (IAlertResourceProperties.AlertSupplyCoverage.getId().equals(property.getId()) && value != null) {
            return (T) formatter.formatSupplycoverage(value);
        }
        // The cast is unchecked. The property's type must match what the setter stored, or a
        // ClassCastException is raised where the caller uses the value.
        return (T) value;
    }

    private void set(IProperty<?> property, Object value) {
        values.put(property.getId(), value);
    }

    public void setTroubleInstanceId(Long troubleInstanceId) {
        set(IAlertResourceProperties.TroubleInstanceId, troubleInstanceId);
    }

    public void setAlertCode(Integer alertCode) {
        set(IAlertResourceProperties.AlertCode, alertCode);
    }

    public void setAlertName(String alertName) {
        set(IAlertResourceProperties.AlertName, alertName);
    }

    public void setAlertSeverityLevel(String alertSeverityLevel) {
        set(IAlertResourceProperties.AlertSeverityLevel, alertSeverityLevel);
    }

    public void setAlertDate(Calendar alertDate) {
        set(IAlertResourceProperties.AlertDate, alertDate);
    }

    public void setAlertSupplyColor(String alertSupplyColor) {
        set(IAlertResourceProperties.AlertSupplyColor, alertSupplyColor);
    }

    public void setAlertSupplyCurrentLevel(Integer level) {
        set(IAlertResourceProperties.AlertSupplyCurrentLevel, level);
    }

    public void setAlertSupplyMaxCapacity(Integer maxCapacity) {
        set(IAlertResourceProperties.AlertSupplyMaxCapacity, maxCapacity);
    }

    public void setAlertSupplyDescription(String description) {
        set(IAlertResourceProperties.AlertSupplyDescription, description);
    }

    public void setAlertSupplyType(String type) {
        set(IAlertResourceProperties.AlertSupplyType, type);
    }

    public void setAlertSupplyUnit(String unit) {
        set(IAlertResourceProperties.AlertSupplyUnit, unit);
    }

    public void setAlertSupplySerial(String serial) {
        set(IAlertResourceProperties.AlertSupplySerial, serial);
    }

    public void setAlertSupplyModel(String model) {
        set(IAlertResourceProperties.AlertSupplyModel, model);
    }

    /** The coverage in hundredths of a percent; read back as text. */
    public void setAlertSupplyCoverage(Integer coverage) {
        set(IAlertResourceProperties.AlertSupplyCoverage, coverage);
    }

    public void setAlertSupplyReplacements(Integer replacements) {
        set(IAlertResourceProperties.AlertSupplyReplacements, replacements);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("AlertResource");
        for (Map.Entry<String, Object> value : values.entrySet()) {
            // Builds a new property from the key only so the read goes through getPropertyValue
            // and picks up the coverage formatting.
            Object shown = getPropertyValue(new net.xoaframework.ext.types.PropertyImpl<Object>(value.getKey()));
            // 13 is the length of "AlertResource", so the first entry opens the brace and each
            // later entry is joined with a comma. Calendar values print as an ISO date followed by
            // a 24-hour time.
            text.append(text.length() == 13 ? "{" : ", ").append(value.getKey()).append('=').append(
                    shown instanceof Calendar ? String.format("%tF %<tT", shown) : shown);
        }
        // With no properties set, the loop never runs and the result is "AlertResource}".
        return text.append('}').toString();
    }
}
