// Stand-in for the host's API (written from its callers in this project).
package com.samsung.dpd.sopapi.attributes;

import java.io.Serializable;

/** One page-coverage counter of a device: pages of a colorant, page size and coverage class. */
public class CoverageUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Colorant {
        colorBlack, colorCyan, colorMagenta, colorYellow, colorTotal, monoTotal, notSupported
    }

    public enum PageType {
        largePage, normalPage
    }

    /** The coverage class: the first, second or third band of the device's range. */
    public enum CountClass {
        classOne, classTwo, classThree
    }

    private final Colorant colorant;
    private final PageType pageType;
    private final CountClass countClass;
    private final CoverageCountRange coverageCountRange;
    private Long countValue;

    public CoverageUnit(Colorant colorant, PageType pageType, CountClass countClass,
            CoverageCountRange coverageCountRange, Long countValue) {
        this.colorant = colorant;
        this.pageType = pageType;
        this.countClass = countClass;
        this.coverageCountRange = coverageCountRange;
        this.countValue = countValue;
    }

    public CoverageUnit(CoverageUnit other) {
        this(other.colorant, other.pageType, other.countClass, other.coverageCountRange, other.countValue);
    }

    public Colorant getColorant() {
        return colorant;
    }

    public PageType getPageType() {
        return pageType;
    }

    public CountClass getCountClass() {
        return countClass;
    }

    public CoverageCountRange getCoverageCountRange() {
        return coverageCountRange;
    }

    public Long getCountValue() {
        return countValue;
    }

    public void setCountValue(Long countValue) {
        this.countValue = countValue;
    }

    @Override
    public String toString() {
        return colorant + "/" + pageType + "/" + countClass + "/" + coverageCountRange + "=" + countValue;
    }
}
