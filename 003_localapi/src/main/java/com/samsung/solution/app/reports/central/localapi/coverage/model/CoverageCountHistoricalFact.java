package com.samsung.solution.app.reports.central.localapi.coverage.model;

import java.util.Calendar;

/** The pages one device counted for one colorant and range since its previous counters, at a time. */
public class CoverageCountHistoricalFact extends CoverageCountFact {

    private Calendar timeStamp;

    public Calendar getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }
}
