/*
 * Takes a snapshot of a device's resource id and of the ids of every group it belongs to at
 * construction. The group ids are copied into a new list, so later changes to the device's
 * property do not show here.
 */
package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import java.util.ArrayList;
import java.util.Collection;

import net.xoaframework.devicemanagement.types.IDevice;

/**
 * DeviceFact.
 */
public class DeviceFact {

    /**
     * DeviceFact.
     * @param device
     */
    public DeviceFact(IDevice device) {
        // The device must be non-null, because its id is read without a check.
        this.deviceId = device.getResourceId();
        this.deviceGroupIds = new ArrayList<Long>();
        Collection<Long> groupIds = device.getPropertyValue(IDevice.IDeviceHostManagedPropertyIds.AllGroupResourceIds);
        // A device without the group property gets an empty list, never null, so callers can
        // iterate without a check.
        if (groupIds != null) {
            for (Long deviceGroupId : groupIds) {
                deviceGroupIds.add(deviceGroupId);
            }
        }
    }

    
    /**
     * getDeviceId.
     * 
     * @return Long
     */
    public Long getDeviceId() {
        return this.deviceId;
    }

    /**
     * getDeviceGroupIds.
     * 
     * @return Collection<Long>
     */
    public Collection<Long> getDeviceGroupIds() {
        return this.deviceGroupIds;
    }


    /** deviceId */
    public final Long deviceId;
    /** deviceGroupIds */
    public final Collection<Long> deviceGroupIds;
}
