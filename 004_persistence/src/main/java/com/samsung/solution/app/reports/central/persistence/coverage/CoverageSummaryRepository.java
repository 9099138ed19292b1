/*
 * Sums coverage counters per colorant and coverage range with one HQL query per call, against
 * either the current-summary entity or the history entity. Both public loads build their query
 * through load, which derives each entity's column names from a prefix plus COLUMNS and returns
 * rows as maps keyed by alias. The count methods run the same load and return its row count, i.e.
 * the number of colorant/range groups. The class is read-only transactional, and load needs a
 * Hibernate session bound to the current transaction.
 */
package com.samsung.solution.app.reports.central.persistence.coverage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Tuple;
import javax.persistence.TupleElement;

import com.samsung.solution.app.reports.central.localapi.coverage.model.ICoverageSummaryRepository;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * The coverage summaries over the rows the coverage facts left (hbm/coverage.hbm.xml): the current
 * counters (CoverageCountSummary) and the pages counted (CoverageCountSummaryHistory), summed per
 * colorant and range.
 */
@Transactional(readOnly = true)
public class CoverageSummaryRepository implements ICoverageSummaryRepository {

    /**
     * The first two names are grouped and the rest are summed; load relies on this order, and each
     * name is also the key in the result rows.
     */
    private static final String[] COLUMNS = { "colorant", "coverageCountRange", "class1Count", "class2Count",
            "class3Count", "class1CountLarge", "class2CountLarge", "class3CountLarge" };

    private final SessionFactory sessionFactory;

    public CoverageSummaryRepository(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public Long loadCurrentAggregatesCount(Collection<Long> deviceIds) {
        // Counts by loading every group, so the result is the number of colorant/range pairs, not
        // the number of devices.
        return (long) loadCurrentAggregates(deviceIds).size();
    }

    @Override
    public List<Map<String, Object>> loadCurrentAggregates(Collection<Long> deviceIds) {
        // No time filter. The prefix "summary" gives columns such as summaryColorant and
        // summaryClass1Count.
        return load("CoverageCountSummary", "summary", "", deviceIds, null, null);
    }

    @Override
    public Long loadAggregatesCount(Collection<Long> deviceIds, Calendar from, Calendar to) {
        return (long) loadAggregates(deviceIds, from, to).size();
    }

    @Override
    public List<Map<String, Object>> loadAggregates(Collection<Long> deviceIds, Calendar from, Calendar to) {
        // Each bound is optional and inclusive; with both null, every history row of the devices
        // is summed.
        String where = (from == null ? "" : " and summaryHistoryTimeStamp >= :from")
                + (to == null ? "" : " and summaryHistoryTimeStamp <= :to");
        return load("CoverageCountSummaryHistory", "summaryHistory", where, deviceIds, from, to);
    }

    /** The entity's rows of the devices (and period) summed per colorant and range, keyed by COLUMNS. */
    private List<Map<String, Object>> load(String entity, String prefix, String where, Collection<Long> deviceIds,
            Calendar from, Calendar to) {
        String colorant = prefix + "Colorant";
        String range = prefix + "CoverageCountRange";
        StringBuilder select = new StringBuilder("select " + colorant + " as colorant, " + range + " as coverageCountRange");
        // Starts at 2 to skip the grouped columns. For example, class1Count with prefix
        // summaryHistory becomes sum(summaryHistoryClass1Count) as class1Count.
        for (int i = 2; i < COLUMNS.length; i++) {
            select.append(", sum(").append(prefix).append(Character.toUpperCase(COLUMNS[i].charAt(0)))
                    .append(COLUMNS[i].substring(1)).append(") as ").append(COLUMNS[i]);
        }
        // The where clause always opens with the device filter, so the optional period conditions
        // can each begin with "and".
        Query<Tuple> query = sessionFactory.getCurrentSession().createQuery(select + " from " + entity
                + " where deviceId in (:devices)" + where + " group by " + colorant + ", " + range, Tuple.class);
        query.setParameterList("devices", deviceIds);
        // Binds a bound only when the where clause names it; Hibernate rejects a parameter the
        // query does not contain.
        if (from != null) {
            query.setParameter("from", from);
        }
        if (to != null) {
            query.setParameter("to", to);
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Tuple tuple : query.list()) {
            // LinkedHashMap keeps the select order, so each row reads colorant,
            // coverageCountRange, then the six sums.
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (TupleElement<?> element : tuple.getElements()) {
                row.put(element.getAlias(), tuple.get(element));
            }
            result.add(row);
        }
        return result;
    }
}
