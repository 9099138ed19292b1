package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

/**
 * The levels (percent) of a managed domain between which a rising supply level counts as a
 * replacement: from below the minimum to above the maximum.
 */
public class MarkerSuppliesChangeThreshold {

    private Long domainId;
    private Integer minThreshold;
    private Integer maxThreshold;

    public MarkerSuppliesChangeThreshold() {
    }

    public MarkerSuppliesChangeThreshold(Long domainId, Integer minThreshold, Integer maxThreshold) {
        this.domainId = domainId;
        this.minThreshold = minThreshold;
        this.maxThreshold = maxThreshold;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Integer getMinThreshold() {
        return minThreshold;
    }

    public void setMinThreshold(Integer minThreshold) {
        this.minThreshold = minThreshold;
    }

    public Integer getMaxThreshold() {
        return maxThreshold;
    }

    public void setMaxThreshold(Integer maxThreshold) {
        this.maxThreshold = maxThreshold;
    }
}
