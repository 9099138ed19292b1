/*
 * Plain bean for a device's assignment to a threshold template within a managed domain; its
 * accessors only store and return fields, and the names thresholdTemplate, assignedDate and
 * domainId match the property ids IDeviceAssociatedWithTemplate declares.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

/** A device of a managed domain assigned to a threshold template. */
public class DeviceAssociatedWithTemplate implements IDeviceAssociatedWithTemplate {

    /**
     * The assignment's own id, apart from deviceId; null until set.
     */
    private Long id;
    private Long deviceId;
    private Long domainId;
    /**
     * Holds the template object itself, not its id.
     */
    private SuppliesThresholdTemplate thresholdTemplate;
    private Calendar assignedDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public SuppliesThresholdTemplate getThresholdTemplate() {
        return thresholdTemplate;
    }

    public void setThresholdTemplate(SuppliesThresholdTemplate thresholdTemplate) {
        this.thresholdTemplate = thresholdTemplate;
    }

    public Calendar getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(Calendar assignedDate) {
        this.assignedDate = assignedDate;
    }
}
