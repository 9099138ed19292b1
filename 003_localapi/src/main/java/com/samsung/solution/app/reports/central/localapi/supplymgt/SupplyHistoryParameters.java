package com.samsung.solution.app.reports.central.localapi.supplymgt;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;

/** A supply history report's options: a device history report's, and "suppliesType" (SupplyParameters). */
public class SupplyHistoryParameters extends DeviceHistoryParameters {

    private final String suppliesType;

    public SupplyHistoryParameters(String json) {
        super(json);
        this.suppliesType = text(getJson().get("suppliesType"));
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
}
