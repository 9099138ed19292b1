package com.samsung.solution.app.reports.central.business.troublemgt.aggregator;

import java.util.Calendar;

import net.xoaframework.devicemanagement.types.IDevice;

/**
 * Device fact with a time stamp.
 */
public class DeviceHistoryFact extends DeviceFact {

    /**
     * @param device
     * @param time
     */
    public DeviceHistoryFact(IDevice device, Calendar time) {
        super(device);
        // Stores the Calendar reference as given. Calendar is mutable, so later changes by the
        // caller show through here.
        this.time = time;
    }

    /**
     * getTime.
     * 
     * @return Calendar
     */
    public Calendar getTime() {
        return this.time;
    }

    
    /** time */
    public final Calendar time;

}
