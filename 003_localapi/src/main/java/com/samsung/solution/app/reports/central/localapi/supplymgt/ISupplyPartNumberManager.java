package com.samsung.solution.app.reports.central.localapi.supplymgt;

import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SupplyPartNumber;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** The part numbers of the models' supplies: those stored, and those a device reports. */
public interface ISupplyPartNumberManager {

    /** The stored part number of the model's supply, or null. */
    String getPartNumberFromDB(String modelName, IMarkerSupplies.MarkerSuppliesTypeEnum supplyType, String colorantValue);

    /** The part numbers of its toners the device at the address reports, by colorant (empty if none). */
    Map<String, String> getPartNumberFromDevice(String ipAddress);

    /** Whether a part number of the model's supply is stored. */
    boolean isRegistered(String modelName, IMarkerSupplies.MarkerSuppliesTypeEnum supplyType, String colorantValue);

    /** Stores the part number. */
    void savePartNumberToDB(SupplyPartNumber partNumber);
}
