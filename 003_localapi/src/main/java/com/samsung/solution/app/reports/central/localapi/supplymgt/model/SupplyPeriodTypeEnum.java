package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

/** The periods a supply list is filtered by (expected replacement date). */
public enum SupplyPeriodTypeEnum {
    Today, Week, Month, ThreeMonths, SixMonths, Year, Custom;

    /** The period named (case ignored), or null for none or an unknown name. */
    public static SupplyPeriodTypeEnum find(String name) {
        for (SupplyPeriodTypeEnum type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
