/*
 * Names the properties of a device's current coverage-count row, one constant per column, for
 * queries that read those rows. Every name is "currentCoverage" followed by a counter name that
 * DeviceCoverageCountFact uses as a key in its counts map. For example,
 * "currentCoverageClass2MagentaLarge" stands for the key "Class2MagentaLarge". Besides the range,
 * there are 36 Long counters: 3 classes times 6 colorants (black, cyan, magenta, yellow, color,
 * mono) times 2 page sizes. The interface declares only constants, so every field is implicitly
 * public static final and is created once when the interface is loaded.
 */
package com.samsung.solution.app.reports.central.localapi.coverage.model;

import com.samsung.dpd.sopapi.attributes.CoverageCountRange;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * A device's current page counters (the last DeviceCoverageCountFact): one row per device (entity
 * DeviceCoverageCountAggregate, hbm/coverage.hbm.xml), joinable to a device listing. The ids are
 * the rows' property names: "current" and the counter's name (DeviceCoverageCountFact).
 */
public interface DeviceCoverageCountAggregate {

    /**
     * The only property that is not a count: the coverage range that the counters below were
     * measured in.
     */
    IProperty<CoverageCountRange> CoverageCountRangeProperty = new PropertyImpl<CoverageCountRange>("currentCoverageCountRange");
    /**
     * Class 1 on normal pages. Color and Mono are totals listed next to the four colorants, not
     * further colorants.
     */
    IProperty<Long> CoverageClass1BlackProperty = new PropertyImpl<Long>("currentCoverageClass1Black");
    IProperty<Long> CoverageClass1CyanProperty = new PropertyImpl<Long>("currentCoverageClass1Cyan");
    IProperty<Long> CoverageClass1MagentaProperty = new PropertyImpl<Long>("currentCoverageClass1Magenta");
    IProperty<Long> CoverageClass1YellowProperty = new PropertyImpl<Long>("currentCoverageClass1Yellow");
    IProperty<Long> CoverageClass1ColorProperty = new PropertyImpl<Long>("currentCoverageClass1Color");
    IProperty<Long> CoverageClass1MonoProperty = new PropertyImpl<Long>("currentCoverageClass1Mono");
    /**
     * Class 2 on normal pages, in the same colorant order as class 1.
     */
    IProperty<Long> CoverageClass2BlackProperty = new PropertyImpl<Long>("currentCoverageClass2Black");
    IProperty<Long> CoverageClass2CyanProperty = new PropertyImpl<Long>("currentCoverageClass2Cyan");
    IProperty<Long> CoverageClass2MagentaProperty = new PropertyImpl<Long>("currentCoverageClass2Magenta");
    IProperty<Long> CoverageClass2YellowProperty = new PropertyImpl<Long>("currentCoverageClass2Yellow");
    IProperty<Long> CoverageClass2ColorProperty = new PropertyImpl<Long>("currentCoverageClass2Color");
    IProperty<Long> CoverageClass2MonoProperty = new PropertyImpl<Long>("currentCoverageClass2Mono");
    /**
     * Class 3 on normal pages, in the same colorant order.
     */
    IProperty<Long> CoverageClass3BlackProperty = new PropertyImpl<Long>("currentCoverageClass3Black");
    IProperty<Long> CoverageClass3CyanProperty = new PropertyImpl<Long>("currentCoverageClass3Cyan");
    IProperty<Long> CoverageClass3MagentaProperty = new PropertyImpl<Long>("currentCoverageClass3Magenta");
    IProperty<Long> CoverageClass3YellowProperty = new PropertyImpl<Long>("currentCoverageClass3Yellow");
    IProperty<Long> CoverageClass3ColorProperty = new PropertyImpl<Long>("currentCoverageClass3Color");
    IProperty<Long> CoverageClass3MonoProperty = new PropertyImpl<Long>("currentCoverageClass3Mono");
    /**
     * From here on come the large-page counters, in the same class and colorant order with "Large"
     * appended. A property added here needs a matching counter name and setter in
     * DeviceCoverageCountFact to stay aligned.
     */
    IProperty<Long> CoverageClass1BlackLargeProperty = new PropertyImpl<Long>("currentCoverageClass1BlackLarge");
    IProperty<Long> CoverageClass1CyanLargeProperty = new PropertyImpl<Long>("currentCoverageClass1CyanLarge");
    IProperty<Long> CoverageClass1MagentaLargeProperty = new PropertyImpl<Long>("currentCoverageClass1MagentaLarge");
    IProperty<Long> CoverageClass1YellowLargeProperty = new PropertyImpl<Long>("currentCoverageClass1YellowLarge");
    IProperty<Long> CoverageClass1ColorLargeProperty = new PropertyImpl<Long>("currentCoverageClass1ColorLarge");
    IProperty<Long> CoverageClass1MonoLargeProperty = new PropertyImpl<Long>("currentCoverageClass1MonoLarge");
    /**
     * Class 2 on large pages.
     */
    IProperty<Long> CoverageClass2BlackLargeProperty = new PropertyImpl<Long>("currentCoverageClass2BlackLarge");
    IProperty<Long> CoverageClass2CyanLargeProperty = new PropertyImpl<Long>("currentCoverageClass2CyanLarge");
    IProperty<Long> CoverageClass2MagentaLargeProperty = new PropertyImpl<Long>("currentCoverageClass2MagentaLarge");
    IProperty<Long> CoverageClass2YellowLargeProperty = new PropertyImpl<Long>("currentCoverageClass2YellowLarge");
    IProperty<Long> CoverageClass2ColorLargeProperty = new PropertyImpl<Long>("currentCoverageClass2ColorLarge");
    IProperty<Long> CoverageClass2MonoLargeProperty = new PropertyImpl<Long>("currentCoverageClass2MonoLarge");
    /**
     * Class 3 on large pages. This closes the 36 counters.
     */
    IProperty<Long> CoverageClass3BlackLargeProperty = new PropertyImpl<Long>("currentCoverageClass3BlackLarge");
    IProperty<Long> CoverageClass3CyanLargeProperty = new PropertyImpl<Long>("currentCoverageClass3CyanLarge");
    IProperty<Long> CoverageClass3MagentaLargeProperty = new PropertyImpl<Long>("currentCoverageClass3MagentaLarge");
    IProperty<Long> CoverageClass3YellowLargeProperty = new PropertyImpl<Long>("currentCoverageClass3YellowLarge");
    IProperty<Long> CoverageClass3ColorLargeProperty = new PropertyImpl<Long>("currentCoverageClass3ColorLarge");
    IProperty<Long> CoverageClass3MonoLargeProperty = new PropertyImpl<Long>("currentCoverageClass3MonoLarge");
}
