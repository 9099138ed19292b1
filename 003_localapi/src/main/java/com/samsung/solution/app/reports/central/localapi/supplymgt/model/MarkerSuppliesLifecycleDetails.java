/*
 * Holds one supply unit's lifecycle record and lets a device listing read it by property.
 * newInstance(DeviceMarkerSupplies, Calendar) opens a record from a reading, updateValues copies
 * the changing values of later readings onto it, and getPropertyValue turns a property id into a
 * call of the matching getter by reflection. The static IProperty constants and
 * supportedProperties name what a listing can join, tied to the device through ForeignResourceId.
 * The Low, Empty and replace times, their page counts and the expected replacement date arrive
 * only through setters; nothing in this class derives them.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.samsung.solution.app.reports.central.localapi.supplymgt.MarkerSuppliesUtils;

import net.xoaframework.devicemanagement.properties.types.IMarkerSupplies;
import net.xoaframework.ext.types.IForeignResource;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * The lifecycle of one supply unit of a device, from its first reading to its replacement (open while
 * replaceTime is null): its levels, status, the Low/Empty times with the pages printed between, and the
 * expected replacement date. Its properties, joined to a device listing and used in queries, are
 * named by the bean's property names; the device is ForeignResourceId.
 */
public class MarkerSuppliesLifecycleDetails implements IForeignResource {

    /**
     * Each id must equal a bean property with a public getter, since getPropertyValue calls "get"
     * plus the id with its first letter upper-cased: "suppliesType" reaches getSuppliesType.
     * supportedProperties lists all fifteen of these constants in the same order, so a new
     * constant joins listings only once it is added there too.
     */
    public static final IProperty<Long> SupplyLifecycleUid = new PropertyImpl<Long>("supplyLifecycleUid");
    public static final IProperty<IMarkerSupplies.MarkerSuppliesTypeEnum> SuppliesType =
            new PropertyImpl<IMarkerSupplies.MarkerSuppliesTypeEnum>("suppliesType");
    public static final IProperty<String> ColorantValue = new PropertyImpl<String>("colorantValue");
    public static final IProperty<Calendar> ExpectedReplacementDate = new PropertyImpl<Calendar>("expectedReplacementDate");
    public static final IProperty<Calendar> FirstUpdateTime = new PropertyImpl<Calendar>("firstUpdateTime");
    public static final IProperty<Calendar> LastUpdateTime = new PropertyImpl<Calendar>("lastUpdateTime");
    public static final IProperty<Integer> MaxCapacity = new PropertyImpl<Integer>("maxCapacity");
    public static final IProperty<Integer> CurrentLevel = new PropertyImpl<Integer>("currentLevel");
    public static final IProperty<Integer> CurrentRemaining = new PropertyImpl<Integer>("currentRemaining");
    public static final IProperty<IMarkerSupplies.StatusEnum> Status = new PropertyImpl<IMarkerSupplies.StatusEnum>("status");
    public static final IProperty<String> SuppliesDescription = new PropertyImpl<String>("suppliesDescription");
    public static final IProperty<String> SuppliesSerialNumber = new PropertyImpl<String>("suppliesSerialNumber");
    public static final IProperty<Integer> LevelOnFirstUpdate = new PropertyImpl<Integer>("levelOnFirstUpdate");
    public static final IProperty<Integer> RemainingOnFirstUpdate = new PropertyImpl<Integer>("remainingOnFirstUpdate");
    public static final IProperty<Calendar> ReplaceTime = new PropertyImpl<Calendar>("replaceTime");

    /** The properties a device listing can join from a device's lifecycle records. */
    public static final Collection<IProperty<?>> supportedProperties = Collections.unmodifiableList(Arrays.<IProperty<?>>asList(
            SupplyLifecycleUid, SuppliesType, ColorantValue, ExpectedReplacementDate, FirstUpdateTime, LastUpdateTime,
            MaxCapacity, CurrentLevel, CurrentRemaining, Status, SuppliesDescription, SuppliesSerialNumber,
            LevelOnFirstUpdate, RemainingOnFirstUpdate, ReplaceTime));

