/*
 * Holds one supply's expected replacement date for a device, model, supply type and colorant
 * value. It is filled once in the constructor, and both the public final fields and the getters
 * expose the values.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** A supply's forecast: the date it is expected to run out and be replaced. */
public class MarkerSuppliesForecastDetailsHistoryFact {
    public final Long deviceId;
    public final String modelName;
    public final IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType;
    public final String colorantValue;
    /**
     * The Calendar is kept as it is passed in, so later changes the caller makes to it show
     * through this fact.
     */
    public final Calendar expectedReplacementDate;

    public MarkerSuppliesForecastDetailsHistoryFact(Long deviceId, String modelName, IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType,
            String colorantValue, Calendar expectedReplacementDate) {
        this.deviceId = deviceId;
        this.modelName = modelName;
        this.suppliesType = suppliesType;
        this.colorantValue = colorantValue;
        this.expectedReplacementDate = expectedReplacementDate;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public String getModelName() {
        return modelName;
    }

    public IMarkerSupplies.MarkerSuppliesTypeEnum getSuppliesType() {
        return suppliesType;
    }

    public String getColorantValue() {
        return colorantValue;
    }

    public Calendar getExpectedReplacementDate() {
        return expectedReplacementDate;
    }
}
