package com.samsung.solution.app.reports.central.localapi.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.EventType;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;

/**
 * A supply history report's options: a device history report's, "suppliesType" and "colorantValue"
 * (SupplyParameters), and "eventType": a lifecycle event, or "all" (as none).
 */
public class SupplyHistoryParameters extends DeviceHistoryParameters {

    private final String suppliesType;
    private final String colorantValue;
    private final String eventType;

    public SupplyHistoryParameters(String json) {
        super(json);
        this.suppliesType = text(getJson().get("suppliesType"));
        this.colorantValue = text(getJson().get("colorantValue"));
        this.eventType = text(getJson().get("eventType"));
    }

    /** The supply type the report is on, or null for all. */
    public MarkerSuppliesTypeEnum getSuppliesType() {
        return SupplyParameters.suppliesType(suppliesType);
    }

    public boolean getIsTransferBelt() {
        return suppliesType != null && suppliesType.contains("belt");
    }

    public boolean getIsTransferCleaner() {
        return suppliesType != null && suppliesType.contains("cleaner");
    }

    /** The colorant the report is on, or null for all. */
    public String getColorantValue() {
        return SupplyParameters.colorantValue(colorantValue);
    }

    /** The lifecycle event the report is on, or null for all. */
    public EventType getEventType() {
        return eventType == null || eventType.equalsIgnoreCase("all") ? null : EventType.valueOf(eventType);
    }
}