    /**
     * The record's id, also returned by getId and getResourceId; it is null until set, and add
     * returns the stored record with it.
     */
    private Long supplyLifecycleUid;
    /**
     * Exposed both as getDeviceId and as ForeignResourceId; setForeignResourceId is its only
     * setter.
     */
    private Long deviceId;
    private IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType;
    private String colorantValue;
    private String suppliesDescription;
    private String suppliesSerialNumber;
    private String modelId;
    private IMarkerSupplies.MarkerSuppliesSupplyUnitEnum supplyUnit;
    private Integer maxCapacity;
    /**
     * currentLevel and currentRemaining follow the latest reading through updateValues, while
     * levelOnFirstUpdate and remainingOnFirstUpdate are set from a reading only in newInstance and
     * keep the first one.
     */
    private Integer currentLevel;
    private Integer currentRemaining;
    private Integer levelOnFirstUpdate;
    private Integer remainingOnFirstUpdate;
    private IMarkerSupplies.StatusEnum status;
    private Integer emptyPages;
    private Integer averageCoverage;
    private Integer replaceCount;
    private Calendar firstUpdateTime;
    private Calendar lastUpdateTime;
    /**
     * These times and the page counts below change only through their setters (the repository's
     * setLow, setEmpty and setReplace store them); neither newInstance nor updateValues touches
     * them.
     */
    private Calendar lowTime;
    private Calendar emptyTime;
    private Calendar replaceTime;
    /**
     * Left untouched by updateValues; the repository's
     * updateLevelAndStatusAndExpectedRepalcementDate takes a new value separately.
     */
    private Calendar expectedReplacementDate;
    private Long pageCountOnFirstUpdate;
    private Long pageCountFromFirstUpdateToLow;
    private Long pageCountFromLowToEmpty;
    private Long pageCountFromEmptyToReplace;
    /**
     * Starts as an empty set, so a new record has no null history unless setLevelHistory passes
     * one. MarkerSuppliesLevelHistoryResource overrides neither equals nor hashCode, so two points
     * with equal values are still two elements.
     */
    private Set<MarkerSuppliesLevelHistoryResource> levelHistory = new HashSet<MarkerSuppliesLevelHistoryResource>();

    /** A new open lifecycle of the supply, first read (and last updated) at start. */
    public static MarkerSuppliesLifecycleDetails newInstance(DeviceMarkerSupplies ms, Calendar start) {
        MarkerSuppliesLifecycleDetails details = new MarkerSuppliesLifecycleDetails();
        // The key (device, supply type, colorant) and modelId are set here only; updateValues
        // leaves them alone, so later readings cannot move a record to another supply.
        details.deviceId = ms.getDeviceId();
        details.suppliesType = ms.getPrtMarkerSuppliesType();
        details.colorantValue = ms.getPrtMarkerColorantValue();
        details.modelId = ms.getModelId();
        // updateValues runs first and fills the changing values; the first-update fields below
        // then copy the level, percent and page counter of that same reading.
        details.updateValues(ms);
        details.levelOnFirstUpdate = ms.getPrtMarkerSuppliesLevel();
        details.remainingOnFirstUpdate = ms.getLevelAsPercent();
        details.pageCountOnFirstUpdate = ms.getDevicePagesPrinted();
        // Both update times refer to the one Calendar passed as start, so changing either in place
        // would change the other; the setters replace the reference instead.
        details.firstUpdateTime = start;
        details.lastUpdateTime = start;
        return details;
    }

    /** A view (not stored) of an entry of a device's supplies table as it reads now. */
    public static MarkerSuppliesLifecycleDetails newInstance(IMarkerSupplies entry) {
        DeviceMarkerSupplies ms = MarkerSuppliesUtils.convertOrigiToCustomMarkerSupplies(entry);
        // The serial number, model, coverage and replace count are copied from the entry onto the
        // converted reading, so newInstance carries them into the view.
        ms.setSerialNumber(entry.getSerialNumber());
        ms.setModelId(entry.getModelId());
        ms.setAverageCoverage(entry.getAverageCoverage());
        ms.setReplaceCount(entry.getReplaceCount());
        // A null start leaves firstUpdateTime and lastUpdateTime null on the view.
        return newInstance(ms, null);
    }

