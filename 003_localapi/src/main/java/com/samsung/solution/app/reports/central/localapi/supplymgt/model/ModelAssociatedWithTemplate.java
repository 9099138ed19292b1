/*
 * Holds one assignment of a device model within a managed domain to a supplies threshold template,
 * with the date of the assignment. It is a plain mutable bean with no checks, and every field
 * starts as null.
 */
package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

/** A device model of a managed domain assigned to a threshold template. */
public class ModelAssociatedWithTemplate {

    private Long id;
    private Long domainId;
    private String modelName;
    /**
     * Holds the whole template object rather than its id. Its empty, low and early-warning levels
     * are read through it, so a change to that shared object shows here too.
     */
    private SuppliesThresholdTemplate thresholdTemplate;
    /**
     * The setter stores this Calendar instance as given and the getter returns that same instance,
     * so no copy is made.
     */
    private Calendar assignedDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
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
