package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

/** The early-warning alert codes of supplies, which the alert codes of the Printer MIB lack. */
public enum TroubleCodeEnum {
    MarkerTonerAlmostLow, MarkerOpcLifeAlmostLow, MarkerDeveloperAlmostLow, SubUnitLifeAlmostLow
}
