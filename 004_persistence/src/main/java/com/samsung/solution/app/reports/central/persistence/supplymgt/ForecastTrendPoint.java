/*
 * Holds one point of a supply's level trend as a Hibernate entity, read and written by
 * MarkerSuppliesForecastTrendDataRepository, which keys points by deviceId, suppliesType and
 * colorantValue and orders them by pointDate.
 */
package com.samsung.solution.app.reports.central.persistence.supplymgt;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** One day's level (percent) in a supply's forecast trend. */
public class ForecastTrendPoint {

    private Long id;
    private Long deviceId;
    private IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType;
    /**
     * Null for a supply without a colorant; the trend queries then match it with is null.
     */
    private String colorantValue;
    /**
     * Set by the trend repository to midnight of the reading's day, so two readings on one day
     * share the same value.
     */
    private Calendar pointDate;
    /**
     * Level in percent, 0 or more, as stored by the trend repository.
     */
    private Long remaining;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public IMarkerSupplies.MarkerSuppliesTypeEnum getSuppliesType() {
        return suppliesType;
    }

    public void setSuppliesType(IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType) {
        this.suppliesType = suppliesType;
    }

    public String getColorantValue() {
        return colorantValue;
    }

    public void setColorantValue(String colorantValue) {
        this.colorantValue = colorantValue;
    }

    public Calendar getPointDate() {
        return pointDate;
    }

    public void setPointDate(Calendar pointDate) {
        this.pointDate = pointDate;
    }

    public Long getRemaining() {
        return remaining;
    }

    public void setRemaining(Long remaining) {
        this.remaining = remaining;
    }
}
