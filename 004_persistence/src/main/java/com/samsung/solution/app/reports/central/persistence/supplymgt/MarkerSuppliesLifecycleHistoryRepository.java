/*
 * Reads replacement counts for the supplies report from SupplyLifecycleResource rows, which come
 * back as maps, in read-only transactions. replacements() collects the devices' rows whose time
 * falls between the given dates through SupplyReportRows. getNumberOfReplacementsPerTime hands
 * those rows to SupplyReportRows.perTime, and getNumberOfReplacements sums them per colorant and
 * supply type.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesProperties;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesLifecycleHistoryRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyLifecycleResource;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * The supplies' replacements over Hibernate: the SupplyLifecycleResource rows the lifecycle facts
 * feed (per device, supply and day of replacement).
 */
@Transactional(readOnly = true)
public class MarkerSuppliesLifecycleHistoryRepository implements IMarkerSuppliesLifecycleHistoryRepository {

    private static final String TIME = SupplyLifecycleResource.Time.getId();
    private static final String REPLACEMENTS = SupplyLifecycleResource.TotalNumberOfReplacements.getId();

    private final SessionFactory sessionFactory;

    public MarkerSuppliesLifecycleHistoryRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private List<Map<String, Object>> replacements(Collection<Long> deviceIds, Calendar from, Calendar to,
            SupplyHistoryParameters params) {
        return SupplyReportRows.rows(sessionFactory.getCurrentSession(), "SupplyLifecycleResource", deviceIds, TIME, from, to, params,
                SupplyLifecycleResource.SuppliesType.getId(), SupplyLifecycleResource.ColorantValue.getId());
    }

    @Override
    public List<Map<String, Object>> getNumberOfReplacementsPerTime(Collection<Long> deviceIds, SupplyHistoryParameters params) {
        // Each row contributes its stored replacement total rather than one, unlike the forecast
        // count in MarkerSuppliesForecastRepository.
        return SupplyReportRows.perTime(replacements(deviceIds, params.getFrom(), params.getTo(), params), TIME,
                row -> (Long) row.get(REPLACEMENTS), MarkerSuppliesProperties.NumberOfReplacements.getId(), params.getFrom(), params.getTo());
    }

    @Override
    public List<Map<String, Object>> getNumberOfReplacements(Collection<Long> deviceIds, Calendar from, Calendar to) {
        Map<List<Object>, Long> counts = new LinkedHashMap<List<Object>, Long>();
        // The report parameters are passed as null; the period comes from from and to.
        for (Map<String, Object> row : replacements(deviceIds, from, to, null)) {
            // Groups by colorant then type in first-seen order, summing each row's total: (Black,
            // Toner, 2), (Black, Toner, 1), (Cyan, Toner, 1) give Black Toner 3 and Cyan Toner 1.
            // Map.merge throws NullPointerException for a null total, so every row needs one.
            counts.merge(Arrays.asList(row.get(SupplyLifecycleResource.ColorantValue.getId()),
                    row.get(SupplyLifecycleResource.SuppliesType.getId())), (Long) row.get(REPLACEMENTS), Long::sum);
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map.Entry<List<Object>, Long> count : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            // Output rows carry the count, the colorant as Color and the type as TonerType.
            row.put(MarkerSuppliesProperties.NumberOfReplacements.getId(), count.getValue());
            row.put(MarkerSuppliesProperties.Color.getId(), count.getKey().get(0));
            row.put(MarkerSuppliesProperties.TonerType.getId(), count.getKey().get(1));
            result.add(row);
        }
        return result;
    }
}
