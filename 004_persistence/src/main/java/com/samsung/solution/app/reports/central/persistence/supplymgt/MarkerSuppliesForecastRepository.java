/*
 * Reads and deletes supply forecast rows, which Hibernate hands back as maps of the
 * SupplyForecastDetailsResource entity, and turns a report's forecasts into buying counts. For a
 * single supply, forecasts() finds one device's rows newest first, for deletion and for the latest
 * replacement date. For a report, the other forecasts() collects the rows dated in the period
 * through SupplyReportRows, and getList, getTotal and getNumberToBuy count them. getList groups by
 * model and supply type, then sorts and pages in memory.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesProperties;
import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;
import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.IMarkerSuppliesForecastRepository;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.solutionplatform.supplymgt.SupplyForecastDetailsResource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * The supplies' forecasts over Hibernate: the SupplyForecastDetailsResource rows the forecast facts
 * feed (supply types by name), and the supply reports' units to buy per model and type or per time.
 */
@Transactional
@SuppressWarnings({"unchecked", "rawtypes"})
public class MarkerSuppliesForecastRepository implements IMarkerSuppliesForecastRepository {

    // Name of the expected replacement date property: the date that places a forecast inside a
    // report's period.
    private static final String DATE = SupplyForecastDetailsResource.ExpectedReplacementDate.getId();

    private final SessionFactory sessionFactory;

    public MarkerSuppliesForecastRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    /** The supply's forecasts, the latest first. */
    private List<Map<String, Object>> forecasts(Long deviceId, String suppliesType, String colorantValue) {
        // suppliesType must be an enum constant's name, since valueOf throws
        // IllegalArgumentException for any other string. A null colorant is matched with is null,
        // because = with a null parameter matches no row.
        Query<?> query = session().createQuery("from SupplyForecastDetailsResource where deviceId = :device"
                + " and forecastSuppliesType = :type"
                + (colorantValue == null ? " and forecastColorantValue is null" : " and forecastColorantValue = :colorant")
                + " order by id desc").setParameter("device", deviceId)
                .setParameter("type", IMarkerSupplies.MarkerSuppliesTypeEnum.valueOf(suppliesType));
        // The colorant parameter is bound only when the clause names it, since Hibernate rejects a
        // parameter the query does not contain.
        return (List<Map<String, Object>>) (colorantValue == null ? query : query.setParameter("colorant", colorantValue)).list();
    }

    @Override
    public void delete(Long deviceId, String suppliesType, String colorantValue) {
        for (Map<String, Object> forecast : forecasts(deviceId, suppliesType, colorantValue)) {
            // Rows are maps rather than entity class instances, so each one is deleted by entity
            // name. When no rows match, nothing is deleted.
            session().delete("SupplyForecastDetailsResource", forecast);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Calendar getEstimateReplacementDate(Long deviceId, String suppliesType, String colorantValue) {
        List<Map<String, Object>> forecasts = forecasts(deviceId, suppliesType, colorantValue);
        // Rows come newest first (highest id), so the first row's date is the current estimate.
        // Null when the supply has no forecast.
        return forecasts.isEmpty() ? null : (Calendar) forecasts.get(0).get("forecastExpectedReplacementDate");
    }

    /** The forecasts of the devices' supplies of the report whose date is in its period. */
    private List<Map<String, Object>> forecasts(Collection<Long> deviceIds, SupplyHistoryParameters params) {
        return SupplyReportRows.rows(session(), "SupplyForecastDetailsResource", deviceIds, DATE, params.getFrom(), params.getTo(),
                params, SupplyForecastDetailsResource.SuppliesType.getId(), SupplyForecastDetailsResource.ColorantValue.getId());
    }

    @Override
    @Transactional(readOnly = true)
    public Long getTotal(Collection<Long> deviceIds, SupplyHistoryParameters params) {
        // Counts the rows of the unsorted, unpaged list, so the total is the number of distinct
        // model and type pairs, not of forecasts.
        return (long) getList(deviceIds, params, null, null, null, null).size();
    }

    @Override
    @Transactional(readOnly = true)
    public List<Map<String, Object>> getList(Collection<Long> deviceIds, SupplyHistoryParameters params, String sortWithMode,
            Boolean asc, Integer start, Integer limit) {
        // The linked map keeps groups in the order their first forecast appears. Arrays.asList
        // keys compare by their elements, so equal model and type pairs merge.
        Map<List<Object>, Long> counts = new LinkedHashMap<List<Object>, Long>();
        for (Map<String, Object> forecast : forecasts(deviceIds, params)) {
            // Each forecast adds one unit: forecasts (M1, Toner), (M1, Toner), (M2, Drum) give
            // rows M1 Toner 2 and M2 Drum 1.
            counts.merge(Arrays.asList(forecast.get("forecastModelName"), forecast.get(SupplyForecastDetailsResource.SuppliesType.getId())),
                    1L, Long::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<List<Object>, Long> count : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(IDeviceProperties.ModelName.getId(), count.getKey().get(0));
            row.put(MarkerSuppliesProperties.TonerType.getId(), count.getKey().get(1));
            row.put(MarkerSuppliesProperties.NumberToBuy.getId(), count.getValue());
            rows.add(row);
        }
        if (sortWithMode != null) {
            // Sorts by the value under the chosen row key. Null values come first ascending and
            // last descending, and only an explicit false for asc reverses the order.
            Comparator<Map<String, Object>> order = Comparator.comparing(row -> (Comparable) row.get(sortWithMode),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(Boolean.FALSE.equals(asc) ? order.reversed() : order);
        }
        // start is clamped to the row count and the end to the size. With 5 rows, start 4 and
        // limit 3 give rows 4 to 5, one row; start 10 gives an empty page.
        int from = Math.min(start == null ? 0 : start, rows.size());
        return new ArrayList<Map<String, Object>>(rows.subList(from, limit == null ? rows.size() : Math.min(rows.size(), from + limit)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Map<String, Object>> getNumberToBuy(Collection<Long> deviceIds, SupplyHistoryParameters params) {
        // Each forecast in the period counts as one unit to buy, with the expected replacement
        // date as its time.
        return SupplyReportRows.perTime(forecasts(deviceIds, params), DATE, forecast -> 1L,
                MarkerSuppliesProperties.NumberToBuy.getId(), params.getFrom(), params.getTo());
    }
}
