package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

/** What a supply reading did to the supply's forecast trend. */
public enum MarkerSuppliesForecastTrendDataEnum {
    /** Nothing new for the trend (no level, or a reading of a day already in it). */
    Skipped,
    /** The level rose: the trend restarts from this reading and the stored forecast is void. */
    Replaced,
    /** A point was added: the forecast is to be estimated again. */
    Included
}
