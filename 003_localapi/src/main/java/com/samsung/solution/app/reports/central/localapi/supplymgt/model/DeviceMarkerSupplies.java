package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;

/** The project's view of one entry of a device's supplies table. */
public class DeviceMarkerSupplies {

    private IMarkerSupplies.MarkerSuppliesTypeEnum prtMarkerSuppliesType;
    private String prtMarkerColorantValue;
    private String prtMarkerSuppliesDescription;
    private Integer prtMarkerSuppliesLevel;
    private Integer prtMarkerSuppliesMaxCapacity;
    private IMarkerSupplies.MarkerSuppliesSupplyUnitEnum prtMarkerSuppliesSupplyUnit;
    private Integer levelAsPercent;
    private String serialNumber;
    private String modelId;
    private Integer averageCoverage;
    private Integer replaceCount;

    public IMarkerSupplies.MarkerSuppliesTypeEnum getPrtMarkerSuppliesType() {
        return prtMarkerSuppliesType;
    }

    public void setPrtMarkerSuppliesType(IMarkerSupplies.MarkerSuppliesTypeEnum type) {
        this.prtMarkerSuppliesType = type;
    }

    public String getPrtMarkerColorantValue() {
        return prtMarkerColorantValue;
    }

    public void setPrtMarkerColorantValue(String colorantValue) {
        this.prtMarkerColorantValue = colorantValue;
    }

    public String getPrtMarkerSuppliesDescription() {
        return prtMarkerSuppliesDescription;
    }

    public void setPrtMarkerSuppliesDescription(String description) {
        this.prtMarkerSuppliesDescription = description;
    }

    public Integer getPrtMarkerSuppliesLevel() {
        return prtMarkerSuppliesLevel;
    }

    public void setPrtMarkerSuppliesLevel(Integer level) {
        this.prtMarkerSuppliesLevel = level;
    }

    public Integer getPrtMarkerSuppliesMaxCapacity() {
        return prtMarkerSuppliesMaxCapacity;
    }

    public void setPrtMarkerSuppliesMaxCapacity(Integer maxCapacity) {
        this.prtMarkerSuppliesMaxCapacity = maxCapacity;
    }

    public IMarkerSupplies.MarkerSuppliesSupplyUnitEnum getPrtMarkerSuppliesSupplyUnit() {
        return prtMarkerSuppliesSupplyUnit;
    }

    public void setPrtMarkerSuppliesSupplyUnit(IMarkerSupplies.MarkerSuppliesSupplyUnitEnum unit) {
        this.prtMarkerSuppliesSupplyUnit = unit;
    }

    /** The level in percent of the capacity; null when level or capacity is not a known amount. */
    public Integer getLevelAsPercent() {
        return levelAsPercent;
    }

    public void setLevelAsPercent(Integer levelAsPercent) {
        this.levelAsPercent = levelAsPercent;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModelId() {
        return modelId;
    }

    public Integer getAverageCoverage() {
        return averageCoverage;
    }

    public Integer getReplaceCount() {
        return replaceCount;
    }
}
