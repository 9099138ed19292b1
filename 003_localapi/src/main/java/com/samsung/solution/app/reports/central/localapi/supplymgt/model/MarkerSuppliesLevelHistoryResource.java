/*
 * Holds one level point of a supply's lifecycle: newInstance fills it from a reading with the
 * lifecycle id and time the caller gives, and the static properties name its bean properties
 * updateTime, markerSuppliesRemaining and devicePagesPrinted so that queries can refer to them.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/** One level read during a supply's lifecycle: when, the level in percent (or code), the page counter. */
public class MarkerSuppliesLevelHistoryResource {

    public static final IProperty<Calendar> UpdateTime = new PropertyImpl<Calendar>("updateTime");
    public static final IProperty<Integer> MarkerSuppliesRemaining = new PropertyImpl<Integer>("markerSuppliesRemaining");
    public static final IProperty<Long> DevicePagesPrinted = new PropertyImpl<Long>("devicePagesPrinted");

    /**
     * The point's own id; newInstance leaves it null.
     */
    private Long id;
    private Long lifecycleId;
    private Calendar updateTime;
    private Integer markerSuppliesRemaining;
    private Long devicePagesPrinted;

    /** The reading's level for the lifecycle, at updateTime. */
    public static MarkerSuppliesLevelHistoryResource newInstance(DeviceMarkerSupplies ms, Long lifecycleId, Calendar updateTime) {
        MarkerSuppliesLevelHistoryResource history = new MarkerSuppliesLevelHistoryResource();
        history.lifecycleId = lifecycleId;
        history.updateTime = updateTime;
        // Takes the percent, not the raw level, so a reading whose percent is null gives a point
        // with a null level.
        history.markerSuppliesRemaining = ms.getLevelAsPercent();
        // The page counter is copied as is, null included.
        history.devicePagesPrinted = ms.getDevicePagesPrinted();
        return history;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLifecycleId() {
        return lifecycleId;
    }

    public void setLifecycleId(Long lifecycleId) {
        this.lifecycleId = lifecycleId;
    }

    public Calendar getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Calendar updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getMarkerSuppliesRemaining() {
        return markerSuppliesRemaining;
    }

    public void setMarkerSuppliesRemaining(Integer markerSuppliesRemaining) {
        this.markerSuppliesRemaining = markerSuppliesRemaining;
    }

    public Long getDevicePagesPrinted() {
        return devicePagesPrinted;
    }

    public void setDevicePagesPrinted(Long devicePagesPrinted) {
        this.devicePagesPrinted = devicePagesPrinted;
    }
}
