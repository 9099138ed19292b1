/*
 * Maps one device model and one of its supplies, identified by supply type and colorant text, to a
 * part number string. It is a plain mutable bean: every field starts as null and is stored as
 * given. It checks neither the format nor whether the same model, type and colorant appear more
 * than once.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** The part number of a device model's supply (type and colorant). */
public class SupplyPartNumber {

    private Long id;
    private String modelName;
    /**
     * Uses the device management library's marker supplies type enum, the same type the supply
     * resources give their SuppliesType property.
     */
    private IMarkerSupplies.MarkerSuppliesTypeEnum supplyType;
    /**
     * Kept as free text rather than as SupplyColorEnum, so it can hold colorants other than cyan,
     * magenta, yellow and black.
     */
    private String colorantValue;
    private String partNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public IMarkerSupplies.MarkerSuppliesTypeEnum getSupplyType() {
        return supplyType;
    }

    public void setSupplyType(IMarkerSupplies.MarkerSuppliesTypeEnum supplyType) {
        this.supplyType = supplyType;
    }

    public String getColorantValue() {
        return colorantValue;
    }

    public void setColorantValue(String colorantValue) {
        this.colorantValue = colorantValue;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }
}
