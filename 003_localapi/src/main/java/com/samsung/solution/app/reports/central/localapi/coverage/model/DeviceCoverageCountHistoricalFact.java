package com.samsung.solution.app.reports.central.localapi.coverage.model;

import java.util.Calendar;

/** The pages a device counted since its previous counters (DeviceCoverageCountFact's), at a time. */
public class DeviceCoverageCountHistoricalFact extends DeviceCoverageCountFact {

    private Calendar timeStamp;

    public Calendar getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }
}
