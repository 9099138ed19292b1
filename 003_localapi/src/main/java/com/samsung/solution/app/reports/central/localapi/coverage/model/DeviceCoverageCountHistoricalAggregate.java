/*
 * Names the properties of a device's per-day coverage-count row, one constant per column, for
 * queries that read those rows. Every count name is "historicalCoverage" followed by a counter
 * name that DeviceCoverageCountFact uses as a map key. For example, "historicalCoverageClass3Mono"
 * stands for "Class3Mono". The set of counters matches DeviceCoverageCountAggregate one to one,
 * with this prefix in place of "currentCoverage", and adds one day property. As in any interface,
 * the fields are implicitly public static final constants, created once when the interface is
 * loaded.
 */
package com.samsung.solution.app.reports.central.localapi.coverage.model;

import java.util.Calendar;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * The pages a device counted per day (the sum of its DeviceCoverageCountHistoricalFacts of that
 * day): one row per device and day (entity DeviceCoverageCountHistoricalAggregate,
 * hbm/coverage.hbm.xml), joinable to a device listing. The ids are the rows' property names:
 * "historical" and the counter's name (DeviceCoverageCountFact).
 */
public interface DeviceCoverageCountHistoricalAggregate {

    /** The day (its start) the pages were counted on. */
    IProperty<Calendar> CoverageDayProperty = new PropertyImpl<Calendar>("historicalCoverageDay");
    /**
     * The coverage range that the day's counts were taken in. Together with the day property,
     * these are the two properties here that are not counts.
     */
    IProperty<CoverageCountRange> CoverageCountRangeProperty = new PropertyImpl<CoverageCountRange>("historicalCoverageCountRange");
    /**
     * Class 1 on normal pages for the day. Color and Mono are totals, next to black, cyan, magenta
     * and yellow.
     */
    IProperty<Long> CoverageClass1BlackProperty = new PropertyImpl<Long>("historicalCoverageClass1Black");
    IProperty<Long> CoverageClass1CyanProperty = new PropertyImpl<Long>("historicalCoverageClass1Cyan");
    IProperty<Long> CoverageClass1MagentaProperty = new PropertyImpl<Long>("historicalCoverageClass1Magenta");
    IProperty<Long> CoverageClass1YellowProperty = new PropertyImpl<Long>("historicalCoverageClass1Yellow");
    IProperty<Long> CoverageClass1ColorProperty = new PropertyImpl<Long>("historicalCoverageClass1Color");
    IProperty<Long> CoverageClass1MonoProperty = new PropertyImpl<Long>("historicalCoverageClass1Mono");
    /**
     * Class 2 on normal pages, in the same colorant order.
     */
    IProperty<Long> CoverageClass2BlackProperty = new PropertyImpl<Long>("historicalCoverageClass2Black");
    IProperty<Long> CoverageClass2CyanProperty = new PropertyImpl<Long>("historicalCoverageClass2Cyan");
    IProperty<Long> CoverageClass2MagentaProperty = new PropertyImpl<Long>("historicalCoverageClass2Magenta");
    IProperty<Long> CoverageClass2YellowProperty = new PropertyImpl<Long>("historicalCoverageClass2Yellow");
    IProperty<Long> CoverageClass2ColorProperty = new PropertyImpl<Long>("historicalCoverageClass2Color");
    IProperty<Long> CoverageClass2MonoProperty = new PropertyImpl<Long>("historicalCoverageClass2Mono");
    /**
     * Class 3 on normal pages, in the same colorant order.
     */
    IProperty<Long> CoverageClass3BlackProperty = new PropertyImpl<Long>("historicalCoverageClass3Black");
    IProperty<Long> CoverageClass3CyanProperty = new PropertyImpl<Long>("historicalCoverageClass3Cyan");
    IProperty<Long> CoverageClass3MagentaProperty = new PropertyImpl<Long>("historicalCoverageClass3Magenta");
    IProperty<Long> CoverageClass3YellowProperty = new PropertyImpl<Long>("historicalCoverageClass3Yellow");
    IProperty<Long> CoverageClass3ColorProperty = new PropertyImpl<Long>("historicalCoverageClass3Color");
    IProperty<Long> CoverageClass3MonoProperty = new PropertyImpl<Long>("historicalCoverageClass3Mono");
    /**
     * Large-page counters start here. Each name has "Large" appended and is kept separate from its
     * normal-size counterpart.
     */
    IProperty<Long> CoverageClass1BlackLargeProperty = new PropertyImpl<Long>("historicalCoverageClass1BlackLarge");
    IProperty<Long> CoverageClass1CyanLargeProperty = new PropertyImpl<Long>("historicalCoverageClass1CyanLarge");
    IProperty<Long> CoverageClass1MagentaLargeProperty = new PropertyImpl<Long>("historicalCoverageClass1MagentaLarge");
    IProperty<Long> CoverageClass1YellowLargeProperty = new PropertyImpl<Long>("historicalCoverageClass1YellowLarge");
    IProperty<Long> CoverageClass1ColorLargeProperty = new PropertyImpl<Long>("historicalCoverageClass1ColorLarge");
    IProperty<Long> CoverageClass1MonoLargeProperty = new PropertyImpl<Long>("historicalCoverageClass1MonoLarge");
    /**
     * Class 2 on large pages.
     */
    IProperty<Long> CoverageClass2BlackLargeProperty = new PropertyImpl<Long>("historicalCoverageClass2BlackLarge");
    IProperty<Long> CoverageClass2CyanLargeProperty = new PropertyImpl<Long>("historicalCoverageClass2CyanLarge");
    IProperty<Long> CoverageClass2MagentaLargeProperty = new PropertyImpl<Long>("historicalCoverageClass2MagentaLarge");
    IProperty<Long> CoverageClass2YellowLargeProperty = new PropertyImpl<Long>("historicalCoverageClass2YellowLarge");
    IProperty<Long> CoverageClass2ColorLargeProperty = new PropertyImpl<Long>("historicalCoverageClass2ColorLarge");
    IProperty<Long> CoverageClass2MonoLargeProperty = new PropertyImpl<Long>("historicalCoverageClass2MonoLarge");
    /**
     * Class 3 on large pages.
     */
    IProperty<Long> CoverageClass3BlackLargeProperty = new PropertyImpl<Long>("historicalCoverageClass3BlackLarge");
    IProperty<Long> CoverageClass3CyanLargeProperty = new PropertyImpl<Long>("historicalCoverageClass3CyanLarge");
    IProperty<Long> CoverageClass3MagentaLargeProperty = new PropertyImpl<Long>("historicalCoverageClass3MagentaLarge");
    IProperty<Long> CoverageClass3YellowLargeProperty = new PropertyImpl<Long>("historicalCoverageClass3YellowLarge");
    IProperty<Long> CoverageClass3ColorLargeProperty = new PropertyImpl<Long>("historicalCoverageClass3ColorLarge");
    /**
     * The last of the 36 count properties. A counter added to one aggregate interface needs the
     * same name in the other, and a setter in DeviceCoverageCountFact.
     */
    IProperty<Long> CoverageClass3MonoLargeProperty = new PropertyImpl<Long>("historicalCoverageClass3MonoLarge");
}
