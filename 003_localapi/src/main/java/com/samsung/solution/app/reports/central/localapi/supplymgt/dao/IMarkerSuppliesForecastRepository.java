package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyHistoryParameters;

/**
 * Reads the supplies' forecast replacement dates the forecast facts store. The report reads take
 * the forecasts of the devices' supplies of the report's supply type and colorant whose date falls
 * in its period (both ends inclusive, an end left null is open); their rows are keyed by the
 * device's ModelName and MarkerSuppliesProperties ids.
 */
public interface IMarkerSuppliesForecastRepository {

    /** Removes the supply's forecasts. */
    void delete(Long deviceId, String suppliesType, String colorantValue);

    /** The supply's latest forecast replacement date, or null. */
    Calendar getEstimateReplacementDate(Long deviceId, String suppliesType, String colorantValue);

    /** How many rows getList gives without a page. */
    Long getTotal(Collection<Long> deviceIds, SupplyHistoryParameters params);

    /**
     * Units to buy per device model and supply type: rows of ModelName, TonerType and NumberToBuy,
     * ordered by the row key sortWithMode (ascending unless asc is false), from row start, at most
     * limit rows (all when null).
     */
    List<Map<String, Object>> getList(Collection<Long> deviceIds, SupplyHistoryParameters params, String sortWithMode,
            Boolean asc, Integer start, Integer limit);

    /**
     * Units to buy per day (per month when the period is over 31 days), the earliest first: rows of
     * Time (the day's or month's start) and NumberToBuy.
     */
    List<Map<String, Object>> getNumberToBuy(Collection<Long> deviceIds, SupplyHistoryParameters params);
}
