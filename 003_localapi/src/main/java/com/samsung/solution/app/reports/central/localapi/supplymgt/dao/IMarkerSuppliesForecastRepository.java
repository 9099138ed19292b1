package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import java.util.Calendar;

/** Reads the supplies' forecast replacement dates the forecast facts store. */
public interface IMarkerSuppliesForecastRepository {

    /** Removes the supply's forecasts. */
    void delete(Long deviceId, String suppliesType, String colorantValue);

    /** The supply's latest forecast replacement date, or null. */
    Calendar getEstimateReplacementDate(Long deviceId, String suppliesType, String colorantValue);
}