    /** Takes the reading's level, status and unit details. */
    public void updateValues(DeviceMarkerSupplies ms) {
        // Each field here is overwritten, null included, so a reading that lacks a value clears
        // the stored one; lastUpdateTime is not among them and is set apart.
        suppliesDescription = ms.getPrtMarkerSuppliesDescription();
        suppliesSerialNumber = ms.getSerialNumber();
        supplyUnit = ms.getPrtMarkerSuppliesSupplyUnit();
        maxCapacity = ms.getPrtMarkerSuppliesMaxCapacity();
        currentLevel = ms.getPrtMarkerSuppliesLevel();
        currentRemaining = ms.getLevelAsPercent();
        status = ms.getStatus();
        emptyPages = ms.getEmptyPages();
        averageCoverage = ms.getAverageCoverage();
        replaceCount = ms.getReplaceCount();
    }

    /**
     * IForeignResource's id is supplyLifecycleUid, the same value getId and getSupplyLifecycleUid
     * return.
     */
    @Override
    public Long getResourceId() {
        return supplyLifecycleUid;
    }

    /** The value of the bean property named by the property's id. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(IProperty<T> property) {
        // getMethod finds public methods only, inherited ones included, so the id "class" reaches
        // Object.getClass. The cast is unchecked: if a property's declared type differs from the
        // getter's return type, nothing fails here and the ClassCastException surfaces where the
        // caller uses the value.
        String id = property.getId();
        try {
            Method getter = getClass().getMethod("get" + Character.toUpperCase(id.charAt(0)) + id.substring(1));
            return (T) getter.invoke(this);
        } catch (NoSuchMethodException e) {
            // A missing getter reads as null, the same as a property whose value is null, so a
            // mistyped id goes unnoticed.
            return null;
        } catch (ReflectiveOperationException e) {
            // Other reflection failures, such as an exception thrown by the getter or denied
            // access, come out as an unchecked IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same value as getSupplyLifecycleUid; there is no setId, so an "id" property can be read
     * but nothing writes it.
     */
    public Long getId() {
        return supplyLifecycleUid;
    }

    public Long getSupplyLifecycleUid() {
        return supplyLifecycleUid;
    }

