/*
 * Ties a device's SlaFact ids to a point in time. The calendar is stored as given, not copied.
 */
package com.samsung.solution.app.reports.central.business.slamgt;

import java.util.Calendar;

import net.xoaframework.devicemanagement.types.IDevice;

public class SlaHistoryFact extends SlaFact {
    public final Calendar timeStamp;

    public SlaHistoryFact(IDevice device, Calendar timeStamp)
    {
        super(device);
        this.timeStamp = timeStamp;
    }

    public Calendar getTimeStamp() {
        return this.timeStamp;
    }
}
