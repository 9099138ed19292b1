/*
 * Carries the options of one list request as a mutable bean: every field has a plain getter and
 * setter with no checks or conversions. Unset reference fields stay null, while the primitive
 * limit, start and showDevicesFromSubgroups fall back to 0, 0 and false, so callers cannot tell
 * those from values set explicitly.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt;

/**
 * What a supplies or threshold-template list shows: the managed domain and device group, the search
 * text and filters (supply type, remaining level at most, status, expected replacement period), sort
 * and page (start, limit). remainingId is the lifecycle whose level history is read.
 */
public class SupplyListSettings {

    /**
     * Sort key and the dir value as given, both raw text.
     */
    private String sort;
    private String dir;
    private Long managedDomainId;
    private String search;
    private String filter;
    /**
     * Primitive, so false unless set.
     */
    private boolean showDevicesFromSubgroups;
    private Long deviceGroupId;
    /**
     * Page size and offset are primitives: 0 when never set, never null.
     */
    private int limit;
    private int start;
    /**
     * The q-prefixed filters stay raw request text; nothing here parses or validates them.
     */
    private String qSupplyType;
    private String qRemaining;
    private String qSupplyStatus;
    /**
     * The replacement-period filter: its type plus from and to bounds, each a string.
     */
    private String qReplaceDatePeriodType;
    private String qReplaceDateFrom;
    private String qReplaceDateTo;
    /**
     * A Long id, unlike the text filters; null until set.
     */
    private Long remainingId;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public Long getManagedDomainId() {
        return managedDomainId;
    }

    public void setManagedDomainId(Long managedDomainId) {
        this.managedDomainId = managedDomainId;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public boolean isShowDevicesFromSubgroups() {
        return showDevicesFromSubgroups;
    }

    public void setShowDevicesFromSubgroups(boolean showDevicesFromSubgroups) {
        this.showDevicesFromSubgroups = showDevicesFromSubgroups;
    }

    public Long getDeviceGroupId() {
        return deviceGroupId;
    }

    public void setDeviceGroupId(Long deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * The lowercase q after get matters for JavaBeans naming: getqSupplyType maps to property
     * qSupplyType, whereas getQSupplyType would map to QSupplyType, since two leading capitals are
     * kept.
     */
    public String getqSupplyType() {
        return qSupplyType;
    }

    public void setqSupplyType(String qSupplyType) {
        this.qSupplyType = qSupplyType;
    }

    public String getqRemaining() {
        return qRemaining;
    }

    public void setqRemaining(String qRemaining) {
        this.qRemaining = qRemaining;
    }

    public String getqSupplyStatus() {
        return qSupplyStatus;
    }

    public void setqSupplyStatus(String qSupplyStatus) {
        this.qSupplyStatus = qSupplyStatus;
    }

    public String getqReplaceDatePeriodType() {
        return qReplaceDatePeriodType;
    }

    public void setqReplaceDatePeriodType(String qReplaceDatePeriodType) {
        this.qReplaceDatePeriodType = qReplaceDatePeriodType;
    }

    public String getqReplaceDateFrom() {
        return qReplaceDateFrom;
    }

    public void setqReplaceDateFrom(String qReplaceDateFrom) {
        this.qReplaceDateFrom = qReplaceDateFrom;
    }

    public String getqReplaceDateTo() {
        return qReplaceDateTo;
    }

    public void setqReplaceDateTo(String qReplaceDateTo) {
        this.qReplaceDateTo = qReplaceDateTo;
    }

    public Long getRemainingId() {
        return remainingId;
    }

    /**
     * Accepts null; nothing ties it to the other fields.
     */
    public void setRemainingId(Long remainingId) {
        this.remainingId = remainingId;
    }
}
