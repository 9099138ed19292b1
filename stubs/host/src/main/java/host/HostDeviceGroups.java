/*
 * Answers the device-group service from the host's IDeviceGroup listing, read anew on each call:
 * filterDeviceGroupIdsByManagedDomainIds collects the given group and its descendants
 * breadth-first, then keeps those whose managed domain is among the given ids (all when none are
 * given).
 */
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import net.xoaframework.devicemanagement.types.IDeviceGroup;
import net.xoaframework.ext.types.IResource.IResourcePropertyIds;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.listing.ListingException;
import net.xoaframework.solutionplatform.devicemgt.IDeviceGroupManagementService;

/** Host service over the device groups, as the host's listing of IDeviceGroup gives them. */
class HostDeviceGroups implements IDeviceGroupManagementService {

    private final BundleContext context;

    HostDeviceGroups(BundleContext context) {
        this.context = context;
    }

    @Override
    public Collection<Long> filterDeviceGroupIdsByManagedDomainIds(Collection<Long> managedDomainIds, Long deviceGroupId) {
        Map<Long, IDeviceGroup> groups = groups();
        if (deviceGroupId == null || !groups.containsKey(deviceGroupId)) {
            return Collections.emptyList();
        }
        List<Long> tree = new ArrayList<Long>();
        tree.add(deviceGroupId);
        for (int i = 0; i < tree.size(); i++) {
            for (IDeviceGroup group : groups.values()) {
                if (tree.get(i).equals(group.getParentResourceId()) && !tree.contains(group.getResourceId())) {
                    tree.add(group.getResourceId());
                }
            }
        }
        if (managedDomainIds == null || managedDomainIds.isEmpty()) {
            return tree;
        }
        List<Long> kept = new ArrayList<Long>();
        for (Long id : tree) {
            if (managedDomainIds.contains(groups.get(id).getPropertyValue(IResourcePropertyIds.ManagedDomainResourceId))) {
                kept.add(id);
            }
        }
        return kept;
    }

    @SuppressWarnings("unchecked")
    private Map<Long, IDeviceGroup> groups() {
        Map<Long, IDeviceGroup> groups = new LinkedHashMap<Long, IDeviceGroup>();
        ServiceReference<IListingManagerService> ref = context.getServiceReference(IListingManagerService.class);
        IListingService<IDeviceGroup> listing = ref == null ? null
                : context.getService(ref).getService(IDeviceGroup.class.getName());
        if (listing != null) {
            try {
                for (IDeviceGroup group : listing.getListing(listing.instanceQueryFilter(0, -1, null, new ArrayList<Object>()))) {
                    groups.put(group.getResourceId(), group);
                }
            } catch (ListingException e) {
                throw new IllegalStateException(e);
            }
        }
        return groups;
    }
}