    public void setSupplyLifecycleUid(Long supplyLifecycleUid) {
        this.supplyLifecycleUid = supplyLifecycleUid;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    /**
     * The record's foreign resource is its device, which ties a device listing's rows to their
     * lifecycle records.
     */
    public Long getForeignResourceId() {
        return deviceId;
    }

    public void setForeignResourceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public IMarkerSupplies.MarkerSuppliesTypeEnum getSuppliesType() {
        return suppliesType;
    }

    public void setSuppliesType(IMarkerSupplies.MarkerSuppliesTypeEnum suppliesType) {
        this.suppliesType = suppliesType;
    }

    public String getColorantValue() {
        return colorantValue;
    }

    public void setColorantValue(String colorantValue) {
        this.colorantValue = colorantValue;
    }

    public String getSuppliesDescription() {
        return suppliesDescription;
    }

    public void setSuppliesDescription(String suppliesDescription) {
        this.suppliesDescription = suppliesDescription;
    }

    public String getSuppliesSerialNumber() {
        return suppliesSerialNumber;
    }

    public void setSuppliesSerialNumber(String suppliesSerialNumber) {
        this.suppliesSerialNumber = suppliesSerialNumber;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public IMarkerSupplies.MarkerSuppliesSupplyUnitEnum getSupplyUnit() {
        return supplyUnit;
    }

    public void setSupplyUnit(IMarkerSupplies.MarkerSuppliesSupplyUnitEnum supplyUnit) {
        this.supplyUnit = supplyUnit;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(Integer maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    /** The level in percent (or the device's code for a level it does not measure). */
    public Integer getCurrentRemaining() {
        return currentRemaining;
    }

    public void setCurrentRemaining(Integer currentRemaining) {
        this.currentRemaining = currentRemaining;
    }

    public Integer getLevelOnFirstUpdate() {
        return levelOnFirstUpdate;
    }

    public void setLevelOnFirstUpdate(Integer levelOnFirstUpdate) {
        this.levelOnFirstUpdate = levelOnFirstUpdate;
    }

    public Integer getRemainingOnFirstUpdate() {
        return remainingOnFirstUpdate;
    }

    public void setRemainingOnFirstUpdate(Integer remainingOnFirstUpdate) {
        this.remainingOnFirstUpdate = remainingOnFirstUpdate;
    }

    public IMarkerSupplies.StatusEnum getStatus() {
        return status;
    }

    public void setStatus(IMarkerSupplies.StatusEnum status) {
        this.status = status;
    }

    public Integer getEmptyPages() {
        return emptyPages;
    }

    public void setEmptyPages(Integer emptyPages) {
        this.emptyPages = emptyPages;
    }

    public Integer getAverageCoverage() {
        return averageCoverage;
    }

    public void setAverageCoverage(Integer averageCoverage) {
        this.averageCoverage = averageCoverage;
    }

    public Integer getReplaceCount() {
        return replaceCount;
    }

    public void setReplaceCount(Integer replaceCount) {
        this.replaceCount = replaceCount;
    }

    public Calendar getFirstUpdateTime() {
        return firstUpdateTime;
    }

    public void setFirstUpdateTime(Calendar firstUpdateTime) {
        this.firstUpdateTime = firstUpdateTime;
    }

    public Calendar getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Calendar lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Calendar getLowTime() {
        return lowTime;
    }

    public void setLowTime(Calendar lowTime) {
        this.lowTime = lowTime;
    }

    public Calendar getEmptyTime() {
        return emptyTime;
    }

    public void setEmptyTime(Calendar emptyTime) {
        this.emptyTime = emptyTime;
    }

    public Calendar getReplaceTime() {
        return replaceTime;
    }

    public void setReplaceTime(Calendar replaceTime) {
        this.replaceTime = replaceTime;
    }

    public Calendar getExpectedReplacementDate() {
        return expectedReplacementDate;
    }

    public void setExpectedReplacementDate(Calendar expectedReplacementDate) {
        this.expectedReplacementDate = expectedReplacementDate;
    }

    public Long getPageCountOnFirstUpdate() {
        return pageCountOnFirstUpdate;
    }

    public void setPageCountOnFirstUpdate(Long pageCountOnFirstUpdate) {
        this.pageCountOnFirstUpdate = pageCountOnFirstUpdate;
    }

    public Long getPageCountFromFirstUpdateToLow() {
        return pageCountFromFirstUpdateToLow;
    }

    public void setPageCountFromFirstUpdateToLow(Long pageCountFromFirstUpdateToLow) {
        this.pageCountFromFirstUpdateToLow = pageCountFromFirstUpdateToLow;
    }

    public Long getPageCountFromLowToEmpty() {
        return pageCountFromLowToEmpty;
    }

    public void setPageCountFromLowToEmpty(Long pageCountFromLowToEmpty) {
        this.pageCountFromLowToEmpty = pageCountFromLowToEmpty;
    }

    public Long getPageCountFromEmptyToReplace() {
        return pageCountFromEmptyToReplace;
    }

    public void setPageCountFromEmptyToReplace(Long pageCountFromEmptyToReplace) {
        this.pageCountFromEmptyToReplace = pageCountFromEmptyToReplace;
    }

    /** The levels read during this lifecycle. */
    public Set<MarkerSuppliesLevelHistoryResource> getLevelHistory() {
        return levelHistory;
    }

    /**
     * Keeps the set passed in, not a copy, so later changes to that set show in getLevelHistory.
     */
    public void setLevelHistory(Set<MarkerSuppliesLevelHistoryResource> levelHistory) {
        this.levelHistory = levelHistory;
    }

    @Override
    public String toString() {
        // A one-line summary without times or page counts; a stored record of id 5 for device 7 at
        // 40 percent starts "MarkerSuppliesLifecycleDetails[5, device 7, " and shows "40 %", and
        // null fields print as null.
        return "MarkerSuppliesLifecycleDetails[" + supplyLifecycleUid + ", device " + deviceId + ", " + suppliesType + " "
                + colorantValue + ", " + currentRemaining + " %, " + status + ", serial " + suppliesSerialNumber + "]";
    }
}
