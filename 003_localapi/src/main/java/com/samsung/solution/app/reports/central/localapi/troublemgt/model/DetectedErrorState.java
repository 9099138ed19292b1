/*
 * Lists device error states as bit masks, each constant a single distinct bit from 0x8000 down to
 * 0x0002. Several states can therefore be packed into one int with OR and tested with AND against
 * getId.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

/**
 * Bit flags of the detected error state of a device.
 */
public enum DetectedErrorState {
    LOW_PAPER(0x00008000),
    NO_PAPER(0x00004000),
    LOW_TONER(0x00002000),
    NO_TONER(0x00001000),
    DOOR_OPEN(0x00000800),
    JAMMED(0x00000400),
    OFFLINE(0x00000200),
    SERVICE_REQUESTED(0x00000100),
    INPUT_TRAY_MISSING(0x00000080),
    OUTPUT_TRAY_MISSING(0x00000040),
    MARKER_SUPPLY_MISSING(0x00000020),
    OUTPUT_NEAR_FULL(0x00000010),
    OUTPUT_FULL(0x00000008),
    INPUT_TRAY_EMPTY(0x00000004),
    OVERDUE_PREVENT_MAINT(0x00000002),
    ;

    private int error;

    DetectedErrorState(int error) {
        this.error = error;
    }

    /**
     * Returns the constant's bit mask, not its ordinal.
     */
    public int getId(){
        return error;
    }

    public static String getClassName() {
        return DetectedErrorState.class.getName();
    }
}
