package com.samsung.solution.app.reports.central.localapi.troublemgt.dao;

import com.samsung.solution.app.reports.central.localapi.troublemgt.model.DeviceStatusDownStartTime;

/** The down-start records of the devices that are down. */
public interface IDeviceStatusDownStartTimeRepository {

    /** The device's record, or null when it is not down. */
    DeviceStatusDownStartTime get(Long deviceId);

    void add(DeviceStatusDownStartTime record);

    void deleteByDeviceId(Long deviceId);
}
