package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import java.util.Calendar;

import net.xoaframework.devicemanagement.types.IDevice;

/**
 * Fact represents device availability down time.
 * 
 */
public class DeviceAvailabilityHistoryFact extends DeviceHistoryFact {

    /**
     * @param device
     * @param averageTime
     * @param timeStamp
     */
    public DeviceAvailabilityHistoryFact(IDevice device, long averageTime, Calendar timeStamp) {
        super(device, timeStamp);
        // Each fact records a single outage, so the average and the maximum both start as its
        // duration and the count starts at 1. For example, a 300000 ms outage gives averageTime =
        // maximumTime = 300000 and deviceNotAvailableCount = 1.
        this.averageTime = averageTime;
        this.maximumTime = averageTime;
    }

    /**
     * Gets deviceNotAvailableCount
     * @return  The deviceNotAvailableCount.
     */
    public Long getDeviceNotAvailableCount() {
        return deviceNotAvailableCount;
    }

    /**
     * sets deviceNotAvailableCount
     * @param   deviceNotAvailableCount  The deviceNotAvailableCount.
     */
    public void setDeviceNotAvailableCount(Long deviceNotAvailableCount) {
        this.deviceNotAvailableCount = deviceNotAvailableCount;
    }

    /**
     * Gets averageTime
     * @return  The averageTime.
     */
    public long getAverageTime() {
        return averageTime;
    }

    /**
     * sets averageTime
     * @param   averageTime  The averageTime.
     */
    public void setAverageTime(long averageTime) {
        this.averageTime = averageTime;
    }

    /**
     * Gets maximumTime
     * @return  The maximumTime.
     */
    public long getMaximumTime() {
        return maximumTime;
    }

    /**
     * sets maximumTime
     * @param   maximumTime  The maximumTime.
     */
    public void setMaximumTime(long maximumTime) {
        this.maximumTime = maximumTime;
    }

    /** deviceNotAvailableCount */
    private Long deviceNotAvailableCount = 1L;

    /** averageTime */
    private long averageTime;
    /** maximumTime */
    private long maximumTime;
}
