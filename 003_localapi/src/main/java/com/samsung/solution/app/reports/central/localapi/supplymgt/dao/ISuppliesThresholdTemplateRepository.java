package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.IDeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.ModelAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;

import net.xoaframework.solutionplatform.listing.ListWithTotal;

/** Reads supply threshold templates and their assignments. */
public interface ISuppliesThresholdTemplateRepository {

    /** The templates of the settings' managed domain. */
    ListWithTotal<SuppliesThresholdTemplate> getThresholdTemplateList(SupplyListSettings settings);

    /** The device's assignment to that template, or null. */
    IDeviceAssociatedWithTemplate getDeviceTemplateAssoc(Long templateId, Long deviceId, Long managedDomainId);

    /** The template assigned to the device, or null. */
    SuppliesThresholdTemplate getDeviceTemplate(Long managedDomainId, Long deviceId);

    /** The template assigned to the model, or null. */
    SuppliesThresholdTemplate getModelTemplate(Long managedDomainId, String modelName);

    /** The managed domain's default template, or null. */
    SuppliesThresholdTemplate getDefaultThresholdTemplate(Long managedDomainId);

    /**
     * Locks the domain's template assignment (domain, model, device) until the transaction ends, so
     * that one device or model is not given two templates at once; returns the domain's default.
     */
    SuppliesThresholdTemplate getAndLockThresholdTemplate(Long managedDomainId, String modelName, Long deviceId);

    /** The template, read with a lock held until the transaction ends, or null. */
    SuppliesThresholdTemplate getAndLockThresholdTemplate(Long templateId);

    /** Inserts or updates the device's assignment. */
    void saveDeviceAssociatedWithTemplate(DeviceAssociatedWithTemplate association);

    /** Inserts or updates the model's assignment (one per model of a domain). */
    void saveModelAssociatedWithTemplate(ModelAssociatedWithTemplate association);

    /** Removes the device's assignment in the domain. */
    void deleteDeviceAssociatedInfo(Long deviceId, Long managedDomainId);
}
