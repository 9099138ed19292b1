package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.IDeviceAssociatedWithTemplate;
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
}
