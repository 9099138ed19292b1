package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * Each supply unit's lifecycle, read-only from its lifecycle record: the dates it was installed,
 * went low, empty and was replaced, and the pages printed between them. Its properties are named by
 * the ids below; the device is deviceId.
 */
public final class SupplyLifecycleDetailsResource {

    public static final IProperty<IMarkerSupplies.MarkerSuppliesTypeEnum> SuppliesType =
            new PropertyImpl<IMarkerSupplies.MarkerSuppliesTypeEnum>("lifecycleDetailsSuppliesType");
    public static final IProperty<String> ColorantValue = new PropertyImpl<String>("lifecycleDetailsColorantValue");
    public static final IProperty<Calendar> InstallTime = new PropertyImpl<Calendar>("lifecycleDetailsInstallTime");
    public static final IProperty<Calendar> LowTime = new PropertyImpl<Calendar>("lifecycleDetailsLowTime");
    public static final IProperty<Calendar> EmptyTime = new PropertyImpl<Calendar>("lifecycleDetailsEmptyTime");
    public static final IProperty<Calendar> ReplaceTime = new PropertyImpl<Calendar>("lifecycleDetailsReplaceTime");
    public static final IProperty<Long> PageCountFromInstallToLow = new PropertyImpl<Long>("lifecycleDetailsPageCountFromInstallToLow");
    public static final IProperty<Long> PageCountFromLowToEmpty = new PropertyImpl<Long>("lifecycleDetailsPageCountFromLowToEmpty");
    public static final IProperty<Long> PageCountFromEmptyToReplace = new PropertyImpl<Long>("lifecycleDetailsPageCountFromEmptyToReplace");
    public static final IProperty<String> CSerialNumber = new PropertyImpl<String>("lifecycleDetailsCSerialNumber");
    /** Hundredths of a percent. */
    public static final IProperty<Integer> AverageCoverage = new PropertyImpl<Integer>("lifecycleDetailsAverageCoverage");

    private SupplyLifecycleDetailsResource() {
    }
}
