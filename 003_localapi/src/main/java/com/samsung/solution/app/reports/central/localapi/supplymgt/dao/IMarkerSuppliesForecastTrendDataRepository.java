package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import java.util.Calendar;
import java.util.LinkedHashMap;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceMarkerSupplies;

/**
 * Keeps, per supply of a device (type and colorant), the levels read since it was last filled: one
 * point (level in percent) per day of the host's clock.
 */
public interface IMarkerSuppliesForecastTrendDataRepository {

    /** Takes the reading into the supply's trend and tells what it did. */
    MarkerSuppliesForecastTrendDataEnum handleSupplyForecastTrend(DeviceMarkerSupplies markerSupplies);

    /** The supply's trend: day to level, oldest first. */
    LinkedHashMap<Calendar, Long> getTrend(DeviceMarkerSupplies markerSupplies);

    /** Whether the reading says the supply is out now (its replacement is due today). */
    boolean todayMarkerSupplyForecast(DeviceMarkerSupplies markerSupplies);
}
