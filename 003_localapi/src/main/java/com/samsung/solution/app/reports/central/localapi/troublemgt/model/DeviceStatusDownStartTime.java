package com.samsung.solution.app.reports.central.localapi.troublemgt.model;

import java.util.Calendar;

/** When a device that is down went down (one per device while it is down). */
public class DeviceStatusDownStartTime {

    private Long deviceId;
    private Calendar deviceDisconnectedStartTime;

    protected DeviceStatusDownStartTime() {
    }

    public DeviceStatusDownStartTime(Long deviceId, Calendar deviceDisconnectedStartTime) {
        this.deviceId = deviceId;
        this.deviceDisconnectedStartTime = deviceDisconnectedStartTime;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Calendar getDeviceDisconnectedStartTime() {
        return deviceDisconnectedStartTime;
    }
}
