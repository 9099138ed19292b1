package com.samsung.solution.app.reports.central.localapi.supplymgt.model;

import java.util.Calendar;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.PropertyImpl;

/**
 * A device's assignment to a threshold template. Its properties, joined to a device listing, are
 * named by the bean's property names.
 */
public interface IDeviceAssociatedWithTemplate {

    IProperty<SuppliesThresholdTemplate> ThresholdTemplate = new PropertyImpl<SuppliesThresholdTemplate>("thresholdTemplate");
    IProperty<Calendar> AssignedDate = new PropertyImpl<Calendar>("assignedDate");
    IProperty<Long> DomainId = new PropertyImpl<Long>("domainId");
}
