/*
 * Declares the working time, in milliseconds, between two times, given a device's added date.
 */
package com.samsung.solution.app.reports.central.localapi.slamgt;

import java.util.Calendar;

public interface IWorkingTimeCalculator {

    Long calculateWorkingTimeInMillis(Calendar beginTime, Calendar endTime, Calendar deviceDateAdded);
}
