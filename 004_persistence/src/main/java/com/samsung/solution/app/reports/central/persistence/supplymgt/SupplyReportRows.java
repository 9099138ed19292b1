package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesProperties;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * The supply reports' reads of fact rows: the rows of the devices, the report's supplies and period
 * (as the report grids restrict them), counted per day or month.
 */
final class SupplyReportRows {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private SupplyReportRows() {
    }

    /**
     * The entity's rows of the devices in the period of the time property (ends inclusive, null ends
     * open), of the report's supply type (a transfer belt or cleaner by its colorant text; a transfer
     * unit that is neither, any) and colorant when params are given.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Session session, String entity, Collection<Long> deviceIds, String time, Calendar from,
            Calendar to, SupplyHistoryParameters params, String type, String colorant) {
        StringBuilder hql = new StringBuilder("from " + entity + " where deviceId in (:devices)");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("devices", deviceIds);
        if (from != null) {
            hql.append(" and " + time + " >= :from");
            values.put("from", from);
        }
        if (to != null) {
            hql.append(" and " + time + " <= :to");
            values.put("to", to);
        }
        MarkerSuppliesTypeEnum suppliesType = params == null ? null : params.getSuppliesType();
        if (suppliesType == MarkerSuppliesTypeEnum.TransferUnit && (params.getIsTransferBelt() || params.getIsTransferCleaner())) {
            boolean belt = params.getIsTransferBelt();
            hql.append(" and " + type + " = :type and (lower(" + colorant + ") like :unit"
                    + (belt ? " or lower(" + colorant + ") like :beltUnit)" : ")"));
            values.put("type", suppliesType);
            values.put("unit", belt ? "%transfer belt%" : "%cleaner%");
            if (belt) {
                values.put("beltUnit", "%(belt)%");
            }
        } else if (suppliesType != null && suppliesType != MarkerSuppliesTypeEnum.TransferUnit) {
            hql.append(" and " + type + " = :type");
            values.put("type", suppliesType);
        }
        if (params != null && params.getColorantValue() != null) {
            hql.append(" and " + colorant + " = :colorant");
            values.put("colorant", params.getColorantValue());
        }
        Query<?> query = session.createQuery(hql.toString());
        values.forEach((name, value) -> {
            if (value instanceof Collection) {
                query.setParameterList(name, (Collection<?>) value);
            } else {
                query.setParameter(name, value);
            }
        });
        return (List<Map<String, Object>>) query.list();
    }

    /**
     * The rows' counts added up per day of their time (per month when the period is over 31 days),
     * the earliest first: rows of Time and the count under countKey.
     */
    static List<Map<String, Object>> perTime(List<Map<String, Object>> rows, String time, Function<Map<String, Object>, Long> count,
            String countKey, Calendar from, Calendar to) {
        boolean months = from != null && to != null && (to.getTimeInMillis() - from.getTimeInMillis()) / DAY > 31;
        TreeMap<Calendar, Long> counts = new TreeMap<Calendar, Long>();
        for (Map<String, Object> row : rows) {
            Calendar at = (Calendar) row.get(time);
            Calendar bucket = new GregorianCalendar(at.get(Calendar.YEAR), at.get(Calendar.MONTH),
                    months ? 1 : at.get(Calendar.DAY_OF_MONTH));
            counts.merge(bucket, count.apply(row), Long::sum);
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Calendar, Long> entry : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(MarkerSuppliesProperties.Time.getId(), entry.getKey());
            row.put(countKey, entry.getValue());
            result.add(row);
        }
        return result;
    }
}
