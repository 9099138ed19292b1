package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * The supply units of a device as its lifecycle records keep them (installed ones have no replace
 * time): a read-only view of those records whose properties are named by the ids below; the device
 * is deviceId.
 */
public final class SupplyInformationResource {

    public static final IProperty<IMarkerSupplies.MarkerSuppliesTypeEnum> SuppliesType =
            new PropertyImpl<IMarkerSupplies.MarkerSuppliesTypeEnum>("supplyInformationSuppliesType");
    public static final IProperty<String> ColorantValue = new PropertyImpl<String>("supplyInformationColorantValue");
    public static final IProperty<String> Description = new PropertyImpl<String>("supplyInformationDescription");
    public static final IProperty<Long> MaxCapacity = new PropertyImpl<Long>("supplyInformationMaxCapacity");
    public static final IProperty<Long> CurrentLevel = new PropertyImpl<Long>("supplyInformationCurrentLevel");
    public static final IProperty<IMarkerSupplies.MarkerSuppliesSupplyUnitEnum> SupplyUnit =
            new PropertyImpl<IMarkerSupplies.MarkerSuppliesSupplyUnitEnum>("supplyInformationSupplyUnit");
    public static final IProperty<String> CSerialNumber = new PropertyImpl<String>("supplyInformationCSerialNumber");
    public static final IProperty<Calendar> InstallDate = new PropertyImpl<Calendar>("supplyInformationInstallDate");
    public static final IProperty<String> ModelId = new PropertyImpl<String>("supplyInformationModelId");
    /** Pages the device printed since the unit was installed, to its last reading. */
    public static final IProperty<Long> Impressions = new PropertyImpl<Long>("supplyInformationImpressions");
    /** Hundredths of a percent. */
    public static final IProperty<Integer> AverageCoverage = new PropertyImpl<Integer>("supplyInformationAverageCoverage");
    public static final IProperty<Integer> ReplaceCount = new PropertyImpl<Integer>("supplyInformationReplaceCount");
    public static final IProperty<IMarkerSupplies.StatusEnum> Status =
            new PropertyImpl<IMarkerSupplies.StatusEnum>("supplyInformationStatus");
    public static final IProperty<Calendar> ReplaceTime = new PropertyImpl<Calendar>("supplyInformationReplaceTime");

    private SupplyInformationResource() {
    }
}
