/*
 * Holds one supply replacement for a device, supply type and colorant value: the pages printed
 * from install to replacement and the time of the replacement. It is set once in the constructor
 * and read through the final fields or the getters.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** A supply's replacement: the pages printed from the old unit's install to its replacement. */
public class MarkerSuppliesLifecycleHistoryFact {
    public final Long deviceId;
    public final IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType;
    public final String colorantValue;
    /**
     * Boxed, so it may be null when no count was given.
     */
    public final Long pageCountFromInstallToReplace;
    /**
     * Stored without a copy, so the caller's later changes to the Calendar show through.
     */
    public final Calendar replaceTime;

    public MarkerSuppliesLifecycleHistoryFact(Long deviceId, IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType, String colorantValue,
            Long pageCountFromInstallToReplace, Calendar replaceTime) {
        this.deviceId = deviceId;
        this.suppliesType = suppliesType;
        this.colorantValue = colorantValue;
        this.pageCountFromInstallToReplace = pageCountFromInstallToReplace;
        this.replaceTime = replaceTime;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public IMarkerSupplies.MarkerSuppliesTypeEnum getSuppliesType() {
        return suppliesType;
    }

    public String getColorantValue() {
        return colorantValue;
    }

    public Long getPageCountFromInstallToReplace() {
        return pageCountFromInstallToReplace;
    }

    public Calendar getReplaceTime() {
        return replaceTime;
    }
}
