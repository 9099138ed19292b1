package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import java.util.Calendar;

import net.xoaframework.devicemanagement.types.IDevice;

/**
 * Fact represents device most frequent trouble history.
 */
public class DeviceMostFrequentTroubleFact extends DeviceHistoryFact {


    /**
     * DeviceMostFrequentTroubleFact.
     * @param device
     * @param timeStamp
     */
    public DeviceMostFrequentTroubleFact(IDevice device, Calendar timeStamp) {
        // Adds nothing beyond the device ids and the time stamp from DeviceHistoryFact.
        super(device, timeStamp);
    }

}
