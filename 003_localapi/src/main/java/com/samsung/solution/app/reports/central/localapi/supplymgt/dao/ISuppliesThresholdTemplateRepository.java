package com.samsung.solution.app.reports.central.localapi.supplymgt.dao;

import java.util.List;

import com.samsung.solution.app.reports.central.localapi.supplymgt.SupplyListSettings;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.IDeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.ModelAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;

import net.xoaframework.solutionplatform.listing.ListWithTotal;

/**
 * Supply threshold templates and their assignments to device models and devices. The templates it
 * returns are not managed (changing one stores nothing); list settings with a limit of 0 or less
 * give every row.
 */
public interface ISuppliesThresholdTemplateRepository {

    /**
     * A page of the settings' managed domain's templates: search in name or description, filter
     * "Default"/"NonDefault", sort; with the total.
     */
    ListWithTotal<SuppliesThresholdTemplate> getThresholdTemplateList(SupplyListSettings settings);

    /** The template of the domain, or null. */
    SuppliesThresholdTemplate getThresholdTemplate(Long templateId, Long managedDomainId);

    /** Inserts or updates the template; a second template of the same name in a domain is refused. */
    void saveThresholdTemplate(SuppliesThresholdTemplate template);

    /** Removes the domain's templates. */
    void deleteThresholdTemplate(List<Long> templateIds, Long managedDomainId);

    /** The ids of the domains that have a template. */
    List<Long> getAllManagedDomainId();

    /** The device's assignment to that template, or null. */
    IDeviceAssociatedWithTemplate getDeviceTemplateAssoc(Long templateId, Long deviceId, Long managedDomainId);

    /** The template assigned to the device, or null. */
    SuppliesThresholdTemplate getDeviceTemplate(Long managedDomainId, Long deviceId);

    /** The template assigned to the model, or null. */
    SuppliesThresholdTemplate getModelTemplate(Long managedDomainId, String modelName);

    /** The template of the model assignment, or null. */
    SuppliesThresholdTemplate getModelTemplate(Long managedDomainId, Long modelMappingId);

    /** The device's assignment in the domain, read with a lock held until the transaction ends, or null. */
    IDeviceAssociatedWithTemplate getDeviceMappingInfo(Long managedDomainId, Long deviceId);

    /** The model assignment, read with a lock held until the transaction ends, or null. */
    ModelAssociatedWithTemplate getModelMappingInfo(Long managedDomainId, Long modelMappingId);

    /** The model's assignment in the domain, read with a lock held until the transaction ends, or null. */
    ModelAssociatedWithTemplate getModelMappingInfo(Long managedDomainId, String modelName);

    /** The ids of the settings' domain's model assignments. */
    List<Long> getModelMappingIdList(SupplyListSettings settings);

    /** A page of the settings' domain's model assignments (sorted by a property or "templateName"), with the total. */
    ListWithTotal<ModelAssociatedWithTemplate> getModelMappingList(SupplyListSettings settings);

    /** Of the listed model assignments of the domain, those without a template (missing ones too). */
    List<ModelAssociatedWithTemplate> getModelMappingInfoWithNoTemplate(List<Long> modelMappingIds, Long managedDomainId);

    /** Of the listed devices, those without a template in the domain (no assignment too). */
    List<IDeviceAssociatedWithTemplate> getDeviceMappingInfoWithNoTemplate(List<Long> deviceIds, Long managedDomainId);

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

    void saveDeviceAssociatedWithTemplate(List<IDeviceAssociatedWithTemplate> associations);

    /** Inserts or updates the model's assignment (one per model of a domain). */
    void saveModelAssociatedWithTemplate(ModelAssociatedWithTemplate association);

    void saveModelAssociatedWithTemplate(List<ModelAssociatedWithTemplate> associations);

    /** Removes the domain's device assignments to the templates. */
    void deleteDeviceAssociatedWithTemplateByTemplateId(List<Long> templateIds, Long managedDomainId);

    /** Removes the domain's model assignments to the templates. */
    void deleteModelAssociatedWithTemplateByTempalteId(List<Long> templateIds, Long managedDomainId);

    /** Removes the domain's model assignments. */
    void deleteModelAssociatedWithTemplate(List<Long> modelMappingIds, Long managedDomainId);

    /** Removes the devices' assignments in the domain. */
    void deleteDeviceAssociatedWithTemplate(List<Long> deviceIds, Long managedDomainId);

    /** Removes the device's assignment in the domain. */
    void deleteDeviceAssociatedInfo(Long deviceId, Long managedDomainId);
}
