package com.samsung.solution.app.reports.central.business.slamgt;

import com.samsung.solution.app.reports.central.localapi.slamgt.IWorkingTimeCalculator;

import java.util.Calendar;

public class WorkingTimeCalculatorImpl implements IWorkingTimeCalculator {

    @Override
    public Long calculateWorkingTimeInMillis(Calendar beginTime, Calendar endTime, Calendar deviceDateAdded) {
        // Clamp the interval to the current time and to the date the device was added
        Calendar from = beginTime;
        Calendar to = endTime;

        Calendar currentTime = Calendar.getInstance();
        if(currentTime.before(endTime)) {
            to = currentTime;
        }

        if(deviceDateAdded != null && deviceDateAdded.after(beginTime)) {
            from = deviceDateAdded;
        }

        // No working time when the device was added after the end, or the interval is in the future
        return Math.max(0L, to.getTimeInMillis() - from.getTimeInMillis());
    }
}
