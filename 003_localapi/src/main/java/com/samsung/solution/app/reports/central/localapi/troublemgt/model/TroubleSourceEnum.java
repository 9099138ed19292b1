package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

/** Where a device trouble was seen. */
public enum TroubleSourceEnum {
    /** An entry of the device's alert table. */
    ALERT_TABLE,
    /** A bit of the device's detected error state. */
    PRT_DETECTED_ERR_STATE
}
