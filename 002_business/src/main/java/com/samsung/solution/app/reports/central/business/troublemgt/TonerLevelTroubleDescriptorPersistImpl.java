package com.samsung.solution.app.reports.central.business.troublemgt;

import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptor;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleDescriptorPersist;
import com.samsung.solution.app.reports.central.localapi.troublemgt.ITroubleRepository;
import com.samsung.solution.app.reports.central.localapi.troublemgt.model.TroubleDescriptor;
import com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement.ICommonDeviceGroup;

import java.security.InvalidParameterException;
import java.util.Collection;

import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDeviceGroup;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Trouble descriptor persistence service that is looking for previously persisted descriptors on db
 * when one found persistent version is returned otherwise if one does not it creates one
 */
public class TonerLevelTroubleDescriptorPersistImpl implements ITroubleDescriptorPersist {

    /**
     * Constructor
     * @param troubleRepository
     */
    public TonerLevelTroubleDescriptorPersistImpl(ITroubleRepository troubleRepository) {
        this.troubleRepository = troubleRepository;
    }

    /**
     * Retrieves persistent trouble descriptor
     * if one does not exists creates new one
     * 
     * @param iTroubleDescriptor trouble descriptor to look for
     * @param device device whose supply level is used
     * @return toner level trouble descriptor built from the persistent one,
     * or null if it cannot be found or created
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public ITroubleDescriptor getPersistentTroubleDescriptor(ITroubleDescriptor iTroubleDescriptor, IDevice device) {
        // The lookup key is the code plus the managed domain id, so the same code can have one
        // stored descriptor per domain.
        TroubleDescriptor troubleDescriptor = troubleRepository.getTroubleDescriptor(iTroubleDescriptor.getCode(),
                device.getManagedDomainResourceId());
        // If nothing is stored yet, the incoming descriptor must be a
        // TonerLevelTroubleDescriptorImpl, or makePersistentTroubleDescriptor throws
        // InvalidParameterException. The row is then read back from the repository instead of
        // using the object that was returned.
        if (troubleDescriptor == null) {
            // not found create persistent one
            makePersistentTroubleDescriptor(iTroubleDescriptor, device.getManagedDomainResourceId());
            // try to get one more time
            troubleDescriptor = troubleRepository.getTroubleDescriptor(iTroubleDescriptor.getCode(),
                    device.getManagedDomainResourceId());
        }

        // still null, something goes wrong return
        if (troubleDescriptor == null) {
            // Reached only if the read after creation still finds no row.
            return null;
        }

        // The level is resolved in this order: the device's own level (keyed by device resource
        // id), then the first virtual model group's level, then the level stored on the
        // descriptor.
        Integer deviceLevel = troubleRepository.getDeviceSupplyLevel(device.getResourceId(), iTroubleDescriptor.getCode());

        if (deviceLevel == null) {
            // try to get level of the first virtual model group
            Collection<IDeviceGroup> groups = device.getGroups();
            if (groups != null) {
                // Only the first VIRTUAL_MODEL_GROUP is consulted. The loop breaks even if that
                // group has no level, so later groups are never tried.
                for (IDeviceGroup group : groups) {
                    if (group instanceof ICommonDeviceGroup) {
                        ICommonDeviceGroup storableGroup = (ICommonDeviceGroup) group;
                        if (ICommonDeviceGroup.DeviceGroupType.VIRTUAL_MODEL_GROUP.equals(storableGroup.getType())) {
                            deviceLevel = troubleRepository.getDeviceGroupSupplyLevel(group.getResourceId(), iTroubleDescriptor.getCode());
                            break;
                        }
                    }
                }
            }
        }

        if (deviceLevel == null) {
            deviceLevel = troubleDescriptor.getTroubleSupplyLevel();
        }

        // A new descriptor is built on every call, and the caller's descriptor is not modified.
        TonerLevelTroubleDescriptorImpl descriptor =  new TonerLevelTroubleDescriptorImpl(iTroubleDescriptor.getCode(), 
                troubleDescriptor.getTroubleSeverityLevel());
        // The custom severity is applied after construction, over the stored default severity
        // passed above.
        descriptor.setSeverityLevel(troubleDescriptor.getTroubleCustomSeverityLevel());
        descriptor.setSupplyLevel(deviceLevel);
        return descriptor;
    }

    /**
     * Creates persistent trouble descriptor.
     * 
     * @param trouble           trouble descriptor interface
     * @param managedDomainResourceId   domain id where  created trouble descriptor will be valid
     * @return                  persistent trouble descriptor
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public TroubleDescriptor makePersistentTroubleDescriptor(ITroubleDescriptor trouble, Long managedDomainResourceId) {
        // Only toner descriptors carry a supply level, so any other type is rejected.
        if (!(trouble instanceof TonerLevelTroubleDescriptorImpl)) {
            throw new InvalidParameterException("Call makePersistentTroubleDescriptor");
        }

        TonerLevelTroubleDescriptorImpl tonerDescriptor = (TonerLevelTroubleDescriptorImpl) trouble;

        TroubleDescriptor troubleDescriptor = new TroubleDescriptor();
        troubleDescriptor.setTroubleCode(tonerDescriptor.getCode());
        // On creation, the default and custom severities start equal. The custom one is what
        // getPersistentTroubleDescriptor later applies.
        troubleDescriptor.setTroubleSeverityLevel(tonerDescriptor.getSeverityLevel());
        troubleDescriptor.setTroubleCustomSeverityLevel(tonerDescriptor.getSeverityLevel());
        troubleDescriptor.setTroubleSupplyLevel(tonerDescriptor.getSupplyLevel());
        troubleDescriptor.setTroubleManagedDomainId(managedDomainResourceId);

        // Both methods use REQUIRED propagation. When this is called from
        // getPersistentTroubleDescriptor, the save shares that transaction, so the read that
        // follows sees it.
        troubleRepository.saveTroubleDescriptor(troubleDescriptor);

        return troubleDescriptor;
    }

    private ITroubleRepository troubleRepository;
}
