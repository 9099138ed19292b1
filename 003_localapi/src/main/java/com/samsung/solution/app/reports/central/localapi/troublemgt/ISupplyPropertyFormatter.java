package com.samsung.solution.app.reports.central.localapi.troublemgt;

/** Formats supply values for display. */
public interface ISupplyPropertyFormatter {

    /** A supply's average coverage (hundredths of a percent) as text. */
    String formatSupplycoverage(Object value);
}
