package com.samsung.solution.app.reports.central.localapi.supplymgt;

import java.util.Calendar;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyInformationResource;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyLifecycleDetailsResource;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * The supply reports' columns and the keys of the supply repositories' rows. A column the supply
 * resources show is their property.
 */
public interface MarkerSuppliesProperties {

    IProperty<String> Info = SupplyInformationResource.ColorantValue;
    IProperty<String> Description = SupplyInformationResource.Description;
    IProperty<Long> MaximumCapacity = SupplyInformationResource.MaxCapacity;
    IProperty<Long> CurrentLevel = SupplyInformationResource.CurrentLevel;
    IProperty<IMarkerSupplies.MarkerSuppliesSupplyUnitEnum> SupplyUnit = SupplyInformationResource.SupplyUnit;

    /** A supply type. */
    IProperty<IMarkerSupplies.MarkerSuppliesTypeEnum> TonerType = SupplyLifecycleDetailsResource.SuppliesType;
    IProperty<Calendar> InstallDate = SupplyLifecycleDetailsResource.InstallTime;
    IProperty<Calendar> LowDate = SupplyLifecycleDetailsResource.LowTime;
    IProperty<Calendar> EmptyDate = SupplyLifecycleDetailsResource.EmptyTime;
    IProperty<Long> PageCountFromInstallToLow = SupplyLifecycleDetailsResource.PageCountFromInstallToLow;
    IProperty<Long> PageCountFromLowToEmpty = SupplyLifecycleDetailsResource.PageCountFromLowToEmpty;
    IProperty<Long> PageCountFromEmptyToReplace = SupplyLifecycleDetailsResource.PageCountFromEmptyToReplace;
    IProperty<Long> PageCountFromInstallToReplace = new PropertyImpl<Long>("pageCountFromInstallToReplace");

    /** The start of a period (a day, or a month) a count is of. */
    IProperty<Calendar> Time = new PropertyImpl<Calendar>("time");
    IProperty<Long> NumberOfReplacements = new PropertyImpl<Long>("numberOfReplacements");
    /** A toner colour (SupplyColorEnum's name). */
    IProperty<String> Color = new PropertyImpl<String>("color");
    /** How many units are expected to be replaced. */
    IProperty<Long> NumberToBuy = new PropertyImpl<Long>("numberToBuy");
}
