/*
 * Holds one device's trouble count and trouble fix time over a window from beginTime to endTime.
 * The end time also serves as the inherited history timestamp, and the device and group ids come
 * from SlaFact.
 */
package com.samsung.solution.app.reports.central.business.slamgt;

import java.util.Calendar;

import net.xoaframework.devicemanagement.types.IDevice;

public class OperationRateHistoryFact extends SlaHistoryFact {
    /**
     * The 0L default is always overwritten by the only constructor, so a null passed in stays
     * null.
     */
    private Long troubleCount = 0L;
    private Long troubleFixTime;
    private Calendar beginTime;
    private Calendar endTime;

    public OperationRateHistoryFact(IDevice device, Long troubleCount, Long troubleFixTime, Calendar beginTime, Calendar endTime)
    {
        // The window's end is passed up as the fact's timestamp.
        super(device, endTime);
        this.troubleCount = troubleCount;
        this.troubleFixTime = troubleFixTime;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public Long getTroubleCount() {
        return this.troubleCount;
    }

    public Long getTroubleFixTime() {
        return this.troubleFixTime;
    }

    public Calendar getBeginTime() {
        return this.beginTime;
    }

    public Calendar getEndTime() {
        return this.endTime;
    }
}
