/*
 * Captures a device's resource id and all of its group resource ids when the object is built. The
 * group ids are copied into a new list, so later property changes on the device are not seen.
 */
package com.samsung.solution.app.reports.central.business.slamgt;

import java.util.ArrayList;
import java.util.Collection;

import net.xoaframework.devicemanagement.types.IDevice;

public class SlaFact {
    public final Long deviceId;
    public final Collection<Long> deviceGroupIds;

    public SlaFact(IDevice device)
    {
        this.deviceId = device.getResourceId();
        this.deviceGroupIds = new ArrayList<Long>();
        Collection<Long> groupIds = device.getPropertyValue(IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds);

        // A missing group property yields an empty list, never null.
        if(groupIds != null) {
            for(Long deviceGroupId : groupIds) {
                this.deviceGroupIds.add(deviceGroupId);
            }
        }
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Collection<Long> getDeviceGroupIds() {
        return deviceGroupIds;
    }
}
