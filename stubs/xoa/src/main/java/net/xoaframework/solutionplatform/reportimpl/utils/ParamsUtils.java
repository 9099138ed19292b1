// Stand-in for the host's API: written from the bundle's calls, not the host's own code.
package net.xoaframework.solutionplatform.reportimpl.utils;

import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.devicemanagement.properties.IDeviceProperties;
import net.xoaframework.devicemanagement.types.IDevice;
import net.xoaframework.devicemanagement.types.IDeviceGroup;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.IResource.IResourcePropertyIds;
import net.xoaframework.listing.IListingManagerService;
import net.xoaframework.listing.IListingService;
import net.xoaframework.manageddomain.IManagedDomain;
import net.xoaframework.solutionplatform.reportimpl.DeviceHistoryParameters;
import net.xoaframework.solutionplatform.reportimpl.DeviceParameters;

/** The parameter block of a device report. */
public final class ParamsUtils {

    /** What the devices and managed domains lines say when the report names none. */
    static final String ALL = "All";

    private ParamsUtils() {
    }

    /**
     * The parameter block's values under the given keys, by position: the report's name, its
     * creation date (formats[0]; now when the options do not say), the group's name, the devices'
     * host names (ALL when none are named), the managed domains' names (ALL when none are named)
     * and, when a sixth key is given for a history report, its period "from - to" (formats[1]).
     * A group, device or domain the listing does not know shows its id.
     */
    public static Map<String, String> newParamsEntry(DeviceParameters params, IListingManagerService manager,
            String[] keys, Format[] formats) {
        Map<String, String> entry = new HashMap<String, String>();
        put(entry, keys, 0, params.getName() == null ? "" : params.getName());
        Calendar created = params.getCreationDate() != null ? params.getCreationDate() : Calendar.getInstance();
        put(entry, keys, 1, formats[0].format(created.getTime()));
        put(entry, keys, 2, params.getDeviceGroupId() == null ? ""
                : names(manager, IDeviceGroup.class, Collections.singletonList(params.getDeviceGroupId())));
        put(entry, keys, 3, isEmpty(params.getDeviceIds()) ? ALL : names(manager, IDevice.class, params.getDeviceIds()));
        put(entry, keys, 4, isEmpty(params.getManagedDomainIds()) ? ALL
                : names(manager, IManagedDomain.class, params.getManagedDomainIds()));
        if (keys.length > 5 && params instanceof DeviceHistoryParameters) {
            DeviceHistoryParameters history = (DeviceHistoryParameters) params;
            Format format = formats.length > 1 ? formats[1] : formats[0];
            put(entry, keys, 5, date(format, history.getFrom()) + " - " + date(format, history.getTo()));
        }
        return entry;
    }

    private static void put(Map<String, String> entry, String[] keys, int index, String value) {
        if (keys.length > index) {
            entry.put(keys[index], value);
        }
    }

    private static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    private static String date(Format format, Calendar date) {
        return date == null ? "" : format.format(date.getTime());
    }

    /** The names of the resources of that type with those ids, joined with ", ". */
    @SuppressWarnings("unchecked")
    private static String names(IListingManagerService manager, Class<?> type, Collection<Long> ids) {
        IListingService<IResource> service = manager == null ? null : manager.getService(type.getName());
        List<String> names = new ArrayList<String>();
        for (Long id : ids) {
            IResource resource = service == null ? null : service.getResourceById(IResourcePropertyIds.ResourceId.getId(), id);
            String name = null;
            if (resource instanceof IDeviceGroup) {
                name = ((IDeviceGroup) resource).getName();
            } else if (resource instanceof IManagedDomain) {
                name = ((IManagedDomain) resource).getName();
            } else if (resource != null) {
                name = resource.getPropertyValue(IDeviceProperties.HostName);
            }
            names.add(name != null ? name : String.valueOf(id));
        }
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() > 0 ? ", " : "").append(name);
        }
        return text.toString();
    }
}
