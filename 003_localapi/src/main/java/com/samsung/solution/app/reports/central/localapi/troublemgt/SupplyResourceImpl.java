/*
 * Collects a supply event's values in a map keyed by name, which rules read back through
 * IResource. Each setter stores its argument under a fixed name, and getPropertyValue looks a
 * property up by its id, so a property finds a value only when its id equals one of those names.
 * Setting a value twice keeps the last one.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;

/**
 * The supply a supply event (forecast changed, toner replaced) carries for rules: the supply's
 * details and, for a replacement, the old unit's. Its properties are read by the setters' names
 * ("supplyType", "oldSupplySerial", ...).
 */
public class SupplyResourceImpl implements IResource {

    /**
     * Holds every value set, keyed by property name. A null argument is stored as a null entry,
     * which getPropertyValue cannot tell apart from a name that was never set.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    @Override
    public Long getResourceId() {
        // Returns no id for any instance.
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(IProperty<T> property) {
        // Unchecked cast: the stored value comes back as the property's type without a check. For
        // example, an IProperty<Integer> with id "supplyType" (which holds a String) fails with
        // ClassCastException only where the caller uses the value.
        return (T) values.get(property.getId());
    }

    /** The properties set, by name. */
    public Map<String, Object> getValues() {
        // Returns the live map, so changes made through it show in getPropertyValue and toString.
        return values;
    }

    @Override
    public String toString() {
        // Copies the values into a TreeMap so the keys print sorted, e.g.
        // SupplyResource{oldSupplySerial=..., supplyType=...}.
        return "SupplyResource" + new java.util.TreeMap<String, Object>(values);
    }

    public void setSupplyType(String value) { values.put("supplyType", value); }
    public void setSupplyDescription(String value) { values.put("supplyDescription", value); }
    public void setSupplyCurrentLevel(String value) { values.put("supplyCurrentLevel", value); }
    public void setSupplyMaxCapacity(String value) { values.put("supplyMaxCapacity", value); }
    public void setSupplyUnit(String value) { values.put("supplyUnit", value); }
    public void setSupplySerial(String value) { values.put("supplySerial", value); }
    public void setSupplyModel(String value) { values.put("supplyModel", value); }
    public void setSupplyColor(String value) { values.put("supplyColor", value); }
    public void setSupplyCoverage(Integer value) { values.put("supplyCoverage", value); }
    public void setSupplyReplacements(Integer value) { values.put("supplyReplacements", value); }

    /**
     * The old* values describe the unit a replacement took out; oldSupplyLastUpdate has no
     * counterpart for the current supply.
     */
    public void setOldSupplyType(String value) { values.put("oldSupplyType", value); }
    public void setOldSupplyDescription(String value) { values.put("oldSupplyDescription", value); }
    public void setOldSupplyCurrentLevel(String value) { values.put("oldSupplyCurrentLevel", value); }
    public void setOldSupplyMaxCapacity(String value) { values.put("oldSupplyMaxCapacity", value); }
    public void setOldSupplyUnit(String value) { values.put("oldSupplyUnit", value); }
    public void setOldSupplySerial(String value) { values.put("oldSupplySerial", value); }
    public void setOldSupplyModel(String value) { values.put("oldSupplyModel", value); }
    public void setOldSupplyColor(String value) { values.put("oldSupplyColor", value); }
    public void setOldSupplyCoverage(Integer value) { values.put("oldSupplyCoverage", value); }
    public void setOldSupplyReplacements(Integer value) { values.put("oldSupplyReplacements", value); }
    public void setOldSupplyLastUpdate(Calendar value) { values.put("oldSupplyLastUpdate", value); }
}
