package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;

/**
 * Reads the supplies' replacements the lifecycle facts store; rows are keyed by
 * MarkerSuppliesProperties ids.
 */
public interface IMarkerSuppliesLifecycleHistoryRepository {

    /**
     * The devices' replacements of the report's supplies in its period (both ends inclusive), per
     * day (per month when the period is over 31 days), the earliest first: rows of Time (the day's
     * or month's start) and NumberOfReplacements.
     */
    List<Map<String, Object>> getNumberOfReplacementsPerTime(Collection<Long> deviceIds, SupplyHistoryParameters params);

    /**
     * The devices' replacements in the period (an end left null is open) per colorant and supply
     * type: rows of NumberOfReplacements, Color (the colorant) and TonerType (the supply type).
     */
    List<Map<String, Object>> getNumberOfReplacements(Collection<Long> deviceIds, Calendar from, Calendar to);
}
