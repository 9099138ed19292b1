/*
 * Keeps supply threshold template assignments in step with device registration. For a newly added
 * device it picks a template in this order: an existing device template ends handling, otherwise
 * the model's template is copied to the device, otherwise the domain's default template is
 * assigned to both the model and the device. For a deleted device it locks the device's template
 * and removes the device's association. All reads and writes go through the template repository
 * inside one transactional handleEvent call, and other topics are only logged at debug level.
 */
package com.samsung.solution.app.reports.central.business.supplymgt;

import com.samsung.solution.app.reports.central.localapi.supplymgt.dao.ISuppliesThresholdTemplateRepository;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.DeviceAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.ModelAssociatedWithTemplate;
import com.samsung.solution.app.reports.central.localapi.supplymgt.model.SuppliesThresholdTemplate;

import java.util.Calendar;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.ext.types.IResource;

import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.annotation.Transactional;

public class DeviceRegisterChangedHookImpl implements EventHandler {

    private final static Logger logger = Logger.getLogger(DeviceRegisterChangedHookImpl.class);
    private final ISuppliesThresholdTemplateRepository thresholdTemplateRepository;

    public DeviceRegisterChangedHookImpl(ISuppliesThresholdTemplateRepository thresholdTemplateRepository) {
        this.thresholdTemplateRepository = thresholdTemplateRepository;
    }

    /**
     * Saves a device-to-template link in the given domain, stamped with the current time.
     * Repository exceptions are not caught here, so they propagate out of handleEvent.
     */
    private void setDeviceTemplateAsModelTemplate(final Long managedDomainId, final Long deviceId, final SuppliesThresholdTemplate modelTemplate) {
        // set model template as device template
        final DeviceAssociatedWithTemplate deviceWithTemplate = new DeviceAssociatedWithTemplate();
        deviceWithTemplate.setDeviceId(deviceId);
        deviceWithTemplate.setDomainId(managedDomainId);
        deviceWithTemplate.setThresholdTemplate(modelTemplate);
        deviceWithTemplate.setAssignedDate(Calendar.getInstance());
        thresholdTemplateRepository.saveDeviceAssociatedWithTemplate(deviceWithTemplate);
    }

    /**
     * Saves a model-to-template link in the given domain, stamped with the current time.
     */
    private void setModelTemplateAsDefaultTemplate(final Long managedDomainId, final String modelName, final SuppliesThresholdTemplate defaultTemplate) {
        // save the default template as model template
        final ModelAssociatedWithTemplate modelMappingInfo = new ModelAssociatedWithTemplate();
        modelMappingInfo.setDomainId(managedDomainId);
        modelMappingInfo.setModelName(modelName);
        modelMappingInfo.setThresholdTemplate(defaultTemplate);
        modelMappingInfo.setAssignedDate(Calendar.getInstance());

        // Integrity and constraint violations are logged and swallowed, so handleEvent still goes
        // on to assign the template to the device even when the model row is rejected.
        try {
            thresholdTemplateRepository.saveModelAssociatedWithTemplate(modelMappingInfo);
        } catch ( DataIntegrityViolationException | ConstraintViolationException e ) {
            logger.error( "Failed to save \"" + modelName + "\" model associated template for domain "
                    + managedDomainId,
                    e);
        }
    }

    @Override
    @Transactional
    public void handleEvent(final Event event) {
        final String topic = event.getTopic();
        if ("net/xoaframework/devicemanagement/device/ADDED".equals(topic)) {
            // The device is carried under the "EventResourceKey" property; without it nothing can
            // be assigned.
            final IDevice device = (IDevice) event.getProperty("EventResourceKey");
            if (device == null) {
                logger.error("The device came to event is null");
                return;
            }
            final Long deviceId = device.getResourceId();
            final String modelName = device.getPropertyValue(IDeviceProperties.ModelName);
            // The model name is needed for both the lock call and the model-template lookup, so a
            // device without one gets no template.
            if (modelName == null) {
                logger.warn("The model name is null for device id=" + deviceId);
                return;
            }
            final Long managedDomainId = device.getPropertyValue(IResource.IResourcePropertyIds.ManagedDomainResourceId);
            // Called before any template is read, for its effect within this transaction; its
            // return value is discarded.
            thresholdTemplateRepository.getAndLockThresholdTemplate(managedDomainId, modelName, deviceId);

            // Both templates are read up front, although the model template is only used when the
            // device has none.
            final SuppliesThresholdTemplate deviceTemplate = thresholdTemplateRepository.getDeviceTemplate(managedDomainId, deviceId);
            // get model template
            final SuppliesThresholdTemplate modelTemplate = thresholdTemplateRepository.getModelTemplate(managedDomainId, modelName);
            // check if a device is already added
            if (deviceTemplate != null) {
                return;
            }

            // When the model already has a template, only the device link is saved; the model link
            // is not touched.
            if (modelTemplate != null) {
                // set model template as device template
                setDeviceTemplateAsModelTemplate(managedDomainId, deviceId, modelTemplate);
                return;
            }

            // get the default template for the managed domain
            final SuppliesThresholdTemplate defaultTemplate = thresholdTemplateRepository.getDefaultThresholdTemplate(managedDomainId);
            // With no domain default, the device is left without any template and the only trace
            // is an info log.
            if (defaultTemplate == null) {
                logger.info("No supply default threshold template for domain, managedDomain:" + managedDomainId);
                return;
            }

            // The model link is saved before the device link, both pointing at the default. For
            // example, the first device of model X in domain 5 with default D saves X→D and then
            // device→D; the next device of model X takes the model-template branch above.
            setModelTemplateAsDefaultTemplate(managedDomainId, modelName, defaultTemplate);
            setDeviceTemplateAsModelTemplate(managedDomainId, deviceId, defaultTemplate);
        } else if ("net/xoaframework/devicemanagement/device/DELETED".equals(topic)) {
            final IDevice device = (IDevice) event.getProperty("EventResourceKey");
            if (device == null) {
                logger.error("The device came to event is null");
                return;
            }
            final Long deviceId = device.getResourceId();
            final Long managedDomainId = device.getPropertyValue(IResource.IResourcePropertyIds.ManagedDomainResourceId);
            // A device with no template link has nothing to delete, so no lock is taken.
            final SuppliesThresholdTemplate template = thresholdTemplateRepository.getDeviceTemplate(managedDomainId, deviceId);
            if (template == null) {
                return;
            }
            // This overload locks by the template's own resource id, before the association is
            // deleted.
            thresholdTemplateRepository.getAndLockThresholdTemplate(template.getResourceId());
            // This call takes the device id first and the domain id second, the reverse of the
            // repository reads above.
            thresholdTemplateRepository.deleteDeviceAssociatedInfo(deviceId, managedDomainId);
        } else {
            logger.debug("Unsupported event topic:" + topic);
        }
    }
}
