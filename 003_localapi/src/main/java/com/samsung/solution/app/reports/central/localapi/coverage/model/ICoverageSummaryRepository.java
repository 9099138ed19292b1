package com.samsung.solution.app.reports.central.localapi.coverage.model;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Page counts of devices summed per colorant and coverage range: one map per (colorant, range) with
 * the keys "colorant" (CoverageUnit.Colorant), "coverageCountRange" (CoverageCountRange) and
 * "class1Count", "class2Count", "class3Count", "class1CountLarge", "class2CountLarge",
 * "class3CountLarge" (Long, null when no device counted it).
 */
public interface ICoverageSummaryRepository {

    /** The number of maps loadCurrentAggregates gives. */
    Long loadCurrentAggregatesCount(Collection<Long> deviceIds);

    /** The devices' current counters (CoverageCountFact), summed. */
    List<Map<String, Object>> loadCurrentAggregates(Collection<Long> deviceIds);

    /** The number of maps loadAggregates gives. */
    Long loadAggregatesCount(Collection<Long> deviceIds, Calendar from, Calendar to);

    /**
     * The pages the devices counted (CoverageCountHistoricalFact) from (inclusive, null: ever) to
     * (inclusive, null: now), summed.
     */
    List<Map<String, Object>> loadAggregates(Collection<Long> deviceIds, Calendar from, Calendar to);
}
