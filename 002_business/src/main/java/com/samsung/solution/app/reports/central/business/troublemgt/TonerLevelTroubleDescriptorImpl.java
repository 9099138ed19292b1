package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.TroubleDescriptorEnum;

import net.xoaframework.solutionplatform.troublemgt.TroubleDescriptorSeverity;

/**
 * TroubleDescriptor optimized to handle toner levels condition description
 * used by toner level trouble sources to persist the trouble descriptors on DB.
 */
public class TonerLevelTroubleDescriptorImpl extends DefaultTroubleDescriptorImpl {

    /**
     * Constructor for trouble descriptor that is created from DB data
     * @param code id 
     * @param severityLevel
     */
    public TonerLevelTroubleDescriptorImpl(Integer code, TroubleDescriptorSeverity severityLevel) {
        // Used when loading from the DB. Only the code and severity are set; every supply and
        // alert field stays null until its setter is called.
        super(code, severityLevel);
    }

    /**
     * Constructor for empty TroubleDescriptor for convenience
     * @param troubleDescriptorEnum
     */
    public TonerLevelTroubleDescriptorImpl(TroubleDescriptorEnum troubleDescriptorEnum) {
        // Every supply and alert field stays null, including supplyLevel.
        super(troubleDescriptorEnum);
    }

    /**
     * Constructor for trouble descriptor that is created from initial alert specification data
     * @param troubleDescriptorEnum
     * @param supplyLevel
     */
    public TonerLevelTroubleDescriptorImpl(TroubleDescriptorEnum troubleDescriptorEnum, Integer supplyLevel) {
        // Used when building from the initial alert specification. The supplyLevel given here is
        // what makePersistentTroubleDescriptor stores as the trouble supply level when it first
        // creates the DB row.
        super(troubleDescriptorEnum);

        this.supplyLevel =  supplyLevel;
    }

    /**
     * @param supplyLevel the supplyLevel to set
     */
    public void setSupplyLevel(Integer supplyLevel) {
        // getPersistentTroubleDescriptor sets this on the descriptor it returns, to the level it
        // resolved for the device.
        this.supplyLevel = supplyLevel;
    }

    /**
     * @return the supplyLevel
     */
    public Integer getSupplyLevel() {
        return supplyLevel;
    }

    /**
     * @param supplyIndex the supplyIndex to set
     */
    public void setSupplyIndex(Integer supplyIndex) {
        this.supplyIndex = supplyIndex;
    }

    /**
     * @return the supplyIndex
     */
    public Integer getSupplyIndex() {
        return supplyIndex;
    }

    /**
     * Sets alertSupplyCurrentLevel
     * @param alertSupplyCurrentLevel The alertSupplyCurrentLevel to set.
     */
    public void setAlertSupplyCurrentLevel(Integer alertSupplyCurrentLevel) {
        this.alertSupplyCurrentLevel = alertSupplyCurrentLevel;
    }

    /**
     * Gets alertSupplyCurrentLevel
     * @return The alertSupplyCurrentLevel.
     */
    public Integer getAlertSupplyCurrentLevel() {
        return this.alertSupplyCurrentLevel;
    }

    /**
     * Sets alertSupplyMaxCapacity
     * @param alertSupplyMaxCapacity The alertSupplyMaxCapacity to set.
     */
    public void setAlertSupplyMaxCapacity(Integer alertSupplyMaxCapacity) {
        this.alertSupplyMaxCapacity = alertSupplyMaxCapacity;
    }

    /**
     * Gets alertSupplyMaxCapacity
     * @return The alertSupplyMaxCapacity.
     */
    public Integer getAlertSupplyMaxCapacity() {
        return this.alertSupplyMaxCapacity;
    }

    /**
     * @return the alertSupplyDescription
     */
    public String getAlertSupplyDescription() {
        return alertSupplyDescription;
    }

    /**
     * @param alertSupplyDescription the alertSupplyDescription to set
     */
    public void setAlertSupplyDescription(String alertSupplyDescription) {
        this.alertSupplyDescription = alertSupplyDescription;
    }

    /**
     * @return the alertSupplyType
     */
    public String getAlertSupplyType() {
        return alertSupplyType;
    }

    /**
     * @param alertSupplyType the alertSupplyType to set
     */
    public void setAlertSupplyType(String alertSupplyType) {
        this.alertSupplyType = alertSupplyType;
    }

    /**
     * @return the alertSupplyUnit
     */
    public String getAlertSupplyUnit() {
        return alertSupplyUnit;
    }

    /**
     * @param alertSupplyUnit the alertSupplyUnit to set
     */
    public void setAlertSupplyUnit(String alertSupplyUnit) {
        this.alertSupplyUnit = alertSupplyUnit;
    }

    /**
     * @return the alertSupplySerial
     */
    public String getAlertSupplySerial() {
        return alertSupplySerial;
    }

    /**
     * @param alertSupplySerial the alertSupplySerial to set
     */
    public void setAlertSupplySerial(String alertSupplySerial) {
        this.alertSupplySerial = alertSupplySerial;
    }

    /**
     * @return the alertSupplyModel
     */
    public String getAlertSupplyModel() {
        return alertSupplyModel;
    }

    /**
     * @param alertSupplyModel the alertSupplyModel to set
     */
    public void setAlertSupplyModel(String alertSupplyModel) {
        this.alertSupplyModel = alertSupplyModel;
    }

    /**
     * @return the markerColorantValue
     */
    public String getMarkerColorantValue() {
        return markerColorantValue;
    }

    /**
     * @param markerColorantValue the markerColorantValue to set
     */
    public void setMarkerColorantValue(String markerColorantValue) {
        this.markerColorantValue = markerColorantValue;
    }

    /**
     * Sets alertSupplyCoverage
     * @param alertSupplyCoverage The alertSupplyCoverage to set.
     */
    public void setAlertSupplyCoverage(Integer alertSupplyCoverage) {
        this.alertSupplyCoverage = alertSupplyCoverage;
    }

    /**
     * Gets alertSupplyCoverage
     * @return The alertSupplyCoverage.
     */
    public Integer getAlertSupplyCoverage() {
        return this.alertSupplyCoverage;
    }

    /**
     * Sets alertSupplyReplacements
     * @param alertSupplyReplacements The alertSupplyReplacements to set.
     */
    public void setAlertSupplyReplacements(Integer alertSupplyReplacements) {
        this.alertSupplyReplacements = alertSupplyReplacements;
    }

    /**
     * Gets alertSupplyReplacements
     * @return The alertSupplyReplacements.
     */
    public Integer getAlertSupplyReplacements() {
        return this.alertSupplyReplacements;
    }

    /**
     * All fields are nullable wrappers, and null means not set. makePersistentTroubleDescriptor
     * reads only the code, severity and supplyLevel, so the other fields are never written to the
     * DB row by it. No constructor sets supplyIndex or any alert field.
     */
    private Integer supplyLevel;
    private Integer supplyIndex;
    private Integer alertSupplyCurrentLevel;
    private Integer alertSupplyMaxCapacity;
    private String alertSupplyDescription;
    private String alertSupplyType;
    private String alertSupplyUnit;
    private String alertSupplySerial;
    private String alertSupplyModel;
    private String markerColorantValue;
    private Integer alertSupplyCoverage;
    private Integer alertSupplyReplacements;
}
