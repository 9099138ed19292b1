// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.devicemanagement.types;

import java.util.Collection;
import java.util.List;

import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.IResource;
import net.xoaframework.ext.types.PropertyImpl;

import org.osgi.service.event.Event;

/** A managed device: its properties (see IDeviceProperties), its domain and its groups. */
public interface IDevice extends IResource {

    Long getManagedDomainResourceId();

    /** The groups the device is a direct member of. */
    Collection<IDeviceGroup> getGroups();

    /** An event on the topic carrying this device under "EventResourceKey". */
    Event toEvent(String topic, String providerId, String serviceId);

    /** Properties the host keeps for every device. */
    interface IDeviceHostManagedPropertyIds {
        /** Ids of the groups the device is a direct member of. */
        IProperty<List<Long>> GroupResourceIds = new PropertyImpl<List<Long>>("GroupResourceIds");
        /** Ids of those groups and of all the groups above them. */
        IProperty<List<Long>> AllGroupResourceIds = new PropertyImpl<List<Long>>("AllGroupResourceIds");
    }
}
