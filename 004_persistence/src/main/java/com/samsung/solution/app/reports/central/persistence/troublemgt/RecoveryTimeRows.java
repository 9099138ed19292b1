/*
 * Summarises recovery-time rows per key value for a set of device groups and a period, on top of
 * the Where filter of TroubleHistoryRows, which keeps one row per device, time and key. total
 * counts the distinct key values, and list returns one page of per-key maps in a caller-chosen
 * order. Both return an empty result without querying when no group ids are given. Subclasses
 * supply the entity, the property prefix and the key.
 */
package com.samsung.solution.app.reports.central.persistence.troublemgt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleProperties;

import org.hibernate.SessionFactory;

/**
 * Recovery times per key (trouble code or severity) over the rows the recovery-time facts left:
 * the troubles recovered, the devices, the longest and the mean recovery time (the rows keep the
 * total of the times).
 */
abstract class RecoveryTimeRows extends TroubleHistoryRows {

    private final String key;
    private final String keyId;
    private final String count;
    private final String total;
    private final String maximum;

    /**
     * The prefix names the entity's properties: prefix + DeviceGroupId, Time, TroubleCount,
     * AverageTime and MaximumTime; key is the grouping property, and keyId is the id under which
     * its value is returned and sorted.
     */
    RecoveryTimeRows(SessionFactory sessionFactory, String entity, String prefix, String key, String keyId) {
        super(sessionFactory, entity, prefix + "DeviceGroupId", prefix + "Time", key);
        this.key = key;
        this.keyId = keyId;
        this.count = prefix + "TroubleCount";
        this.total = prefix + "AverageTime";
        this.maximum = prefix + "MaximumTime";
    }

    Long total(Collection<Long> groupIds, Calendar from, Calendar to) {
        if (none(groupIds)) {
            return 0L;
        }
        // A null device filter keeps every device of the groups, and a null from or to leaves that
        // end of the period open.
        return new Where(groupIds, null, from, to).select("count(distinct r." + key + ")", "", Long.class).uniqueResult();
    }

    List<Map<String, Object>> list(Collection<Long> groupIds, Calendar from, Calendar to, String sort, Boolean asc,
            Integer start, Integer limit) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (none(groupIds)) {
            return rows;
        }
        // Each sortable column id maps to the HQL expression it orders by; an unknown or null sort
        // falls back to the key.
        Map<String, String> orders = new HashMap<String, String>();
        orders.put(keyId, "r." + key);
        orders.put(TroubleProperties.Count.getId(), "sum(r." + count + ")");
        orders.put(TroubleProperties.NumberOfDevices.getId(), "count(distinct r.deviceId)");
        // Multiplying by 1.0 keeps the division from being integral, so times summing to 7 over 2
        // troubles sort as 3.5 rather than 3.
        orders.put(TroubleProperties.AverageTime.getId(), "sum(r." + total + ") * 1.0 / sum(r." + count + ")");
        orders.put(TroubleProperties.MaximumTime.getId(), "max(r." + maximum + ")");
        String order = orders.containsKey(sort) ? orders.get(sort) : "r." + key;
        // Only an explicit false sorts descending; null sorts ascending.
        String direction = Boolean.FALSE.equals(asc) ? " desc" : "";
        // The key is added as a last order term so that rows tied on the sort column keep one
        // order from page to page.
        for (Object[] values : page(new Where(groupIds, null, from, to).select("r." + key + ", sum(r." + count + "),"
                + " count(distinct r.deviceId), sum(r." + total + "), max(r." + maximum + ")",
                " group by r." + key + " order by " + order + direction + ", r." + key, Object[].class), start, limit).list()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(keyId, values[0]);
            row.put(TroubleProperties.Count.getId(), values[1]);
            row.put(TroubleProperties.NumberOfDevices.getId(), values[2]);
            // Mean = summed times / summed count, e.g. 900 over 4 troubles gives 225.0; a zero
            // count gives NaN or Infinity here rather than an exception.
            row.put(TroubleProperties.AverageTime.getId(), ((Number) values[3]).doubleValue() / ((Number) values[1]).longValue());
            row.put(TroubleProperties.MaximumTime.getId(), values[4]);
            rows.add(row);
        }
        return rows;
    }
}
