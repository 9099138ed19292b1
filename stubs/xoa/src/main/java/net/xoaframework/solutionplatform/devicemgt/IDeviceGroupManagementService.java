// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.devicemgt;

import java.util.Collection;

/** Host service over the device groups. */
public interface IDeviceGroupManagementService {

    /**
     * The group and its sub-groups, keeping those of the given managed domains (all of them when
     * none are given); empty when the group is null or unknown.
     */
    Collection<Long> filterDeviceGroupIdsByManagedDomainIds(Collection<Long> managedDomainIds, Long deviceGroupId);
}
