/*
 * A mutable bean holding one device's coverage counts for one colorant and one coverage range. It
 * has a count for each of the three coverage classes, once for normal pages and once for large
 * pages. Each field has a plain getter and setter, and nothing is checked or derived.
 * CoverageCountHistoricalFact extends it and adds a timestamp for the counts since the previous
 * reading.
 */
package com.samsung.solution.app.reports.central.localapi.coverage.model;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;
import com.samsung.dpd.sopapi.attributes.CoverageUnit.Colorant;

/**
 * The page counts of one device for one colorant and coverage range, per coverage class, on small
 * and large pages: the device's absolute counters (the summary report's current rows).
 */
public class CoverageCountFact {

    /**
     * Identifies the device the counts belong to, and is null until set.
     */
    private Long deviceResourceId;
    /**
     * Together with the device and the range, selects which counts this row holds.
     */
    private Colorant colorant;
    private CoverageCountRange coverageCountRange;
    /**
     * Counts for coverage classes 1 to 3 on normal-size pages. Each one is boxed and null until
     * set, so a caller reading it must handle null before unboxing.
     */
    private Long class1Count;
    private Long class2Count;
    private Long class3Count;
    /**
     * The same three classes on large pages. These are kept apart from the normal-size counts
     * rather than added into them.
     */
    private Long class1CountLarge;
    private Long class2CountLarge;
    private Long class3CountLarge;

    public Long getDeviceResourceId() {
        return deviceResourceId;
    }

    public void setDeviceResourceId(Long deviceResourceId) {
        this.deviceResourceId = deviceResourceId;
    }

    public Colorant getColorant() {
        return colorant;
    }

    public void setColorant(Colorant colorant) {
        this.colorant = colorant;
    }

    public CoverageCountRange getCoverageCountRange() {
        return coverageCountRange;
    }

    public void setCoverageCountRange(CoverageCountRange coverageCountRange) {
        this.coverageCountRange = coverageCountRange;
    }

    public Long getClass1Count() {
        return class1Count;
    }

    public void setClass1Count(Long class1Count) {
        this.class1Count = class1Count;
    }

    public Long getClass2Count() {
        return class2Count;
    }

    public void setClass2Count(Long class2Count) {
        this.class2Count = class2Count;
    }

    public Long getClass3Count() {
        return class3Count;
    }

    public void setClass3Count(Long class3Count) {
        this.class3Count = class3Count;
    }

    public Long getClass1CountLarge() {
        return class1CountLarge;
    }

    public void setClass1CountLarge(Long class1CountLarge) {
        this.class1CountLarge = class1CountLarge;
    }

    public Long getClass2CountLarge() {
        return class2CountLarge;
    }

    public void setClass2CountLarge(Long class2CountLarge) {
        this.class2CountLarge = class2CountLarge;
    }

    public Long getClass3CountLarge() {
        return class3CountLarge;
    }

    public void setClass3CountLarge(Long class3CountLarge) {
        this.class3CountLarge = class3CountLarge;
    }
}
