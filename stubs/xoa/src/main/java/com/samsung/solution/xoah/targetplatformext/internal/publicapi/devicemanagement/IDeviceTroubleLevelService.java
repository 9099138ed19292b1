// Stand-in for the host's API (written from its callers in this project).
package com.samsung.solution.xoah.targetplatformext.internal.publicapi.devicemanagement;

import java.util.Map;

import net.xoaframework.devicemanagement.properties.types.IAlert;
import net.xoaframework.devicemanagement.types.IDevice;

/** Gives a device's custom status: its troubles' severities as the host shows them. */
public interface IDeviceTroubleLevelService {

    IAlert.SeverityLevelEnum retrieveCustomStatus(IDevice device);

    Map<ICategoryAlert, IAlert.SeverityLevelEnum> retrieveCustomStatusList(IDevice device);

    String getResourceString(String resourceKey);
}
