package com.samsung.solution.app.reports.central.localapi.supplymgt;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.MarkerSuppliesTypeEnum;
import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies.StatusEnum;
import net.xoaframework.solutionplatform.reportimpl.DeviceParameters;

/**
 * A supply report's options: a device report's, and "suppliesType": a supply type, a text naming a
 * transfer belt or cleaner (a TransferUnit), or "all" (as none); "colorantValue": a colorant as
 * devices name it ("black", "cyan"...), or a text with "all" (as none); "status": a supply status,
 * or "all" (as none).
 */
public class SupplyParameters extends DeviceParameters {

    private final String suppliesType;
    private final String colorantValue;
    private final String status;

    public SupplyParameters(String json) {
        super(json);
        this.suppliesType = text(getJson().get("suppliesType"));
        this.colorantValue = text(getJson().get("colorantValue"));
        this.status = text(getJson().get("status"));
    }

    /** The supply type of the text, or null for all. */
    static MarkerSuppliesTypeEnum suppliesType(String text) {
        if (text == null || text.equalsIgnoreCase("all")) {
            return null;
        }
        return text.contains("belt") || text.contains("cleaner") ? MarkerSuppliesTypeEnum.TransferUnit
                : MarkerSuppliesTypeEnum.valueOf(text);
    }

    /** The colorant of the text, or null for all. */
    static String colorantValue(String text) {
        return text == null || text.contains("all") ? null : text;
    }

    /** The supply type the report is on, or null for all. */
    public MarkerSuppliesTypeEnum getSuppliesType() {
        return suppliesType(suppliesType);
    }

    public boolean getIsTransferBelt() {
        return suppliesType != null && suppliesType.contains("belt");
    }

    public boolean getIsTransferCleaner() {
        return suppliesType != null && suppliesType.contains("cleaner");
    }

    /** The colorant the report is on, or null for all. */
    public String getColorantValue() {
        return colorantValue(colorantValue);
    }

    /** The supply status the report is on, or null for all. */
    public StatusEnum getStatus() {
        return status == null || status.equalsIgnoreCase("all") ? null : StatusEnum.valueOf(status);
    }
}
