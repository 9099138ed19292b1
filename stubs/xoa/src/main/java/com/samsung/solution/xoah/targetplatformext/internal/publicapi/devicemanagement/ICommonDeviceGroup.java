// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement;

import net.xoaframework.devicemanagement.types.IDeviceGroup;

/** A device group of a kind. */
public interface ICommonDeviceGroup extends IDeviceGroup {

    enum DeviceGroupType {
        /** A group the host keeps per device model. */
        VIRTUAL_MODEL_GROUP
    }

    DeviceGroupType getType();
}
