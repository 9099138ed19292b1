package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * The supplies' replacements the lifecycle facts feed: per device, supply and day of replacement, how
 * many units were replaced and the pages they printed from install to replacement. Its properties
 * are named by the ids below; the device is deviceId.
 */
public final class SupplyLifecycleResource {

    public static final IProperty<IMarkerSupplies.MarkerSuppliesTypeEnum> SuppliesType =
            new PropertyImpl<IMarkerSupplies.MarkerSuppliesTypeEnum>("lifecycleSuppliesType");
    public static final IProperty<String> ColorantValue = new PropertyImpl<String>("lifecycleColorantValue");
    public static final IProperty<Calendar> Time = new PropertyImpl<Calendar>("lifecycleTime");
    public static final IProperty<Long> TotalNumberOfReplacements = new PropertyImpl<Long>("lifecycleTotalNumberOfReplacements");
    public static final IProperty<Long> TotalPageCountFromInstallToReplace =
            new PropertyImpl<Long>("lifecycleTotalPageCountFromInstallToReplace");
    /** Pages printed per unit from install to replacement: computed by the report, not kept. */
    public static final IProperty<Long> AveragePageCount = new PropertyImpl<Long>("lifecycleAveragePageCount");

    private SupplyLifecycleResource() {
    }
}
