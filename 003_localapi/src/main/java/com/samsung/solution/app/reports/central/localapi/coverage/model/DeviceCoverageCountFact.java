/*
 * Collects one device's coverage counters for its coverage range into a single map keyed by
 * counter name. There is one setter per counter, 36 in all, and each writes its value under the
 * name that DeviceCoverageCountAggregate and DeviceCoverageCountHistoricalAggregate use after
 * their "currentCoverage" or "historicalCoverage" prefix. For example, setCoverageClass3MonoLarge
 * stores under "Class3MonoLarge", which matches "currentCoverageClass3MonoLarge". The setters have
 * no getters of their own, so every counter is read back through getCounts.
 */
package com.samsung.solution.app.reports.central.localapi.coverage.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;

/**
 * A device's page counters in its coverage range: per coverage class (1-3), colorant (black, cyan,
 * magenta, yellow, color total, mono total) and page size (small, large). The counters set are
 * kept by name ("Class1Black", "Class1BlackLarge"...), the names of DeviceCoverageCountAggregate's
 * properties without their prefix.
 */
public class DeviceCoverageCountFact {

    private Long deviceResourceId;
    private CoverageCountRange coverageCountRange;
    /**
     * A LinkedHashMap keeps the keys in the order the setters were first called. Setting a key
     * again replaces its value but keeps its position. A setter called with null stores the key
     * with a null value, so containsKey is true but get returns null.
     */
    private final Map<String, Long> counts = new LinkedHashMap<String, Long>();

    public Long getDeviceResourceId() {
        return deviceResourceId;
    }

    public void setDeviceResourceId(Long deviceResourceId) {
        this.deviceResourceId = deviceResourceId;
    }

    public CoverageCountRange getCoverageCountRange() {
        return coverageCountRange;
    }

    public void setCoverageCountRange(CoverageCountRange coverageCountRange) {
        this.coverageCountRange = coverageCountRange;
    }

    /** The counters set, by name. */
    public Map<String, Long> getCounts() {
        // Returns the live map rather than a copy, so callers see later setter calls, and changes
        // they make to the map change this fact.
        return counts;
    }

    /**
     * Each setter writes one fixed key. Counters whose setter was never called have no key, which
     * tells them apart from counters set to null.
     */
    public void setCoverageClass1Black(Long value) {
        counts.put("Class1Black", value);
    }

    public void setCoverageClass1Cyan(Long value) {
        counts.put("Class1Cyan", value);
    }

    public void setCoverageClass1Magenta(Long value) {
        counts.put("Class1Magenta", value);
    }

    public void setCoverageClass1Yellow(Long value) {
        counts.put("Class1Yellow", value);
    }

    public void setCoverageClass1Color(Long value) {
        counts.put("Class1Color", value);
    }

    public void setCoverageClass1Mono(Long value) {
        counts.put("Class1Mono", value);
    }

    /**
     * Class 2 on normal pages, with keys following the same pattern.
     */
    public void setCoverageClass2Black(Long value) {
        counts.put("Class2Black", value);
    }

    public void setCoverageClass2Cyan(Long value) {
        counts.put("Class2Cyan", value);
    }

    public void setCoverageClass2Magenta(Long value) {
        counts.put("Class2Magenta", value);
    }

    public void setCoverageClass2Yellow(Long value) {
        counts.put("Class2Yellow", value);
    }

    public void setCoverageClass2Color(Long value) {
        counts.put("Class2Color", value);
    }

    public void setCoverageClass2Mono(Long value) {
        counts.put("Class2Mono", value);
    }

    /**
     * Class 3 on normal pages.
     */
    public void setCoverageClass3Black(Long value) {
        counts.put("Class3Black", value);
    }

    public void setCoverageClass3Cyan(Long value) {
        counts.put("Class3Cyan", value);
    }

    public void setCoverageClass3Magenta(Long value) {
        counts.put("Class3Magenta", value);
    }

    public void setCoverageClass3Yellow(Long value) {
        counts.put("Class3Yellow", value);
    }

    public void setCoverageClass3Color(Long value) {
        counts.put("Class3Color", value);
    }

    public void setCoverageClass3Mono(Long value) {
        counts.put("Class3Mono", value);
    }

    /**
     * Large-page counters. The key gains "Large", so "Class1BlackLarge" and "Class1Black" are
     * separate entries and neither is added to the other.
     */
    public void setCoverageClass1BlackLarge(Long value) {
        counts.put("Class1BlackLarge", value);
    }

    public void setCoverageClass1CyanLarge(Long value) {
        counts.put("Class1CyanLarge", value);
    }

    public void setCoverageClass1MagentaLarge(Long value) {
        counts.put("Class1MagentaLarge", value);
    }

    public void setCoverageClass1YellowLarge(Long value) {
        counts.put("Class1YellowLarge", value);
    }

    public void setCoverageClass1ColorLarge(Long value) {
        counts.put("Class1ColorLarge", value);
    }

    public void setCoverageClass1MonoLarge(Long value) {
        counts.put("Class1MonoLarge", value);
    }

    /**
     * Class 2 on large pages.
     */
    public void setCoverageClass2BlackLarge(Long value) {
        counts.put("Class2BlackLarge", value);
    }

    public void setCoverageClass2CyanLarge(Long value) {
        counts.put("Class2CyanLarge", value);
    }

    public void setCoverageClass2MagentaLarge(Long value) {
        counts.put("Class2MagentaLarge", value);
    }

    public void setCoverageClass2YellowLarge(Long value) {
        counts.put("Class2YellowLarge", value);
    }

    public void setCoverageClass2ColorLarge(Long value) {
        counts.put("Class2ColorLarge", value);
    }

    public void setCoverageClass2MonoLarge(Long value) {
        counts.put("Class2MonoLarge", value);
    }

    /**
     * Class 3 on large pages.
     */
    public void setCoverageClass3BlackLarge(Long value) {
        counts.put("Class3BlackLarge", value);
    }

    public void setCoverageClass3CyanLarge(Long value) {
        counts.put("Class3CyanLarge", value);
    }

    public void setCoverageClass3MagentaLarge(Long value) {
        counts.put("Class3MagentaLarge", value);
    }

    public void setCoverageClass3YellowLarge(Long value) {
        counts.put("Class3YellowLarge", value);
    }

    public void setCoverageClass3ColorLarge(Long value) {
        counts.put("Class3ColorLarge", value);
    }

    public void setCoverageClass3MonoLarge(Long value) {
        // The last of the 36 keys. A new counter needs a setter here and a matching property in
        // both aggregate interfaces.
        counts.put("Class3MonoLarge", value);
    }
}
